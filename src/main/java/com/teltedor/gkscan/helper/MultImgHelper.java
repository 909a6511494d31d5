/*
 * Holds the app-wide list of images captured in one multi-image session, from capture through
 * saving, and mirrors that list into SharedPreferences under one key so it survives a restart.
 * startSave creates the target project when needed, then hands every image to
 * GKServiceOperateManager as a queue of Rotate, crop or copy, Fliter and Save tasks, ending with
 * CloseService. createCardImgProj and saveCardImgDao store card-type captures straight into the
 * database instead. clipCardImg crops and filters one image synchronously through the native
 * ScannerHelper handles. A shared counter of finished corner selections drives
 * CompletePointListener, which is told when every listed image has its points.
 */
package com.teltedor.gkscan.helper;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.teltedor.gkscan.ScannerHelper;
import com.teltedor.gkscan.app.Constants;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.model.ParentInfo;
import com.teltedor.gkscan.model.TempPoint;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.service.helper.GKServiceOperateManager;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图导出类
 **/

public class MultImgHelper {

    public static final int HTTPCODE_NAMECARD = 1000;
    public static final int HTTPCODE_BIZ = 1001;
    public static final int HTTPCODE_DRI = 1002;
    public static final int HTTPCODE_IDCARD_FRONT = 1003;
    public static final int HTTPCODE_IDCARD_BACK = 1004;

    /**
     * Number of images whose corner points are done; the listener reports completion when it
     * equals the list size.
     */
    private int completePointCount = 0;
    private ArrayList<ImgDaoEntity> mImgList;

    private CompletePointListener mCompletePointListener;

    private static MultImgHelper instance;

    private MultImgHelper() {
        mImgList = new ArrayList<>();
    }

    /**
     * Double-checked lazy singleton; release() sets instance to null, so the next call builds a
     * fresh, empty helper.
     */
    public static MultImgHelper getInstance() {
        if (instance == null) {
            synchronized (MultImgHelper.class) {
                if (instance == null) {
                    instance = new MultImgHelper();
                }
            }
        }
        return instance;
    }

    public void addImgdaoEntity(ImgDaoEntity imgdaoEntity) {
        mImgList.add(imgdaoEntity);
    }

    public void addImgdaoEntity(int index, ImgDaoEntity imgdaoEntity) {
        mImgList.add(index, imgdaoEntity);
    }

    public ImgDaoEntity getImgEntity(int index) {
        return mImgList.get(index);
    }

    public void removeImgEntity(ImgDaoEntity imgdaoEntity) {
        mImgList.remove(imgdaoEntity);
    }

    public void removeImgEntity(int index) {
        mImgList.remove(index);
    }

    /**
     * Does nothing when index is past the end: with 3 images, index 3 is ignored rather than
     * appended.
     */
    public void replace(int index, ImgDaoEntity entity) {
        if (mImgList.size() > index) {
            mImgList.remove(index);
            mImgList.add(index, entity);
        }
    }

    /**
     * Returns the live list, so callers' edits change this helper's state directly.
     */
    public ArrayList<ImgDaoEntity> theImgList() {
        return mImgList;
    }

    public int size() {
        return mImgList == null ? 0 : mImgList.size();
    }

