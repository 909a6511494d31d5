/*
 * Deletes files under FileUtils.Path that no image record refers to, then posts
 * "Refresh_UserSpace" so listeners can update. It first collects the bare file names of each
 * record's result, source and signature paths, then lists the folder and marks each file whose
 * name is not in that collection. The marked files are deleted only after the scan has finished.
 */
package com.teltedor.gkscan.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.view.picker.utils.RxBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FlieCleanService extends IntentService {

    /**
     * Rebuilt on each intent, so names from an earlier run do not carry over.
     */
    private List<String> mListImg;

    public FlieCleanService() {
        super("FlieCleanService");
    }

    public FlieCleanService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mListImg = new ArrayList<>();
        List<ImgDaoEntity> list = DaoDataOperateHelper.getInstance().querryAllImg();
        for (ImgDaoEntity e : list) {
            // A path with no separator gives null and adds nothing, so a file named only by such a
            // path is not protected.
            String name = getFileNameWithSuffix(e.getResultPath());
            if (!TextUtils.isEmpty(name)) {
                mListImg.add(name);
            }

            name = getFileNameWithSuffix(e.getSrcPath());
            if (!TextUtils.isEmpty(name)) {
                mListImg.add(name);
            }

            name = getFileNameWithSuffix(e.getSignImgPath());
            if (!TextUtils.isEmpty(name)) {
                mListImg.add(name);
            }
        }

        ArrayList<File> fileList = FileUtils.refreshFileList(FileUtils.Path);
        ArrayList<File> deleteList = new ArrayList<>();
        for (File f : fileList) {
            if (f!=null){
                // Matching is by name alone, and each match removes one occurrence. If two records
                // list "a.jpg", two files with that name are kept; if it is listed once, only the
                // first such file is kept.
                if (mListImg.contains(f.getName())) {
                    mListImg.remove(f.getName());
                } else {
                    deleteList.add(f);
                }
            }
        }
        for (File f : deleteList) {
            // The result of delete is ignored, so a file that cannot be deleted is skipped without
            // notice.
            f.delete();
        }
        RxBus.singleton().post("Refresh_UserSpace");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * "a/b/c.jpg" gives "c.jpg". Returns null when there is no separator or the path is null.
     */
    public String getFileNameWithSuffix(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf(File.separator);
        if (index != -1) {
            return path.substring(index + 1);
        } else {
            return null;
        }
    }
}
