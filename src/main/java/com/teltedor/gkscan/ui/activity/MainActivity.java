/*
 * Main screen of the app: it fills the left drawer with the user's account, VIP, OCR-quota and
 * storage figures, lists tags in a title drop-down that filters the inherited list, and imports
 * images passed in the SHARE_DATA_LIST extra. onCreate builds the drawer and asks for
 * READ_PHONE_STATE, whose answer leads to a device-id login. It also subscribes to RxBus strings
 * that re-read the account, rescan storage, refresh tags or claim share and rating rewards. Slow
 * work runs off the main thread (storage scans on a single-thread executor, imports on new
 * threads) and reports back through mHandler, which makes every view change on the main thread.
 * Network replies arrive in onSuccess keyed by request code, and onDestroy disposes subscriptions,
 * drops the handler and shuts the executor, so late callbacks find null and stop.
 */
package com.teltedor.gkscan.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.Constants;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.app.MiitHelper;
import com.teltedor.gkscan.bottomMenu.bottomOperateMenu.BottomOperateMenuData;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.DataBackup.DataBackupHelper;
import com.teltedor.gkscan.helper.MarketEvaluateHelper;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.model.EventBusEntity.ScanLocalImgUseSpaceEntity;
import com.teltedor.gkscan.model.ParentInfo;
import com.teltedor.gkscan.model.entity.TagEntity;
import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;
import com.teltedor.gkscan.netNew.entity.resultListModel.NoticeModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.Vip7DaysModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.service.helper.GKServiceOperateManager;
import com.teltedor.gkscan.ui.activity.baseList.BaseMainListActivity;
import com.teltedor.gkscan.ui.activity.leftDrawer.GetOrRenewVipActivity;
import com.teltedor.gkscan.ui.activity.leftDrawer.LoginActivity;
import com.teltedor.gkscan.ui.activity.leftDrawer.MsgActivity;
import com.teltedor.gkscan.ui.activity.leftDrawer.SuggestActivity;
import com.teltedor.gkscan.ui.activity.leftDrawer.TagManangerActivity;
import com.teltedor.gkscan.ui.activity.setting.SettingActivity;
import com.teltedor.gkscan.ui.adapter.TitleTagAdapter;
import com.teltedor.gkscan.ui.view.CustomPopWindow;
import com.teltedor.gkscan.ui.view.GKImageView;
import com.teltedor.gkscan.ui.view.LeftDrawerMenuItemView;
import com.teltedor.gkscan.ui.view.MidItemPopuWindow;
import com.teltedor.gkscan.ui.view.UsespareProgressView;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.ClipboardUtils;
import com.teltedor.gkscan.utils.CompressorUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.KefuUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.MD5Utils;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.teltedor.gkscan.utils.PackageAndDeviceUtils;
import com.teltedor.gkscan.utils.TimeUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.ViewNullUtils;
import com.teltedor.gkscan.utils.WxShareUtils;
import com.teltedor.gkscan.view.NewPeopleDialog;
import com.teltedor.gkscan.view.RecyclerViewLayoutManager.WrapContentLinearLayoutManager;
import com.teltedor.gkscan.view.picker.bean.ImageItem;
import com.teltedor.gkscan.view.picker.utils.RxBus;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Besides the inherited list screen, this class receives tag picks from the title popup,
 * tag-change notices from DaoDataOperateHelper and network replies through onSuccess and onFault;
 * the update, download and EasyPermissions callbacks it implements have empty bodies here.
 */
