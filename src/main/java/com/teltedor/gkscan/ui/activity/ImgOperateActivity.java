/*
 * Runs an image edit screen that receives one image record from the application object, shows a
 * crop fragment and swaps in a filter fragment on request. The static starter stores the record
 * with GKAppLication and puts only a back-to-camera flag in the extras; onCreate then calls
 * initView, which calls initData, and if that fails the screen finishes without adding fragments.
 * About 2.5 seconds after creation, a handler message starts border detection when neither the
 * crop fragment nor the record has corner points, then stores the result in the record and hands
 * the record to the crop fragment. The fragments call back through the ImgDataOperater methods to
 * switch views, leave or open a project. Rotate service events carrying this screen's time flag
 * and the same creation date replace the record.
 */
package com.teltedor.gkscan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.ScannerHelper;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.bottomMenu.bottomOperateMenu.BottomOperateMenuData;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.ErrHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.manager.BitmapCacheManager;
import com.teltedor.gkscan.model.EventBusEntity.DelImageDaoEntity;
import com.teltedor.gkscan.model.EventBusEntity.ImgServiceStateEntity;
import com.teltedor.gkscan.model.ParentInfo;
import com.teltedor.gkscan.model.TempPoint;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.service.helper.GKServiceOperateManager;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.fragment.ImgCropFragment;
import com.teltedor.gkscan.ui.fragment.ImgDataOperater;
import com.teltedor.gkscan.ui.fragment.ImgFliterFragment;
import com.teltedor.gkscan.ui.view.SelectDialog;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.DialogUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.view.picker.utils.RxBus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImgOperateActivity extends BaseActivity implements View.OnClickListener, ImgDataOperater {

    public static final String TAG = ImgOperateActivity.class.getSimpleName();

    /**
     * Extra key for a boolean; when true, leaving the screen evicts the record's cached bitmaps
     * and may reopen the in-app camera.
     */
    public static final String TYPE_BackToCamera = "TYPE_BackToCamera";
    /**
     * Record being edited, shared with both fragments through getImgDaoEntity; it is replaced by
     * matching rotate events, and background detection writes its points.
     */
    private ImgDaoEntity mImgDaoEntity;

    private FragmentManager mFragmentManager;

    private ImgCropFragment mImgCropFragment;
    private ImgFliterFragment mImgFliterFragment;

    /**
     * True only when the incoming record is already finished; it skips the discard dialog on back
     * and makes finishToProj simply close.
     */
    private boolean isEdit;

    /**
     * Set by a fragment through setTimeFlag and compared with the flag on service events, so only
     * results tagged with this value are taken in.
     */
    private long mTimeFlag;

    private boolean mBackToCamera = false;

    /**
     * Captured in initView and passed to CameraActivity when back navigation reopens the camera.
     */
    private ParentInfo mParentInfo;

    /**
     * The record travels through a static holder on the application rather than the Intent, so
     * initData must read it back with getTranImgDaoEntity; only the boolean flag goes in the
     * Bundle.
     */
    public static void startImgCropActivityWithImgDaoEntity(Activity actFrom, ImgDaoEntity imgDaoEntity, boolean backToCamera) {
        Intent intent = new Intent(actFrom, ImgOperateActivity.class);
        Bundle bundle = new Bundle();
        GKAppLication.setTranImgDaoEntity(imgDaoEntity);
        bundle.putSerializable(TYPE_BackToCamera, backToCamera);
        intent.putExtras(bundle);
        actFrom.startActivity(intent);
    }

    public static final int FIND_POINT_SELF = 0x3E8;

    // Detects the crop border itself when the crop fragment has not found one in time
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_POINT_SELF:
                    // Detection runs only if the crop fragment exists, has not found a point
                    // itself, and the record lacks exactly four points; after a failed initData
                    // the fragment is null, so nothing starts.
                    if (null != mImgCropFragment && !mImgCropFragment.hasPoint && (null == mImgDaoEntity.getPoints() || mImgDaoEntity.getPoints().length != 4)) {
                        // The work in run computes the border, and finish then passes the record
                        // to the crop fragment whatever run produced.
                        startRxThread(false, false, "", new RxBack() {
                            @Override
                            public void run() {
                                // Trail of numbered steps that is uploaded only from the catch
                                // block, so its last number shows how far the work got before the
                                // exception.
                                StringBuilder errSb = new StringBuilder();
                                ScannerHelper helper = null;
                                int threadContext = 0;
                                int imageStruct = 0;
                                // These flags track which native handles are still held, so the
                                // catch block releases only what was acquired and not yet
                                // released.
                                boolean threadOpen = false;
                                boolean imageOpen = false;
                                try {
                                    errSb.append("ImgOperateActivity Pending Error");

                                    errSb.append(":").append("1").append(",");
                                    boolean checkThumbPath = false;
                                    String selPath;
                                    // The thumbnail is preferred when its file exists; corners
                                    // found on it are later divided by the record's scale to map
                                    // them onto the source image.
                                    if (FileUtils.exists(mImgDaoEntity.getThumbSrcPath())) {
                                        selPath = mImgDaoEntity.getThumbSrcPath();
                                        checkThumbPath = true;
                                    } else {
                                        selPath = mImgDaoEntity.getSrcPath();
                                    }
                                    errSb.append("2").append(",");
                                    int[] orginBounds = null;
                                    TempPoint[] trulyBounds = null;

                                    errSb.append("3").append(",");

                                    helper = GKAppLication.getScannerHelper();

                                    errSb.append("4").append(",");
                                    threadContext = helper.createGKImgThread();
                                    threadOpen = true;
                                    errSb.append("5-threadContext("+threadContext+")").append(",");

                                    // A handle of 0 means the image did not load, so step 6-E is
                                    // logged, orginBounds stays null and the record ends up with
                                    // null points.
                                    imageStruct = helper.loadImg4Path(selPath);
                                    imageOpen = true;
                                    errSb.append("6-imageStruct("+imageStruct+")").append(",");
                                    if (imageStruct != 0) {
                                        // The detected border and the image's size bound are
                                        // combined by getScanBoundF into a flat array read below
                                        // as four x,y pairs in indices 0 to 7.
                                        int[] lastDetectBorder = helper.findFromLoad(threadContext, imageStruct);
                                        errSb.append("6-1-lastDetectBorder("+(lastDetectBorder == null ? 0 : lastDetectBorder.length)+")").append(",");

                                        int[] imgBound = BitmapUtils.getImageSizeBound(selPath);
                                        errSb.append("6-2-imgBound("+imgBound.length+")").append(",");
                                        orginBounds = BitmapUtils.getScanBoundF(imgBound, lastDetectBorder);
                                        errSb.append("6-3-imgBound("+orginBounds.length+")").append(",");

                                        // Longest side of the chosen image, for example 1600 for a
                                        // 1200 by 1600 thumbnail.
                                        mImgDaoEntity.currentPointMaxLine = Math.max(imgBound[0], imgBound[1]);
                                        errSb.append("6-4-currentPointMaxLine("+mImgDaoEntity.currentPointMaxLine+")").append(",");
                                    } else {
                                        errSb.append("6-E").append(",");
                                    }
                                    // The image and thread handles are released before mapping the
                                    // points, and each flag is cleared at once so the catch block
                                    // cannot release a handle twice.
                                    helper.recyclerImage(imageStruct);
                                    imageOpen = false;
                                    errSb.append("7").append(",");
                                    helper.destroyGKImageThread(threadContext);
                                    threadOpen = false;
                                    errSb.append("8").append(",");
                                    errSb.append("9-orginBounds("+orginBounds+")").append(",");
                                    errSb.append("9-orginBounds("+(orginBounds == null ? 0 : orginBounds.length)+")").append(",");

                                    // With fewer than eight values trulyBounds stays null, and
                                    // setPoints below stores that null.
                                    if (orginBounds == null || orginBounds.length < 8) {
                                        errSb.append("10-a").append(",");
                                    } else {
                                        errSb.append("10-b-isThumb("+checkThumbPath+")").append(",");
                                        // Thumbnail coordinates are scaled back and truncated by
                                        // the int cast: orginBounds[0] of 300 with a scale of 0.25
                                        // gives 1200.
                                        if (checkThumbPath) {
                                            trulyBounds = new TempPoint[]{
                                                    new TempPoint((int) (orginBounds[0] / mImgDaoEntity.getScale()), (int) (orginBounds[1] / mImgDaoEntity.getScale())),
                                                    new TempPoint((int) (orginBounds[2] / mImgDaoEntity.getScale()), (int) (orginBounds[3] / mImgDaoEntity.getScale())),
                                                    new TempPoint((int) (orginBounds[4] / mImgDaoEntity.getScale()), (int) (orginBounds[5] / mImgDaoEntity.getScale())),
                                                    new TempPoint((int) (orginBounds[6] / mImgDaoEntity.getScale()), (int) (orginBounds[7] / mImgDaoEntity.getScale()))
                                            };
                                        } else {
                                            trulyBounds = new TempPoint[]{
                                                    new TempPoint(orginBounds[0], orginBounds[1]),
                                                    new TempPoint(orginBounds[2], orginBounds[3]),
                                                    new TempPoint(orginBounds[4], orginBounds[5]),
                                                    new TempPoint(orginBounds[6], orginBounds[7])
                                            };
                                        }
                                        errSb.append("10-end").append(",");
                                    }

                                    errSb.append("11").append(",");
                                    mImgDaoEntity.setPoints(trulyBounds);
                                    errSb.append("12").append(",");
                                } catch (Exception e) {
                                    // On any exception the handles still open are released, the
                                    // record's point data is cleared through setPoint(null), and
                                    // the trail plus the exception message is uploaded with the
                                    // current user info.
                                    if (imageOpen) {
                                        helper.recyclerImage(imageStruct);
                                    }
                                    if (threadOpen) {
                                        helper.destroyGKImageThread(threadContext);
                                    }
                                    if (null != mImgDaoEntity) {
                                        mImgDaoEntity.setPoint(null);
                                    }
                                    errSb.append("Exception:"+e.getMessage()).append(",");
                                    ErrHelper.uploadErrLog(ImgOperateActivity.this, UserInfoController.getInstance().getAvailableUserInfo(), errSb.toString());
                                }
                            }

                            @Override
                            public void finish() {
                                // The fragment is null after onDestroy, so a detection that ends
                                // after the screen is gone does not reach it.
                                if (null != mImgCropFragment) {
                                    mImgCropFragment.finishFindPoints(mImgDaoEntity);
                                }
                                LogUtils.e("1111", "mCropView 4444");
                            }
                        });
                    }
                    break;
            }
        }
    };

    @Override
    public void onImgDaoEntityServiceEvent(ImgServiceStateEntity event) {
        super.onImgDaoEntityServiceEvent(event);

        if (null == event) {
            return;
        }
        ImgDaoEntity sEntity = event.getImgDaoEntity();
        if (sEntity == null) {
            return;
        }
        TaskName baseTaskName = event.getTaskName();
        if (baseTaskName == TaskName.Rotate && sEntity.flag == getTimeFlag() && sEntity.getCreateDate() - mImgDaoEntity.getCreateDate() == 0) {
            mImgDaoEntity = sEntity;
            mImgDaoEntity.isCropFinish = true;
            if (null != mImgFliterFragment) {
                mImgFliterFragment.updateDataImg();
            }
        }
    }

    private boolean isFromShareSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The delay gives the crop fragment time to find points on its own first; onDestroy
        // removes this message if it is still pending.
        mHandler.sendEmptyMessageDelayed(FIND_POINT_SELF, 2500);
    }

    private void initView() {

        mParentInfo = GKServiceOperateManager.getInstance().getParentInfo();

        setContentView(R.layout.activity_img_operate);

        setTopTitleViewHeight(new View[]{
                findViewById(R.id.view_imgoperateact_fragcontainer_top)
        }, -15724528);

        // On failure the fragment manager and crop fragment are never set, which the handler's
        // null check relies on.
        if (!initData()) {
            finish();
            return;
        }

        mFragmentManager = getSupportFragmentManager();
        // Only the crop fragment is added here; the filter fragment is created on first use in
        // cropToFliter, and both share the same container.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        mImgCropFragment = new ImgCropFragment();
        fragmentTransaction.add(R.id.layout_imgoperateact_fragcontainer, mImgCropFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean isFinished() {
        return isFinishing();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setTimeFlag(long timeFlag) {
        mTimeFlag = timeFlag;
    }

    @Override
    public long getTimeFlag() {
        return mTimeFlag;
    }

    @Override
    public boolean isEdit() {
        return isEdit;
    }

    @Override
    public void finish() {
        if (isFromShareSend) {
            Intent intent = new Intent(ImgOperateActivity.this, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    private boolean initData() {
        // initData returns false when no record was handed over, or when a finished record's
        // source file is gone; in that case the record is deleted and DelImageDaoEntity is posted
        // so other listeners can drop it.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        mImgDaoEntity = GKAppLication.getTranImgDaoEntity();
        mBackToCamera = intent.getBooleanExtra(TYPE_BackToCamera, false);

        // A finished record means an existing image is being re-edited rather than a fresh
        // capture.
        if (mImgDaoEntity != null && mImgDaoEntity.getIsFinished()) {
            isEdit = true;
            if (!FileUtils.exists(mImgDaoEntity.getSrcPath())) {
                ToastUtils.showNormal(getString(R.string.invalid_image_then_del));
                DaoDataOperateHelper.getInstance().delImg(mImgDaoEntity, true);
                EventBus.getDefault().post(new DelImageDaoEntity(mImgDaoEntity));
                return false;
            }
        }

        if (mImgDaoEntity == null) {
            ToastUtils.showNormal(getString(R.string.invalid_img_try_again));
            return false;
        }
        return true;
    }

    @Override
    public ImgDaoEntity getImgDaoEntity() {
        return mImgDaoEntity;
    }

    @Override
    public void finishAct(String actName) {
        // The filter fragment asks to close: it is hidden, the crop view is shown again and the
        // filter's data is reset; any other name is handled as a back press.
        if ("ImgFliterFragment".equals(actName)) {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.hide(mImgFliterFragment);
            fragmentTransaction.show(mImgCropFragment);
            fragmentTransaction.commitAllowingStateLoss();
            mImgFliterFragment.resetData();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first returns from the filter view to the crop view; only when the crop view is
        // showing does it leave the screen.
        if (mImgFliterFragment != null && mImgFliterFragment.isVisible()) {
            finishAct("ImgFliterFragment");
            return;
        }
        if (!isEdit) {
            // A fresh capture asks for confirmation before it is discarded; a re-edited image
            // leaves at once in the else branch.
            DialogUtils.showSelectDialog(this, false, getString(R.string.str_cameraActivity_discard), new SelectDialog.BtnClickBack() {
                @Override
                public void rightOk(SelectDialog dialog) {
                    // When returning to the camera, the four cached bitmaps of this record are
                    // evicted, and the in-app camera is reopened only when the config's
                    // getUseSystemCamera returns 0.
                    if (mBackToCamera) {
                        BitmapCacheManager.getInstance().removeBitmap(mImgDaoEntity.getSrcPath());
                        BitmapCacheManager.getInstance().removeBitmap(mImgDaoEntity.getThumbSrcPath());
                        BitmapCacheManager.getInstance().removeBitmap(mImgDaoEntity.getThumbCropPath());
                        BitmapCacheManager.getInstance().removeBitmap(mImgDaoEntity.getResultPath());
                        GKConfigController controller = GKConfigController.getInstance();
                        if (controller.getConfig().getUseSystemCamera() == 0) {
                            CameraActivity.startCameraActivity(ImgOperateActivity.this, mParentInfo);
                        }
                    }
                    // The activity's own back behaviour is called through
                    // ImgOperateActivity.super, because calling onBackPressed here would show the
                    // dialog again.
                    ImgOperateActivity.super.onBackPressed();
                    dialog.dismiss();
                }

                @Override
                public void leftCancle(SelectDialog dialog) {
                    // Cancelling only closes the dialog and keeps the user on this screen.
                    dialog.dismiss();
                }
            });
        } else {
            if (mBackToCamera) {
                BitmapCacheManager.getInstance().removeBitmap(mImgDaoEntity.getSrcPath());
                BitmapCacheManager.getInstance().removeBitmap(mImgDaoEntity.getThumbSrcPath());
                BitmapCacheManager.getInstance().removeBitmap(mImgDaoEntity.getThumbCropPath());
                BitmapCacheManager.getInstance().removeBitmap(mImgDaoEntity.getResultPath());
                GKConfigController controller = GKConfigController.getInstance();
                if (controller.getConfig().getUseSystemCamera() == 0) {
                    CameraActivity.startCameraActivity(this, mParentInfo);
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages stops detection from starting after destruction, and nulling
        // the fragments makes a detection already running skip finishFindPoints.
        if (null != mHandler) {
            mHandler.removeMessages(FIND_POINT_SELF);
            mHandler.removeCallbacks(null);
            mHandler.removeCallbacksAndMessages(null);
        }
        mImgCropFragment = null;
        mOnActTouchListener = null;
        mImgFliterFragment = null;
        mFragmentManager = null;
        super.onDestroy();
    }

    @Override
    public void finishToProj(long projectID) {
        // The Close_Camera_Activity signal is posted in every case, before the branch on edit mode
        // and project id.
        RxBus.singleton().post("Close_Camera_Activity");
        if (isEdit) {
            finish();
        } else if (projectID < 0) {
            finish();
            return;
        } else {
            // A new image is handed to the project screen as a one-item list, together with the
            // project looked up by id, then this screen closes.
            List<ImgDaoEntity> imgDaoEntities = new ArrayList<>();
            imgDaoEntities.add(getImgDaoEntity());
            ImgProjDaoEntity imgProjDaoEntity = DaoDataOperateHelper.getInstance().querryImgProjByID(projectID);
            ProjectActivity.startProjectActivity(this, imgProjDaoEntity, false, new BottomOperateMenuData(2, imgProjDaoEntity, imgDaoEntities));
            finish();
        }
    }

    @Override
    public void finishAct() {
        finish();
    }

    @Override
    public void cropToFliter() {
        // The crop fragment stays in the manager, only hidden, so finishAct("ImgFliterFragment")
        // can show it again with its state.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.hide(mImgCropFragment);
        // The filter fragment is created and added on the first switch; later switches only show
        // the existing instance.
        if (null == mImgFliterFragment) {
            mImgFliterFragment = new ImgFliterFragment();
            fragmentTransaction.add(R.id.layout_imgoperateact_fragcontainer, mImgFliterFragment);
        } else {
            fragmentTransaction.show(mImgFliterFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Optional listener, cleared in onDestroy, that sees each touch on this activity.
     */
    private OnActTouchListener mOnActTouchListener;

    public void setOnActTouchListener(OnActTouchListener onActTouchListener) {
        mOnActTouchListener = onActTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener is notified before normal dispatch and cannot consume the event; the return
        // value still comes from the superclass.
        if (null != mOnActTouchListener) {
            mOnActTouchListener.touch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnActTouchListener {
        void touch(MotionEvent ev);
    }
}
