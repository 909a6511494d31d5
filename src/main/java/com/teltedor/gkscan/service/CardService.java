/*
 * Runs as a started service that turns two ID-card scans, passed in through CardServiceHelper,
 * into one stored image record. onStartCommand captures the parent info and starts a worker
 * thread. That thread crops the front image with ScannerHelper, rotates it, saves it to a temp
 * file and posts a first RxBus event. It then waits for the back data and handles it the same way.
 * Finally it stores the record, either in the parent's image project or in a new project in the
 * parent folder, copies the temp files to the record's paths, marks the record finished, posts a
 * second event and stops the service.
 */
package com.teltedor.gkscan.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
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
import com.teltedor.gkscan.service.helper.CardServiceHelper;
import com.teltedor.gkscan.utils.BitmapRotateUtils;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.CompressorUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.TimeUtils;
import com.teltedor.gkscan.view.picker.utils.RxBus;
import com.itextpdf.text.PageSize;

import java.util.ArrayList;

/**
 * 证件照正反面处理
 */
public class CardService extends Service {


    private ScannerHelper mScannerHelper;
    private ParentInfo mParentInfo;

    /**
     * Holds the border returned by the latest findFromLoad call; the front result is overwritten
     * by the back one.
     */
    int[] mLastDetectBorder;
    int[] mOrginBounds;
    TempPoint[] mTempPoint;

    public static final int A4_H = 4000;
    /**
     * Keeps the A4 aspect ratio from iText's PageSize.A4 (595 x 842 points) at a height of 4000:
     * 595 * 4000 / 842 is about 2826.6, which the cast truncates to 2826.
     */
    public static final int A4_W = (int) (PageSize.A4.getWidth() * A4_H / PageSize.A4.getHeight());

    /**
     * Each value is a fraction between 0 and 1; the front and back sets share the same left and
     * right values.
     */
    public static final float frontTop = 0.26087f;
    public static final float frontBottom = 0.4412f;
    public static final float frontLeft = 0.2984f;
    public static final float frontRight = 0.70159996f;

    public static final float backTop = 0.558776f;
    public static final float backBottom = 0.73913f;
    public static final float backLeft = 0.2984f;
    public static final float backRight = 0.70159996f;

