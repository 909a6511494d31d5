package com.teltedor.gkscan.helper;

import android.text.TextUtils;

import com.teltedor.gkscan.app.Constants;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.model.ParentInfo;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the images of one puzzle capture session, kept in SharedPreferences, and supports retaking
 * one image by index.
 */
public class MultPuzzleImgHelper {
    private ArrayList<ImgDaoEntity> mImgList;
    /**
     * -1 means no retake is pending.
     */
    private int mIndex = -1;
    private ParentInfo mParentInfo;

    private static volatile MultPuzzleImgHelper instance;

    private MultPuzzleImgHelper() {
        mImgList = new ArrayList<>();
    }

    public static MultPuzzleImgHelper getInstance() {
        if (instance == null) {
            synchronized (MultPuzzleImgHelper.class) {
                if (instance == null) {
                    instance = new MultPuzzleImgHelper();
                }
            }
        }
        return instance;
    }

    public ArrayList<ImgDaoEntity> theImgList() {
        return mImgList;
    }

    /**
     * While a valid retake index is set, the new capture updates that entry in place; the edit
     * screen and the overview still read the index, and the overview ends the retake
     * (finishRetake). Otherwise it is appended.
     */
    public void addImgDaoEntity(ImgDaoEntity daoEntity) {
        if (mIndex >= 0 && mIndex < mImgList.size()) {
            mImgList.get(mIndex).updata(daoEntity);
        } else {
            mImgList.add(daoEntity);
        }
    }

    public int size() {
        return mImgList == null ? 0 : mImgList.size();
    }

    /**
     * Defaults lazily to the main folder with an empty tag.
     */
    public ParentInfo getParentInfo() {
        if (mParentInfo != null) {
            return mParentInfo;
        }
        mParentInfo = new ParentInfo(DaoDataOperateHelper.getInstance().getMainFloder(), "");
        return mParentInfo;
    }

    public void setParentInfo(ParentInfo info) {
        mParentInfo = info;
    }

    public void clear() {
        mImgList.clear();
        saveToSP();
    }

    public void release() {
        clear();
        instance = null;
    }

    public void retake(int index) {
        this.mIndex = index;
    }

    /**
     * 返回正在重拍的图片，否则返回最后一张
     */
    public ImgDaoEntity getImgDaoEntity() {
        // With no retake pending and an empty list this calls get(-1) and throws.
        if (mIndex >= 0) {
            return mImgList.get(mIndex);
        }
        return mImgList.get(mImgList.size() - 1);
    }

    public int getRetakeIndex() {
        return mIndex;
    }

    public void finishRetake() {
        mIndex = -1;
    }

    /**
     * Puzzle mode is decided only by whether the first image's crop thumbnail file exists.
     */
    public boolean isPuzzleMode() {
        if (mImgList.size() <= 0) {
            return false;
        }
        if (FileUtils.exists(mImgList.get(0).getThumbCropPath())) {
            return true;
        }
        return false;
    }

    public ImgProjDaoEntity createImgPro(ParentInfo parentInfo) {
        if (!parentInfo.isImagePage) {
            long nowTime = System.currentTimeMillis();
            ImgProjDaoEntity projDaoEntity = DaoDataOperateHelper.getInstance().createImgProj(
                    parentInfo.parentFloderDaoEntity.getId(),
                    TimeUtils.formatName(GKConfigController.getInstance().getConfig().getDocumentFormat(), parentInfo.tag, nowTime),
                    false, nowTime, nowTime, new ArrayList<String>(),
                    new ArrayList<Long>());
            parentInfo.parentFloderDaoEntity.getImgProjList().add(0, projDaoEntity.getId());
            DaoDataOperateHelper.getInstance().updateFloder(parentInfo.parentFloderDaoEntity);
            if (!TextUtils.isEmpty(parentInfo.tag)
                    && !Constants.TAG_ALL_TAG.equals(parentInfo.tag)
                    && !Constants.TAG_NO_FLITER.equals(parentInfo.tag)) {
                projDaoEntity.getTagList().add(parentInfo.tag);
            }
            parentInfo.parentImgProjDaoEntity = projDaoEntity;
            parentInfo.isImagePage = true;
            return projDaoEntity;
        } else {
            return parentInfo.parentImgProjDaoEntity;
        }
    }

    /**
     * Deletes the removed image's files but does not update SharedPreferences.
     */
    public void removeLast() {
        ImgDaoEntity entity = null;
        if (mImgList != null && mImgList.size() > 0) {
            entity = mImgList.remove(mImgList.size() - 1);
            releaseImgDaoEntity(entity);
        }
    }

    /**
     * 清除所有文件和数据
     */
    public void releaseList() {
        if (mImgList != null && mImgList.size() > 0) {
            for (int i = 0; i < mImgList.size(); i++) {
                releaseImgDaoEntity(mImgList.get(i));
            }
            mImgList.clear();
            saveToSP();
        }
    }

    private void releaseImgDaoEntity(ImgDaoEntity entity) {
        FileUtils.deleteFile(entity.getSignMaskImgPath());
        FileUtils.deleteFile(entity.getResultPath());
        FileUtils.deleteFile(entity.getSrcPath());
        FileUtils.deleteFile(entity.getThumbCropPath());
        FileUtils.deleteFile(entity.getThumbSrcPath());
        FileUtils.deleteFile(entity.getSignImgPath());
    }

    public final static String MultPuzzleImg_Save = "MultPuzzleImg_Save";

    public void saveToSP() {
        SharedPreferencesHelper
                .getInstance()
                .putDataList(MultPuzzleImg_Save, mImgList);
    }

    /**
     * mIndex is left as it was, so a pending retake survives a restore.
     */
    public void restoreFormSP() {
        mImgList.clear();
        mImgList.addAll(SharedPreferencesHelper.getInstance().getImgDaoEntityList(MultPuzzleImg_Save));
    }

    public static List<ImgDaoEntity> spDataInfo() {
        List<ImgDaoEntity> daoEntityList = SharedPreferencesHelper
                .getInstance()
                .getImgDaoEntityList(MultPuzzleImg_Save);
        return daoEntityList;
    }
}