    public List<ImgDaoEntity> startSave(ParentInfo parentInfo) {
        List<ImgDaoEntity> tempImgList = new ArrayList<>();
        // Only the first save into a fresh folder creates a project; later calls see isImagePage
        // and add to parentInfo.parentImgProjDaoEntity.
        if (!parentInfo.isImagePage) {
            long nowTime = System.currentTimeMillis();
            ImgProjDaoEntity projDaoEntity = DaoDataOperateHelper.getInstance().createImgProj(
                    parentInfo.parentFloderDaoEntity.getId(),
                    TimeUtils.formatName(GKConfigController.getInstance().getConfig().getDocumentFormat(),
                            parentInfo.tag, nowTime), false, nowTime, nowTime, new ArrayList<String>(),
                    new ArrayList<Long>());
            // New project id goes to the front of the folder's list, and the folder is written
            // back so the order persists.
            parentInfo.parentFloderDaoEntity.getImgProjList().add(0, projDaoEntity.getId());
            DaoDataOperateHelper.getInstance().updateFloder(parentInfo.parentFloderDaoEntity);
            // The tag is copied onto the project unless it is empty or one of the two filter
            // sentinels, which are not real tags.
            if (!TextUtils.isEmpty(parentInfo.tag)
                    && !Constants.TAG_ALL_TAG.equals(parentInfo.tag)
                    && !Constants.TAG_NO_FLITER.equals(parentInfo.tag)) {
                projDaoEntity.getTagList().add(parentInfo.tag);
            }
            parentInfo.parentImgProjDaoEntity = projDaoEntity;
            parentInfo.isImagePage = true;
        }
        ImgDaoEntity daoEntity;
        for (int i = 0; i < mImgList.size(); i++) {
            daoEntity = mImgList.get(i);
            // Mode 0 entries drop any stored corner points, so the later tasks do not apply a
            // manual crop.
            if (daoEntity.selectMode == 0) {
                daoEntity.setPoints(null);
            }
            // Tasks are queued on the entity returned here, not the one from the list.
            daoEntity = GKServiceOperateManager.getInstance().createSaveEntity(parentInfo, daoEntity);
            GKServiceOperateManager.getInstance().putTask(TaskName.Rotate, daoEntity);
            int CropFile = GKConfigController.getInstance().getConfig().getAutoTrim();
            // Auto trim value 1 queues a crop task; any other value copies the source to the
            // result path at once, so the Fliter and Save tasks still find a result file.
            if (CropFile == 1) {
                // 自动裁边
                GKServiceOperateManager.getInstance().putTask(TaskName.CropFile, daoEntity);
            } else {
                FileUtils.copyFile(daoEntity.getSrcPath(), daoEntity.getResultPath());
            }
            int fliter = GKConfigController.getInstance().getConfig().getAutoFliter();
            daoEntity.setFliter(fliter);
            GKServiceOperateManager.getInstance().putTask(TaskName.Fliter, daoEntity);
            GKServiceOperateManager.getInstance().putTask(TaskName.Save, daoEntity);
            tempImgList.add(daoEntity);

        }
        // Queued after every image's tasks, so it comes after them in the task order.
        GKServiceOperateManager.getInstance().putTask(TaskName.CloseService, null);
        //list 置空
        this.clear();
        return tempImgList;
    }

