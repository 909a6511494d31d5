/*
 * Runs a camera screen that shoots documents in single, multi-image, puzzle, card and signature
 * modes, chosen from a bottom scroll tab or a card-type picker and kept in mPicMode. A CameraView
 * callback hands each JPEG to a three-thread pool, where makePicture works out a rotation from the
 * device tilt plus the EXIF tag, decodes a screen-sized bitmap and routes it by mode to an edit
 * screen, the multi-image list or the puzzle list. View updates from that worker are posted
 * through mHandler, which also turns accelerometer angles into orientation tips. Flash, grid,
 * level and the last tab live in a CameraHolder that is read from shared preferences as JSON in
 * onCreate and written back in onDestroy. The preview starts in onResume only once permission is
 * known, and onDestroy releases the sensor listener, handler, bus subscription, views and pool.
 */
package com.teltedor.gkscan.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.azhon.appupdate.utils.SharePreUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.ScannerHelper;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.app.PermissionCompat;
import com.teltedor.gkscan.bottomMenu.bottomOperateMenu.BottomOperateMenuData;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.helper.JigsawHelper;
import com.teltedor.gkscan.helper.MultImgHelper;
import com.teltedor.gkscan.helper.MultPuzzleImgHelper;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.TypeHolder;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.listener.OrientationSensorListener;
import com.teltedor.gkscan.model.ParentInfo;
import com.teltedor.gkscan.model.TempPoint;
import com.teltedor.gkscan.model.holder.CameraHolder;
import com.teltedor.gkscan.netNew.youtu.CardHelper;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.service.helper.CardServiceHelper;
import com.teltedor.gkscan.service.helper.GKServiceOperateManager;
import com.teltedor.gkscan.ui.activity.jigsaw.JigsawCardActivity;
import com.teltedor.gkscan.ui.activity.jigsaw.JigsawResultCanMoveActivity;
import com.teltedor.gkscan.ui.activity.puzzle.PuzzleAvtivity;
import com.teltedor.gkscan.ui.activity.puzzle.PuzzleImgEditAvtivity;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.CardTypeSelectView;
import com.teltedor.gkscan.ui.view.CustomPopWindow;
import com.teltedor.gkscan.ui.view.GKImageView;
import com.teltedor.gkscan.ui.view.MaskView;
import com.teltedor.gkscan.ui.view.RectView;
import com.teltedor.gkscan.ui.view.ScrollItemSelector;
import com.teltedor.gkscan.ui.view.SelectDialog;
import com.teltedor.gkscan.utils.BitmapRotateUtils;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.CardTypeHelper;
import com.teltedor.gkscan.utils.DeviceUtils;
import com.teltedor.gkscan.utils.DialogUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.teltedor.gkscan.utils.PointUtils;
import com.teltedor.gkscan.utils.TaskVipShowControlUtil;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewAnimationUtils;
import com.teltedor.gkscan.utils.ViewNullUtils;
import com.teltedor.gkscan.view.LevelView;
import com.teltedor.gkscan.view.picker.utils.RxBus;
import com.google.android.cameraview.CameraView;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;

