package com.teltedor.gkscan.utils;

import com.teltedor.gkscan.helper.MultImgHelper;
import com.teltedor.gkscan.helper.MultPuzzleImgHelper;
import com.teltedor.gkscan.helper.RecyclerHelper;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Removes image files that nothing refers to any more.
 */
public class FileCleanUtils {

    /**
     * Deletes every file in FileUtils.Path whose name is not used by an image in the database, in
     * the recycle bin or in a saved multi-page or puzzle capture session.
     */
    public static void cleadFile() {
        List<ImgDaoEntity> inUse = new ArrayList<>(DaoDataOperateHelper.getInstance().querryAllImg());
        inUse.addAll(RecyclerHelper.getRecyclerList());
        inUse.addAll(SharedPreferencesHelper.getInstance().getImgDaoEntityList(MultImgHelper.MultImg_Save));
        inUse.addAll(SharedPreferencesHelper.getInstance().getImgDaoEntityList(MultPuzzleImgHelper.MultPuzzleImg_Save));
        Set<String> names = new HashSet<>();
        for (ImgDaoEntity e : inUse) {
            if (e == null) {
                continue;
            }
            addName(names, e.getSrcPath());
            addName(names, e.getResultPath());
            addName(names, e.getThumbSrcPath());
            addName(names, e.getThumbCropPath());
            addName(names, e.getSignImgPath());
            addName(names, e.getIdcardFrontPath());
            addName(names, e.getIdcardBackPath());
        }
        for (File f : FileUtils.refreshFileList(FileUtils.Path)) {
            if (f != null && f.isFile() && !names.contains(f.getName())) {
                f.delete();
            }
        }
    }

    private static void addName(Set<String> names, String path) {
        if (path != null && path.length() > 0) {
            names.add(new File(path).getName());
        }
    }
}
