/*
 * Shows a scanned page so the user can adjust four crop corners or use the whole image, rotate it
 * in 90-degree steps, and confirm the crop. The host activity, cast to ImgDataOperater in
 * onAttach, supplies the image entity and receives the result through cropToFliter. Corner points
 * arrive either in initData or later through the RotateCamera service event, and hasPoint makes
 * sure only one of these applies them. On confirm, points in shown-bitmap space are turned back by
 * the total user rotation and scaled to the source file before CropFile and Rotate tasks are
 * queued. A background thread then writes a cropped thumbnail with ScannerHelper.
 */
package com.teltedor.gkscan.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.ScannerHelper;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.model.EventBusEntity.ImgServiceStateEntity;
import com.teltedor.gkscan.model.TempPoint;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.service.helper.GKServiceOperateManager;
import com.teltedor.gkscan.ui.fragment.baseFragment.BaseFragment;
import com.teltedor.gkscan.ui.view.GKImageView;
import com.teltedor.gkscan.ui.view.LoadingSuccessFailedDialog;
import com.teltedor.gkscan.ui.view.MenuAlphaLinearLayout;
import com.teltedor.gkscan.ui.view.OperateItemView;
import com.teltedor.gkscan.ui.view.TopTitleView;
import com.teltedor.gkscan.utils.BitmapRotateUtils;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.CompressorUtils;
import com.teltedor.gkscan.utils.DeviceUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.PointUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewAnimationUtils;
import com.teltedor.gkscan.utils.ViewNullUtils;
import com.teltedor.gkscan.view.cropImageView.CropImageView;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 裁剪
 */

public class ImgCropFragment extends BaseFragment implements View.OnClickListener, CropImageView.SelectRectChangeListener {
    public static final String ImgCropFragmentTag = "ImgCropFragment";
    private CropImageView mCropView;
    private MenuAlphaLinearLayout mViewBottomMenu;
    /**
     * Starts at 1 and only ever holds 0 or 1. selectType toggles it, selectRectChange sets it, and
     * finishOperate maps it to selectMode (0 gives 1, 1 gives 0).
     */
    private int isSelectType = 1;
    private OperateItemView mSelectType;
    private TopTitleView mTopTitleView;
    private ImgDataOperater mImgDataOperater;
    private ImgDaoEntity mImgDaoEntity;
    private Bitmap mShowBitmap;
    private GKImageView mIvGuideImg;
    /**
     * Crop corners in shown-bitmap coordinates. They are saved before switching to full-image so
     * that toggling back can restore them, and they are rotated together with the bitmap.
     */
    private TempPoint[] mTranPoints = new TempPoint[4];
    /**
     * Two-thread pool, created on the first rotation and shut down in onDestroy.
     */
    private ExecutorService mFixedThreadPool = null;
    private ScannerHelper mScannerHelper;
    /**
     * Running sum of every rotation, not wrapped to 0..359: two right taps and one left tap give
     * 90.
     */
    private int mRotationValue = 0;
    /**
     * Used only to post work back to the thread that built the fragment. onDestroy sets it to
     * null, so background code checks it before posting.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Set when the user confirms. It makes rotation skip the bitmap work and blocks selection
     * toggles until onHiddenChanged shows the fragment again.
     */
    private boolean isOperateFinish;

    @Override
    public int layoutId() {
        return R.layout.frag_img_crop;
    }

    //
    // ****    矫正算法是异步的，需要获取到kernel的 返回 通知
    //

    @Override
    public void onImgDaoEntityEvent(ImgServiceStateEntity imgServiceStateService) {
        super.onImgDaoEntityEvent(imgServiceStateService);
        // Only an event for the same image (equal creation timestamp) and for the RotateCamera
        // task supplies the detected points.
        if (imgServiceStateService != null && imgServiceStateService.getImgDaoEntity() != null) {
            ImgDaoEntity imgDaoEntity = imgServiceStateService.getImgDaoEntity();
            //时间戳一样
            if ((imgDaoEntity.getCreateDate() - mImgDaoEntity.getCreateDate() == 0 &&
                    imgServiceStateService.getTaskName() == TaskName.RotateCamera)) {
                finishFindPoints(imgDaoEntity);

                LogUtils.e("1111", "mCropView 3333");
            }
        }
    }