import id.zelory.compressor.ImageUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the single click listener for the shutter, thumbnail, guide, finish and settings
 * buttons, including the rows inside the settings pop-up, and dispatches on view id in onClick.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Minimum travel between a fling's first and last touch, in the events' x or y units, before
     * onFling switches tabs; a 30-unit swipe is ignored, a 50-unit one counts.
     */
    protected static final float FLIP_DISTANCE = 40;

    private CardTypeSelectView mCtsvItem;
    private GKImageView mTakePic;
    private TextView mTvCancle;
    private LevelView mLevelView;
    private GKImageView mIvGrid;
    private ImageView mRivPhoto;
    private TextView mTvPhotoNum;
    private View mLayoutGuide;
    private GKImageView mIvStartTest;
    private MaskView mMvMask;
    private ScrollItemSelector mScrollTab;
    private View mBtnCloseGuide;
    private RectView mRvCard;
    private SelectDialog mSelectDialog;
    private GestureDetector mDetector;
    private View mLayoutCameraactSleep;
    private View mLayoutCameraactCallback;
    private View mTvCameraactSleep;
    private View mBtnSettingFlash;
    private View mBtnSettingGrid;
    private View mBtnSettingCut;
    private View mBtnSettingFilter;
    private TextView mTvSettingFlash;
    private ImageView mIvSettingFlash;
    private TextView mTvSettingGrid;
    private ImageView mIvSettingGrid;
    private View mBtnSetting;
    private ObjectAnimator mAlphaReverseAnimator;
    private View mCameraLayout;
    private TextView mTvSettingCut;
    private TextView mTvSettingFilter;
    private CustomPopWindow mSettingPopWindow;
    /**
     * Filter choices shown in the filter dialog; the dialog's chosen index is used straight back
     * into this list, so it must be the same list the dialog was built from. Filled when the
     * settings pop-up is built or on the first filter click.
     */
    private ArrayList<GKConfigController.FliterSettingHolder> mFliterList;
    private SelectDialog mBackSelectDialog;
    /**
     * Subscription to the string event bus made in myCreateView; disposed in onDestroy so no later
     * event closes or touches a destroyed activity.
     */
    private Disposable mDisposable_close;
    /**
     * Taken from the PROJECT_FORSIGN extra. When true the mode tab is hidden, touches are not fed
     * to the gesture detector, the first layout forces Mode_Sign, and makePicture hands the shot
     * to the signature screen with the frame rectangle instead of adding it to any list.
     */
    private boolean isForSign;
    /**
     * Target folder and card-type carrier for new shots; null when the activity was started for
     * signing or without the extra, in which case getParentInfo builds one for the main folder on
     * first use.
     */
    private ParentInfo mParentInfo;
    private Sensor mSensor;
    private SensorManager mSensorManager;
    private View mLayoutCameraWith;
    /**
     * Rotation in degrees applied to the current shot: the tilt part from mScreenOrientation (0,
     * 90, 180 or 270) plus the EXIF part (0, 90, 180 or 270), so it ranges from 0 to 540 and is
     * not reduced modulo 360. Reset to 0 in onResume and at the start of every makePicture.
     */
    private int mCameraOrientation;
    private TextView mTvCameraOritation;
    private View mLayoutCardRect;
    private ObjectAnimator mRotateAnimation;
    private View mIvCameraLoading;
    /**
     * Set when the user is sent to the app details settings after a permanent denial; onResume
     * uses it once to re-check the camera permission and then clears it.
     */
    boolean toSettingPage;
    /**
     * True once camera and storage were found granted or the permission request succeeded;
     * onResume starts the preview and the sleep timer only while it is true.
     */
    boolean hasPermission;
    /**
     * Persisted camera settings: flash code, grid and level visibility, and the last selected tab
     * label. Loaded from JSON under CAMERA_INIT in onCreate, changed by the settings pop-up, and
     * written back only in onDestroy.
     */
    private CameraHolder mCameraHolder;
    /**
     * Preference key under which the CameraHolder JSON is stored.
     */
    public static final String CAMERA_INIT = "camera_init" ;

    /**
     * what codes understood by mHandler; HANDLER_SELECT_MODE and HANDLER_Oritation_MaskView carry
     * a value in arg1, and HANDLER_SCROLL_ALPHA a Float in obj.
     */
    public static final int HANDLER_SHOW_PROGRESS = 1000;
    public static final int HANDLER_HIDE_PROGRESS = 1001;
    public static final int HANDLER_CAMERA_SLEEP = 1002;
    public static final int HANDLER_SELECT_MODE = 1003;
    public static final int HANDLER_ORIENTATION = 1004;
    public static final int HANDLER_ORIENTATION_VIEW = 1005;
    public static final int HANDLER_UPDATE_THUMB = 1006;
    public static final int HANDLER_FLASH = 1007;
    public static final int HANDLER_TRANSFORM = 1008;
    public static final int HANDLER_SCROLL_ALPHA = 1009;
    public static final int HANDLER_Oritation_MaskView = 1010;
    public static final int HANDLER_MAKE_PIC_FINISH = 1011;

    public static final int Permissions_Code = 10000;
    /**
     * Delay in milliseconds, 30 s, for the HANDLER_CAMERA_SLEEP message; scheduled in onResume and
     * pushed back on every touch.
     */
    public static final int TIME_TO_SLEEP = 30000;

    /**
     * Opens the camera for parentInfo. Only a config useSystemCamera of exactly 1 routes to the
     * system camera screen; any other value starts this activity with parentInfo as a serializable
     * extra and a slide-in from the right.
     */
    public static void startCameraActivity(BaseActivity activity, ParentInfo parentInfo) {
        int useSystemCamera = GKConfigController.getInstance().getConfig().getUseSystemCamera();
        if (useSystemCamera == 1) {
            CameraSystemActivity.startCameraSystemActivity(activity, parentInfo);
        } else {
            Intent intent = new Intent(activity, CameraActivity.class);
            intent.putExtra(CameraActivity.PROJECT_PARENTINFO, parentInfo);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Starts this activity for signing; no parent info is passed, so mParentInfo stays null until
     * getParentInfo creates one.
     */
    public static void startCameraActivityForSign(BaseActivity activity) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(CameraActivity.PROJECT_FORSIGN, true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    CameraView mCameraView;
    public static final String PROJECT_PARENTINFO = "parentInfo";
    public static final String PROJECT_FORSIGN = "forSign";

    /**
     * 1011单图模式
     * 1012多图模式
     * 1013拼图模式
     * 1014签名
     * 1015选择模式
     * 1016身份证模式
     * 1017名片
     * 1018驾驶证
     * 1019营业执照
     * 1020 房产证
     * 1021护照
     */
    public static final int Mode_Single = 1011;
    public static final int Mode_Mult = 1012;
    public static final int Mode_Puzzle = 1013;
    public static final int Mode_Sign = 1014;
    public static final int Mode_Select = 1015;

    /**
     * Card modes. The card-type picker in initView maps type 0 to Mode_Housecard, 1 to
     * Mode_IDCard, 2 to Mode_NameCard, 3 to Mode_DriverLicense, 4 to Mode_BusinessLicence and 6 to
     * Mode_Passport, and translateCardType maps them back.
     */
    public static final int Mode_IDCard = 1016;
    public static final int Mode_NameCard = 1017;
    public static final int Mode_DriverLicense = 1018;
    public static final int Mode_BusinessLicence = 1019;
    public static final int Mode_Housecard = 1020;
    public static final int Mode_Passport = 1021;

    /**
     * Current shooting mode; every capture, thumbnail and finish decision reads it. The tab
     * listener, setMode and the type-picker path write it, and the picture pool thread reads it
     * while a shot is processed.
     */
    private int mPicMode = Mode_Single;//默认为单图模式

    /**
     * Tab labels in fixed positions: 0 card picker, 1 single, 2 multi, 3 puzzle. Modes are matched
     * by comparing the selected label string with these entries, so the positions must stay in
     * this order; the selected label is also what gets saved as the last tab.
     */
    private String[] items = new String[4];

    /**
     * Pool that processes shots, created on the first picture with three threads and shut down in
     * onDestroy.
     */
    private ExecutorService mThreadPool = null;

    /**
     * Orientation code derived from the accelerometer angle, starting at 1. The tips treat 8 and 0
     * as landscape and 1 and 9 as portrait; makePicture turns 0 into 270 degrees, 1 into 0, 8 into
     * 90 and 9 into 180.
     */
    private int mScreenOrientation = 1;


    /**
     * Created without an explicit looper while the activity is constructed, so its messages run on
     * the main thread; this is how the picture pool thread reaches views. It is also handed to the
     * orientation sensor listener and is set to null in onDestroy, which is why senders check it
     * first.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_SHOW_PROGRESS:
                    showDialogWithState(HANDLER_SHOW_PROGRESS, getString(R.string.loading), null);
                    break;
                case HANDLER_HIDE_PROGRESS:
                    // Drops a queued show request first so it cannot reopen the progress dialog
                    // after this hide.
                    mHandler.removeMessages(HANDLER_SHOW_PROGRESS);
                    hideDialogWithState();
                    break;
                case HANDLER_SELECT_MODE:
                    int sMode = msg.arg1;
                    setMode(sMode);
                    break;
                // Photo modes show a rotated centre tip; card and sign modes instead rotate the
                // frame's own tip, and only while the frame is showing. For code 8 the tip turns
                // 270 and the frame -90, the same quarter turn written two ways.
                case HANDLER_ORIENTATION:
                    switch (mScreenOrientation) {
                        case 8:
                            if (mPicMode == Mode_Puzzle || mPicMode == Mode_Single || mPicMode == Mode_Mult) {
                                showMidTipToast(getString(R.string.orientation_landscape), 270);
                            } else {
                                if (mRvCard != null && mRvCard.isShow()) {
                                    mRvCard.rotateTips(-90);
                                }
                            }
                            break;
                        case 1://正
                            if (mPicMode == Mode_Puzzle || mPicMode == Mode_Single || mPicMode == Mode_Mult) {
                                showMidTipToast(getString(R.string.orientation_portrait), 0);
                            } else {
                                if (mRvCard != null && mRvCard.isShow()) {
                                    mRvCard.rotateTips(0);
                                }
                            }
                            break;
                        case 0:
                            if (mPicMode == Mode_Puzzle || mPicMode == Mode_Single || mPicMode == Mode_Mult) {
                                showMidTipToast(getString(R.string.orientation_landscape), 90);
                            } else {
                                if (mRvCard != null && mRvCard.isShow()) {
                                    mRvCard.rotateTips(90);
                                }
                            }
                            break;
                        case 9:
                            if (mPicMode == Mode_Puzzle || mPicMode == Mode_Single || mPicMode == Mode_Mult) {
                                showMidTipToast(getString(R.string.orientation_portrait), 180);
                            } else {
                                if (mRvCard != null && mRvCard.isShow()) {
                                    mRvCard.rotateTips(180);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case HANDLER_UPDATE_THUMB:
                    updateTipThumb();
                    break;
                // Plays a short shutter cue on the capture overlay; the overlay is visible only
                // between the animation's start and end callbacks.
                case HANDLER_FLASH:
                    //闪屏
                    ViewAnimationUtils.alpha(mLayoutCameraactCallback, 500, new ViewAnimationUtils.SimpleAnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            mLayoutCameraactCallback.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mLayoutCameraactCallback.setVisibility(View.GONE);
                        }
                    }, 0, 1, 0);
                    break;
                // obj must be a Float; a bad cast is swallowed rather than crashing the main
                // thread. Senders use 0 for puzzle and card shots, 0.5 for multi shots and 1.0
                // when adding a puzzle shot fails.
                case HANDLER_SCROLL_ALPHA:
                    try {
                        float percent = (Float) msg.obj;
                        if (mScrollTab != null)
                            mScrollTab.setLockedItem(percent);
                    } catch (Exception e) {
                    }
                    break;
                // Follows a card shot added to the multi list. With two or more images, ID card
                // and driver licence modes open the card jigsaw screen with types 1 and 3; with
                // exactly one image the frame is switched with setBack for the next shot. E.g.
                // first ID shot: size 1, setBack; second ID shot: size 2, jigsaw.
                case HANDLER_TRANSFORM:
                    if (MultImgHelper.getInstance().size() > 1) {
                        if (mPicMode == Mode_IDCard) {
                            TypeHolder type = JigsawHelper.getType(1);
                            JigsawCardActivity.launchCard(CameraActivity.this, getParentInfo(), type);
                        } else if (mPicMode == Mode_DriverLicense) {
                            TypeHolder type = JigsawHelper.getType(3);
                            JigsawCardActivity.launchCard(CameraActivity.this, getParentInfo(), type);
                        }
                    } else if (MultImgHelper.getInstance().size() == 1) {
                        mRvCard.setBack();
                    }
                    break;

                // Hides the centre tip; showMidTipToast schedules this 800 ms after each tip,
                // replacing any earlier request.
                case HANDLER_ORIENTATION_VIEW:
                    mTvCameraOritation.setVisibility(View.GONE);
                    break;

                // arg1 is the tip rotation: 90 or 270 give the mask orientation 1, anything else
                // 0, and the mask redraws at once.
                case HANDLER_Oritation_MaskView:
                    int rotate = msg.arg1;
                    if (rotate == 90 || rotate == 270) {
                        mMvMask.setOritationAndrDraw(1, true);
                    } else {
                        mMvMask.setOritationAndrDraw(0, true);
                    }

                    break;
                // arg1 is an angle in whole degrees bucketed into quarters: 46–134 gives code 8,
                // 136–224 gives 9, 226–314 gives 0, and 316–359 or 1–44 gives 1. E.g. 100 gives 8
                // and 200 gives 9. Exactly 0, 45, 135, 225 or 315 match no range and leave the
                // code unchanged.
                case 888:
                    int sensor = msg.arg1;
                    if (sensor >45 && sensor <135) {
                        setScreenOrientation(8);
                    } else if(sensor >135&& sensor<225) {
                        setScreenOrientation(9);
                    } else if(sensor>225&& sensor<315) {
                        setScreenOrientation(0);
                    } else if(sensor>315&& sensor<360 || sensor>0&& sensor<45) {
                        setScreenOrientation(1);
                    }
                    break;

                // Sent 80 ms after makePicture ends; restores the shutter button that onClick
                // dimmed and disabled when the shot was taken.
                case HANDLER_MAKE_PIC_FINISH:
                    if (mTakePic != null) {
                        mTakePic.setAlpha(1f);
                        mTakePic.setClickable(true);
                    }
                    break;
            }
        }
    };
    /**
     * Converts a card mode into the card type number stored in ParentInfo.imgType and passed to
     * JigsawHelper.getType. Mode_Housecard and every non-card mode give 0; e.g. Mode_Passport
     * gives 6.
     */
    private int translateCardType(int mPicMode) {
        switch (mPicMode) {
            case Mode_IDCard:
                return 1;
            case Mode_NameCard:
                return 2;
            case Mode_DriverLicense:
                return 3;
            case Mode_BusinessLicence:
                return 4;
            case Mode_Housecard:
                return 0;
            case Mode_Passport:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Rationale dialog shown from onCreate when a permission is missing. Confirming hands the list
     * to PermissionCompat; success only sets hasPermission, leaving the preview start to onResume,
     * while a refusal or the cancel button shows a toast and closes the activity.
     */
    private AlertDialog.Builder getBuilder(ArrayList<String> permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限请求");
        builder.setMessage("相机权限进行扫描\n存储权限进行保存");
        builder.setPositiveButton("确定", (dialog, which) ->
                PermissionCompat.INSTANCE.requestStorePermission(CameraActivity.this, permission, new PermissionCompat.PermissionCallBack() {
                    @Override
                    public void permissionSuccess() {
                        hasPermission = true;
                    }

                    @Override
                    public void permissionMiss() {
                        ToastUtils.showNormal(getString(R.string.permissionMiss));
                        finish();
                    }
                })
        );
        builder.setNegativeButton("取消", (dialog, which) -> {
            ToastUtils.showNormal(getString(R.string.permissionMiss));
            finish();
        });
        return builder;
    }

    /**
     * Handles only the first denied entry and then returns; granted entries cause no action here.
     * When the system will no longer show a rationale, it offers to open the app details settings
     * and sets toSettingPage so onResume re-checks on return; otherwise it just shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    //已勾选不再询问，引导去设置页
                    MaterialDialogUtils.showBasicDialog(this, getString(R.string.prompt), getString(R.string.permission_tips_camera))
                            .positiveText(R.string.permission_in_settingpage)
                            .negativeText(R.string.zanbu)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                                    startActivity(intent);
                                    toSettingPage = true;
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    ToastUtils.showNormal(getString(R.string.permissionMiss));
                                }
                            })
                            .build()
                            .show();
                } else {
                    ToastUtils.showNormal(getString(R.string.permissionMiss));
                }
                return;
            }
        }
    }

    /**
     * Lazily supplies the parent so every shot has one: the intent's value if given, otherwise a
     * ParentInfo for the main folder with an empty second argument, created once and then reused.
     */
    private ParentInfo getParentInfo() {
        if (mParentInfo != null) {
            return mParentInfo;
        }
        mParentInfo = new ParentInfo(DaoDataOperateHelper.getInstance().getMainFloder(), "");
        return mParentInfo;
    }

    /**
     * Ignores repeated codes and any change while the capture spinner is visible, so the code
     * makePicture reads cannot change during processing. Otherwise stores the code and replaces
     * any pending HANDLER_ORIENTATION with a new one 300 ms later, so a quick series of changes
     * shows only the last tip.
     */
    private void setScreenOrientation(int screenOrientation) {
        if (screenOrientation == mScreenOrientation) {
            return;
        }
        if (mIvCameraLoading != null && mIvCameraLoading.getVisibility() == View.VISIBLE) {
            return;
        }

        mScreenOrientation = screenOrientation;
        if (mHandler != null) {
            if (mHandler.hasMessages(HANDLER_ORIENTATION)) {
                mHandler.removeMessages(HANDLER_ORIENTATION);
            }
            Message message = mHandler.obtainMessage();
            message.what = HANDLER_ORIENTATION;
            message.arg1 = screenOrientation;
            mHandler.sendMessageDelayed(message, 300);
        }
    }

    /**
     * Shows the text rotated by rotation degrees and hides it 800 ms after the latest call. In
     * puzzle mode it also makes the mask visible and, 100 ms later, passes the same rotation on
     * through HANDLER_Oritation_MaskView; every other mode hides the mask.
     */
    private void showMidTipToast(String toastStr, int rotation) {
        if (mTvCameraOritation != null) {
            mTvCameraOritation.setVisibility(View.VISIBLE);
            mTvCameraOritation.setText(toastStr);
            mTvCameraOritation.setRotation(rotation);
            if (mHandler != null) {
                mHandler.removeMessages(HANDLER_ORIENTATION_VIEW);
                mHandler.sendEmptyMessageDelayed(HANDLER_ORIENTATION_VIEW, 800);
            }
        }

        if (mPicMode == Mode_Puzzle) {
            if (mMvMask != null) {
                if (mMvMask.getVisibility() != View.VISIBLE) {
                    mMvMask.setVisibility(View.VISIBLE);
                }
                if (mHandler != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = HANDLER_Oritation_MaskView;
                    message.arg1 = rotation;
                    mHandler.sendMessageDelayed(message, 100);
                }
            }
        } else {
            if (mMvMask != null && mMvMask.getVisibility() == View.VISIBLE) {
                mMvMask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restores the saved camera settings, builds the screen, then checks permissions and registers
     * the accelerometer listener that feeds angles through mHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.noTitle();
        super.onCreate(savedInstanceState);
        // Labels are filled before myCreateView because initView adds them to the scroll tab and
        // selects items[1].
        items[0] = getString(R.string.str_cameraActivity_card);
        items[1] = getString(R.string.str_cameraActivity_single);
        items[2] = getString(R.string.str_cameraActivity_mult);
        items[3] = getString(R.string.str_cameraActivity_puzzle);
        // Missing or unreadable JSON leaves mCameraHolder null, and the exception is swallowed, so
        // the check below falls back to default settings.
        try {
            String shareText = SharePreUtil.getString(this, CAMERA_INIT, "");
            if (!TextUtils.isEmpty(shareText)) {
                mCameraHolder = new Gson().fromJson(shareText, CameraHolder.class);
            }
        } catch (Exception e) {

        }
        if (mCameraHolder == null) {
            mCameraHolder = new CameraHolder();
        }

        myCreateView();
        // Only the camera permission goes into the list handed to the dialog; storage is tested
        // separately through PermissionCompat, and both must pass to skip the dialog.
        ArrayList<String> listPermissionsNeeded = new ArrayList<>();
        listPermissionsNeeded.add(Manifest.permission.CAMERA);

        if (new RxPermissions(this).isGranted(Manifest.permission.CAMERA) && PermissionCompat.INSTANCE.checkStorePermission(this)) {
            hasPermission = true;
        } else {
            AlertDialog.Builder builder = getBuilder(listPermissionsNeeded);
            builder.show();
        }
        // Accelerometer updates at UI rate go to OrientationSensorListener, which is given
        // mHandler; the listener is unregistered in onDestroy.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mOrientationSensorListener = new OrientationSensorListener(mHandler);
        mSensorManager.registerListener(mOrientationSensorListener, mSensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Inflates the layout and wires views in a fixed order, reads the intent extras, then restores
     * state: the saved tab after the first layout, and any multi or puzzle shots left from an
     * earlier session through confirmation dialogs.
     */
    private void myCreateView() {
        setContentView(R.layout.activity_camera);
        initCamera();
        mParentInfo = (ParentInfo) getIntent().getSerializableExtra(PROJECT_PARENTINFO);
        isForSign = getIntent().getBooleanExtra(PROJECT_FORSIGN, false);
        initView();
        if (isForSign) {
            mScrollTab.setVisibility(View.GONE);
        }
        // The guide keeps showing on every visit until either guide button stores false under
        // First_CameraAct.
        boolean isFirstCameraAct = (boolean) SharedPreferencesHelper.getInstance().get("First_CameraAct", true);
        if (isFirstCameraAct) {
            showGuide();
        }
        // Reacts on the main thread to bus strings: Close_Camera_Activity closes;
        // SERVICE_FINISH_CARD hides progress and closes; SERVICE_FINISH_IDCARD_1 switches the
        // frame with setBack and hides progress; SERVICE_FINISH_IDCARD_2 only hides progress.
        // Other strings are ignored.
        mDisposable_close = RxBus.singleton().toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (s.equals("Close_Camera_Activity")) {
                            finish();
                        } else if (s.equals("SERVICE_FINISH_CARD")) {
                            hideDialogWithState();
                            finish();
                        } else if (s.equals("SERVICE_FINISH_IDCARD_1")) {
                            mRvCard.setBack();
                            hideDialogWithState();
                        } else if (s.equals("SERVICE_FINISH_IDCARD_2")) {
                            hideDialogWithState();
                        }
                    }
                });
        // A tap focuses the preview and a fling changes tab; used only outside sign mode, because
        // onTouchEvent skips the detector there.
        mDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(final MotionEvent event) {
                // The focus point is the tap relative to the camera view's left and top, and it is
                // used only if the raw screen position lies inside the preview's visible
                // rectangle. E.g. a view at left 0, top 120 turns a tap at (300, 520) into (300,
                // 400).
                Rect rect = new Rect();
                mCameraView.getCameraView().getGlobalVisibleRect(rect);
                int top = mCameraView.getTop();
                int left = mCameraView.getLeft();
                int x = (int) (event.getX() - left);
                int y = (int) (event.getY() - top);
                if (rect.contains((int) event.getRawX(), (int) event.getRawY()) && mCameraView != null) {
                    mCameraView.setFocusPoint(x, y);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 != null && e2 != null) {
                    if (e1.getX() - e2.getX() > FLIP_DISTANCE) {
                        mScrollTab.nextItem();//向左滑
                        return true;
                    } else if (e2.getX() - e1.getX() > FLIP_DISTANCE) {
                        mScrollTab.previousItem();//向右滑
                        return false;
                    } else if (e1.getY() - e2.getY() > FLIP_DISTANCE) {
                    } else if (e2.getY() - e1.getY() > FLIP_DISTANCE) {
                    }
                }
                return false;
            }
        });

        // Runs once, removing itself after the first layout pass. An empty saved label and the
        // card picker label both fall back to single; any other saved label is reselected as is.
        // Sign mode is set after this, so it wins over the restored tab.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                String lastStr =  mCameraHolder.getLastSelectCameraModeStr();
                if (TextUtils.isEmpty(lastStr)) {
                    mScrollTab.selectItem(items[1]);
                } else {
                    if (items[0].equals(lastStr)) {
                        mScrollTab.selectItem(items[1]);
                    } else {
                        mScrollTab.selectItem(lastStr);
                    }
                }
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (isForSign) {
                    setMode(Mode_Sign);
                }
            }
        });
        // Must come after initView, which looks up mLevelView and mIvGrid used here for the saved
        // visibility.
        initCameraContainer();

        // Leftover multi shots from an earlier session: confirming switches to multi mode,
        // restores the list and refreshes the thumbnail; declining clears it. This and the puzzle
        // dialog below can both appear when both lists have saved data.
        if (MultImgHelper.spDataInfo() != null && MultImgHelper.spDataInfo().size() > 0) {
            DialogUtils.showSelectDialog(this, false, getString(R.string.hasLegacy_mult), new SelectDialog.BtnClickBack() {
                @Override
                public void rightOk(SelectDialog dialog) {
                    setMode(Mode_Mult);
                    MultImgHelper.getInstance().restoreFormSP();
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_THUMB);
                    mScrollTab.setLockedItem(0.5f);
                    dialog.dismiss();
                }

                @Override
                public void leftCancle(SelectDialog dialog) {
                    dialog.dismiss();
                    MultImgHelper.getInstance().clear();
                }
            });
        }
        // Same for leftover puzzle shots; the puzzle helper is given the parent before it
        // restores.
        if (MultPuzzleImgHelper.spDataInfo() != null && MultPuzzleImgHelper.spDataInfo().size() > 0) {
            DialogUtils.showSelectDialog(this, false, getString(R.string.hasLegacy_puzzle), new SelectDialog.BtnClickBack() {
                @Override
                public void rightOk(SelectDialog dialog) {
                    setMode(Mode_Puzzle);
                    MultPuzzleImgHelper.getInstance().setParentInfo(getParentInfo());
                    MultPuzzleImgHelper.getInstance().restoreFormSP();
                    mScrollTab.setLockedItem(0f);
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_THUMB);
                    dialog.dismiss();
                }

                @Override
                public void leftCancle(SelectDialog dialog) {
                    dialog.dismiss();
                    MultPuzzleImgHelper.getInstance().clear();
                }
            });

        }

        // Looked up last; until this point setScreenOrientation and the shutter see null here and
        // are not blocked by the spinner.
        mIvCameraLoading = findViewById(R.id.iv_camera_loading);

    }

    /**
     * Builds the settings pop-up once and reuses it on later taps. The view listener binds the
     * rows and shows the current auto-trim, filter, grid and flash state; the show listener shows
     * the cut and filter rows only in multi mode.
     */
    private void showTopMore(View view) {
        if (mSettingPopWindow == null) {
            mSettingPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                    .setView(R.layout.layout_camera_setting)
                    .setFocusable(true)//是否获取焦点
                    .setShadow(false)
                    .setViewListener(new CustomPopWindow.ViewListener() {
                        @Override
                        public void viewHandler(View view) {
                            mBtnSettingFlash = view.findViewById(R.id.layout_setting_flash);
                            mBtnSettingFlash.setOnClickListener(CameraActivity.this);
                            mIvSettingFlash = (ImageView) view.findViewById(R.id.iv_setting_flash);
                            mTvSettingFlash = (TextView) view.findViewById(R.id.tv_setting_flash);

                            mBtnSettingGrid = view.findViewById(R.id.layout_setting_grid);
                            mBtnSettingGrid.setOnClickListener(CameraActivity.this);
                            mIvSettingGrid = (ImageView) view.findViewById(R.id.iv_setting_grid);
                            mTvSettingGrid = (TextView) view.findViewById(R.id.tv_setting_grid);

                            mBtnSettingCut = view.findViewById(R.id.layout_setting_cut);
                            mBtnSettingCut.setOnClickListener(CameraActivity.this);
                            mTvSettingCut = (TextView) view.findViewById(R.id.tv_setting_cut);

                            mBtnSettingFilter = view.findViewById(R.id.layout_setting_filter);
                            mBtnSettingFilter.setOnClickListener(CameraActivity.this);
                            mTvSettingFilter = (TextView) view.findViewById(R.id.tv_setting_filter);

                            // Auto-trim 0 reads as closed and any other value as open; the filter
                            // label is looked up from the saved filter value.
                            mTvSettingCut.setText(getString(R.string.start_auto_cut) + ":" + (GKConfigController.getInstance().getConfig().getAutoTrim() == 0 ? getString(R.string.close) : getString(R.string.open)));
                            mFliterList = GKConfigController.getInstance().getFliterList();
                            mTvSettingFilter.setText(getString(R.string.filter) + ":" + GKConfigController.getInstance().getParameterFliter().getValue(GKConfigController.getInstance().getConfig().getAutoFliter()));

                            if (mCameraHolder.isShowGrid()) {
                                mIvSettingGrid.setImageResource(R.mipmap.ic_grid_show);
                            } else {
                                mIvSettingGrid.setImageResource(R.mipmap.ic_grid_hide);
                            }


                            // Flash codes 0 to 3 are the same ones initCameraContainer maps to
                            // off, on, torch and auto; any other code leaves the icon as laid out.
                            switch (mCameraHolder.getFlashMode()) {
                                case 0:
                                    mIvSettingFlash.setImageResource(R.mipmap.ic_flash_off);
                                    break;

                                case 1:
                                    mIvSettingFlash.setImageResource(R.mipmap.ic_flash_on);
                                    break;

                                case 2:
                                    mIvSettingFlash.setImageResource(R.mipmap.ic_flash_torch);
                                    break;

                                case 3:
                                    mIvSettingFlash.setImageResource(R.mipmap.ic_flash_auto);
                                    break;

                                default:
                                    break;
                            }

                            view.findViewById(R.id.layout_setting_level).setOnClickListener(CameraActivity.this);
                        }
                    })
                    .setOutsideTouchable(true)
                    .setShowStateListener(new CustomPopWindow.ShowStateListener() {
                        @Override
                        public void show() {
                            if (mPicMode == Mode_Mult) {
                                mBtnSettingCut.setVisibility(View.VISIBLE);
                                mBtnSettingFilter.setVisibility(View.VISIBLE);
                            } else {
                                mBtnSettingCut.setVisibility(View.GONE);
                                mBtnSettingFilter.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void hide() {

                        }
                    })
                    .create();
            // Outside multi mode two rows are hidden, so only three fifths of the height is used,
            // with integer division: 500 becomes 300. The y offset moves the pop-up up by that
            // height plus the button's, less 7 dp, and the x offset -(pop-up width − button
            // width)/2 centres it, e.g. widths 400 and 100 give -150.
            int height = mSettingPopWindow.getHeight();
            if (mPicMode != Mode_Mult) {
                height = height / 5 * 3;
            }
            mSettingPopWindow.showAsDropDown(this, view, -(mSettingPopWindow.getWidth() - view.getWidth()) / 2, -height - view.getHeight() + Utils.dip2px(7));
        } else {
            int height = mSettingPopWindow.getHeight();
            if (mPicMode != Mode_Mult) {
                height = height / 5 * 3;
            }
            mSettingPopWindow.showAsDropDown(this, view, -(mSettingPopWindow.getWidth() - view.getWidth()) / 2, -height - view.getHeight() + Utils.dip2px(7));
        }
    }

    /**
     * Shows the first-run guide overlay and wires its close and test buttons to onClick.
     */
    private void showGuide() {
        mLayoutGuide = findViewById(R.id.layout_cameraact_guide);
        mIvStartTest = (GKImageView) findViewById(R.id.iv_cameraact_testGuide);
        mLayoutGuide.setVisibility(View.VISIBLE);
        mBtnCloseGuide = findViewById(R.id.iv_cameraact_closeGuide);
        mBtnCloseGuide.setOnClickListener(this);
        mIvStartTest.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Posts the mode change through mHandler instead of calling setMode directly, so it runs after
     * the current callback returns; once the handler is gone after onDestroy the request is
     * dropped.
     */
    private void selectMode(int mode) {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = HANDLER_SELECT_MODE;
            message.arg1 = mode;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Every touch pushes the sleep message TIME_TO_SLEEP further out, then feeds the gesture
     * detector unless signing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mHandler != null) {
            if (mHandler.hasMessages(HANDLER_CAMERA_SLEEP)) {
                mHandler.removeMessages(HANDLER_CAMERA_SLEEP);
            }
            mHandler.sendEmptyMessageDelayed(HANDLER_CAMERA_SLEEP, TIME_TO_SLEEP);
        }
        if (!isForSign && mDetector != null) {
            mDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Shows the rotating spinner while a shot is processed; its visibility also blocks the shutter
     * and orientation changes. The 500 ms repeating rotation is created once and restarted
     * afterwards.
     */
    private void showPicLoading() {
        if (mIvCameraLoading != null) {
            mIvCameraLoading.setVisibility(View.VISIBLE);
            if (mRotateAnimation == null) {
                mRotateAnimation = ViewAnimationUtils.rotationRepeat(mIvCameraLoading, 500, 0, 360);
            } else {
                mRotateAnimation.start();
            }
        }

    }

    /**
     * Posted to the main thread because PicRunnable calls this from a pool thread.
     */
    private void hidePicLoading() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mIvCameraLoading != null) {
                        mIvCameraLoading.setVisibility(View.GONE);
                    }
                    if (mRotateAnimation != null) {
                        mRotateAnimation.cancel();
                    }
                }
            });
        }
    }

    /**
     * Hooks the capture callback and applies the saved level, grid and flash settings. Flash
     * starts at 0; an unknown saved code leaves it there, and a known one is applied and written
     * back to the holder.
     */
    private void initCameraContainer() {
        mBtnSetting = findViewById(R.id.iv_cameraact_setting);
        mBtnSetting.setOnClickListener(this);
        mCameraView = (CameraView) findViewById(R.id.camera_mainCamera_cameraView);
        mCameraView.setFlash(0);

        mCameraView.addCallback(mCallback);
        if (mCameraHolder.isShowLevel()) {
            mLevelView.setVisibility(View.VISIBLE);
        } else {
            mLevelView.setVisibility(View.GONE);
        }
        if (mCameraHolder.isShowGrid()) {
            mIvGrid.setVisibility(View.VISIBLE);
        } else {
            mIvGrid.setVisibility(View.GONE);
        }

        switch (mCameraHolder.getFlashMode()) {
            case 0:
                mCameraView.setFlash(CameraView.FLASH_OFF);
                mCameraHolder.setFlashMode(CameraView.FLASH_OFF);
                break;

            case 1:
                mCameraView.setFlash(CameraView.FLASH_ON);
                mCameraHolder.setFlashMode(CameraView.FLASH_ON);
                break;

            case 2:
                mCameraView.setFlash(CameraView.FLASH_TORCH);
                mCameraHolder.setFlashMode(CameraView.FLASH_TORCH);
                break;

            case 3:
                mCameraView.setFlash(CameraView.FLASH_AUTO);
                mCameraHolder.setFlashMode(CameraView.FLASH_AUTO);
                break;

            default:
                break;
        }

    }

    /**
     * Finds and wires the bottom tab, card picker, frame, mask and thumbnail views.
     */
    private void initView() {
        /**底部模式选择*/
        mScrollTab = (ScrollItemSelector) findViewById(R.id.sls_cameraact_tab);
        mScrollTab.addItem(items);
        // Recolours every label white and the chosen one with the tab colour, hides the card
        // picker, frame and mask, then sets mPicMode from the label's position in items; it ends
        // with a thumbnail refresh so the preview matches the new mode.
        mScrollTab.setItemSelect(new ScrollItemSelector.ItemSelect() {
            @Override
            public void item(Map<String, TextView> map, TextView mTextView, String str) {
                for (TextView view : map.values()) {
                    view.setTextColor(ContextCompat.getColor(CameraActivity.this, R.color.white));
                }
                mTextView.setTextColor(ContextCompat.getColor(CameraActivity.this, R.color.takeTypeTabColor));
                if (mCtsvItem.isShow()) {
                    mCtsvItem.hide();
                }
                if (mRvCard.getVisibility() == View.VISIBLE) {
                    mRvCard.hide();
                }
                mMvMask.setVisibility(View.GONE);

                if (items[0].equals(str)) {
                    mCtsvItem.show();
                    mPicMode = Mode_Select;
                    mTvCancle.setVisibility(View.INVISIBLE);

                } else if (items[1].equals(str)) {
                    mPicMode = Mode_Single;
                    mTvCancle.setText(getString(R.string.cancle));
                    mTvCancle.setVisibility(View.INVISIBLE);

                } else if (items[2].equals(str)) {
                    mPicMode = Mode_Mult;
                    mTvCancle.setText(getString(R.string.finish));
                    mTvCancle.setVisibility(View.INVISIBLE);

                } else if (items[3].equals(str)) {
                    mPicMode = Mode_Puzzle;
                    mTvCancle.setText(getString(R.string.finish));
                    mTvCancle.setVisibility(View.INVISIBLE);

                    // Shows the tip for the current orientation right away, which in puzzle mode
                    // also brings up the mask.
                    switch (mScreenOrientation) {
                        case 8:
                            showMidTipToast(getString(R.string.orientation_landscape), 270);
                            break;
                        case 9:
                            showMidTipToast(getString(R.string.orientation_portrait), 180);
                            break;
                        case 1:
                            showMidTipToast(getString(R.string.orientation_portrait), 0);
                            break;
                        case 0:
                            showMidTipToast(getString(R.string.orientation_landscape), 90);
                            break;
                    }
                }
                if (mHandler != null)
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_THUMB);
            }
        });

        mTvCancle = (TextView) findViewById(R.id.tv_cameraact_finish);
        mTvCancle.setOnClickListener(this);
        mLevelView = (LevelView) findViewById(R.id.camera_level);
        mIvGrid = (GKImageView) findViewById(R.id.iv_cameraact_grid);  /**网格*/
        mMvMask = (MaskView) findViewById(R.id.mv_cameraact_mask);

        mRivPhoto = (ImageView) findViewById(R.id.riv_cameraact_photo);
        mRivPhoto.setOnClickListener(this);
        mTvPhotoNum = (TextView) findViewById(R.id.tv_cameraact_photoNum);

        /**矩形 滑动切换参考条*/
        mRvCard = (RectView) findViewById(R.id.camera_cardrect);

        /**滑动添加项按钮*/
        mCtsvItem = (CardTypeSelectView) findViewById(R.id.camera_ctsv);
        // While the card picker is showing the shutter is hidden, since onClick ignores the
        // shutter in Mode_Select anyway.
        mCtsvItem.setCardTypeListener(new CardTypeSelectView.CardTypeListener() {
            @Override
            public void visiableState(boolean isVisiable) {
                if (isVisiable) {
                    mTakePic.setVisibility(View.INVISIBLE);
                } else {
                    mTakePic.setVisibility(View.VISIBLE);
                }
            }

            // A picked type closes the picker and selects the matching card mode: 0 house card, 1
            // ID card, 2 name card, 3 driver licence, 4 business licence, 6 passport; other types
            // do nothing. ID card and driver licence frames are reset with setFront at once,
            // before the posted mode change runs.
            @Override
            public void type(int imgType) {
                mCtsvItem.hide();
                mTvCancle.setText(getString(R.string.back));

                switch (imgType) {
                    case 0:
                        selectMode(Mode_Housecard);
                        break;
                    case 1:
                        selectMode(Mode_IDCard);
                        if (mRvCard != null)
                            mRvCard.setFront();
                        break;
                    case 2:
                        selectMode(Mode_NameCard);
                        break;
                    case 3:
                        selectMode(Mode_DriverLicense);
                        if (mRvCard != null)
                            mRvCard.setFront();
                        break;
                    case 4:
                        selectMode(Mode_BusinessLicence);
                        break;
                    case 6:
                        selectMode(Mode_Passport);
                        break;
                    default:
                        break;
                }
            }
        });

        // Selects single mode only after every view used by the tab listener has been looked up
        // above.
        mScrollTab.selectItem(items[1]);
        mLayoutCameraWith = findViewById(R.id.layout_cameraact_camera);
        mLayoutCameraactCallback = findViewById(R.id.layout_cameraact_takecallback);
        mTvCameraOritation = (TextView) findViewById(R.id.layout_cameraact_midTips);
        mLayoutCardRect = findViewById(R.id.layout_camera_cardrect);

        mCameraLayout = findViewById(R.id.camera_mainCamera_touchListener);
    }

    /**
     * Runs on a pool thread. Works out the total rotation, decodes a bitmap near screen size and
     * rotates it, publishes bytes and bitmap through GKAppLication, then routes the shot by mode.
     * E.g. code 8 adds 90 and an EXIF ROTATE_90 adds 90 more, giving 180; code 0 with ROTATE_270
     * gives 540.
     */
    private void makePicture(byte[] data) {
        mCameraOrientation = 0;
        switch (mScreenOrientation) {
            case 0:
                mCameraOrientation += 270;
                break;
            case 1:
                mCameraOrientation += 0;
                break;
            case 8:
                mCameraOrientation += 90;
                break;
            case 9:
                mCameraOrientation += 180;
                break;
            default:
                break;
        }


        try {
            ExifInterface exifInterface;
            // android.media.ExifInterface reads a stream only from API 24; older versions need a
            // file, so the bytes are first written to a timestamped temp path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                exifInterface = new ExifInterface(bais);
                bais.close();
            } else {
                String temp_path = FileUtils.Path_Temp + System.currentTimeMillis() + "src_temp.jpg";
                FileUtils.saveDataToPath(data, temp_path);
                exifInterface = new ExifInterface(temp_path);
            }
            // A missing tag or any other orientation value adds nothing; an IOException is logged
            // and leaves only the tilt part.
            final int rotate = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (rotate) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    mCameraOrientation += 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    mCameraOrientation += 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    mCameraOrientation += 270;
                    break;
                default:
                    mCameraOrientation += 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("IOException", "e:" + e);
        }

        // The first decode reads only the size; calculateInSampleSize compares it with the screen
        // size to pick the subsampling for the real decode, so the bitmap is not decoded at full
        // camera resolution.
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, ops);
        BitmapFactory.Options decodeOps = new BitmapFactory.Options();
        decodeOps.inSampleSize = ImageUtil.calculateInSampleSize(ops, GKAppLication.mScreenWidth, GKAppLication.mScreenHeight);
        Bitmap clipBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOps);
        Bitmap theNewBitmap = BitmapRotateUtils.adjustBitmapRotation(clipBitmap, mCameraOrientation);   //旋转
        // The raw bytes and the rotated bitmap are published for the next screens before any
        // branch opens one.
        GKAppLication.setBytes(data);
        GKAppLication.setBitmap(theNewBitmap);

        // Sign shots go to the signature screen with the frame rectangle and skip every list
        // below.
        if (isForSign) {
            SignaturePicActivity.launch(this, mRvCard.getRectF(), theNewBitmap);
        } else {
            // Only the card modes below give the shot a card type.
            getParentInfo().imgType = 0;
            // Single shot: builds an entity, queues edge finding and camera rotation with the
            // rotation recorded, opens the crop screen for it and closes this activity.
            if (mPicMode == Mode_Single) {
                ImgDaoEntity imgDaoEntity = GKServiceOperateManager.getInstance().createEntity(getParentInfo());
                GKServiceOperateManager.getInstance().setParentInfo(getParentInfo());
                imgDaoEntity.cameraOrientation = mCameraOrientation;
                imgDaoEntity.rotatePointInRotateCamera = true;
                GKServiceOperateManager.getInstance().putTaskList(true, new GKServiceOperateManager.TaskListBuilder()
                        .add(TaskName.CompressFile_FindEdge, imgDaoEntity)
                        .add(TaskName.RotateCamera, imgDaoEntity)
                        .bulider());
                ImgOperateActivity.startImgCropActivityWithImgDaoEntity(CameraActivity.this, imgDaoEntity, true);
                finish();
            } else {
                // Multi and ID card shots get the shutter cue here; puzzle shots open their own
                // edit screen instead.
                if (mPicMode == Mode_Mult || mPicMode == Mode_IDCard) {
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(HANDLER_FLASH);
                }
                // Locked-tab value posted below: 0 for puzzle and card shots, 0.5 for multi shots.
                float percent = 0;
                if (mPicMode == Mode_Puzzle) {
                    addToPuzzleList(theNewBitmap, data, false);
                } else if (mPicMode == Mode_Mult) {
                    addToMultList(theNewBitmap, data, false, false);
                    percent = 0.5f;
                } else {
                    switch (mPicMode) {
                        // ID card shots go into the multi list with cropping on; HANDLER_TRANSFORM
                        // then either asks for the second side or opens the jigsaw.
                        case Mode_IDCard:
                            getParentInfo().imgType = 1;
                            addToMultList(theNewBitmap, data, true, false);
                            if (mHandler != null)
                                mHandler.sendEmptyMessage(HANDLER_TRANSFORM);
                            break;

                        case Mode_DriverLicense:
                            getParentInfo().imgType = 3;
                            addToMultList(theNewBitmap, data, true, false);
                            if (mHandler != null)
                                mHandler.sendEmptyMessage(HANDLER_TRANSFORM);
                            break;

                        // Name card shots open the jigsaw screen straight away; the transform
                        // message that follows only calls setBack, and only when the list holds
                        // exactly one image.
                        case Mode_NameCard:
                            getParentInfo().imgType = translateCardType(mPicMode);
                            addToMultList(theNewBitmap, data, true, false);
                            TypeHolder type = JigsawHelper.getType(getParentInfo().imgType);
                            JigsawCardActivity.launchCard(this, getParentInfo(), type);
                            if (mHandler != null)
                                mHandler.sendEmptyMessage(HANDLER_TRANSFORM);
                            break;
                        // Business licence, house card and passport take their type from
                        // translateCardType, 4, 0 and 6, and open the jigsaw screen at once.
                        default:
                            getParentInfo().imgType = translateCardType(mPicMode);
                            addToMultList(theNewBitmap, data, true, false);
                            TypeHolder type1 = JigsawHelper.getType(getParentInfo().imgType);
                            JigsawCardActivity.launchCard(this, getParentInfo(), type1);
                            if (mHandler != null)
                                mHandler.sendEmptyMessage(HANDLER_TRANSFORM);
                            break;
                    }
                }

                if (mHandler != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = HANDLER_SCROLL_ALPHA;
                    message.obj = percent;
                    mHandler.sendMessage(message);
                }
            }
        }
        // Scheduled for every mode, including after finish(), so the shutter is re-enabled 80 ms
        // after processing.
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(HANDLER_MAKE_PIC_FINISH, 80);
        }
    }

    /**
     * Applies a mode to mPicMode, the tab and the overlays. Card modes show the frame with their
     * own frame mode number; Mode_Passport and Mode_Housecard fall to the default branch and share
     * 1003 with the business licence. Sign mode only shows the frame and leaves the tab alone.
     */
    private void setMode(int mode) {
        mPicMode = mode;
        mRvCard.hideMidTip();
        switch (mode) {
            case Mode_Puzzle:
                //拼图
                if (mRvCard.getVisibility() == View.VISIBLE) {
                    mRvCard.hide();
                }
                if (mCtsvItem.getVisibility() == View.VISIBLE) {
                    mCtsvItem.hide();
                }
                mScrollTab.selectItem(items[3]);
                break;
            case Mode_Mult:
                //多图
                if (mRvCard.getVisibility() == View.VISIBLE) {
                    mRvCard.hide();
                }
                if (mCtsvItem.getVisibility() == View.VISIBLE) {
                    mCtsvItem.hide();
                }
                mScrollTab.selectItem(items[2]);
                break;
            case Mode_Single:
                if (mRvCard.getVisibility() == View.VISIBLE) {
                    mRvCard.hide();
                }
                if (mCtsvItem.getVisibility() == View.VISIBLE) {
                    mCtsvItem.hide();
                }
                mTvCancle.setVisibility(View.INVISIBLE);
                mScrollTab.selectItem(items[1]);
                break;
            // mPicMode is set again after selectItem so it stays Mode_Select whatever the tab
            // listener assigns.
            case Mode_Select:
                mScrollTab.selectItem(items[0]);
                mTvCancle.setText(getString(R.string.cancle));
                if (mRvCard.getVisibility() == View.VISIBLE) {
                    mRvCard.hide();
                }
                mCtsvItem.show();
                mPicMode = Mode_Select;
                mTvCancle.setVisibility(View.INVISIBLE);
                break;
            case Mode_Sign:
                //签名
                mRvCard.setMode(1004);
                mRvCard.show();
                break;
            /**证件*/
            case Mode_IDCard:
                // An ID card session clears both card sides held by CardServiceHelper and recycles
                // CardHelper before the frame is shown.
                CardServiceHelper.getInstance().setData1(null);
                CardServiceHelper.getInstance().setData2(null);
                mRvCard.showMidTip();
                mTvCancle.setVisibility(View.INVISIBLE);

                CardHelper.getInstance().recycler();
                if (mCtsvItem.getVisibility() == View.VISIBLE) {
                    mCtsvItem.hide();
                }
                mRvCard.setMode(1000);
                mRvCard.show();
                break;
            case Mode_NameCard:
                mRvCard.showMidTip();
                if (mCtsvItem.getVisibility() == View.VISIBLE) {
                    mCtsvItem.hide();
                }
                mRvCard.setMode(1001);
                mRvCard.show();
                break;
            case Mode_DriverLicense:
                mRvCard.showMidTip();
                if (mCtsvItem.getVisibility() == View.VISIBLE) {
                    mCtsvItem.hide();
                }
                mRvCard.setMode(1002);
                mRvCard.show();
                break;
            case Mode_BusinessLicence:
                mRvCard.showMidTip();
                if (mCtsvItem.getVisibility() == View.VISIBLE) {
                    mCtsvItem.hide();
                }
                mRvCard.setMode(1003);
                mRvCard.show();
                break;
            default:
                mRvCard.showMidTip();
                if (mCtsvItem.getVisibility() == View.VISIBLE) {
                    mCtsvItem.hide();
                }
                mRvCard.setMode(1003);
                mRvCard.show();
                break;
        }
    }

    private void initCamera() {
        mTakePic = (GKImageView) findViewById(R.id.iv_cameraact_takephoto);
        mTakePic.setOnClickListener(this);
    }

    /**
     * Restarts the preview when allowed, after tidying state left behind by other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mLevelView != null && mLevelView.getVisibility() == View.VISIBLE) {
            mLevelView.onResume();
        }
        mCameraOrientation = 0;

        // Drops any listener from a previous thumbnail tap, so an old wait cannot open the multi
        // editor later.
        MultImgHelper.getInstance().completePointListener(null);
        // In multi or puzzle mode with no shots the tab is set back to 1, the value also sent when
        // a puzzle shot fails; with an empty multi list the frame returns to its front side.
        if ((MultPuzzleImgHelper.getInstance().size() <= 0 && mPicMode == Mode_Puzzle)
                || (MultImgHelper.getInstance().size() <= 0 && mPicMode == Mode_Mult)) {
            mScrollTab.setLockedItem(1f);
        }
        if ((MultImgHelper.getInstance().size() == 0))
            if (mRvCard != null) {
                mRvCard.setFront();
            }
        // The sleep timer is armed only on the normal start path. After a settings trip only the
        // camera permission is checked, and toSettingPage is cleared whatever the result.
        if (mCameraView != null) {
            if (hasPermission) {
                mCameraView.start();
                mHandler.sendEmptyMessageDelayed(HANDLER_CAMERA_SLEEP, TIME_TO_SLEEP);
            } else {
                if (toSettingPage) {
                    if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                        hasPermission = true;
                        if (mCameraView != null) {
                            mCameraView.start();
                        }
                    } else {
                        ToastUtils.showNormal(getString(R.string.permissionMiss));
                    }
                }
                toSettingPage = false;
            }
        }
    }

    /**
     * Stops the preview and the sleep timer whenever the screen leaves the foreground; onResume
     * starts both again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mLevelView != null && mLevelView.getVisibility() == View.VISIBLE) {
            mLevelView.onPause();
        }
        if (mCameraView != null)
            mCameraView.stop();
        mHandler.removeMessages(HANDLER_CAMERA_SLEEP);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLevelView != null && mLevelView.getVisibility() == View.VISIBLE) {
            mLevelView.onStop();
        }
    }

    /**
     * With shots in either list, asks before leaving; confirming releases both lists and runs the
     * default back action. The dialog is built once and shown again on later presses.
     */
    @Override
    public void onBackPressed() {
        if (MultPuzzleImgHelper.getInstance().size() > 0 || MultImgHelper.getInstance().size() > 0) {
            if (mBackSelectDialog == null)
                mBackSelectDialog = DialogUtils.showSelectDialog(this, true, getString(R.string.giveup_images), new SelectDialog.BtnClickBack() {
                    @Override
                    public void rightOk(SelectDialog dialog) {
                        MultImgHelper.getInstance().release();
                        MultPuzzleImgHelper.getInstance().release();
                        dialog.dismiss();
                        CameraActivity.super.onBackPressed();
                    }

                    @Override
                    public void leftCancle(SelectDialog dialog) {
                        dialog.dismiss();
                    }
                });
            else {
                mBackSelectDialog.show();
            }

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Guide test: marks the guide as seen and pushes a bundled sample image down the same
            // path as a single shot, with the entity flagged isFirst, then opens the crop screen
            // and closes.
            case R.id.iv_cameraact_testGuide:
                SharedPreferencesHelper.getInstance().put("First_CameraAct", false);
                /**测试模式运行*/
                ImgDaoEntity imgDaoEntity = GKServiceOperateManager.getInstance().createEntity(getParentInfo());
                GKServiceOperateManager.getInstance().setParentInfo(getParentInfo());
                byte[] imgByte;//语言不同加载图片不同
                if (DeviceUtils.isChinese(this)) {
                    imgByte = FileUtils.getImageFromAssetsFile(this, "ocr_cn.jpg");
                } else {
                    imgByte = FileUtils.getImageFromAssetsFile(this, "ocr_usa.jpg");
                }

                GKAppLication.setBytes(imgByte);
                imgDaoEntity.isFirst = true;
                GKServiceOperateManager.getInstance().putTaskList(true, new GKServiceOperateManager.TaskListBuilder()
                        .add(TaskName.CompressFile_FindEdge, imgDaoEntity)
                        .add(TaskName.RotateCamera, imgDaoEntity)
                        .bulider());
                GKAppLication.setBitmap(BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length));
                ImgOperateActivity.startImgCropActivityWithImgDaoEntity(CameraActivity.this, imgDaoEntity, true);

                hideDialogWithState();
                finish();

                break;
            case R.id.iv_cameraact_closeGuide:
                mLayoutGuide.setVisibility(View.GONE);
                SharedPreferencesHelper.getInstance().put("First_CameraAct", false);
                break;

            // Ignored while a shot is still processing or while the card picker is up. Every path
            // through the checks below calls takePicture; the button is then dimmed to half alpha
            // and disabled until HANDLER_MAKE_PIC_FINISH.
            case R.id.iv_cameraact_takephoto:
                //拍照
                if (mIvCameraLoading != null && mIvCameraLoading.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (mPicMode == Mode_Select)
                    return;
                TaskVipShowControlUtil.isShowvip();


                if (mPicMode != 0) {
                    mCameraView.takePicture();
                } else {
                    if (mPicMode == Mode_Mult || Mode_Puzzle == mPicMode) {
                        mCameraView.takePicture();
                    } else if (mPicMode != 2 || mPicMode != 3 || mPicMode != 4) {
                        mCameraView.takePicture();
                    }
                }
                mTakePic.setAlpha(0.5f);
                mTakePic.setClickable(false);

                break;
            // Multi mode shows a loading dialog and waits for MultImgHelper to report all points
            // complete before opening the multi editor; puzzle mode opens the puzzle screen at
            // once; other modes do nothing.
            case R.id.riv_cameraact_photo:

                /**进入编辑页*/
                if (mPicMode == Mode_Mult) {
                    showDialogWithState(1000, getString(R.string.loadingData), null);
                    MultImgHelper.getInstance().completePointListener(new MultImgHelper.CompletePointListener() {
                        @Override
                        public void completePointCount(boolean isComplete, int count) {
                            synchronized(CameraActivity.class) {
                                if(isComplete){
                                    MultImgEditActivity.launch(CameraActivity.this);
                                    hideDialogWithState();
                                }
                            }
                        }
                    });
                } else if (mPicMode == Mode_Puzzle) {
                    PuzzleAvtivity.launch(CameraActivity.this);
                }
                break;

            case R.id.iv_cameraact_setting:
                showTopMore(v);
                break;
            // Cycles off → on → auto → torch → off, updating the preview, icon and holder
            // together; off is tested as 0, and any other current value leaves everything
            // unchanged.
            case R.id.layout_setting_flash:
                if (mCameraView.getFlash() == 0) {
                    mCameraView.setFlash(CameraView.FLASH_ON);
                    mIvSettingFlash.setImageResource(R.mipmap.ic_flash_on);
                    mCameraHolder.setFlashMode(CameraView.FLASH_ON);
                } else if (CameraView.FLASH_ON == mCameraView.getFlash()) {
                    mCameraView.setFlash(CameraView.FLASH_AUTO);
                    mIvSettingFlash.setImageResource(R.mipmap.ic_flash_auto);
                    mCameraHolder.setFlashMode(CameraView.FLASH_AUTO);
                } else if (CameraView.FLASH_AUTO == mCameraView.getFlash()) {
                    mCameraView.setFlash(CameraView.FLASH_TORCH);
                    mIvSettingFlash.setImageResource(R.mipmap.ic_flash_torch);
                    mCameraHolder.setFlashMode(CameraView.FLASH_TORCH);
                } else if (CameraView.FLASH_TORCH == mCameraView.getFlash()) {
                    mCameraView.setFlash(CameraView.FLASH_OFF);
                    mIvSettingFlash.setImageResource(R.mipmap.ic_flash_off);
                    mCameraHolder.setFlashMode(CameraView.FLASH_OFF);
                }
                break;
            // Toggles the level view and stores the choice, then closes the pop-up.
            case R.id.layout_setting_level:
                if (mLevelView != null) {
                    if (mLevelView.getVisibility() == View.GONE) {
                        mLevelView.setVisibility(View.VISIBLE);
                        mCameraHolder.setShowLevel(true);
                    } else {
                        mLevelView.setVisibility(View.GONE);
                        mCameraHolder.setShowLevel(false);
                    }
                }
                if (mSettingPopWindow != null) {
                    mSettingPopWindow.dissmiss();
                }
                break;
            // Toggles the grid overlay and its icon, stores the choice, then closes the pop-up.
            case R.id.layout_setting_grid:
                //网格
                if (mIvGrid.getVisibility() == View.VISIBLE) {
                    mIvGrid.setVisibility(View.GONE);
                    mIvSettingGrid.setImageResource(R.mipmap.ic_grid_hide);
                    mCameraHolder.setShowGrid(false);
                } else {
                    mIvGrid.setVisibility(View.VISIBLE);
                    mIvSettingGrid.setImageResource(R.mipmap.ic_grid_show);
                    mCameraHolder.setShowGrid(true);
                }
                if (mSettingPopWindow != null) {
                    mSettingPopWindow.dissmiss();
                }
                break;

            // Offers close and open with the current auto-trim preselected; the chosen index, 0
            // for close and 1 for open, is saved straight into the config and shown on the row.
            case R.id.layout_setting_cut:
                //自动裁剪
                MaterialDialogUtils.showSingleListDialog(this, getString(R.string.start_auto_cut), new String[]{getString(R.string.close), getString(R.string.open)}).itemsCallbackSingleChoice(GKConfigController.getInstance().getConfig().getAutoTrim(), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        GKConfigController.getInstance().getConfig().setAutoTrim(which);
                        GKConfigController.getInstance().saveConfig();
                        if (mTvSettingCut != null) {
                            mTvSettingCut.setText(getString(R.string.start_auto_cut) + ":" + (which == 0 ? getString(R.string.close) : getString(R.string.open)));
                        }
                        if (mSettingPopWindow != null) {
                            mSettingPopWindow.dissmiss();
                        }
                        return false;
                    }
                }).show();
                break;

            // Saves the type of the chosen entry as the auto filter, using the dialog index into
            // mFliterList.
            case R.id.layout_setting_filter:
                //自动滤镜
                if (mFliterList == null) {
                    mFliterList = GKConfigController.getInstance().getFliterList();
                }
                MaterialDialogUtils.showSelectDialog(this,
                        getString(R.string.filter),
                        mFliterList
                ).itemsCallback(new MaterialDialog.ListCallback() {

                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        GKConfigController.getInstance().getConfig().setAutoFliter(mFliterList.get(which).type);
                        GKConfigController.getInstance().saveConfig();
                        if (mTvSettingFilter != null) {
                            mTvSettingFilter.setText(getString(R.string.filter) + ":" + mFliterList.get(which).name);
                        }
                        if (mSettingPopWindow != null) {
                            mSettingPopWindow.dissmiss();
                        }
                    }
                }).show();
                break;

            // In multi mode the puzzle list is cleared; in every other mode the multi list is
            // cleared before acting.
            case R.id.tv_cameraact_finish:
                //某模式完成按钮
                if (mPicMode != Mode_Mult) {
                    MultImgHelper.getInstance().clear();
                } else if (mPicMode != Mode_Puzzle) {
                    MultPuzzleImgHelper.getInstance().clear();
                }
                // Card modes return to the card picker instead of finishing.
                if (mPicMode == Mode_IDCard
                        || mPicMode == Mode_NameCard
                        || mPicMode == Mode_BusinessLicence
                        || mPicMode == Mode_DriverLicense) {
                    selectMode(Mode_Select);
                } else {
                    // Multi: saves the list under the parent project, opens the project screen
                    // with bottom menu code 2 and the saved images, and closes.
                    if (mPicMode == Mode_Mult) {
                        //多图完成
                        List<ImgDaoEntity> list = MultImgHelper.getInstance().startSave(getParentInfo());
                        BottomOperateMenuData bottomOperateMenuData = new BottomOperateMenuData(2, getParentInfo().parentImgProjDaoEntity, list);
                        ProjectActivity.startProjectActivity(CameraActivity.this, getParentInfo().parentImgProjDaoEntity, false, bottomOperateMenuData);
                        finish();
                    } else if (mPicMode == Mode_Puzzle) {
                        //拼图
                        ParentInfo parentInfo = MultPuzzleImgHelper.getInstance().getParentInfo();
                        // Puzzle: opens the movable jigsaw result with a new project built from
                        // the puzzle helper's parent and its images; this activity stays open.
                        JigsawResultCanMoveActivity.launch(
                                CameraActivity.this,
                                MultPuzzleImgHelper.getInstance().createImgPro(parentInfo),
                                JigsawHelper.getType(100),
                                MultPuzzleImgHelper.getInstance().theImgList());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Saves the selected tab label and the holder JSON first, while mScrollTab is still intact,
     * then releases listeners, handler, dialogs, views and the pool.
     */
    @Override
    protected void onDestroy() {
        mCameraHolder.setLastSelectCameraModeStr(this.mScrollTab.getSelectItemStr());
        SharePreUtil.putString(this,CAMERA_INIT,new Gson().toJson(mCameraHolder));
        LogUtils.e("dev_user","mScrollTab.getSelectItemStr() --- " + this.mScrollTab.getSelectItemStr());
        if (mRotateAnimation != null) {
            mRotateAnimation.cancel();
            mRotateAnimation = null;
        }

        if (mBackSelectDialog != null) {
            mBackSelectDialog.cancel();
            mBackSelectDialog = null;
        }

        // Unregistered before the handler is dropped so the listener stops posting to it.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mOrientationSensorListener, mSensor);
            mSensorManager = null;
            mSensor = null;
            mOrientationSensorListener = null;
        }

        MultImgHelper.getInstance().completePointListener(null);
        // Clears every pending message and runnable, including delayed orientation, tip and
        // shutter ones, so none runs against released views.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mSelectDialog != null) {
            mSelectDialog.cancel();
            mSelectDialog = null;
        }

        CardTypeHelper.getInstance().onDestory();

        if (mDetector != null) {
            mDetector.setOnDoubleTapListener(null);
            mDetector = null;
        }
        if (mDisposable_close != null) {
            mDisposable_close.dispose();
            mDisposable_close = null;
        }
        if (mAlphaReverseAnimator != null) {
            mAlphaReverseAnimator.cancel();
            mAlphaReverseAnimator = null;
        }
        items = null;

        if (mScrollTab != null) {
            mScrollTab.setItemSelect(null);
            ViewNullUtils.nullView(mScrollTab);
        }

        ViewNullUtils.nullView(mMvMask);
        ViewNullUtils.nullView(mTakePic);
        ViewNullUtils.nullView(mTvCancle);
        ViewNullUtils.nullView(mIvGrid);
        ViewNullUtils.nullView(mRivPhoto);
        ViewNullUtils.nullView(mTvPhotoNum);
        ViewNullUtils.nullView(mLayoutGuide);
        ViewNullUtils.nullView(mIvStartTest);

        if (mCtsvItem != null) {
            mCtsvItem.setCardTypeListener(null);
        }
        ViewNullUtils.nullView(mIvStartTest);
        ViewNullUtils.nullView(mRvCard);
        ViewNullUtils.nullView(mLayoutCameraactSleep);
        ViewNullUtils.nullView(mLayoutCameraactCallback);
        ViewNullUtils.nullView(mTvCameraactSleep);
        ViewNullUtils.nullView(mBtnSettingFlash);
        ViewNullUtils.nullView(mBtnSettingGrid);
        ViewNullUtils.nullView(mBtnCloseGuide);
        ViewNullUtils.nullView(mBtnSetting);

        if (mDetector != null) {
            mDetector.setOnDoubleTapListener(null);
            mDetector = null;
        }
        if (mCameraView != null) {
            mCameraView.removeCallback(mCallback);
            mCameraView.stop();
            ViewNullUtils.nullView(mCameraView);
        }

        if (mSettingPopWindow != null) {
            mSettingPopWindow.dissmiss();
            mSettingPopWindow.onDestroy();
            mSettingPopWindow = null;
        }
        ViewNullUtils.nullView(mIvSettingFlash);
        ViewNullUtils.nullView(mTvSettingFlash);
        ViewNullUtils.nullView(mIvSettingGrid);
        ViewNullUtils.nullView(mTvSettingGrid);

        ViewNullUtils.nullView(mCameraLayout);
        ViewNullUtils.nullView(mLayoutCardRect);

        // shutdownNow interrupts a shot still being processed and discards queued ones.
        if (mThreadPool != null) {
            mThreadPool.shutdownNow();
            mThreadPool = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the shot count and newest thumbnail for multi and puzzle modes; all other modes hide
     * both.
     */
    private void updateTipThumb() {
        if (mPicMode == Mode_Mult || mPicMode == Mode_Puzzle) {
            List<ImgDaoEntity> list = null;
            if (mPicMode == Mode_Mult) {
                list = MultImgHelper.getInstance().theImgList();
            } else {
                list = MultPuzzleImgHelper.getInstance().theImgList();
            }
            // An empty list also hides the finish button. E.g. three shots show "3" and the third
            // entry's thumbnail.
            if (list.size() > 0) {
                mTvCancle.setVisibility(View.VISIBLE);
                mRivPhoto.setVisibility(View.VISIBLE);
                mTvPhotoNum.setVisibility(View.VISIBLE);
                mTvPhotoNum.setText(list.size() + "");
                ImgDaoEntity dDaoEntity = list.get(list.size() - 1);
                String thumbSrcPathTemp = dDaoEntity.getThumbSrcPath();
                String thumbSrcPath;
                // Falls back to getUsefulImgWithThumb when the thumbnail source file does not
                // exist yet.
                if (!FileUtils.exists(thumbSrcPathTemp)) {
                    thumbSrcPath = dDaoEntity.getUsefulImgWithThumb();
                } else {
                    thumbSrcPath = thumbSrcPathTemp;
                }
                // Loaded at most 300×300 and outside Glide's memory cache, so an image rewritten
                // at the same path is read again.
                RequestOptions options = new RequestOptions().override(300, 300).skipMemoryCache(true).fitCenter();
                Glide.with(this).load(thumbSrcPath).apply(options).into(mRivPhoto);
            } else {
                mTvCancle.setVisibility(View.INVISIBLE);
                mRivPhoto.setVisibility(View.GONE);
                mTvPhotoNum.setVisibility(View.GONE);
                mTvPhotoNum.setText("");
            }
        } else {
            mRivPhoto.setVisibility(View.GONE);
            mTvPhotoNum.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one puzzle shot: saves the raw JPEG, queues compression and camera rotation, crops the
     * bitmap to the mask rectangle when there is one, writes it as the thumbnail at quality 70,
     * adds the entity and opens the puzzle edit screen. Any exception posts a locked-tab value of
     * 1.0 and a retry toast.
     */
    private void addToPuzzleList(Bitmap mBitmap, byte[] data, boolean ifCutImg) {
        try {
            MultPuzzleImgHelper.getInstance().setParentInfo(getParentInfo());
            ImgDaoEntity entity = GKServiceOperateManager.getInstance().createEntity(getParentInfo());
            GKServiceOperateManager.getInstance().setParentInfo(getParentInfo());
            String temp_path = FileUtils.Path_Temp + System.currentTimeMillis() + "src_temp.jpg";
            FileUtils.saveDataToPath(data, temp_path);
            entity.setInputImgPath(temp_path);
            entity.setCameraOrientation(mCameraOrientation);
            if (ifCutImg) {
                entity.setDataToFileRotate(-90);
            }
            entity.setRotatePointInRotateCamera(false);
            GKServiceOperateManager.getInstance().putTaskList(true, new GKServiceOperateManager.TaskListBuilder()
                    .add(TaskName.CompressFile, entity)
                    .add(TaskName.RotateCamera, entity)
                    .bulider());

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(temp_path, options);
            // Scale between the saved file and the in-memory bitmap by their longer sides, e.g.
            // 4000 px over 1000 px gives 4.0.
            float tempScale = Math.max(options.outWidth, options.outHeight) * 1.0f / Math.max(mBitmap.getWidth(), mBitmap.getHeight());
            entity.setTempScale(tempScale);

            MaskView.RectRatio mRectRatio = mMvMask.getRectRatio();
            if (mRectRatio != null) {
                //计算裁剪大小

                int AllWidth = mBitmap.getWidth();
                int AllHeight = mBitmap.getHeight();
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(temp_path, decodeOptions);
                MaskView.RectRatio mRectRatioTemp;
                // For landscape codes 8 and 0 the on-screen mask ratios are turned a quarter: left
                // = top, top = 1 − right, right = bottom, bottom = 1 − left. E.g. left .1, top .2,
                // right .9, bottom .7 becomes left .2, top .1, right .7, bottom .9.
                if (mScreenOrientation == 8 || mScreenOrientation == 0) {
                    float LeftX = mRectRatio.topRatio;
                    float LeftY = 1 - mRectRatio.rightRatio;
                    float RightX = mRectRatio.bottomRatio;
                    float RightY = 1 - mRectRatio.leftRatio;
                    mRectRatioTemp = new MaskView.RectRatio();
                    mRectRatioTemp.leftRatio = LeftX;
                    mRectRatioTemp.topRatio = LeftY;
                    mRectRatioTemp.rightRatio = RightX;
                    mRectRatioTemp.bottomRatio = RightY;
                    mRectRatio = mRectRatioTemp;
                }
                // Ratio of file height to bitmap height, e.g. 4000 over 1000 is 4; the paddings
                // below are in file pixels, e.g. a top of .1 on 4000 is 400.
                float ratio = 1.0f * decodeOptions.outHeight / AllHeight;
                entity.setPuzzleRatio(ratio);

                int topPadding = (int) (decodeOptions.outHeight * mRectRatio.topRatio);
                int leftPadding = (int) (decodeOptions.outWidth * mRectRatio.leftRatio);
                entity.setPaddingPointTop(topPadding);
                entity.setPaddingPointLeft(leftPadding);

                // The crop itself is in bitmap pixels: a left of .2 on a 1000-px-wide bitmap
                // starts at x 200.
                int outX = (int) (mRectRatio.leftRatio * AllWidth);
                int outY = (int) (mRectRatio.topRatio * AllHeight);
                int outWidth = (int) (mRectRatio.getWidthRatio() * AllWidth);
                int outHeight = (int) (mRectRatio.getHeightRatio() * AllHeight);
                // The source bitmap is destroyed once the cropped copy exists, and the crop takes
                // its place.
                Bitmap cutBitmap = Bitmap.createBitmap(mBitmap, outX, outY, outWidth, outHeight, null, false);
                BitmapUtils.destroyBitmap(mBitmap);
                mBitmap = cutBitmap;
            }
            // Any earlier thumbnail at this path is deleted before the new one is written.
            if (FileUtils.exists(entity.getThumbSrcPath()))
                FileUtils.deleteFile(entity.getThumbSrcPath());
            FileUtils.saveImgBitmapToPath(mBitmap, entity.getThumbSrcPath(), 70);
            BitmapUtils.destroyBitmap(mBitmap);
            // Select mode 0 here; addToMultList clips a thumbnail only when the select mode is 1.
            entity.setSelectMode(0);
            MultPuzzleImgHelper.getInstance().addImgDaoEntity(entity);
            PuzzleImgEditAvtivity.launch(CameraActivity.this);
            if (mHandler != null)
                mHandler.sendEmptyMessage(HANDLER_UPDATE_THUMB);
        } catch (Exception e) {
            if (mHandler != null) {
                Message message = mHandler.obtainMessage();
                message.what = HANDLER_SCROLL_ALPHA;
                message.obj = 1.0f;
                mHandler.sendMessage(message);
            }
            ToastUtils.showNormal(getString(R.string.takePhotoErr_tryagain));
        }

    }

    /**
     * Adds one shot to the multi list and finds its corners synchronously on this pool thread. The
     * thumbnail is written and the list refreshed before detection, so the count updates early;
     * points are then rotated into camera orientation, and when ifCutImg is set a cropped
     * thumbnail is made from them or copied unchanged.
     */
    private void addToMultList(Bitmap mBitmap, byte[] data, boolean ifCutImg, boolean ifIDCard) {
        // Copied once so the rotation used for this entry stays fixed even if the field changes
        // during the work below.
        int cameraOrientationTemp = mCameraOrientation;
        ImgDaoEntity entity = GKServiceOperateManager.getInstance().createEntity(getParentInfo());
        GKServiceOperateManager.getInstance().setParentInfo(getParentInfo());
        String temp_path = FileUtils.Path_Temp + System.currentTimeMillis() + "src_temp.jpg";
        FileUtils.saveDataToPath(data, temp_path);
        entity.setInputImgPath(temp_path);
        entity.setCameraOrientation(cameraOrientationTemp);
        // With ifIDCard the file rotate is -90 and the thumbnail bitmap is turned by the same
        // amount.
        if (ifIDCard) {
            entity.setDataToFileRotate(-90);
            mBitmap = BitmapRotateUtils.adjustBitmapRotation(mBitmap, entity.getDataToFileRotate());
        }
        entity.setRotatePointInRotateCamera(false);
        GKServiceOperateManager.getInstance().putTaskList(true, new GKServiceOperateManager.TaskListBuilder()
                .add(TaskName.CompressFile, entity)
                .add(TaskName.RotateCamera, entity)
                .bulider());
        FileUtils.saveImgBitmapToPath(mBitmap, entity.getThumbSrcPath(), 70);
        MultImgHelper.getInstance().addImgdaoEntity(entity);

        if (mHandler != null)
            mHandler.sendEmptyMessage(HANDLER_UPDATE_THUMB);

        // points stays null when the scanner cannot load the bytes, which it reports as id 0.
        int points[] = null;
        ScannerHelper scannerHelper = GKAppLication.getScannerHelper();

        // A scanner thread handle is made for this call and destroyed after the clipping below.
        int createGKImgThread = scannerHelper.createGKImgThread();
        int picId = scannerHelper.loadImage4Data(data);
        int[] sizeBound = BitmapUtils.getImageSizeBound(data);
        if (picId != 0) {
            int[] findFromLoad = scannerHelper.findFromLoad(createGKImgThread, picId);
            points = BitmapUtils.getScanBoundF(sizeBound, findFromLoad);
        }

        scannerHelper.recyclerImage(picId);
        TempPoint[] temPoints = PointUtils.intArrToPointArr(points);
        int maxLine = Math.max(sizeBound[0], sizeBound[1]);
        entity.setCurrentPointMaxLine(maxLine);
        // Rotation that brings the detected points into camera orientation: the shot rotation plus
        // the file rotate, e.g. 90 + (-90) = 0 with ifIDCard, or 180 + 0 = 180 without.
        int realRotate = cameraOrientationTemp + entity.getDataToFileRotate();
        TempPoint[] pointInCamera = PointUtils.rotatePoints(temPoints, realRotate, sizeBound[0], sizeBound[1]);
        entity.setCompletePoint(true);
        entity.setPoints(pointInCamera);


        BitmapUtils.destroyBitmap(mBitmap);
        //如果是裁剪图片，不管什么情况下，都切顶点或扫边

        if (ifCutImg) {
            // Scale from the original image to the saved thumbnail by longer sides, e.g. 1000 over
            // 4000 gives 0.25, so a corner at (2000, 800) becomes (500, 200).
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(entity.getThumbSrcPath(), options);
            float tempScale = Math.max(options.outHeight, options.outWidth) * 1.0f / Math.max(sizeBound[0], sizeBound[1]);
            int[] pointTrans = new int[8];
            // Clips only with at least four points and select mode 1; otherwise the thumbnail is
            // copied to the cropped thumbnail path so that path always has a file.
            if (pointInCamera != null && pointInCamera.length >= 4 && entity.getSelectMode() == 1) {

                for (int i = 0; i < pointInCamera.length; i++) {
                    pointTrans[i * 2] = (int) (pointInCamera[i].x * tempScale);
                    pointTrans[i * 2 + 1] = (int) (pointInCamera[i].y * tempScale);//暂存，稍后进行切图
                }
                //裁剪
                int clipPicId = scannerHelper.loadImg4Path(entity.getThumbSrcPath());
                scannerHelper.clipTheImg(createGKImgThread, clipPicId, pointTrans, 0);
                //保存
                scannerHelper.saveImg2Path(clipPicId, entity.getThumbCropPath(), 77);
                scannerHelper.recyclerImage(clipPicId);
            } else {
                //不需要裁剪
                FileUtils.copyFile(entity.getThumbSrcPath(), entity.getThumbCropPath());

            }

        }
        scannerHelper.destroyGKImageThread(createGKImgThread);
        MultImgHelper.getInstance().addCompletePoint();
        // Only multi mode saves the list to shared preferences; card shots share the list but are
        // not saved.
        if (mPicMode == Mode_Mult)
            MultImgHelper.getInstance().saveToSP();
    }

    /**
     * 传感器监听类
     */
    private OrientationSensorListener mOrientationSensorListener;


    /**
     * Carries one shot's bytes to the pool and hides the spinner once makePicture returns.
     */
    private class PicRunnable implements Runnable {

        byte[] data;

        public PicRunnable(byte[] data) {
            this.data = data;
        }

        @Override
        public void run() {
            makePicture(data);
            hidePicLoading();
        }

    }

    /**
     * Camera events. onPictureTaken runs on the callback's thread, shows the spinner there and
     * hands processing to the pool, which is created on first use with three threads.
     */
    private CameraView.Callback mCallback = new CameraView.Callback() {
        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            super.onPictureTaken(cameraView, data);

            if (mThreadPool == null) {
                mThreadPool = Executors.newFixedThreadPool(3);
            }
            showPicLoading();
            mThreadPool.execute(new PicRunnable(data));


        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            super.onCameraClosed(cameraView);

        }

        // Sizes the overlay container to the preview's actual width and height once the camera
        // opens, so the frame, grid and mask line up with the picture.
        @Override
        public void onCameraOpened(CameraView cameraView) {
            super.onCameraOpened(cameraView);
            if (mLayoutCameraWith != null) {

                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mLayoutCameraWith.getLayoutParams();
                param.width = cameraView.getCameraView().getWidth();
                param.height = cameraView.getCameraView().getHeight();
                mLayoutCameraWith.setLayoutParams(param);
            }
        }

        @Override
        public void onPreParePictureTaken() {
            super.onPreParePictureTaken();
        }
    };

}
