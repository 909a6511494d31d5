/*
 * Keeps a queue of image tasks for the background GKImgOperateJobService and builds and stores the
 * image records for scanned pages. Callers add TaskHolder items through the putTask and
 * putTaskList methods, and each of these first starts the service if it is not running; popTask
 * hands tasks out from the tail of the shared vector. createEntity makes an unsaved image record
 * with file names based on the current time. createSaveEntity copies such a record into the
 * database, either under an existing document or under a new document in the parent folder. The
 * singleton's task vector and current ParentInfo are the state shared between callers.
 */
package com.teltedor.gkscan.service.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.teltedor.gkscan.app.Constants;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.model.ParentInfo;
import com.teltedor.gkscan.service.GKImgOperateJobService;
import com.teltedor.gkscan.service.TaskHolder;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GKServiceOperateManager {

    /**
     * volatile is required for the double-checked locking in getInstance, so that other threads
     * never see a half-built instance.
     */
    private volatile static GKServiceOperateManager instance;

    /**
     * The tail is the front of the queue: popTask takes lastElement, so where a put method places
     * a task decides when it runs.
     */
    Vector<TaskHolder> mTaskVector = new Vector<>();
    /**
     * Current save destination; getParentInfo fills it lazily with the main folder and an empty
     * tag.
     */
    ParentInfo mParentInfo;

    private GKServiceOperateManager() {

    }

    public static GKServiceOperateManager getInstance() {
        if (instance == null) {
            synchronized (GKServiceOperateManager.class) {
                if (instance == null) {
                    instance = new GKServiceOperateManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the live vector, not a copy, so callers iterating it while tasks are added or popped
     * should synchronize on it.
     */
    public synchronized List<TaskHolder> taskList() {
        return mTaskVector;
    }

    /**
     * A CloseService request is dropped when the service is not running, so a stop does not start
     * the service only to close it. isAppend true adds at the tail, so the task is popped next;
     * false inserts at the head, so it runs after everything already queued. For example, queue
     * [A] plus a non-append B gives [B, A], and pops return A then B.
     */
    public synchronized void putTask(boolean isAppend, TaskName taskName, ImgDaoEntity imgDaoEntity) {
        if (taskName == TaskName.CloseService && !isServiceRunning()) {
            return;
        }
        if (!isServiceRunning()) {
            startService();
        }

        if (isAppend) {
            mTaskVector.addElement(new TaskHolder(taskName, imgDaoEntity));
        } else {
            mTaskVector.insertElementAt(new TaskHolder(taskName, imgDaoEntity), 0);
        }
    }

    /**
     * Queues at the head (after all pending tasks) with no image; the checks repeat those in the
     * synchronized overload, and startService re-checks the running state.
     */
    public void putTask(TaskName taskName) {
        if (taskName == TaskName.CloseService && !isServiceRunning()) {
            return;
        }
        if (!isServiceRunning()) {
            startService();
        }

        putTask(false, taskName, null);


    }

    /**
     * Same as the synchronized overload with a null image, leaving the position to isAppend.
     */
    public void putTask(boolean isAppend, TaskName taskName) {

        if (taskName == TaskName.CloseService && !isServiceRunning()) {
            return;
        }
        if (!isServiceRunning()) {
            startService();
        }

        putTask(isAppend, taskName, null);


    }

    /**
     * Queues an image task at the head, so it runs after all pending tasks.
     */
    public void putTask(TaskName taskName, ImgDaoEntity imgDaoEntity) {
        if (taskName == TaskName.CloseService && !isServiceRunning()) {
            return;
        }
        if (!isServiceRunning()) {
            startService();
        }

        putTask(false, taskName, imgDaoEntity);
    }

    /**
     * Unlike putTask, CloseService is not filtered here. addAll(0, list) keeps the list's order at
     * the head, so with a list [B, A] the queue becomes [B, A, ...old], and the pops return the
     * old tasks, then A, then B.
     */
    public synchronized void putTaskList(boolean isAppend, List<TaskHolder> taskHolderList) {
        if (!isServiceRunning()) {
            startService();
        }

        if (isAppend) {
            mTaskVector.addAll(taskHolderList);
        } else {
            mTaskVector.addAll(0, taskHolderList);
        }
    }


    /**
     * Returns null when the queue is empty rather than blocking.
     */
    public synchronized TaskHolder popTask() {
        if (mTaskVector.size() > 0) {
            TaskHolder mData = mTaskVector.lastElement();
            mTaskVector.removeElement(mData);
            return mData;
        }
        return null;
    }


    /**
     * Not synchronized; if isEmpty throws IllegalMonitorStateException, it falls back to a size
     * check.
     */
    public boolean isEmpty() {
        try {
            return mTaskVector.isEmpty();
        } catch (IllegalMonitorStateException m) {
            return mTaskVector.size() == 0;
        }
    }

    public ParentInfo getParentInfo() {
        if (mParentInfo == null) {
            mParentInfo = new ParentInfo(DaoDataOperateHelper.getInstance().getMainFloder(), "");
        }
        return mParentInfo;
    }

    public void setParentInfo(ParentInfo mParentInfo) {
        this.mParentInfo = mParentInfo;
    }

    /**
     * From Android 8.0 (API 26), apps cannot freely start background services, so newer systems go
     * through the service's enqueueWork and older ones use a plain startService.
     */
    public synchronized void startService() {
        if (!isServiceRunning()) {
            Context context = GKAppLication.getAppContext();
            Intent intent = new Intent(context, GKImgOperateJobService.class);
            if (Build.VERSION.SDK_INT >= 26) {
                GKImgOperateJobService.enqueueWork(context, intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * 以当前时间生成原图、裁切图及其缩略图的文件名,返回未保存的新图片实体
     */
    public ImgDaoEntity createEntity(ParentInfo pinfo) {
        // One timestamp is shared by all four names so the original, crop and thumbnails stay
        // paired; with curTime 1000 they are built from 1000_src, 1000_crop, 1000_src_thumb and
        // 1000_crop_thumb.
        long curTime = System.currentTimeMillis();
        String bimSortCodeSrc = curTime + "_src";
        String bimSortCodeCrop = curTime + "_crop";
        String bimSortCodeSrcThumb = bimSortCodeSrc + "_thumb";
        String bimSortCodeCropThumb = bimSortCodeCrop + "_thumb";

        //原图、裁切图、原图缩略图、裁切图缩略图
        String src = FileUtils.getCommonImgFileName(bimSortCodeSrc);
        String sub = FileUtils.getCommonImgFileName(bimSortCodeCrop);
        String srcThumb = FileUtils.getCommonImgFileName(bimSortCodeSrcThumb);
        String subThumb = FileUtils.getCommonImgFileName(bimSortCodeCropThumb);

        ImgDaoEntity newEntity;
        // The record has a null id and null parent, and its create and modify times both equal
        // curTime; the crop name (sub) is passed before the original (src), and the image type
        // falls back to 0 when pinfo is null.
        newEntity = new ImgDaoEntity(null, false
                , null, curTime, curTime
                , "", "", 0, "", sub, src
                , srcThumb, subThumb
                , ""
                , "", ""
                , pinfo != null ? pinfo.imgType : 0, null);

        return newEntity;
    }

    public ImgDaoEntity createEntity(ParentInfo pinfo, String extraName) {
        long curTime = System.currentTimeMillis();
        String bimSortCodeSrc = curTime + "_src";
        String bimSortCodeCrop = curTime + "_crop";
        String bimSortCodeSrcThumb = bimSortCodeSrc + "_thumb";
        String bimSortCodeCropThumb = bimSortCodeCrop + "_thumb";
        // With extraName "x" and curTime 1000, the names become 1000x_src and 1000x_crop. The
        // thumbnail names are built from the already-suffixed source names, so they become
        // 1000x_srcx_thumb and 1000x_cropx_thumb.
        if (!TextUtils.isEmpty(extraName)) {
            bimSortCodeSrc = curTime + extraName + "_src";
            bimSortCodeCrop = curTime + extraName + "_crop";
            bimSortCodeSrcThumb = bimSortCodeSrc + extraName + "_thumb";
            bimSortCodeCropThumb = bimSortCodeCrop + extraName + "_thumb";
        }

        //原图、裁切图、原图缩略图、裁切图缩略图
        String src = FileUtils.getCommonImgFileName(bimSortCodeSrc);
        String sub = FileUtils.getCommonImgFileName(bimSortCodeCrop);
        String srcThumb = FileUtils.getCommonImgFileName(bimSortCodeSrcThumb);
        String subThumb = FileUtils.getCommonImgFileName(bimSortCodeCropThumb);

        ImgDaoEntity newEntity;

        newEntity = new ImgDaoEntity(null, false, null, curTime, curTime, "", ""
                , 0, "", sub, src, srcThumb
                , subThumb, "", "", ""
                , pinfo != null ? pinfo.imgType : 0, null);

        return newEntity;
    }

    /**
     * 创建保存数据
     *
     * @param pinfo
     * @param fromData
     * @return
     */
    public ImgDaoEntity createSaveEntity(ParentInfo pinfo, ImgDaoEntity fromData) {
        // pinfo and fromData must both be non-null, since both are dereferenced without checks.
        long createTime = fromData.getCreateDate();
        String resultPath = fromData.getResultPath();
        String srcPath = fromData.getSrcPath();
        String thumbSrcPath = fromData.getThumbSrcPath();
        String thumbCropPath = fromData.getThumbCropPath();
        ImgDaoEntity newEntity;
        //添加到已存在的文档
        if (pinfo.isImagePage) {
            newEntity = new ImgDaoEntity(null, false
                    , pinfo.getParentId(),
                    new Long(createTime), new Long(createTime),
                    fromData.getName(), "", fromData.getOcrStates(),
                    fromData.getOcrStr(),
                    resultPath, srcPath, thumbSrcPath, thumbCropPath, "",
                    fromData.getPoint(), "", pinfo.imgType, null);
            // Rotation, filter and scale are not constructor arguments, so they are copied before
            // createImg stores the record.
            newEntity.setRotation(fromData.getRotation());
            newEntity.setFliter(fromData.getFliter());
            newEntity.setScale(fromData.getScale());
            // The stored entity returned by createImg replaces the local one; its generated id is
            // needed on the next line.
            newEntity = DaoDataOperateHelper.getInstance().createImg(newEntity);
            pinfo.parentImgProjDaoEntity.getImgList().add(newEntity.getId());
            DaoDataOperateHelper.getInstance().updateImgProj(pinfo.parentImgProjDaoEntity);
        } else {
            // Otherwise a new document is created in the parent folder, named from the configured
            // document format, the tag and createTime. Its id goes to the front of the folder's
            // list, keeping the newest first, and the folder is saved.
            ImgProjDaoEntity saveEntity = DaoDataOperateHelper.getInstance().createImgProj(pinfo.parentFloderDaoEntity.getId(),
                    TimeUtils.formatName(GKConfigController.getInstance().getConfig().getDocumentFormat(), pinfo.tag, createTime),
                    false, createTime, createTime, new ArrayList<String>(), new ArrayList<Long>());
            pinfo.parentFloderDaoEntity.getImgProjList().add(0, saveEntity.getId());
            DaoDataOperateHelper.getInstance().updateFloder(pinfo.parentFloderDaoEntity);

            // The tag is added only when it is non-empty and is neither the all-tags nor the
            // no-filter constant. It reaches the database through the updateImgProj call at the
            // end of this branch.
            if (pinfo != null && !TextUtils.isEmpty(pinfo.tag) && (!Constants.TAG_ALL_TAG.equals(pinfo.tag) && !Constants.TAG_NO_FLITER.equals(pinfo.tag))) {
                saveEntity.getTagList().add(pinfo.tag);
            }

            // This branch copies the source's remark, unlike the existing-document branch.
            newEntity = new ImgDaoEntity(null, false, saveEntity.getId()
                    , new Long(createTime)
                    , new Long(createTime)
                    , fromData.getName()
                    , fromData.getRemake()
                    , fromData.getOcrStates()
                    , fromData.getOcrStr()
                    , resultPath, srcPath, thumbSrcPath, thumbCropPath, "", fromData.getPoint(), "", pinfo.imgType, null);

            newEntity.setRotation(fromData.getRotation());
            newEntity.setFliter(fromData.getFliter());
            newEntity.setScale(fromData.getScale());

            newEntity = DaoDataOperateHelper.getInstance().createImg(newEntity);
            saveEntity.getImgList().add(newEntity.getId());
            DaoDataOperateHelper.getInstance().updateImgProj(saveEntity);
        }
        // cameraOrientation is set after createImg, so here it travels only on the returned
        // object.
        newEntity.cameraOrientation = fromData.cameraOrientation;
        return newEntity;
    }

    /**
     * Compared with the two-argument createSaveEntity, this always stores OCR state 0, leaves
     * rotation, filter and scale at their defaults, and puts the image at the front of a new
     * document's list.
     */
    public ImgDaoEntity createSaveEntity(ParentInfo pinfo, ImgDaoEntity fromData, String extraName) {
        long createTime = fromData.getCreateDate();
        String resultPath = fromData.getResultPath();
        String srcPath = fromData.getSrcPath();
        String thumbSrcPath = fromData.getThumbSrcPath();
        String thumbCropPath = fromData.getThumbCropPath();
        ImgDaoEntity newEntity;
        //添加到已存在的文档
        if (pinfo.isImagePage) {
            int ocrStates = 0;
            newEntity = new ImgDaoEntity(null, false
                    , pinfo.getParentId(),
                    new Long(createTime), new Long(createTime),
                    fromData.getName(), "", ocrStates,
                    fromData.getOcrStr(),
                    resultPath, srcPath, thumbSrcPath, thumbCropPath, "",
                    fromData.getPoint(), "", pinfo.imgType, null);
            newEntity = DaoDataOperateHelper.getInstance().createImg(newEntity);
            pinfo.parentImgProjDaoEntity.getImgList().add(newEntity.getId());
            DaoDataOperateHelper.getInstance().updateImgProj(pinfo.parentImgProjDaoEntity);
        } else {
            ImgProjDaoEntity saveEntity = DaoDataOperateHelper.getInstance().createImgProj(pinfo.parentFloderDaoEntity.getId(),
                    TimeUtils.formatName(GKConfigController.getInstance().getConfig().getDocumentFormat(), pinfo.tag, createTime),
                    false, createTime, createTime, new ArrayList<String>(), new ArrayList<Long>());
            pinfo.parentFloderDaoEntity.getImgProjList().add(0, saveEntity.getId());
            DaoDataOperateHelper.getInstance().updateFloder(pinfo.parentFloderDaoEntity);

            if (!TextUtils.isEmpty(pinfo.tag) && (!Constants.TAG_ALL_TAG.equals(pinfo.tag) && !Constants.TAG_NO_FLITER.equals(pinfo.tag))) {
                saveEntity.getTagList().add(pinfo.tag);
            }

            int ocrStates = 0;
            newEntity = new ImgDaoEntity(null, false, saveEntity.getId()
                    , new Long(createTime)
                    , new Long(createTime)
                    , fromData.getName()
                    , fromData.getRemake()
                    , ocrStates
                    , fromData.getOcrStr()
                    , resultPath, srcPath, thumbSrcPath, thumbCropPath, "", fromData.getPoint(), "", pinfo.imgType, null);

            newEntity = DaoDataOperateHelper.getInstance().createImg(newEntity);

            // Index 0 makes this image the first page of the new document.
            saveEntity.getImgList().add(0, newEntity.getId());
            DaoDataOperateHelper.getInstance().updateImgProj(saveEntity);
        }
        newEntity.cameraOrientation = fromData.cameraOrientation;
        return newEntity;
    }

    /**
     * Running state comes from the system's running-service list, matched by the service's class
     * name.
     */
    public boolean isServiceRunning() {
        return isServiceExisted(GKAppLication.getAppContext(), GKImgOperateJobService.class.getName());
    }

    public boolean isServiceExisted(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 26, getRunningServices only reports the caller's own services; that is enough
        // here because the service belongs to this app.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                return true;
            }
        }
        return false;

    }

    /**
     * Each add inserts at index 0, so the list reverses the call order: add(A).add(B) yields [B,
     * A]. Passed to putTaskList with isAppend false, that list makes A run before B.
     */
    public static class TaskListBuilder {
        private List<TaskHolder> taskList = new ArrayList<>();

        public TaskListBuilder add(TaskName name, ImgDaoEntity dao) {
            taskList.add(0, new TaskHolder(name, dao));
            return this;
        }

        /**
         * Returns the builder's own list, not a copy.
         */
        public List<TaskHolder> bulider() {
            return this.taskList;
        }
    }
}