    /**
     * Synchronized and guarded by hasPoint, so points are applied once even if initData already
     * set them.
     */
    public synchronized void finishFindPoints(ImgDaoEntity imgEntity) {
        if (hasPoint) {
            return;
        }
        //更新 imgDaoEntity
        mImgDaoEntity.updata(imgEntity);

        // Factor from the point space, whose longer side is currentPointMaxLine, to the shown
        // bitmap's longer side: a 1300x975 bitmap with currentPointMaxLine 2600 gives 0.5.
        float rate = Math.max(mShowBitmap.getWidth(), mShowBitmap.getHeight()) * 1.0f / mImgDaoEntity.currentPointMaxLine;//xy方向的比值不同 ，这里就存在bug
        mCropView.setCropPoints(getUsefulPoints(mImgDaoEntity.getPoints(), rate));
        hasPoint = true;
        hideLoading();
        LogUtils.e("1111", "mCropView222");
        // Caches the applied corners so that selectType can restore them after a full-image
        // switch.
        mTranPoints = mCropView.getCropPoints();
        selectTypeinit();

    }

    @Override
    public void initView() {
        // The left title button closes the host under this fragment's tag. The other title
        // callbacks do nothing.
        mTopTitleView = (TopTitleView) findViewByID(R.id.layout_imgcropact_toptitle);
        mTopTitleView.setTopBtnClick(new TopTitleView.TopBtnClick() {
            @Override
            public void leftClick(View view) {
                mImgDataOperater.finishAct(ImgCropFragmentTag);
            }

            @Override
            public void rightClick(View view, TopTitleView.RightBtnHolder rightBtnHolder) {

            }

            @Override
            public void titleClick(View view) {

            }
        });
        mViewBottomMenu = (MenuAlphaLinearLayout) findViewByID(R.id.layout_imgcropact_bottom_menu);

        getViewWithAddClickListener(R.id.layout_imgcropact_bottom_menu_rotate_right);
        getViewWithAddClickListener(R.id.layout_imgcropact_bottom_menu_rotate_left);
        mSelectType = (OperateItemView) findViewByID(R.id.layout_imgcropact_bottom_menu_selectType);
        mSelectType.setOnClickListener(this);
        mIvSelectRange = mSelectType.getIvLogo();
        mTvSelectRange = mSelectType.getTvTitle();
        getViewWithAddClickListener(R.id.layout_imgcropact_bottom_menu_ok);
        mCropView = (CropImageView) findViewByID(R.id.civ_imgcropact_crop);
        // The bottom menu ignores touches while the crop view is drawing, so buttons cannot act on
        // a half-drawn state.
        mCropView.setDrawStateListener(new CropImageView.DrawStateListener() {
            @Override
            public void drawStart() {
                mViewBottomMenu.setTouchable(false);
            }

            @Override
            public void drawEnd() {
                mViewBottomMenu.setTouchable(true);
            }
        });

        // Starts with no points. initData or finishFindPoints supplies them once the image is
        // loaded.
        mCropView.setCropPoints(null);

        mCropView.setSelectRectChangeListener(this);

        mIvGuideImg = (GKImageView) findViewByID(R.id.iv_imgcropact_guide);
    }