public class MainActivity extends BaseMainListActivity implements TitleTagAdapter.TagSelectListener, DaoDataOperateHelper.TagShowView,
        EasyPermissions.PermissionCallbacks, OnSuccessAndFaultListener, OnButtonClickListener, OnDownloadListener {
    /**
     * mHandler message code for a finished storage scan; obj carries the used size as a boxed
     * Float, in the same unit the drawer text labels "M".
     */
    public static final int HANDLER_USESPACE_MSG = 1001;
    private UserInfoCoreEntity mUserInfoCoreEntity;
    private RecyclerView mRvTitleTags;
    private CustomPopWindow mCustomPopWindow;
    /**
     * Storage quota that divides the scanned size for the space bar; it stays 200 until initData
     * copies the logged-in user's romspace.
     */
    private int mRomspace = 200;
    public static final int HANDLER_TO_PROJECTACTIVITY = 1004;
    public static final int HANDLER_REFRESHDATEA = 1002;
    /**
     * Progress tick from a multi-image import: arg1 is the zero-based index of the item just
     * queued and arg2 the item count.
     */
    public static final int HANDLER_SHOW_SHEDULE_EXPORT = 1003;
    private TitleTagAdapter mTitleTagAdapter;
    /**
     * Intent extra key; when its value is a List it is treated as ImageItems and imported by
     * dealIntentImg, from both onCreate and onNewIntent.
     */
    public static final String SHARE_DATA_LIST = "share_data_list";

    /**
     * Matched in onRequestPermissionsResult to start the device-id lookup.
     */
    public static final int PERMISSIONS_REQUEST = 2006;
    /**
     * Serves twice: as the state code passed to showDialogWithState for progress dialogs, and as
     * the mHandler message code that hides that dialog.
     */
    public static final int Request_Code_Version = 1000;
    public static final int Request_Code_Notice = 1005;
    private UsespareProgressView mUpvSpace, mUpvOcr;
    /**
     * Created on the first scanLocalUseSpace call; one thread means storage scans never overlap
     * and run in the order they were queued.
     */
    private ExecutorService mSingleThreadExecutor;

    private LeftDrawerMenuItemView mLdmvRecycler, mLdmvMsg, mLdmvHelp, mLdmvSuggest, mLdmvKefu, mLdmvBeifen;
    /**
     * Request codes that route the share-reward and rating-reward replies to their branches in
     * onSuccess.
     */
    public static final int HTTPCODE_7DAYS_PARISE = 2016, HTTPCODE_7DAYS_SHARE = 2017;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.mainFloder));
        // Must run before initData, because initData writes into the drawer views that
        // initDrawerLayout looks up; a null view there would throw.
        initMyView();

        newPeopleDialog = new NewPeopleDialog(this);

        // Logs in with the device info already held; requestUserInfo sets fresh device info and
        // calls loginDefault again once the id is known.
        UserInfoController.getInstance().loginDefault();
        // The answer comes to onRequestPermissionsResult, which gets the device id and logs in.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST);
        // Registers this activity so DaoDataOperateHelper can call tagRefreshed when tags change.
        DaoDataOperateHelper.getInstance().bindTagView(this);

        // The adapter exists before any popup is built, so topTitleClick can attach it and
        // refreshData can fill it at any time.
        mTitleTagAdapter = new TitleTagAdapter(this);
        mTitleTagAdapter.setTagSelectListener(this);
        initData();


        // observeOn(mainThread) lets the branches below touch views directly; the disposable is
        // released in onDestroy so events stop reaching a destroyed activity.
        mDisposable_refreshUser = RxBus.singleton().toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (s.equals("Refresh_UserInfo")) {
                            initData();
                        } else if (s.equals("Refresh_UserSpace")) {
                            scanLocalUseSpace();
                        } else if (s.equals("wx_share_finish")) {
                            // The share reward is claimed only while
                            // GKAppLication.mCurrentActivity is this instance, so a MainActivity
                            // that is not current ignores the event.
                            if (GKAppLication.mCurrentActivity == MainActivity.this) {
                                // The progress dialog opens first; the HTTPCODE_7DAYS_SHARE branch
                                // of onSuccess hides it when the reply comes.
                                MainActivity.this.showDialogWithState(Request_Code_Version, MainActivity.this.getString(R.string.getdaysVipTip), null);
                                BasicSubscribe.for7daysOfShare(BasicSubscribe.getTouristid() ,UserInfoController.getInstance().getAvailableUserInfo().getToken() , new OnSuccessAndFaultSub(HTTPCODE_7DAYS_SHARE, MainActivity.this, Vip7DaysModel.class));
                            }
                        } else if (s.equals("comment_share")) {
                            // Records when the rating flow started; onResume claims the rating
                            // reward only if the user comes back more than 8 seconds later.
                            mStartComment = System.currentTimeMillis();
                            MarketEvaluateHelper.getInstance(MainActivity.this).startMarketEvaluate();
                        }
                    }
                });
        // Each start is a counted use; on the counted ones the rating prompt comes up.
        MarketEvaluateHelper.getInstance(this).toCheck();

        // Reads the flag with a default of true and writes false on the first run, so from the
        // second launch on it reads false.
        boolean isFirstPermission = (boolean) SharedPreferencesHelper.getInstance().get("First_Permission", true);
        if (isFirstPermission) {
            SharedPreferencesHelper.getInstance().put("First_Permission", false);
        }

        UserInfoController.getInstance().getOcrUrl("");

        // Second RxBus subscription, kept separate so tag refreshes can be disposed on their own;
        // "Refresh_Tag" rebuilds the popup's tag list.
        mDisposableRefreshTag = RxBus.singleton().toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if ("Refresh_Tag".equals(s)) {
                            refreshData();
                        }
                    }
                });

        UserInfoController.getInstance().getOcrUrl(GKAppLication.versionlang);
        // Sends the previously stored and the current version names; the reply is handled under
        // Request_Code_Notice in onSuccess.
        BasicSubscribe.getNotice(BasicSubscribe.getOldversion(), BasicSubscribe.getVersionName(), new OnSuccessAndFaultSub(Request_Code_Notice, this, NoticeModel.class));
        Serializable data = getIntent().getSerializableExtra(SHARE_DATA_LIST);
        // instanceof also rejects a missing extra, so a plain launch without shared images skips
        // the import.
        if (data != null && data instanceof List) {
            dealIntentImg((List<ImageItem>) data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same import path as onCreate for an activity that is already running when new images are
        // shared to it.
        Serializable data = intent.getSerializableExtra(SHARE_DATA_LIST);
        if (data != null && data instanceof List) {
            dealIntentImg((List<ImageItem>) data);
        }
    }

    /**
     * Works out a device id through MiitHelper's callback, hashes it, stores it under "IMEI_ID",
     * hands it to UserInfoController and logs in again.
     */
    private void requestUserInfo() {
        MiitHelper.getInstance().getDeviceIds(this, new MiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(boolean supported, @Nullable String oaid, @Nullable String vaid) {
                String deviceID = "";
                // Precedence: OAID when supported and non-empty. Otherwise IMEI if
                // READ_PHONE_STATE is granted and it gives one, else ANDROID_ID.
                if (supported && !TextUtils.isEmpty(oaid)) {
                    deviceID = oaid;
                } else {
                    // READ_PHONE_STATE is checked again here because the permission request in
                    // onCreate reaches this method whether or not it was granted.
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        TelephonyManager tm = (TelephonyManager) MainActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm.getDeviceId() != null) {
                            deviceID = tm.getDeviceId();
                        } else {
                            deviceID = Settings.Secure.getString(MainActivity.this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                        }
                    } else {
                        deviceID = Settings.Secure.getString(MainActivity.this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                }
                // The value stored and sent is the uppercased output of MD5Utils.MD5_32bit, not
                // the raw id, whichever of the three sources supplied it.
                String result = MD5Utils.MD5_32bit(deviceID).toUpperCase();
                SharedPreferencesHelper.getInstance().put("IMEI_ID", result);
                UserInfoController.getInstance().setDeviceInfoEntity(GKAppLication.versionlang, result, "", "");
                UserInfoController.getInstance().loginDefault();
            }
        });

        showNewPeople();
    }


    private NewPeopleDialog newPeopleDialog;

    private void showNewPeople() {
    }


    /**
     * Rebuilds the popup's tag list from the database and prepends an "all" entry whose count of
     * -1 tells tagSelect to show the title without a count.
     */
    public void refreshData() {
        List<TagEntity> tags = DaoDataOperateHelper.getInstance().getTagList();
        TagEntity all = new TagEntity(getString(R.string.allProj_cn), -1);
        tags.add(0, all);
        // The adapter is null after onDestroy, so a late refresh posted through mHandler or the
        // show listener does nothing.
        if (mTitleTagAdapter != null) {
            mTitleTagAdapter.setList(tags);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every finger lift it posts "Recovery_Side_Btn" to RxBus before normal dispatch;
        // returning super's result keeps touch handling unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                RxBus.singleton().post("Recovery_Side_Btn");
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private Disposable mDisposable_refreshUser, mDisposableRefreshTag;

    /**
     * Copies the current account into the drawer: display name, avatar, VIP state, OCR quota and
     * message badge, then starts a storage rescan; logged-out users get fixed defaults.
     */
    private void initData() {
        if (UserInfoController.getInstance().isLogin()) {

            mUserInfoCoreEntity = UserInfoController.getInstance().getAvailableUserInfo();
            // Updated before the rescan at the end, so the next space message is divided by this
            // user's quota rather than the default.
            mRomspace = mUserInfoCoreEntity.getRomspace();
            // Name precedence: a non-phone login with no phone number shows the login prompt;
            // otherwise the phone number, then the nickname, then the unknown-user text.
            if (!UserInfoController.getInstance().isPhoneLogin() && TextUtils.isEmpty(mUserInfoCoreEntity.getTel())) {
                mTvName.setText(getString(R.string.loginOrRegister));
            } else {
                if (TextUtils.isEmpty(mUserInfoCoreEntity.getTel())) {
                    if (TextUtils.isEmpty(mUserInfoCoreEntity.getNickname())) {
                        mTvName.setText(R.string.unknownUser);
                    } else {
                        mTvName.setText(mUserInfoCoreEntity.getNickname());
                    }
                } else {
                    mTvName.setText(mUserInfoCoreEntity.getTel());
                }
            }

            if (!TextUtils.isEmpty(mUserInfoCoreEntity.getHeadimg())) {
                RequestOptions options = RequestOptions.circleCropTransform()
                        .placeholder(R.mipmap.logo_corner)
                        .error(R.mipmap.logo_corner);
                String headimg = "" + UserInfoController.getInstance().getAvailableUserInfo().getHeadimg();
                if (headimg.contains("http://")) {
                    headimg = "https://" + headimg.substring(7, headimg.length());
                }
                Glide.with(mIvAvatar.getContext())
                        .load(headimg)
                        .apply(options)
                        .into(mIvAvatar);
            } else {
                mIvAvatar.setImageResource(R.mipmap.logo_corner);
            }

            if (mUserInfoCoreEntity.isIsvip()) {
                mIvVip.setImageResource(R.mipmap.vip_1);
                mTvGetOrRenewVip.setBackgroundColor(ContextCompat.getColor(this, R.color.C3bcd64));
                mTvGetOrRenewVip.setText(getString(R.string.str_getOrRenewVipActivity_empty));
                mTvVipDate.setText(mUserInfoCoreEntity.getExpiretime()
                        + " " + getString(R.string.str_mainActivity_item_vipTimeout));
                // VIP accounts show a full OCR bar and unlimited-OCR text instead of a count.
                mUpvOcr.setUse(1f);
                mTvOcr.setText(getString(R.string.str_mainActivity_noLimitOcrTimes));
            } else {
                mIvVip.setImageResource(R.mipmap.vip_0);
                mTvGetOrRenewVip.setBackgroundResource(R.drawable.shape_vipbtn_corner);
                mTvGetOrRenewVip.setText(getString(R.string.openVip));
                mTvVipDate.setText(getString(R.string.vipSlogan));
                // Fraction of OCR uses left, e.g. ocrtimes 3 of totalocrtimes 10 gives 0.3 and the
                // text "(3/10)".
                mUpvOcr.setUse(mUserInfoCoreEntity.getOcrtimes() * 1.0f / mUserInfoCoreEntity.getTotalocrtimes());
                mTvOcr.setText(getString(R.string.surplusOcrTimes) + "(" + mUserInfoCoreEntity.getOcrtimes() + "/" + mUserInfoCoreEntity.getTotalocrtimes() + ")");
            }
            // Any messagestate other than the string "false" is passed to the message item as its
            // badge value; the badge is not cleared in this method.
            if (!"false".equals(mUserInfoCoreEntity.getMessagestate())) {
                mLdmvMsg.setMsgCount(true, mUserInfoCoreEntity.getMessagestate());
            }
        } else {
            mTvName.setText(getString(R.string.loginOrRegister));
            mIvVip.setImageResource(R.mipmap.vip_0);
            mTvGetOrRenewVip.setBackgroundResource(R.drawable.shape_vipbtn_corner);
            mTvGetOrRenewVip.setText(getString(R.string.openVip));
            mTvVipDate.setText(getString(R.string.noticeOpenVip));

            mIvAvatar.setImageResource(R.mipmap.logo_corner);
            mUpvOcr.setUse(0);
            // Logged-out users see a fixed empty quota of 0 out of 10.
            mTvOcr.setText(getString(R.string.surplusOcrTimes) + "(" + 0 + "/" + 10 + ")");
        }
        scanLocalUseSpace();
    }



    /**
     * Kept while a scan is pending and cleared by mHandler when the size arrives; calls in between
     * queue the same Runnable object again, and the executor runs each copy in turn.
     */
    private ScanLocalImgUseSpaceRunnable mScanLocalImgUseSpaceRunnable;

    private void scanLocalUseSpace() {
        if (mScanLocalImgUseSpaceRunnable == null) {
            mScanLocalImgUseSpaceRunnable = new ScanLocalImgUseSpaceRunnable();
        }

        if (mSingleThreadExecutor == null) {
            mSingleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        mSingleThreadExecutor.execute(mScanLocalImgUseSpaceRunnable);
    }

    private void initMyView() {
        initDrawerLayout();
    }

    /**
     * Measures local storage use on the executor thread and posts the size to mHandler, since only
     * the main thread may update the drawer views.
     */
    class ScanLocalImgUseSpaceRunnable implements Runnable {
        @Override
        public void run() {
            float size = FileUtils.getLocalUseSpace();
            // mHandler is null after onDestroy, so a scan that finishes late sends nothing.
            if (mHandler != null) {
                Message message = Message.obtain();
                message.obj = size;
                message.what = HANDLER_USESPACE_MSG;
                mHandler.sendMessage(message);
            }
        }
    }


    private ImageView mIvAvatar;
    private TextView mTvName, mTvGetOrRenewVip;
    private View mLayoutVip;
    private GKImageView mIvVip;
    private TextView mTvVipDate;
    private TextView mTvSpace, mTvVersion, mTvOcr;
    private LeftDrawerMenuItemView mLdmvShareToFriend, mLdmvSstting, mLdmvTags, mLdmvActivity;


    /**
     * Looks up every drawer view, makes most of them click through onClick via the helper below,
     * and sets each menu item's icon and label.
     */
    private void initDrawerLayout() {
        openDrawerLayout();
        findViewByIdViewOnClickListenerOnView(R.id.layout_leftdrawer_userinfo);
        mIvAvatar = findViewByIdViewOnClickListenerOnView(R.id.iv_leftdrawer_avatar);
        mTvName = findViewByIdViewOnClickListenerOnView(R.id.tv_leftdrawer_name);
        mLayoutVip = findViewByIdViewOnClickListenerOnView(R.id.layout_leftdrawer_vip);
        mIvVip = findViewById(R.id.iv_leftdrawer_vip);
        mTvGetOrRenewVip = findViewByIdViewOnClickListenerOnView(R.id.iv_leftdrawer_vip_renew);
        mTvVipDate = findViewByIdViewOnClickListenerOnView(R.id.tv_leftdrawer_vipdate);
        mUpvSpace = findViewById(R.id.upv_leftdrawer_space);
        // Both bars start at half until real figures arrive: the OCR bar from initData, the space
        // bar from the scan result in mHandler.
        mUpvSpace.setUse(0.5f);
        mTvSpace = findViewByIdViewOnClickListenerOnView(R.id.tv_leftdrawer_space);
        mUpvOcr = findViewById(R.id.upv_leftdrawer_ocrnum);
        mUpvOcr.setUse(0.5f);
        mTvOcr = findViewByIdViewOnClickListenerOnView(R.id.tv_leftdrawer_ocrnum);
        mLdmvTags = findViewByIdViewOnClickListenerOnView(R.id.ldmv_leftdrawer_tags);
        mLdmvTags.setData(R.mipmap.leftdrawer_tags, getString(R.string.str_mainActivity_item_tag));
        mLdmvRecycler = findViewByIdViewOnClickListenerOnView(R.id.ldmv_leftdrawer_recycler);
        mLdmvRecycler.setData(R.mipmap.leftdrawer_recycler, getString(R.string.title_recycler));
        mLdmvMsg = findViewByIdViewOnClickListenerOnView(R.id.ldmv_leftdrawer_msg);
        mLdmvMsg.setData(R.mipmap.leftdrawer_msg, getString(R.string.str_mainActivity_item_msgNotice));
        mLdmvHelp = findViewByIdViewOnClickListenerOnView(R.id.ldmv_leftdrawer_help);
        mLdmvHelp.setData(R.mipmap.leftdrawer_help, getString(R.string.str_mainActivity_item_help));
        mLdmvSuggest = findViewByIdViewOnClickListenerOnView(R.id.ldmv_leftdrawer_suggest);
        mLdmvSuggest.setData(R.mipmap.left_icon_suggest, getString(R.string.str_suggestActivity_suggest));
        mLdmvKefu = findViewByIdViewOnClickListenerOnView(R.id.ldmv_leftdrawer_kefu);
        mLdmvKefu.setData(R.mipmap.left_icon_kefu, getString(R.string.str_suggestActivity_kefu));
        mLdmvBeifen = findViewByIdViewOnClickListenerOnView(R.id.ldmv_leftdrawer_beifen);
        // Must follow the lookup of mLdmvBeifen just above; refreshBeifenStatus returns early
        // while that view is null.
        refreshBeifenStatus();

        mLdmvShareToFriend = findViewByIdViewOnClickListenerOnView(R.id.ldmv_leftdrawer_sharetofriend);
        String shareToFriend = getString(R.string.str_mainActivity_item_shareToFriend);
        // The share label gains the gift suffix only for a logged-in user with sharing enabled and
        // a loaded activeconf with data; any missing piece leaves the plain label.
        if (UserInfoController.getInstance().isLogin() && UserInfoController.getInstance().isShowShare()
                && UserInfoController.getInstance().activeconf() != null
                && UserInfoController.getInstance().activeconf().getData() != null) {
            shareToFriend = shareToFriend + getString(R.string.str_mainActivity_item_shareToFriend_canGetVip,
                    UserInfoController.getInstance().activeconf().getData().getSharegift());
        }
        mLdmvShareToFriend.setData(R.mipmap.leftdrawer_sharetofriend, shareToFriend);
        mLdmvSstting = findViewByIdViewOnClickListenerOnView(R.id.ldmv_leftdrawer_setting);
        mLdmvSstting.setData(R.mipmap.leftdrawer_setting, getString(R.string.str_mainActivity_item_setting));
        mLdmvActivity = findViewByIdViewOnClickListenerOnView(R.id.ldmv_leftdrawer_activity);
        mLdmvActivity.setData(R.mipmap.ic_activity, getString(R.string.activity_forreward));
        mTvVersion = findViewById(R.id.tv_leftdrawer_version);
        mTvVersion.setText("v " + BasicSubscribe.getVersionName());
        // The version text also goes through onClick, where a tap copies the user id to the
        // clipboard.
        mTvVersion.setOnClickListener(this);
    }


    /**
     * Applies the picked tag as the list filter and title, then closes the popup and the mask; a
     * negative count, as on the "all" entry, leaves the count out, e.g. a tag "Work" with count 3
     * shows "Work" between the bracket constants around 3.
     */
    public void tagSelect(TagEntity tag) {
        setFliterTag(tag.tagName);
        if (tag.count < 0) {
            setTitle(tag.tagName);
        } else {
            setTitle(tag.tagName + Constants.Left_BRACKET
                    + tag.count + Constants.Right_BRACKET);
        }

        if (mCustomPopWindow != null) {
            mCustomPopWindow.dissmiss();
        }
        hideMask(mMaskView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grandResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST:
                requestUserInfo();
                break;
        }
    }

    /**
     * -1 means no rating flow is pending; "comment_share" sets it to the start time and onResume
     * resets it to -1 after checking.
     */
    private long mStartComment = -1;

    @Override
    protected void onResume() {
        super.onResume();
        // Example: rating started at time T; returning at T+5000 ms only resets the timer, while
        // returning at T+9000 ms claims the reward; either way the timer is reset below so it is
        // checked once.
        if (mStartComment > 0) {
            if (System.currentTimeMillis() - mStartComment > 8 * 1000) {

                MainActivity.this.showDialogWithState(Request_Code_Version, MainActivity.this.getString(R.string.getdaysVipTip), null);
                BasicSubscribe.for7daysOfPraise(UserInfoController.getInstance().getDeviceInfoEntity().getKeychain(), UserInfoController.getInstance().getAvailableUserInfo().getToken(), new OnSuccessAndFaultSub(HTTPCODE_7DAYS_PARISE, MainActivity.this, Vip7DaysModel.class));

            }

            mStartComment = -1;
        }

        // The guide is shown on the first resume only.
        if (firstResume) {

            showGuide();
            firstResume = false;
        }
        // Every resume rescans storage and posts a tag refresh, so changes made in other screens
        // show on return.
        scanLocalUseSpace();

        if (mHandler != null) {
            mHandler.sendEmptyMessage(HANDLER_REFRESHDATEA);
        }
        // Calls getAvailableUserInfo().toString() on every resume.
        LogUtils.e("1111", "useri:" + UserInfoController.getInstance().getAvailableUserInfo().toString());
    }


    @Override
    public void topLeftClick() {
        openLeftDrawer();
    }

    /**
     * Builds the tag popup once and reuses it; the view listener attaches mTitleTagAdapter to the
     * popup's RecyclerView, and the show listener reloads tags each time it opens.
     */
    public void topTitleClick(View v) {
        super.topTitleClick(v);
        if (mCustomPopWindow == null) {
            mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(MainActivity.this)
                    .setView(R.layout.layout_mainact_titlemenu_mask)
                    .setFocusable(true)
                    .setShadow(false)
                    .setViewListener(new CustomPopWindow.ViewListener() {
                        @Override
                        public void viewHandler(View view) {
                            mRvTitleTags = view.findViewById(R.id.rv_mainact_titleTag);
                            LinearLayoutManager manager = new WrapContentLinearLayoutManager(MainActivity.this);
                            manager.setOrientation(LinearLayoutManager.VERTICAL);
                            mRvTitleTags.setLayoutManager(manager);
                            mRvTitleTags.setAdapter(mTitleTagAdapter);
                        }
                    })
                    .setShowStateListener(new CustomPopWindow.ShowStateListener() { // 弹窗展示后的回调
                        @Override
                        public void show() {
                            refreshData();
                        }

                        @Override
                        public void hide() {
                        }
                    })
                    .setOutsideTouchable(true)
                    .create();

            // Shown below the title, shifted 20 px left and up by a third of its height, e.g. a 90
            // px title moves it up 30 px.
            mCustomPopWindow.showAsDropDown(MainActivity.this, v, -20, -v.getHeight() / 3);
        } else {
            mCustomPopWindow.showAsDropDown(MainActivity.this, v, -20, -v.getHeight() / 3);
        }
    }

    @Override
    public boolean childOnBackPressed() {
        hideMask(mMaskView);
        if (mDrawer_layout.isDrawerOpen(Gravity.LEFT)) {
            mDrawer_layout.closeDrawer(Gravity.LEFT);
            return true;
        }
        return false;
    }


    /**
     * Frees popup, subscriptions, adapter and views, then the handler and executor, before
     * super.onDestroy.
     */
    protected void onDestroy() {

        if (mCustomPopWindow != null) {
            mCustomPopWindow.onDestroy();
            mCustomPopWindow = null;
        }

        if (mDisposable_refreshUser != null && !mDisposable_refreshUser.isDisposed()) {
            mDisposable_refreshUser.dispose();
            mDisposable_refreshUser = null;
        }
        if (mDisposableRefreshTag != null && !mDisposableRefreshTag.isDisposed()) {
            mDisposableRefreshTag.dispose();
            mDisposableRefreshTag = null;
        }
        if (mTitleTagAdapter != null) {
            if (mTitleTagAdapter != null) {
                mTitleTagAdapter.onDestroy();
                mTitleTagAdapter = null;
            }
        }
        ViewNullUtils.nullView(mRvTitleTags);
        ViewNullUtils.nullView(mIvAvatar);
        ViewNullUtils.nullView(mTvName);
        ViewNullUtils.nullView(mIvVip);
        ViewNullUtils.nullView(mTvGetOrRenewVip);
        ViewNullUtils.nullView(mTvVipDate);
        ViewNullUtils.nullView(mLdmvTags);
        ViewNullUtils.nullView(mLdmvMsg);
        ViewNullUtils.nullView(mLdmvShareToFriend);
        ViewNullUtils.nullView(mLdmvSstting);
        ViewNullUtils.nullView(mUpvSpace);
        ViewNullUtils.nullView(mLdmvHelp);
        ViewNullUtils.nullView(mTvSpace);
        ViewNullUtils.nullView(mTvOcr);
        ViewNullUtils.nullView(mUpvOcr);
        ViewNullUtils.nullView(mTvVersion);
        ViewNullUtils.nullView(mTvVersion);
        mUserInfoCoreEntity = null;

        // Only pending space messages are removed, but nulling mHandler makes the background
        // runnables and import threads skip later posts because they check it for null.
        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_USESPACE_MSG);
            mHandler = null;
        }
        mScanLocalImgUseSpaceRunnable = null;
        if (mSingleThreadExecutor != null) {
            // shutdown lets already queued scans finish but accepts no new ones; the field is
            // nulled so a later scanLocalUseSpace would build a new executor.
            mSingleThreadExecutor.shutdown();
            mSingleThreadExecutor = null;
        }
        super.onDestroy();
    }

    /**
     * Routes taps on drawer items; most open another screen and then close the drawer, and ids not
     * listed go to the base class.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_leftdrawer_userinfo:
            case R.id.tv_leftdrawer_name:
                // Users already signed in by phone are not sent to login; the drawer closes either
                // way.
                if (!UserInfoController.getInstance().isPhoneLogin()) {
                    LoginActivity.startLoginActivity(this);
                }
                closeDrawerLayout();
                break;
            case R.id.layout_leftdrawer_vip:
            case R.id.iv_leftdrawer_vip_renew:
                GetOrRenewVipActivity.launch(this, 5);
                closeDrawerLayout();
                break;
            case R.id.ldmv_leftdrawer_tags:
                TagManangerActivity.startTagManangerActivity(this);
                closeDrawerLayout();
                break;
            case R.id.ldmv_leftdrawer_recycler:
                RecyclerActivity.launchRecyclerActivity(this);
                closeDrawerLayout();
                break;
            case R.id.ldmv_leftdrawer_msg:
                MsgActivity.startMsgActivity(this);
                closeDrawerLayout();
                break;
            case R.id.ldmv_leftdrawer_help:
                // The help page differs only by its query string: versionlang "zh" gets the plain
                // address, every other value gets the "?en" form.
                String helpUrl = "zh".equals(UserInfoController.getInstance().getDeviceInfoEntity().getVersionlang())
                        ? "https://api.scanhelp.example/web/help.html"
                        : "https://api.scanhelp.example/web/help.html?en";
                WebViewActivity.startWebViewActivity(this, getString(R.string.help), helpUrl);
                closeDrawerLayout();
                break;
            case R.id.ldmv_leftdrawer_suggest:
                SuggestActivity.startSuggestActivity(this);
                closeDrawerLayout();
                break;
            case R.id.ldmv_leftdrawer_kefu:
                KefuUtils.startKefu(this);
                closeDrawerLayout();
                break;
            case R.id.ldmv_leftdrawer_beifen:
                // Backup needs READ_EXTERNAL_STORAGE; with it the dialog depends on whether a
                // backup exists, and without it the user is asked to grant the permission first.
                if (getPermissions().isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (DataBackupHelper.getInstance().hasDataBackup()) {
                        // Three buttons: positive only closes, negative asks again before
                        // beifenData overwrites the backup, neutral asks again before recoverData
                        // replaces current data.
                        MaterialDialogUtils.showBasicDialog(this, "备份", "前备份当数据备份时间：" + TimeUtils.stampToStr_Second(DataBackupHelper.getInstance().getDataBackupHolder().getBackupData()))
                                .positiveText("取消")
                                .negativeText("重新备份")
                                .neutralText("恢复数据")
                                .onAny(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        if (which == DialogAction.NEGATIVE) {
                                            MaterialDialogUtils.showBasicDialog(MainActivity.this, "注意", "重新备份将会删除原有备份数据，是否重新备份")
                                                    .positiveText("重新备份")
                                                    .negativeText("取消")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            beifenData();
                                                        }
                                                    })
                                                    .show();
                                        } else if (which == DialogAction.NEUTRAL) {
                                            MaterialDialogUtils.showBasicDialog(MainActivity.this, "注意", "恢复数据将会删除现有数据，是否恢复")
                                                    .positiveText("确定恢复")
                                                    .negativeText("取消")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            recoverData();
                                                        }
                                                    })
                                                    .show();
                                        }
                                    }
                                }).show();
                    } else {
                        MaterialDialogUtils.showBasicDialog(this, "备份", "是否备份当前数据")
                                .positiveText("开始备份")
                                .negativeText("取消")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        beifenData();
                                    }
                                })
                                .show();
                    }
                } else {
                    MaterialDialogUtils.showBasicDialog(this, "提示", "检测备份数据需要存储权限")
                            .positiveText("开启权限")
                            .negativeText("取消检测")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // A grant only refreshes the drawer label to show backup
                                    // status; the user taps the item again to back up.
                                    getPermissions().request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) throws Exception {
                                            if (aBoolean) {
                                                refreshBeifenStatus();
                                            }
                                        }
                                    });
                                }
                            })
                            .show();
                }
                break;
            case R.id.ldmv_leftdrawer_sharetofriend:
                // The label is rebuilt at tap time without the isLogin check used in
                // initDrawerLayout, so the shared text can carry the gift suffix even when the
                // drawer label does not.
                String shareToFriend = getString(R.string.str_mainActivity_item_shareToFriend);
                if (UserInfoController.getInstance().isShowShare() && UserInfoController.getInstance().activeconf() != null
                        && UserInfoController.getInstance().activeconf().getData() != null) {
                    shareToFriend = shareToFriend +
                            getString(R.string.str_mainActivity_item_shareToFriend_canGetVip,
                                    UserInfoController.getInstance().activeconf().getData().getSharegift());
                }
                WxShareUtils.share(this, shareToFriend, "");
                closeDrawerLayout();
                break;
            case R.id.ldmv_leftdrawer_setting:
                SettingActivity.startSettingActivity(this);
                closeDrawerLayout();
                break;
            case R.id.ldmv_leftdrawer_activity:
                WebActActivity.launch(this);
                closeDrawerLayout();
                break;
            case R.id.tv_leftdrawer_version:
                // Copies the user id to the clipboard only when one exists; an empty id does
                // nothing.
                if (!(TextUtils.isEmpty(UserInfoController.getInstance().getAvailableUserInfo().getUserId()))) {
                    ClipboardUtils.shareToClipboard(UserInfoController.getInstance().getAvailableUserInfo().getUserId());
                    ToastUtils.showNormal("用户ID已发送到剪切板");
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private boolean firstResume = true;

    /**
     * Id of the main folder as DaoDataOperateHelper returns it.
     */
    public Long getFloderID() {
        return DaoDataOperateHelper.getInstance().getMainFloder().getId();
    }

    /**
     * Finds a view, makes this activity its click listener and returns it cast to the caller's
     * type; the id must exist in the layout, since a null view throws here, and a wrong target
     * type throws at the assignment.
     */
    private <T extends View> T findViewByIdViewOnClickListenerOnView(int resId) {
        View view = findViewById(resId);
        view.setOnClickListener(this);
        return (T) view;
    }


    @Override
    public void onSuccess(int request_Code, Object object) {
        if (HTTPCODE_7DAYS_SHARE == request_Code) {//分享
            hideDialogWithState();
            if (object == null) {
                ToastUtils.showNormal(getString(R.string.getVipDaysErr));
                return;
            }
            Vip7DaysModel vip7DaysModel = (Vip7DaysModel) object;
            if (vip7DaysModel.getStatus() == 1000) {
                if (vip7DaysModel.getResult() == null) {
                    ToastUtils.showNormal(getString(R.string.getVipDaysErr));
                    return;
                }
                if (vip7DaysModel.getResult().getState() == 1) {
                    ToastUtils.showNormal(getString(R.string.getVipDaysSuccess));

                    // On success the new VIP flag and expiry are written into the current user so
                    // the drawer shows them after the next initData.
                    UserInfoCoreEntity userInfoCoreEntity = UserInfoController.getInstance().getAvailableUserInfo();
                    userInfoCoreEntity.setIsvip(vip7DaysModel.getResult().isIsvip());
                    userInfoCoreEntity.setExpiretime(vip7DaysModel.getResult().getExpiretime());
                    UserInfoController.getInstance().setCurrentUserInfo(userInfoCoreEntity);
                    // The share flag is cleared and the share item loses its gift suffix, as the
                    // reward cannot be claimed again from this screen.
                    String shareToFriend = getString(R.string.str_mainActivity_item_shareToFriend);
                    if (UserInfoController.getInstance().isLogin()) {
                        UserInfoController.getInstance().getAvailableUserInfo().setShare(false);
                        UserInfoController.getInstance().saveUserInfo();
                    }
                    if (mLdmvShareToFriend != null) {
                        mLdmvShareToFriend.setData(R.mipmap.leftdrawer_sharetofriend, shareToFriend);
                    }
                } else {
                    ToastUtils.showNormal(vip7DaysModel.getResult().getMessage());
                }
            } else {
                ToastUtils.showNormal(vip7DaysModel.getMsg());
            }
        } else if (HTTPCODE_7DAYS_PARISE == request_Code) {//评论
            hideDialogWithState();
            if (object == null) {
                ToastUtils.showNormal(getString(R.string.getVipDaysErr));
                return;
            }
            Vip7DaysModel vip7DaysModel = (Vip7DaysModel) object;
            if (vip7DaysModel.getStatus() == 1000) {
                if (vip7DaysModel.getResult() == null) {
                    ToastUtils.showNormal(getString(R.string.getVipDaysErr));
                    return;
                }
                if (vip7DaysModel.getResult().getState() == 1) {
                    ToastUtils.showNormal(getString(R.string.getVipDaysSuccess));
                    UserInfoCoreEntity userInfoCoreEntity = UserInfoController.getInstance().getAvailableUserInfo();
                    userInfoCoreEntity.setIsvip(vip7DaysModel.getResult().isIsvip());
                    userInfoCoreEntity.setExpiretime(vip7DaysModel.getResult().getExpiretime());
                    UserInfoController.getInstance().setCurrentUserInfo(userInfoCoreEntity);
                    // The rating branch also records the version with MarketEvaluateHelper and
                    // clears the comment flag instead of the share flag.
                    MarketEvaluateHelper.saveVersion();
                    String shareToFriend = getString(R.string.str_mainActivity_item_shareToFriend);
                    if (UserInfoController.getInstance().isLogin()) {
                        UserInfoController.getInstance().getAvailableUserInfo().setComment(false);
                        UserInfoController.getInstance().saveUserInfo();
                    }
                } else {
                    ToastUtils.showNormal(vip7DaysModel.getResult().getMessage());
                }
            } else {
                ToastUtils.showNormal(vip7DaysModel.getMsg());
            }
        } else if (request_Code == Request_Code_Notice) {
            // The current version name is saved before any check, so it is recorded even when the
            // activity is finishing or no notice is shown; getNotice sends it as the old version
            // next time.
            SharedPreferencesHelper.getInstance().put("OLD_VERSION_NAME", PackageAndDeviceUtils.getVerName());
            if (isFinishing()) {
                return;
            }
            if (!(object instanceof NoticeModel)) {
                return;
            }
            NoticeModel noticeModel = (NoticeModel) object;
            if (noticeModel.getStatus() != 1000) {
                return;
            }
            // A notice dialog appears only when status is 1000, result state is 1 and data is
            // present; any other reply is dropped silently.
            if (noticeModel.getResult() == null || noticeModel.getResult().getState() != 1) {
                return;
            }
            if (noticeModel.getResult().getData() == null) {
                return;
            }
            // autoDismiss(false) keeps the dialog open on other taps, so the confirm button
            // dismisses it itself; empty neutral and negative texts leave only that button.
            MaterialDialogUtils.showBasicDialog(this, noticeModel.getResult().getData().getNoticeTitle(), noticeModel.getResult().getData().getNoticeContent())
                    .positiveText(getString(R.string.confirm))
                    .autoDismiss(false)
                    .neutralText("")
                    .negativeText("")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }


    @Override
    public void onFault(int request_Code, String fault) {
        openDrawerLayout();
    }

    @Override
    public void start() {

    }

    @Override
    public void tagRefreshed() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(HANDLER_REFRESHDATEA);
        }
    }


    @Override
    public boolean isMainFloder() {
        return true;
    }


    /**
     * Created on the thread that builds the activity, the main thread, so every case below may
     * touch views; it is nulled in onDestroy.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_REFRESHDATEA:
                    refreshData();
                    break;
                case HANDLER_USESPACE_MSG:
                    float useSize = (float) msg.obj;
                    // Rounds to two decimals and divides by the quota, e.g. 12.3456 becomes 12.35,
                    // a 200 MB quota gives a bar of about 0.062 and the text "(12.35M/200M)".
                    useSize = Math.round(useSize * 100f) / 100f;
                    mUpvSpace.setUse(useSize / mRomspace);
                    mTvSpace.setText(getString(R.string.storage) + "(" + useSize + "M" + "/" + mRomspace + "M)");
                    // Clearing the runnable lets the next scanLocalUseSpace create a fresh one.
                    mScanLocalImgUseSpaceRunnable = null;
                    break;

                case HANDLER_SHOW_SHEDULE_EXPORT:
                    // arg1 is zero-based, so the first of three items shows "1 / 3".
                    updateDialogText((msg.arg1 + 1) +" / "+msg.arg2);
                    updateData();
                    break;
                case Request_Code_Version:
                    hideDialogWithState();
                    break;
            }
        }
    };


    /**
     * A version string that does not parse leaves the new code at 0, so an update is reported only
     * when the installed code is below the parsed number.
     */
    private boolean needUpdate(String versionCode) {
        int newVersionCode = 0;
        try {
            newVersionCode = Integer.parseInt(versionCode);
        } catch (Exception e) {
        }

        return PackageAndDeviceUtils.getVersionCode() < newVersionCode;

    }

    @Override
    public void dismiss(MidItemPopuWindow window) {
    }

    /**
     * Strips every non-digit and parses the rest, e.g. "v2.3.1" gives 231 and "abc" gives 0; a
     * long run of digits beyond the int range makes parseInt throw.
     */
    private int getIntFromStr(String v) {
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(v);
        String s = m.replaceAll("").trim();
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        return Integer.parseInt(s);
    }

    @Override
    public void downloading(int max, int progress) {

    }

    @Override
    public void done(File apk) {

    }

    @Override
    public void error(Exception e) {

    }

    @Override
    public void onButtonClick(int id) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * EventBus delivers this on the main thread, and it only queues another storage scan.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScanLocalImgUseSpaceEntity message) {
        scanLocalUseSpace();
    }


    /**
     * Imports shared images into the main folder on a new thread behind a progress dialog: one
     * image goes to the crop screen, several become a new project that opens when all are queued;
     * an empty or null list does nothing.
     */
    private void dealIntentImg(List<ImageItem> imageItems) {
        if (imageItems != null && imageItems.size() > 0) {
            showDialogWithState(Request_Code_Version, getString(R.string.export), null);
            if (imageItems.size() == 1) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        String path = imageItems.get(0).getPath();

                        // The single image is filed under the main folder with an empty tag, and
                        // the same ParentInfo is given to the service manager for the tasks queued
                        // below.
                        ParentInfo parentInfo = new ParentInfo(DaoDataOperateHelper.getInstance().getMainFloder(), "");
                        ImgDaoEntity srcImg = GKServiceOperateManager.getInstance().createEntity(parentInfo);
                        GKServiceOperateManager.getInstance().setParentInfo(parentInfo);

                        srcImg.inputImgPath = path;
                        int orientationState = BitmapUtils.getSystemRotate(path);


                        // Only rotations that are not a whole turn mark the image for rotation,
                        // e.g. 90 is flagged while 0 and 360 are not.
                        if (orientationState % 360 != 0) {
                            srcImg.rotatePointInRotateCamera = true;
                            srcImg.cameraOrientation = orientationState;
                        }
                        // FileToFile and RotateCamera go in as one task list, in that order,
                        // before the crop screen opens with the same entity.
                        GKServiceOperateManager.getInstance().putTaskList(true, new GKServiceOperateManager.TaskListBuilder()
                                .add(TaskName.FileToFile, srcImg)
                                .add(TaskName.RotateCamera, srcImg)
                                .bulider());
                        ImgOperateActivity.startImgCropActivityWithImgDaoEntity(MainActivity.this, srcImg, false);

                        // The dialog is hidden through the main-thread handler, read once into a
                        // local; if the activity was destroyed meanwhile the handler is null and
                        // nothing is posted.
                        Handler handler = mHandler;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.this.hideDialogWithState();
                                }
                            });
                        }

                    }
                }).start();
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {

                    FloderDaoEntity mainFloder=   DaoDataOperateHelper.getInstance().getMainFloder();
                    ParentInfo parentInfo = new ParentInfo(mainFloder, "");
                    long createTime = System.currentTimeMillis();
                    // The new project is named by formatting the creation time with the configured
                    // document format and the tag, and starts with empty image and tag lists.
                    ImgProjDaoEntity imgProjDaoEntity = DaoDataOperateHelper.getInstance().createImgProj(parentInfo.parentFloderDaoEntity.getId(),
                            TimeUtils.formatName(GKConfigController.getInstance().getConfig().getDocumentFormat(), parentInfo.tag, createTime),
                            false, createTime, createTime,
                            new ArrayList<>(), new ArrayList<>());

                    // The project id is added to the folder's list and the folder saved before any
                    // image is processed, so the project is listed even if the loop stops early.
                    parentInfo.parentFloderDaoEntity.getImgProjList().add(imgProjDaoEntity.getId());
                    DaoDataOperateHelper.getInstance().updateFloder(parentInfo.parentFloderDaoEntity);

                    if (!TextUtils.isEmpty(parentInfo.tag) && !Constants.TAG_ALL_TAG.equals(parentInfo.tag) && !Constants.TAG_NO_FLITER.equals(parentInfo.tag)) {
                        imgProjDaoEntity.getTagList().add(parentInfo.tag);
                    }
                    parentInfo.parentImgProjDaoEntity = imgProjDaoEntity;
                    parentInfo.isImagePage = true;
                    List<ImgDaoEntity> imgDaoEntities = new ArrayList<>();

                    String srcPath;
                    String fileName;
                    for (int i = 0; i < imageItems.size(); i++) {

                        srcPath = imageItems.get(i).getPath();

                        // An empty path ends the whole import at that item. Items already queued
                        // stay queued, the progress dialog is hidden, and the close-service task
                        // and project launch below do not run.
                        if (TextUtils.isEmpty(srcPath)) {
                            Handler handler = mHandler;
                            if (handler != null) {
                                handler.sendEmptyMessage(Request_Code_Version);
                            }
                            return;
                        }
                        fileName = FileUtils.getFileNameNoSuffix(srcPath);
                        ImgDaoEntity imgDaoEntity = GKServiceOperateManager.getInstance().createEntity(parentInfo, fileName);
                        ImgDaoEntity srcImg = GKServiceOperateManager.getInstance().createSaveEntity(parentInfo, imgDaoEntity, fileName);

                        // Every image is first recompressed to JPEG at the entity's source path;
                        // the queued tasks below work on that copy.
                        CompressorUtils.compressor_srcPath2destPath_jpg(MainActivity.this, srcPath, srcImg.getSrcPath());

                        srcImg.setThumbCropPath("");
                        srcImg.setThumbSrcPath("");
                        // With auto-trim set to 1, edge finding and cropping are queued; any other
                        // value copies the source straight to the result path instead.
                        if (GKConfigController.getInstance().getConfig().getAutoTrim() == 1) {
                            GKServiceOperateManager.getInstance().putTask(TaskName.FindEdge, srcImg);
                            GKServiceOperateManager.getInstance().putTask(TaskName.CropFile, srcImg);
                        } else {
                            //复制到result
                            FileUtils.copyFile(srcImg.getSrcPath(), srcImg.getResultPath());
                        }

                        // The configured filter is set on the entity before the Fliter and Save
                        // tasks are queued after the trim step.
                        srcImg.setFliter(GKConfigController.getInstance().getConfig().getAutoFliter());
                        GKServiceOperateManager.getInstance().putTask(TaskName.Fliter, srcImg);
                        GKServiceOperateManager.getInstance().putTask(TaskName.Save, srcImg);

                        Handler handler = mHandler;
                        if (handler != null) {
                            Message message = handler.obtainMessage();
                            message.what = HANDLER_SHOW_SHEDULE_EXPORT;
                            message.arg1 = i;
                            message.arg2 = imageItems.size();
                            message.obj = srcImg;
                            handler.sendMessage(message);
                        }
                        // The list is handed to ProjectActivity once the loop ends, in the order
                        // the items were shared.
                        imgDaoEntities.add(srcImg);
                    }

                    // CloseService is queued last, after every image's tasks, and the dialog is
                    // hidden before the project screen opens.
                    GKServiceOperateManager.getInstance().putTask(TaskName.CloseService, null);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(Request_Code_Version);
                    }
                    // Opens the new project with its images; the first argument 2 is passed to
                    // BottomOperateMenuData as is.
                    BottomOperateMenuData bottomOperateMenuData = new BottomOperateMenuData(2, imgProjDaoEntity, imgDaoEntities);
                    ProjectActivity.startProjectActivity(MainActivity.this, imgProjDaoEntity, false, bottomOperateMenuData);

                }
            }).start();
        }
    }


    private RxPermissions mRxPermissions;

    /**
     * Created on first use and kept, so every permission check and request goes through the same
     * RxPermissions object.
     */
    private RxPermissions getPermissions() {
        if (mRxPermissions == null) {
            mRxPermissions = new RxPermissions(this);
        }
        return mRxPermissions;
    }

    /**
     * Sets the backup item's label to one of three states: permission needed, a backup with its
     * time, or no backup yet; the icon is the same in each.
     */
    private void refreshBeifenStatus() {
        if (mLdmvBeifen == null) {
            return;
        }

        if (!getPermissions().isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mLdmvBeifen.setData(R.mipmap.left_icon_kefu, "检测本地备份数据");
        } else {
            // Also checks the holder for null before reading its time, unlike the dialog in
            // onClick which reads it after hasDataBackup alone.
            if (DataBackupHelper.getInstance().hasDataBackup() && DataBackupHelper.getInstance().getDataBackupHolder() != null) {
                mLdmvBeifen.setData(R.mipmap.left_icon_kefu, "备份(上次:" + TimeUtils.stampToStr(DataBackupHelper.getInstance().getDataBackupHolder().getBackupData()) + ")");
            } else {
                mLdmvBeifen.setData(R.mipmap.left_icon_kefu, "备份");
            }
        }
    }


    /**
     * Shared by backup and restore; each run replaces it and its callbacks dismiss the latest one.
     */
    private MaterialDialog mBeifenMaterialDialog;

    /**
     * Shows an indeterminate progress dialog and runs the restore; both outcomes dismiss it and
     * update the backup label.
     */
    private void recoverData() {
        mBeifenMaterialDialog = MaterialDialogUtils.showIndeterminateProgressDialog(this, "正在恢复...", true).show();
        DataBackupHelper.getInstance().recover(new DataBackupHelper.RecoverCallBack() {
            @Override
            public void startRecover() {
            }

            @Override
            public void finishRecover() {
                ToastUtils.showNormal("恢复成功");
                mBeifenMaterialDialog.dismiss();
                refreshBeifenStatus();
                // onResume is called directly so the restored data is shown: it rescans storage
                // and posts a tag refresh.
                MainActivity.this.onResume();
            }

            @Override
            public void errorRecover(String err) {
                ToastUtils.showNormal("恢复失败：" + err);
                mBeifenMaterialDialog.dismiss();
                refreshBeifenStatus();

            }
        });
    }

    /**
     * Shows a progress dialog and saves a backup through DataBackupHelper; success or failure
     * dismisses it and updates the backup label with the new time.
     */
    private void beifenData() {
        mBeifenMaterialDialog = MaterialDialogUtils.showIndeterminateProgressDialog(this, "正在备份...", true).show();
        DataBackupHelper.getInstance().save(this, new DataBackupHelper.SaveCallBack() {
            @Override
            public void startSave() {

            }

            @Override
            public void finishSave() {
                ToastUtils.showNormal("备份成功");
                mBeifenMaterialDialog.dismiss();
                refreshBeifenStatus();

            }

            @Override
            public void errorSave(String err) {
                ToastUtils.showNormal("备份失败：" + err);
                mBeifenMaterialDialog.dismiss();
                refreshBeifenStatus();

            }
        });
    }
}