    /**
     * 创建卡片经
     *
     * @param parentInfo
     * @return
     */
    public ImgProjDaoEntity createCardImgProj(ParentInfo parentInfo) {
        ImgProjDaoEntity projDaoEntity = null;
        if (!parentInfo.isImagePage) {
            long nowTime = System.currentTimeMillis();
            // With no parent folder, the project is created under the main folder id.
            long floderId = parentInfo.parentFloderDaoEntity == null
                    ? DaoDataOperateHelper.MAIN_FLODER
                    : parentInfo.parentFloderDaoEntity.getId();
            projDaoEntity = DaoDataOperateHelper.getInstance().createImgProj(floderId,
                    TimeUtils.formatName(GKConfigController.getInstance().getConfig().getDocumentFormat(),
                            parentInfo.tag, nowTime), false, nowTime, nowTime, new ArrayList<String>(),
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
            // This rebinds only the local variable; the caller's ParentInfo was already updated
            // above, and the returned project is read from the new object.
            parentInfo = new ParentInfo(projDaoEntity);
        }
        projDaoEntity = parentInfo.parentImgProjDaoEntity;
        return projDaoEntity;
    }

    /**
     * 按照卡片式 保存数据库
     */
    public void saveCardImgDao(int type, ImgProjDaoEntity parentImgProjDaoEntity) {
        ImgDaoEntity entity = null;
        // Per image: set the card type and project id, mark it finished, delete both thumbnail
        // files and blank their paths, insert it, then put its id at the front of the project list
        // and save the project. With list [A, B] the project list begins B, A. The list itself is
        // not cleared here.
        for (int i = 0; i < mImgList.size(); i++) {
            entity = mImgList.get(i);
            entity.setCardType(type);
            entity.setParentProjId(parentImgProjDaoEntity.getId());
            entity.setIsFinished(true);
            FileUtils.deleteFile(entity.getThumbCropPath());
            entity.setThumbCropPath("");
            FileUtils.deleteFile(entity.getThumbSrcPath());
            entity.setThumbSrcPath("");
            entity = DaoDataOperateHelper.getInstance().createImg(entity);
            parentImgProjDaoEntity.getImgList().add(0, entity.getId());
            DaoDataOperateHelper.getInstance().updateImgProj(parentImgProjDaoEntity);
        }
    }

    public void clipCardImg(ImgDaoEntity daoEntity) {
        ScannerHelper scannerHelper = GKAppLication.getScannerHelper();
        TempPoint[] points = daoEntity.getPoints();
        int imageThreadHandle = scannerHelper.createGKImgThread();
        // 载入SrcImgHandle
        int oldSrcImgHandle = scannerHelper.loadImg4Path(daoEntity.getSrcPath());
        // 裁边
        int[] clipPoint = new int[8];
        // A manual crop needs mode 1 and at least four points; otherwise the source is copied
        // unchanged to the result path.
        if (points != null && points.length >= 4 && daoEntity.selectMode == 1) {
            // Points are flattened into x,y pairs: (10,20), (300,20), … become [10, 20, 300, 20,
            // …].
            for (int i = 0; i < points.length; i++) {
                clipPoint[i * 2] = points[i].x;
                clipPoint[i * 2 + 1] = points[i].y;
            }
            scannerHelper.clipTheImg(imageThreadHandle, oldSrcImgHandle, clipPoint, 0);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(daoEntity.getSrcPath(), options);
            // Without a result path, one is built from the creation date plus "_crop".
            if (TextUtils.isEmpty(daoEntity.getResultPath())) {
                daoEntity.setResultPath(FileUtils.getCommonImgFileName(daoEntity.getCreateDate() + "_crop"));
            }
            scannerHelper.saveImg2Path(oldSrcImgHandle, daoEntity.getResultPath(), 77);
            scannerHelper.recyclerImage(oldSrcImgHandle);
        } else {
            FileUtils.copyFile(daoEntity.getSrcPath(), daoEntity.getResultPath());
        }
        // The result file is reloaded so the filter applies to the cropped or copied image, then
        // written back over the same path. The thread handle is destroyed only after both image
        // handles are used.
        int newSrcImgHandle = scannerHelper.loadImg4Path(daoEntity.getResultPath());
        scannerHelper.fliterLoadImg(imageThreadHandle, newSrcImgHandle, daoEntity.getFliter());
        scannerHelper.saveImg2Path(newSrcImgHandle, daoEntity.getResultPath(), 77);
        scannerHelper.recyclerImage(newSrcImgHandle);
        scannerHelper.destroyGKImageThread(imageThreadHandle);

    }

    /**
     * Returns null on an empty list instead of throwing.
     */
    public ImgDaoEntity getLastImg() {
        if (this.mImgList.size()<=0){
            return null;
        }
        return mImgList.get(mImgList.size()-1);
    }

    public interface CompletePointListener {
        void completePointCount(boolean isComplete, int currentCount);
    }

    /**
     * With 3 images, the third call reports (true, 3); earlier calls report false.
     */
    public void addCompletePoint() {
        completePointCount++;
        if (mCompletePointListener != null) {
            mCompletePointListener.completePointCount(mImgList.size() == completePointCount, completePointCount);
        }
    }

    /**
     * Decrements without notifying the listener.
     */
    public void subCompletePoint() {
        completePointCount--;
    }

    /**
     * Unlike clear(), leaves the copy in SharedPreferences untouched.
     */
    public void reset() {
        completePointCount = 0;
        mImgList.clear();
    }

    public void clear() {
        completePointCount = 0;
        mImgList.clear();
        saveToSP();
    }

    public void release() {
        clear();
        instance = null;
    }

    /**
     * Reports the current state at once, so a new screen sees the progress so far; passing null
     * just unregisters.
     */
    public void completePointListener(CompletePointListener listener) {
        mCompletePointListener = listener;
        if (mCompletePointListener != null) {
            mCompletePointListener.completePointCount(mImgList.size() == completePointCount, completePointCount);
        }
    }

    public final static String MultImg_Save = "MultImg_Save";

    public void saveToSP() {
        SharedPreferencesHelper
                .getInstance()
                .putDataList(MultImg_Save, mImgList);
    }

    /**
     * Replaces the list with the persisted one and counts every restored image as point-complete.
     */
    public void restoreFormSP() {
        mImgList.clear();
        mImgList.addAll(SharedPreferencesHelper
                .getInstance()
                .getImgDaoEntityList(MultImg_Save));
        completePointCount = mImgList.size();
    }

    /**
     * Static read of the stored list that does not touch the singleton's list.
     */
    public static List<ImgDaoEntity> spDataInfo() {
        List<ImgDaoEntity> daoEntityList = SharedPreferencesHelper
                .getInstance()
                .getImgDaoEntityList(MultImg_Save);
        return daoEntityList;
    }
}