    @Override
    public void initData() {
        super.initData();
        // With no entity there is nothing to crop, so the user is told the file is invalid and the
        // host is closed.
        mImgDaoEntity = mImgDataOperater.getImgDaoEntity();
        if (mImgDaoEntity == null) {
            ToastUtils.showNormal(getString(R.string.invalid_image_file));
            mImgDataOperater.finishAct();
            return;
        }
        BitmapFactory.Options options;
        // Edit path: the bitmap is rebuilt from the source file, reduced to at most 1300x1300 as
        // 70-quality JPEG, and the stored points are scaled straight away.
        if (mImgDataOperater.isEdit()) {
            try {
                mShowBitmap = new Compressor(getActivity())
                        .setMaxWidth(1300)
                        .setMaxHeight(1300)
                        .setQuality(70)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(CompressorUtils.CompressorTempDir)
                        .compressToBitmap(new File(mImgDaoEntity.getSrcPath()));
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.showNormal(getString(R.string.invalid_image_file));
                mImgDataOperater.finishAct();
                return;
            }

            // Edit mode starts again from an unrotated image.
            mImgDaoEntity.setRotation(0);
            options = new BitmapFactory.Options();
            // Decodes only the header to read the source file's pixel size without loading its
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mImgDaoEntity.getSrcPath(), options);

            mCropView.setImageBitmap(mShowBitmap);

            // Shown width over source width: a 3900-wide source shown at 1300 gives 0.333. This
            // width ratio is used for both axes.
            float rate = mShowBitmap.getWidth() * 1.0f / options.outWidth;
            mCropView.setCropPoints(getUsefulPoints(mImgDaoEntity.getPoints(), rate));
            LogUtils.e("11110", "mCropView111");
            mTranPoints = mCropView.getCropPoints();
            selectTypeinit();

        } else {
            //第一次查询的时候，加载loading 拿到了 点，就不再去
            mShowBitmap = GKAppLication.getBitmap();
            GKAppLication.setBitmap(null);
            // Loading stays visible until points are applied, here or in finishFindPoints.
            showLoading(1000, getString(R.string.loading));
            if (mShowBitmap != null && !mShowBitmap.isRecycled()) {
                mCropView.setImageBitmap(mShowBitmap);
            } else {
                try {
                    //放图片
                    if (FileUtils.exists(mImgDaoEntity.getThumbSrcPath())) {
                        mShowBitmap = new Compressor(getActivity())
                                .setMaxWidth(1300)
                                .setMaxHeight(1300)
                                .setQuality(70)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(CompressorUtils.CompressorTempDir)
                                .compressToBitmap(new File(mImgDaoEntity.getThumbSrcPath()));
                    } else if (FileUtils.exists(mImgDaoEntity.getSrcPath())) {
                        mShowBitmap = new Compressor(getActivity())
                                .setMaxWidth(1300)
                                .setMaxHeight(1300)
                                .setQuality(70)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(CompressorUtils.CompressorTempDir)
                                .compressToBitmap(new File(mImgDaoEntity.getSrcPath()));
                    } else {
                        mShowBitmap = new Compressor(getActivity())
                                .setMaxWidth(1300)
                                .setMaxHeight(1300)
                                .setQuality(70)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(CompressorUtils.CompressorTempDir)
                                .compressToBitmap(new File(mImgDaoEntity.inputImgPath));
                    }
                    // Applies the camera orientation when it is not a whole turn: 90 or 450
                    // rotate, while 0 or 360 do not.
                    if (mImgDaoEntity.cameraOrientation % 360 != 0) {
                        mShowBitmap = BitmapRotateUtils.adjustBitmapRotation(mShowBitmap, mImgDaoEntity.cameraOrientation);
                    }

                    mCropView.setImageBitmap(mShowBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    hideLoading();
                    ToastUtils.showNormal(getString(R.string.invalid_image_file));
                    mImgDataOperater.finishAct();
                    return;
                }
            }

            // Points are used at once only when the entity has them and they still need no camera
            // rotation. Otherwise loading stays until the RotateCamera event calls
            // finishFindPoints.
            if (mImgDaoEntity.getPoints() != null && !mImgDaoEntity.rotatePointInRotateCamera) {
                float rate = Math.max(mShowBitmap.getWidth(), mShowBitmap.getHeight()) * 1.0f / mImgDaoEntity.currentPointMaxLine;
                mCropView.setCropPoints(getUsefulPoints(mImgDaoEntity.getPoints(), rate));//不是原图，xy方向不同比例有bug
                mTranPoints = mCropView.getCropPoints();
                LogUtils.e("11110", "mCropView2222");
                hideLoading();
                hasPoint = true;

            }

        }
        // Runs on both paths, after the image is in place.
        shouIsFirst();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every other method calls mImgDataOperater without a null check, so the host activity is
        // expected to implement ImgDataOperater.
        if (context instanceof ImgDataOperater) {
            mImgDataOperater = (ImgDataOperater) context;
        }
    }