    public CardService() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts no work, and the base class result is returned unchanged.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // This is read before the worker thread starts and may be null; the worker thread handles the
        // null case.
        mParentInfo = CardServiceHelper.getInstance().getParentInfo();
        // Returns at once, since the work runs on its own thread; the service stops itself when
        // that thread ends.
        idCardTask();
        return super.onStartCommand(intent, Service.START_REDELIVER_INTENT, startId);
    }

    private void idCardTask() {
        // Both sides are staged in these fixed temp files, so a second run would overwrite files
        // that an earlier run has not yet copied.
        final String idCardFront = FileUtils.Path_Temp + "/idcard1.jpg";
        final String idCardBack = FileUtils.Path_Temp + "/idcard2.jpg";


        // 证件照
        new Thread(new Runnable() {
            private ImgDaoEntity imgDaoEntity;

            @Override
            public void run() {

                // One timestamp names all four files and stamps the record. For time 123 the names
                // are 123_src, 123_crop, 123_src_thumb and 123_crop_thumb before
                // getCommonImgFileName is applied.
                long time = System.currentTimeMillis();
                String srcName = time + "_src";
                String cropName = time + "_crop";
                String srcThumbName = srcName + "_thumb";
                String cropThumbName = cropName + "_thumb";

                String srcFileName = FileUtils.getCommonImgFileName(srcName);
                String cropFileName = FileUtils.getCommonImgFileName(cropName);
                String srcThumbFileName = FileUtils.getCommonImgFileName(srcThumbName);
                String cropThumbFileName = FileUtils.getCommonImgFileName(cropThumbName);
                if (mParentInfo == null) {
                    mParentInfo = new ParentInfo(DaoDataOperateHelper.getInstance().getMainFloder(), "");
                }
                // The record is built before any scanning, so its parent id and image type come
                // from whichever ParentInfo was in effect at that point.
                imgDaoEntity = new ImgDaoEntity(
                        null,
                        false,
                        mParentInfo.getParentId(),
                        new Long(time),
                        new Long(time),
                        "",
                        "",
                        0,
                        "",
                        cropFileName,
                        srcFileName,
                        srcThumbFileName,
                        cropThumbFileName,
                        "",
                        "",
                        "",
                        mParentInfo.imgType,
                        null
                );


                // 裁剪
                byte[] data_1 = CardServiceHelper.getInstance().getData1();
                mScannerHelper = GKAppLication.getScannerHelper();
                // The native work thread is shared by both sides and is destroyed only after the
                // database updates further down.
                int threadID = mScannerHelper.createGKImgThread();
                int imgHandle_id_1 = mScannerHelper.loadImage4Data(data_1);
                // A zero handle means the load failed; the front file is then not written and is
                // not copied later.
                if (imgHandle_id_1 != 0) {
                    mLastDetectBorder = mScannerHelper.findFromLoad(threadID, imgHandle_id_1);
                    mScannerHelper.clipTheImg(threadID, imgHandle_id_1, mLastDetectBorder, 0);
                    mScannerHelper.saveImg2Path(imgHandle_id_1, idCardFront, 77);
                    // 修改方向
                    Bitmap b = BitmapFactory.decodeFile(idCardFront);
                    Bitmap r = BitmapRotateUtils.adjustBitmapRotation(b, -90);
                    CompressorUtils.compressor_bitmap2destFile_jpg(CardService.this, r, idCardFront);
                    BitmapUtils.destroyBitmap(b);
                    BitmapUtils.destroyBitmap(r);
                }

                // Posted whether or not the front succeeded, so listeners can move on to the back
                // capture.
                RxBus.singleton().post("SERVICE_FINISH_IDCARD_1");


                // 等待反面数据
                boolean backSaved = false;
                // Polls CardServiceHelper until back data appears. It leaves after the first
                // non-null array whether or not that array loads, and backSaved records whether
                // the back file was written.
                while (true) {
                    byte[] data_2 = CardServiceHelper.getInstance().getData2();
                    if (data_2 != null) {
                        int imgHandle_id_2 = mScannerHelper.loadImage4Data(data_2);
                        if (imgHandle_id_2 != 0) {
                            mLastDetectBorder = mScannerHelper.findFromLoad(threadID, imgHandle_id_2);
                            mScannerHelper.clipTheImg(threadID, imgHandle_id_2, mLastDetectBorder, 0);
                            mScannerHelper.saveImg2Path(imgHandle_id_2, idCardBack, 77);
                            // The back handle is freed at once, while the front handle stays alive
                            // until after the database work.
                            mScannerHelper.recyclerImage(imgHandle_id_2);
                            backSaved = true;
                            // 修改方向
                            Bitmap b = BitmapFactory.decodeFile(idCardBack);
                            Bitmap r = BitmapRotateUtils.adjustBitmapRotation(b, -90);
                            CompressorUtils.compressor_bitmap2destFile_jpg(CardService.this, r, idCardBack);
                            BitmapUtils.destroyBitmap(b);
                            BitmapUtils.destroyBitmap(r);
                        }
                        break;
                    }
                }

                // An image page adds the new image to the parent's existing image project;
                // otherwise a new project is created to hold it.
                if (mParentInfo != null && mParentInfo.isImagePage) {
                    // 证件照插入并更新图片集
                    imgDaoEntity = DaoDataOperateHelper.getInstance().createImg(imgDaoEntity);
                    // createImg supplies the id that is added here, so the insert must come before
                    // the list update.
                    mParentInfo.parentImgProjDaoEntity.getImgList().add(imgDaoEntity.getId());
                    DaoDataOperateHelper.getInstance().updateImgProj(mParentInfo.parentImgProjDaoEntity);
                } else {
                    // 普通文件夹证件照处理
                    if (mParentInfo == null) {
                        // 主文件夹里  证件照导入
                        mParentInfo = new ParentInfo(DaoDataOperateHelper.getInstance().getMainFloder(), "");
                    }
                    // The project name comes from the configured document format, the current tag
                    // and the shared timestamp.
                    ImgProjDaoEntity imgProjDaoEntity =
                            DaoDataOperateHelper.getInstance().createImgProj(mParentInfo.parentFloderDaoEntity.getId().longValue(), TimeUtils.formatName(GKConfigController.getInstance().getConfig().getDocumentFormat(), mParentInfo.tag, time), false, Long.valueOf(time), Long.valueOf(time), new ArrayList<String>(), new ArrayList<Long>());
                    // Index 0 places the new project first in the folder's list.
                    mParentInfo.parentFloderDaoEntity.getImgProjList().add(0, imgProjDaoEntity.getId());
                    DaoDataOperateHelper.getInstance().updateFloder(mParentInfo.parentFloderDaoEntity);
                    // 更新标签
                    if (!TextUtils.isEmpty(mParentInfo.tag) && !Constants.TAG_ALL_TAG.equals(mParentInfo.tag) && !Constants.TAG_NO_FLITER.equals(mParentInfo.tag)) {
                        imgProjDaoEntity.getTagList().add(mParentInfo.tag);
                    }
                    // 图片插入并更新图片集
                    imgDaoEntity = DaoDataOperateHelper.getInstance().createImg(imgDaoEntity);
                    imgProjDaoEntity.getImgList().add(imgDaoEntity.getId());
                    DaoDataOperateHelper.getInstance().updateImgProj(imgProjDaoEntity);
                }

                // Called even when the front handle is 0.
                mScannerHelper.recyclerImage(imgHandle_id_1);
                mScannerHelper.destroyGKImageThread(threadID);

                // These conditions match the earlier successes, so only a side that was actually
                // written is copied to the path the record gives for it.
                if (imgHandle_id_1 != 0) {
                    FileUtils.copyFile(FileUtils.Path_Temp + "/idcard1.jpg", imgDaoEntity.getIdcardFrontPath());
                }
                if (backSaved) {
                    FileUtils.copyFile(FileUtils.Path_Temp + "/idcard2.jpg", imgDaoEntity.getIdcardBackPath());
                }
                // The finished flag is saved only after both copies, so a finished record has its
                // card files in place.
                imgDaoEntity.setIsFinished(true);
                DaoDataOperateHelper.getInstance().updateImg(imgDaoEntity);

                // Signals that the whole pair is stored; the service then ends itself.
                RxBus.singleton().post("SERVICE_FINISH_IDCARD_2");
                CardService.this.stopSelf();

            }
        }).start();

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reports ready only when both the front and back entities are set.
     */
    public class CardPerpareHolder {
        public ImgDaoEntity frontEntity;
        public ImgDaoEntity backEntity;

        public boolean isPerpare() {
            return frontEntity != null && backEntity != null;
        }
    }

}