    /**
     * Shows the breathing guide image only on the first visit, then stores false so it is not
     * shown again. The right margin is 60dp on tablets and 9dp on phones.
     */
    public void shouIsFirst() {

        boolean isFirst = (Boolean) SharedPreferencesHelper.getInstance().get("First_ImgCrop", true);
        if (isFirst) {
            RelativeLayout.LayoutParams ivGuideLayoutParams = (RelativeLayout.LayoutParams) mIvGuideImg.getLayoutParams();
            if (DeviceUtils.isTabletDevice(getActivity())) {
                ivGuideLayoutParams.rightMargin = Utils.dip2px(60);
            } else {
                ivGuideLayoutParams.rightMargin = Utils.dip2px(9);
            }
            mIvGuideImg.setLayoutParams(ivGuideLayoutParams);
            mIvGuideImg.setVisibility(View.VISIBLE);
            ViewAnimationUtils.breathingLight(mIvGuideImg, 1.0f, 0.8f);
            SharedPreferencesHelper.getInstance().put("First_ImgCrop", false);
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again lifts the block that a confirm placed on rotation and selection
        // toggles.
        if (!hidden) {
            isOperateFinish = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_imgcropact_bottom_menu_rotate_right:
                rotateCurrent(90);
                break;
            case R.id.layout_imgcropact_bottom_menu_rotate_left:
                rotateCurrent(-90);
                break;
            case R.id.layout_imgcropact_bottom_menu_selectType:
                selectType();
                break;
            case R.id.layout_imgcropact_bottom_menu_ok:
                finishOperate();
                break;
        }
    }


    public void rotateCurrent(final int rotate) {
        // Whole turns such as 0 or 360 change nothing, so no work is started.
        if ((rotate % 360) == 0) {
            return;
        }
        if (mFixedThreadPool == null) {
            mFixedThreadPool = Executors.newFixedThreadPool(2);
        }
        // Loading and the disabled menu stop further taps until the posted runnable undoes both.
        showLoading(1000, getString(R.string.loading));
        if (mViewBottomMenu != null) {
            mViewBottomMenu.setTouchable(false);
        }
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                //旋转
                synchronized (ImgFliterFragment.class) {
                    // Reads the corners the user has dragged so far, so the rotation keeps their
                    // edits.
                    mTranPoints = mCropView.getCropPoints();
                    if (mShowBitmap == null || mShowBitmap.isRecycled() || isOperateFinish) {
                        //当前本来不用进行操作了，
                    } else {
                        //旋转时，注意 操作后，可能会转回去
                        mTranPoints = rotatePoints(mTranPoints, rotate, mShowBitmap.getWidth(), mShowBitmap.getHeight());
                        mShowBitmap = BitmapRotateUtils.adjustBitmapRotation(mShowBitmap, rotate);
                        mRotationValue += rotate;
                        mImgDaoEntity.rotateCrop = mRotationValue;

                    }

                    // A local copy guards against onDestroy setting the field to null between the
                    // check and the post.
                    Handler handler = mHandler;
                    if (handler == null)
                        return;
                    // Posted even when the rotation was skipped, so the menu is always re-enabled
                    // and loading is always hidden.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mViewBottomMenu != null) {
                                mViewBottomMenu.setTouchable(true);
                            }

                            mCropView.setImageBitmap(mShowBitmap);
                            mCropView.setCropPoints(mTranPoints);
                            hideLoading();
                        }
                    });
                }
            }

        });

    }


    private void finishOperate() {
        synchronized (ImgCropFragment.class) {
            // The menu stays locked until the thumbnail thread's posted runnable turns it back on.
            mViewBottomMenu.setTouchable(false);


            mImgDaoEntity.isCropFinish = false;
            isOperateFinish = true;
            // When the crop view rejects the current corners, only a toast is shown and nothing is
            // queued.
            if (mCropView.canRightCrop()) {
                if (mShowBitmap == null || mShowBitmap.isRecycled()) {
                    mShowBitmap = mCropView.getBitmap();
                }
                // This timestamp is written to both the entity and the host, so both carry the
                // same marker for this crop.
                final long flag = System.currentTimeMillis();

                mImgDaoEntity.flag = flag;
                //注意  isSelectType ，0=全图 1=选择框  ，注意所有的地方；selectMode 为 0选择，1全部
                mImgDaoEntity.selectMode = (isSelectType == 0 ? 1 : 0);
                LogUtils.e("1111", "mImgDaoEntity.selectMode:" + mImgDaoEntity.selectMode);
                mImgDataOperater.setTimeFlag(flag);
                // A new crop makes earlier OCR results stale, so OCR state, entity and text are
                // reset.
                mImgDaoEntity.setOcrStates(0);
                mImgDaoEntity.setOcrEntity(null);
                mImgDaoEntity.setOcrStr("");

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mImgDaoEntity.getSrcPath(), options);
                // Source longer side over shown longer side: a 4000x3000 source shown at 1300x975
                // gives about 3.077. This is the inverse of the factor used when loading.
                float rate = Math.max(options.outHeight, options.outWidth) * 1.0f / Math.max(mShowBitmap.getWidth(), mShowBitmap.getHeight());//求出比例，除起来
                //
                // 注意    这里的问题，将角度和point合并了，需要解决
                //
                mImgDaoEntity.rotateCrop = mRotationValue;

                int rotateCrop = mImgDaoEntity.rotateCrop;
                // Undoes the user's rotation: a total of 90 gives 270, and -90 gives 450. Points
                // return to the unrotated orientation before scaling.
                rotateCrop = 360 - rotateCrop;

                TempPoint[] _pointx = mCropView.getCropPoints();
                // Uses the current, rotated bitmap size, because the corners are in that space.
                _pointx = rotatePoints(_pointx, rotateCrop, mShowBitmap.getWidth(), mShowBitmap.getHeight());
                TempPoint[] usefulPoints = getUsefulPoints(_pointx, rate);//裁剪点变换
                mImgDaoEntity.setPoints(usefulPoints);

                // Removes old outputs so the queued tasks and the new thumbnail replace them.
                FileUtils.deleteFile(mImgDaoEntity.getResultPath());
                FileUtils.deleteFile(mImgDaoEntity.getThumbCropPath());

                // Crop comes before Rotate in one task list for this entity.
                GKServiceOperateManager.getInstance().putTaskList(true, new GKServiceOperateManager.TaskListBuilder().add(TaskName.CropFile, mImgDaoEntity).add(TaskName.Rotate, mImgDaoEntity).bulider());
                showLoading(1000, getString(R.string.loading));
                new Thread(new Runnable() {
                    @Override
                    public void run() {//如果是编辑状态，需要更新缩略图
                        // In edit mode the thumbnails get fresh timestamped paths, and an 800x800,
                        // quality-77 source thumbnail is made before cropping it.
                        if (mImgDataOperater.isEdit()) {
                            mImgDaoEntity.setThumbCropPath(FileUtils.getCommonImgFilePath(FileUtils.getCommonTempImgFileName(System.currentTimeMillis() + "_thumb_crop")));
                            mImgDaoEntity.setThumbSrcPath(FileUtils.getCommonImgFilePath(FileUtils.getCommonTempImgFileName(System.currentTimeMillis() + "_thumb_src")));
                            CompressorUtils.compressJPG_destPath(getActivity(), mImgDaoEntity.getSrcPath(), mImgDaoEntity.getThumbSrcPath(), 800, 800, 77);
                        }
                        // Flat x,y array for the scanner: point i fills slots 2i and 2i+1. These
                        // are shown-bitmap coordinates, matching mShowBitmap passed below.
                        int[] aikuWidthDetectPoints = new int[8];
                        TempPoint[] pointsWidthLocate = mCropView.getCropPoints();
                        // With fewer than four corners the uncropped thumbnail is copied as the
                        // crop thumbnail.
                        if (pointsWidthLocate == null || pointsWidthLocate.length < 4) {
                            //数据有问题
                            FileUtils.copyFile(mImgDaoEntity.getThumbSrcPath(), mImgDaoEntity.getThumbCropPath());
                        } else {
                            for (int i = 0; i < pointsWidthLocate.length; i++) {
                                int in = i * 2;
                                aikuWidthDetectPoints[in] = (int) (pointsWidthLocate[i].x * 1.0f);
                                aikuWidthDetectPoints[in + 1] = (int) (pointsWidthLocate[i].y * 1.0f);
                            }
                            if (mScannerHelper == null) {
                                mScannerHelper = GKAppLication.getScannerHelper();
                            }
                            // Each scanner thread and loaded image is released at the end of its
                            // branch, including when the bitmap has been recycled.
                            int threadID = mScannerHelper.createGKImgThread();

                            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                            if (!mShowBitmap.isRecycled()) {
                                // Encodes the shown bitmap as 100-quality JPEG so the scanner can
                                // load it from bytes.
                                mShowBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos2);
                                byte[] byteArray = baos2.toByteArray();

                                try {
                                    baos2.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                int inId = mScannerHelper.loadImage4Data(byteArray);
                                // Clips the loaded image to the four corners, then saves it at
                                // quality 77 as the crop thumbnail.
                                mScannerHelper.clipTheImg(threadID, inId, aikuWidthDetectPoints, 0);
                                mScannerHelper.saveImg2Path(inId, mImgDaoEntity.getThumbCropPath(), 77);
                                mScannerHelper.recyclerImage(inId);
                                mScannerHelper.destroyGKImageThread(threadID);
                            } else {
                                mScannerHelper.destroyGKImageThread(threadID);
                                FileUtils.copyFile(mImgDaoEntity.getThumbSrcPath(), mImgDaoEntity.getThumbCropPath());
                            }

                        }

                        // Skipped once onDestroy has cleared the handler. Otherwise it hides
                        // loading, moves the host on, and unlocks the menu.
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    mImgDataOperater.cropToFliter();
                                    mViewBottomMenu.setTouchable(true);
                                }
                            });
                        }
                    }
                }).start();
            } else {
                ToastUtils.showNormal(getString(R.string.imgcropfragment_cancrop));
            }
        }
    }

    /**
     * Icon and label of the selection button, taken from mSelectType in initView.
     */
    private GKImageView mIvSelectRange;
    private TextView mTvSelectRange;

    /**
     * Updates the selection button once points have arrived. When isSelectType is 1 it also
     * switches the crop view to the full image. Nothing changes after a confirm.
     */
    private void selectTypeinit() {
        synchronized (ImgCropFragment.class) {
            if (isOperateFinish) {
                return;
            }
            if (isSelectType == 1) {
                LogUtils.e("1111", "isSelectType==0:" + mTranPoints[0] + " " + mTranPoints[1] + " " + mTranPoints[2] + " " + mTranPoints[3]);
                mCropView.setFullImgCrop();
                isSelectType = 1;
                mIvSelectRange.setImageResource(R.mipmap.cropact_bottom_select);
                mTvSelectRange.setText(R.string.str_crop_selectType_select);
            } else if (isSelectType == 0) {
                isSelectType = 0;
                mIvSelectRange.setImageResource(R.mipmap.cropact_bottom_selectall);
                mTvSelectRange.setText(R.string.str_crop_selectType_all);
            }
        }
    }

    /**
     * Set once corners have been applied from either source, so finishFindPoints applies them only
     * once.
     */
    public boolean hasPoint = false;

    private void selectType() {
        synchronized (ImgCropFragment.class) {
            if (isOperateFinish) {
                return;
            }
            // From 0, the current corners are saved and the view switches to the full image with
            // state 1. From 1, the saved corners are put back with state 0.
            if (isSelectType == 0) {
                mTranPoints = mCropView.getCropPoints();
                LogUtils.e("1111", "isSelectType==0:" + mTranPoints[0] + " " + mTranPoints[1] + " " + mTranPoints[2] + " " + mTranPoints[3]);
                mCropView.setFullImgCrop();
                isSelectType = 1;
                mIvSelectRange.setImageResource(R.mipmap.cropact_bottom_select);
                mTvSelectRange.setText(R.string.str_crop_selectType_select);
            } else if (isSelectType == 1) {
                mCropView.setCropPoints(mTranPoints);
                LogUtils.e("1111", "isSelectType==1:" + mTranPoints[0] + " " + mTranPoints[1] + " " + mTranPoints[2] + " " + mTranPoints[3]);
                isSelectType = 0;
                mIvSelectRange.setImageResource(R.mipmap.cropact_bottom_selectall);
                mTvSelectRange.setText(R.string.str_crop_selectType_all);
            }
        }
    }


    private LoadingSuccessFailedDialog mLoadingSuccessFailedDialog;

    /**
     * Null in gives null out. Otherwise four new TempPoints are built from the first four inputs
     * with the given factor, so the input needs at least four points.
     */
    private TempPoint[] getUsefulPoints(TempPoint[] _points, float value) {
        if (_points == null) {
            return null;
        }
        TempPoint[] points = new TempPoint[4];
        points[0] = new TempPoint(_points[0], value);
        points[1] = new TempPoint(_points[1], value);
        points[2] = new TempPoint(_points[2], value);
        points[3] = new TempPoint(_points[3], value);
        return points;
    }

    /**
     * Looks up a view, makes this fragment its click listener, and returns the view.
     */
    private View getViewWithAddClickListener(int resID) {
        View findViewById = findViewByID(resID);
        findViewById.setOnClickListener(this);
        return findViewById;
    }

    @Override
    public void onDestroy() {
        // shutdownNow also interrupts a rotation still running on the pool.
        if (mFixedThreadPool != null) {
            mFixedThreadPool.shutdownNow();
            mFixedThreadPool = null;
        }
        ViewNullUtils.nullView(mTvSelectRange);
        ViewNullUtils.nullView(mIvSelectRange);
        if (mCropView != null) {
            // The crop view lets go of the bitmap and listeners before the bitmap is destroyed at
            // the end.
            mCropView.setImageBitmap(null);
            mCropView.setSelectRectChangeListener(null);
            mCropView.setDrawStateListener(null);
            ViewNullUtils.nullView(mCropView);
        }

        mImgDaoEntity = null;
        mTranPoints = null;

        ViewNullUtils.nullView(mIvGuideImg);
        ViewNullUtils.nullView(mSelectType);

        if (mViewBottomMenu != null) {
            ViewNullUtils.nullView(mViewBottomMenu);
        }

        if (mTopTitleView != null) {
            mTopTitleView.setTopBtnClick(null);
            ViewNullUtils.nullView(mTopTitleView);
        }


        if (mHandler != null) {
            // Drops pending posts. Setting the field to null makes the background code's null
            // checks stop any further posts.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mLoadingSuccessFailedDialog != null) {
            mLoadingSuccessFailedDialog.dismiss();
            mLoadingSuccessFailedDialog.onDestroy();
            mLoadingSuccessFailedDialog = null;
        }
        ViewNullUtils.nullView(mIvSelectRange);
        ViewNullUtils.nullView(mTvSelectRange);
        mImgDataOperater = null;

        // Last step, after the crop view no longer holds the bitmap.
        BitmapUtils.destroyBitmap(mShowBitmap);
        super.onDestroy();
    }

    /**
     * Delegates to PointUtils. width and height must be the bitmap's size before this rotation.
     */
    private TempPoint[] rotatePoints(TempPoint[] tempPoints, int rotate, int width, int height) {
        LogUtils.e("rotatePoints", "rotate:" + rotate);
        return PointUtils.rotatePoints(tempPoints, rotate, width, height);
    }

    @Override
    public void selectRectChange(boolean isSelect) {
        if (isSelect) {
            mIvSelectRange.setImageResource(R.mipmap.cropact_bottom_select);
            mTvSelectRange.setText(R.string.str_crop_selectType_select);
            isSelectType = 1;
        } else {
            mIvSelectRange.setImageResource(R.mipmap.cropact_bottom_selectall);
            mTvSelectRange.setText(R.string.str_crop_selectType_all);
            isSelectType = 0;
        }
        LogUtils.e("1111", "selectRectChange:" + isSelect);

    }
}
