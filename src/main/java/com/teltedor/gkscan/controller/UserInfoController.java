/*
 * Keeps the app's user state in one lazily created singleton: a phone-login record and a keychain
 * (tourist) record loaded from UserInfoDaoHelper, device info read from SharedPreferences, and a
 * cached activity config. getAvailableUserInfo picks the phone record, then the keychain record,
 * then an empty entity, and the login, VIP and OCR checks all read through it. Network requests go
 * through BasicSubscribe tagged with an HTTPCODE constant, and the results come back to onSuccess
 * or onFault, which switch on that tag to store records, URLs or config. Each change to a record
 * ends in saveUserInfo, which writes both records and posts "Refresh_UserInfo" on RxBus, while
 * RxBus login events also trigger an encoded JSON backup file.
 */
package com.teltedor.gkscan.controller;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.app.PermissionCompat;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.daoHelper.UserInfoDaoHelper;
import com.teltedor.gkscan.model.rxHolder.RxUserStateHolder;
import com.teltedor.gkscan.netNew.entity.ActivityConfigEntity;
import com.teltedor.gkscan.netNew.entity.DeviceInfoEntity;
import com.teltedor.gkscan.netNew.entity.OcrUrlEntity;
import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;
import com.teltedor.gkscan.netNew.entity.UserInfoLocalSaveEntity;
import com.teltedor.gkscan.netNew.entity.resultListModel.ActivityConfigModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.OcrUrlModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.UserInfoCoreModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.PackageAndDeviceUtils;
import com.teltedor.gkscan.utils.StringEncodeUtils;
import com.teltedor.gkscan.view.picker.utils.RxBus;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;

public class UserInfoController implements OnSuccessAndFaultListener {


    
    /**
     * Set once inside the synchronized block in getInstance; volatile so other threads see the
     * fully built controller.
     */
    private static volatile UserInfoController instance = null;

    private DeviceInfoEntity mDeviceInfoEntity;
    /**
     * Phone-login record, treated as stored under DAO id 1 (quitTel deletes 1L); null when no
     * phone login exists, and preferred over the keychain record wherever both exist.
     */
    private UserInfoCoreEntity mUserInfoCoreEntity_Tel;
    /**
     * Keychain (tourist) record, treated as stored under DAO id 2; the fallback when the phone
     * record is null.
     */
    private UserInfoCoreEntity mUserInfoCoreEntity_Keychain;
    /**
     * Never persisted; getAvailableUserInfo returns it when both records are null, so callers get
     * a non-null entity to read or update.
     */
    private UserInfoCoreEntity mUserInfoCoreEntity_Empty;
    /**
     * Subscription made in the constructor, kept for as long as the singleton holds this field.
     */
    private final Disposable mLoginStatusDisposable;


    public static UserInfoController getInstance() {

        // Locks on every call, not only the first, so two threads cannot both see null and build
        // two controllers.
        synchronized (UserInfoController.class) {
            if (null == instance)
                instance = new UserInfoController();
        }
        return instance;

    }

    private UserInfoController() {
        mUserInfoCoreEntity_Tel = UserInfoDaoHelper.getInstance().getInfo_Tel();
        mUserInfoCoreEntity_Keychain = UserInfoDaoHelper.getInstance().getInfo_Keychain();
        mUserInfoCoreEntity_Empty = new UserInfoCoreEntity();

        // Restores the JSON written by the four-argument setDeviceInfoEntity under the same
        // "DeviceInfo" key; an empty string means it was never saved, and a blank entity is used
        // instead.
        String mDeviceInfoStr = (String) SharedPreferencesHelper.getInstance().get("DeviceInfo", "");
        if (!TextUtils.isEmpty(mDeviceInfoStr))
            mDeviceInfoEntity = new Gson().fromJson(mDeviceInfoStr, DeviceInfoEntity.class);
        else
            mDeviceInfoEntity = new DeviceInfoEntity();

        // Rewrites the backup file on RxBus user-state events: type 1000 writes it with isVip
        // false, type 5000 with isVip true, and any other type is ignored.
        mLoginStatusDisposable = RxBus.singleton().toObservable(RxUserStateHolder.class)
                .subscribe(new Consumer<RxUserStateHolder>() {
                    @Override
                    public void accept(RxUserStateHolder userStateHolder) throws Exception {
                        switch (userStateHolder.type) {
                            case 1000://登录
                                UserInfoController.this.saveToBeifen(false);
                                break;

                            case 5000://更新
                                UserInfoController.this.saveToBeifen(true);
                                break;
                        }
                    }
                });
    }

    //从备份中读取备份数据
    public UserInfoLocalSaveEntity getFromBeifen() throws IOException {
        // Returns null, not an exception, when there is no current activity, the storage read
        // permission is missing, or the decoded file content is blank; only IOException from
        // reading is passed on.
        Activity mCurrentActivity = GKAppLication.mCurrentActivity;
        if (mCurrentActivity == null)
            return null;
        RxPermissions rxPermissions = new RxPermissions(mCurrentActivity);
        if (!rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE))
            return null;

        File file = new File(TEXT_INFO_PATH);
        // The file holds StringEncodeUtils-encoded JSON written by saveToBeifen, so it must be
        // decoded before Gson can parse it.
        String content = StringEncodeUtils.decode(FileUtils.txt2String(file));

        if (TextUtils.isEmpty(content.trim()))
            return null;
        UserInfoLocalSaveEntity UserInfoSave = new Gson().fromJson(content, UserInfoLocalSaveEntity.class);
        return UserInfoSave;

    }

    //存入备份
    public String saveToBeifen(boolean isVip) {
        // Returns "" when there is no activity, no storage permission, or anything throws;
        // otherwise it returns whatever FileUtils.createTxt returns for the written file.
        try {
            Activity mCurrentActivity = GKAppLication.mCurrentActivity;
            if (mCurrentActivity == null)
                return "";
            if (!PermissionCompat.INSTANCE.checkStorePermission(mCurrentActivity))
                return "";

            long lastOperateTime = System.currentTimeMillis();
            String verName = PackageAndDeviceUtils.getVerName();
            int verNum = PackageAndDeviceUtils.getVersionCode();
            // The isVip flag comes from the caller rather than from the current record; the stored
            // user is whichever record getAvailableUserInfo selects right now, stamped with the
            // current time and app version.
            UserInfoLocalSaveEntity UserInfoSave = new UserInfoLocalSaveEntity(lastOperateTime, isVip, verName, verNum, getAvailableUserInfo());
            String toJson = new Gson().toJson(UserInfoSave);


            return FileUtils.createTxt(TEXT_INFO_PATH, StringEncodeUtils.encode(toJson));
        } catch (Exception e) {
            return "";
        }

    }


    //手机登录
    public void loginTel(String mobile, String pwd) {
        // The reply arrives in onSuccess or onFault under HTTPCODE_LOGIN_TEL and, on state 1,
        // replaces the phone record.
        BasicSubscribe.loginTel(mobile, pwd,
                new OnSuccessAndFaultSub(HTTPCODE_LOGIN_TEL, this, UserInfoCoreModel.class));
    }

    public void loginDefault() {
        // Sends the currently available record (possibly the empty one) so the server can resume
        // that user; the reply is routed by login type in onSuccess.
        BasicSubscribe.loginTourist(UserInfoController.getInstance().getAvailableUserInfo(),
                new OnSuccessAndFaultSub(HTTPCODE_LOGIN_TOURIST, this, UserInfoCoreModel.class));

    }

    //获取ocr地址
    public void getOcrUrl(String ver) {
        // On success only the non-empty URLs are stored in preferences, so older stored values
        // survive partial replies.
        BasicSubscribe.getOcrUrl(ver,
                new OnSuccessAndFaultSub(HTTPCODE_OCR_URL, this, OcrUrlModel.class));
    }

    /*
        是否登录
     */
    public boolean isLogin() {
        // A token counts only if it is non-empty after trimming and is not the literal text
        // "null"; the phone token is checked first, and the keychain token decides only when the
        // phone token fails.
        if ((mUserInfoCoreEntity_Tel == null) || TextUtils.isEmpty(mUserInfoCoreEntity_Tel.getToken().trim()) || mUserInfoCoreEntity_Tel.getToken().trim().equals("null")) {
            return !((mUserInfoCoreEntity_Keychain == null) || TextUtils.isEmpty(mUserInfoCoreEntity_Keychain.getToken().trim()) || mUserInfoCoreEntity_Keychain.getToken().trim().equals("null"));
        } else
            return true;
    }

    public boolean isVip() {
        // VIP here means logged in and flagged VIP, because ordinary returns NOLOGIN before
        // looking at the flag.
        return ordinary() == IDENTITY_STATE_VIP;
    }

    private static final String TEXT_INFO_NAME = "DataInfoBackup.txt";
    /**
     * Shared by getFromBeifen and saveToBeifen, so both always read and write the same backup
     * file.
     */
    public static final String TEXT_INFO_PATH = FileUtils.BACKUP_LOCAL + TEXT_INFO_NAME;

    /**
     * Three identity states returned by ordinary; callers compare against these values, not
     * against booleans.
     */
    public static final int IDENTITY_STATE_NOLOGIN = 1005;
    public static final int IDENTITY_STATE_ORDINARY = 1006;
    public static final int IDENTITY_STATE_VIP = 1007;

    public int ordinary() {
        // The VIP flag comes from the record getAvailableUserInfo picks, which is the phone record
        // whenever it is non-null, even if isLogin passed only on the keychain token.
        UserInfoCoreEntity mInfo = getAvailableUserInfo();
        if (!isLogin())
            return IDENTITY_STATE_NOLOGIN;
        else {
            if (mInfo.isIsvip())
                return IDENTITY_STATE_VIP;
            else
                return IDENTITY_STATE_ORDINARY;
        }
    }

    /*
    是否手机登录
     */

    public boolean isPhoneLogin() {
        if (mUserInfoCoreEntity_Tel == null)
            return false;
        // Login type 2 marks a tourist record (as onSuccess routes it), so any other type on a
        // non-null phone record counts as phone login.
        return mUserInfoCoreEntity_Tel.getLogintype() != 2;
    }

    /*
        登录返回码
     */
    public static final int HTTPCODE_LOGIN_TEL = 1000;
    public static final int HTTPCODE_LOGIN_KEYCHAIN = 1001;
    public static final int HTTPCODE_LOGIN_TOURIST = 1002;
    public static final int HTTPCODE_OCR_URL = 1003;

    public static final int HTTPCODE_ACTIVTYCONFIG = 1004;

    /**
     * 设置用户信息
     */
    public void setUserInfo(UserInfoCoreEntity userInfo) {
        // When both records are null the update lands in the empty entity, which saveUserInfo does
        // not write, so it lasts only in memory.
        getAvailableUserInfo().updata(userInfo);
        saveUserInfo();
    }


    /*
       获得手机的登录userInfo
    */
    public UserInfoCoreEntity getUserInfo_Tel() {
        return mUserInfoCoreEntity_Tel;
    }

    /**
     * 获取游客信息
     */
    public UserInfoCoreEntity getUserInfo_Keychain() {
        return mUserInfoCoreEntity_Keychain;
    }

    /*
        设置手机的登录userInfo
     */
    public void setUserInfo_Tel(UserInfoCoreEntity mUserInfoCoreEntity_Tel) {
        // Replacing the reference and then calling saveUserInfo writes both records and tells
        // RxBus listeners to refresh.
        this.mUserInfoCoreEntity_Tel = mUserInfoCoreEntity_Tel;
        saveUserInfo();
    }

    /**
     * 设置游客信息
     */
    public void setUserInfo_Keychain(UserInfoCoreEntity mUserInfoCoreEntity_Keychain) {
        this.mUserInfoCoreEntity_Keychain = mUserInfoCoreEntity_Keychain;
        saveUserInfo();
    }

    /*
        把当前的用户信息，设置到本地用户信息中
     */

    public void setCurrentUserInfo(UserInfoCoreEntity mUserInfo) {
        // Merges into the phone record if present, else the keychain record; with both null
        // nothing is merged, but the save and refresh broadcast still run.
        if (mUserInfoCoreEntity_Tel != null) {
            mUserInfoCoreEntity_Tel.updata(mUserInfo);
        } else if (mUserInfoCoreEntity_Keychain != null) {
            mUserInfoCoreEntity_Keychain.updata(mUserInfo);
        }
        saveUserInfo();
    }

    /*
        可用的userInfo
     */
    public UserInfoCoreEntity getAvailableUserInfo() {
        // Fallback order is phone, then keychain, then the shared empty entity, so the result is
        // never null.
        UserInfoCoreEntity mInfo = getUserInfo_Tel();
        if (mInfo == null)
            mInfo = getUserInfo_Keychain();
        if (mInfo == null)
            mInfo = mUserInfoCoreEntity_Empty;
        return mInfo;
    }


    /**
     * OCR可用,免费次数-1未登录，0 不可用，
     */
    public int canOcr() {
        // Result codes: -1 not logged in, 1 allowed (VIP or remaining count above zero), 0 no free
        // uses left. Example: a non-VIP record with ocrtimes 3 gives 1, with ocrtimes 0 gives 0.
        if (ordinary() == IDENTITY_STATE_NOLOGIN)
            return -1;
        UserInfoCoreEntity mInfo = getAvailableUserInfo();
        if(isVip())
            return 1;
        int surplus = mInfo.getOcrtimes(); //剩余
        if (surplus <= 0)
            return 0;
        else
            return 1;
    }

    /**
     * 清除手机数据
     */
    public void quitTel() {
        mUserInfoCoreEntity_Tel = null;
        // Deletes the stored row with id 1 so the phone record is not reloaded by the constructor
        // on the next start.
        UserInfoDaoHelper.getInstance().delete(1L);
        saveUserInfo();
    }

    /**
     * 清除游客数据
     */
    public void quitKeichain() {
        mUserInfoCoreEntity_Keychain = null;
        UserInfoDaoHelper.getInstance().delete(2L);
        saveUserInfo();
    }

    /**
     * 清除游客的会员状态
     */
    public void clearKeychainVip() {
        // Expects a keychain record to exist; it writes the cleared flag straight to the DAO and
        // then saves both records again.
        mUserInfoCoreEntity_Keychain.setIsvip(false);
        UserInfoDaoHelper.getInstance().saveInfo_Keychain(mUserInfoCoreEntity_Keychain);
        saveUserInfo();
    }



    /**
     * 清除所有用户信息
     */
    public void clear() {
        // Unlike quitTel and quitKeichain, this does not call saveUserInfo, so no
        // "Refresh_UserInfo" event is posted.
        mUserInfoCoreEntity_Tel = null;
        mUserInfoCoreEntity_Keychain = null;
        UserInfoDaoHelper.getInstance().delete(2L);
        UserInfoDaoHelper.getInstance().delete(1L);
    }

    /*
        保存用户信息
     */
    public void saveUserInfo() {
        // Both records are written even when null, then listeners are told to reload the user
        // info.
        UserInfoDaoHelper.getInstance().saveInfo_Keychain(mUserInfoCoreEntity_Keychain);
        UserInfoDaoHelper.getInstance().saveInfo_Tel(mUserInfoCoreEntity_Tel);
        RxBus.singleton().post("Refresh_UserInfo");
    }

    public void setOCRTimes(int ver) {
        // Writes to the available record, which may be the unsaved empty entity when no user
        // exists.
        UserInfoCoreEntity mInfo = getAvailableUserInfo();
        mInfo.setOcrtimes(ver);
        saveUserInfo();
    }

    public int getOCRTimes() {
        UserInfoCoreEntity mInfo = getAvailableUserInfo();
        // VIP users get 999 as a fixed display count instead of their stored number.
        if(mInfo.isIsvip())
            return 999;
        else
            return mInfo.getOcrtimes();
    }

    /*
        设备信息
     */
    public boolean hasDeviceInfo() {
        // Always true unless a caller passes null to setDeviceInfoEntity, because the constructor
        // falls back to a new entity.
        return mDeviceInfoEntity != null;
    }

    public DeviceInfoEntity getDeviceInfoEntity() {
        return mDeviceInfoEntity;
    }

    public void setDeviceInfoEntity(DeviceInfoEntity deviceInfoEntity) {
        // Changes only the in-memory entity; unlike the four-argument version it does not write to
        // preferences, so it is lost on restart.
        mDeviceInfoEntity = deviceInfoEntity;
    }

    public void setDeviceInfoEntity(String mobiletype, String mobileSignature, String ver, String device_id) {
        // Built from the first three arguments, then stored as JSON under "DeviceInfo" so the
        // constructor can restore it.
        mDeviceInfoEntity = new DeviceInfoEntity(mobiletype, mobileSignature, ver);

        String mDeviceInfo = new Gson().toJson(mDeviceInfoEntity);
        SharedPreferencesHelper.getInstance().put("DeviceInfo", mDeviceInfo);
    }

    /*
        返回数据的处理
     */
    @Override
    public void onSuccess(int type, Object ver1) {
        switch (type) {
            case HTTPCODE_LOGIN_TEL: {
                // The cast must match the model class given to OnSuccessAndFaultSub for this tag;
                // a null result is ignored, and only state 1 replaces the stored record.
                UserInfoCoreEntity mInfo = ((UserInfoCoreModel) ver1).getResult();
                if (mInfo == null)
                    return;
                if (mInfo.getState() == 1) {  //1成功
                    UserInfoController.getInstance().setUserInfo_Tel(mInfo);
                    LogUtils.e("netGK", "登录成功 onSuccess:" + mInfo);

                } else {
                    LogUtils.e("netGK", "登录成功 failed:" + mInfo);
                }
                break;
            }
            case HTTPCODE_LOGIN_KEYCHAIN: {
                UserInfoCoreEntity mInfo = ((UserInfoCoreModel) ver1).getResult();
                if (mInfo == null)
                    return;
                if (mInfo.getState() == 1) {  //1成功
                    UserInfoController.getInstance().setUserInfo_Keychain(mInfo);
                    LogUtils.e("netGK", "登录成功 onSuccess:" + mInfo);

                } else {
                    LogUtils.e("netGK", "登录失败 failed:" + mInfo);
                }
                break;
            }

            case HTTPCODE_LOGIN_TOURIST: {
                UserInfoCoreEntity mInfo = ((UserInfoCoreModel) ver1).getResult();
                if (mInfo == null)
                    return;
                if (mInfo.getState() == 1) {  //1成功
                    // One request can return either kind of user, so login type 2 goes to the
                    // keychain slot and any other type to the phone slot.
                    if (mInfo.getLogintype() == 2) {//游客
                        UserInfoController.getInstance().setUserInfo_Keychain(mInfo);
                    } else {//手机
                        UserInfoController.getInstance().setUserInfo_Tel(mInfo);
                    }

                } else {
                    LogUtils.e("netGK", "登录成功 failed:" + mInfo);
                }
                break;
            }

            case HTTPCODE_OCR_URL:
                OcrUrlEntity mInfo = ((OcrUrlModel) ver1).getResult();
                if(mInfo == null)
                    return;
                if(mInfo.getState() == 1){
                    String ocrurl = mInfo.getOcrurl();
                    String ocrmoreurl = mInfo.getOcrmoreurl();
                    String dourl = mInfo.getDourl();
                    if(!TextUtils.isEmpty(ocrurl))
                        SharedPreferencesHelper.getInstance().put("OcrUrl",ocrurl);
                    if(!TextUtils.isEmpty(ocrmoreurl))
                        SharedPreferencesHelper.getInstance().put("OcrMoreurl",ocrmoreurl);
                    if(!TextUtils.isEmpty(dourl))
                        SharedPreferencesHelper.getInstance().put("Dourl",dourl);
                }
                break;
            case HTTPCODE_ACTIVTYCONFIG:
                ActivityConfigEntity activityConfigEntity = ((ActivityConfigModel) ver1).getResult();
                // Persisted for activeconf to read after a restart, cached in memory, then
                // "activity_ready" is posted so listeners can go on.
                SharedPreferencesHelper.getInstance().put("ActivityConfig_sp", new Gson().toJson(activityConfigEntity));
                mActivityConfigEntity = activityConfigEntity;

                RxBus.singleton().post("activity_ready");
                break;
            default:
                break;
        }
    }


    @Override
    public void onFault(int type, String ver1) {
        switch (type) {
            case HTTPCODE_LOGIN_TEL: {
                LogUtils.e("netGK", "登录失败 onFalied:" + ver1);
                break;
            }
            case HTTPCODE_LOGIN_KEYCHAIN: {
                LogUtils.e("netGK", "登录失败 onFalied:" + ver1);
                break;
            }
            case HTTPCODE_ACTIVTYCONFIG:
                // "activity_ready" is posted on failure too, so listeners waiting for the config
                // always get the event and fall back to cached or default values.
                RxBus.singleton().post("activity_ready");
                break;
            default:
                break;
        }
    }


    public void getActiveconf() {
        BasicSubscribe.activeconf(new OnSuccessAndFaultSub(HTTPCODE_ACTIVTYCONFIG, this, ActivityConfigModel.class));
    }



//---------------------------------------normolCofig-----------------------------------

    private ActivityConfigEntity mActivityConfigEntity;

    /**
     * Loads the cached config from preferences on first use; when nothing is stored it returns a
     * fresh entity without caching it, so later calls keep re-checking preferences until onSuccess
     * stores a config.
     */
    public ActivityConfigEntity activeconf() {
        if (mActivityConfigEntity == null) {
            String configJson = (String) SharedPreferencesHelper.getInstance().get("ActivityConfig_sp", "");
            if (TextUtils.isEmpty(configJson)) {
                return new ActivityConfigEntity();
            }
            mActivityConfigEntity = new Gson().fromJson(configJson, ActivityConfigEntity.class);

        }
        return mActivityConfigEntity;
    }

    /**
     * 获取分享配置
     *
     * @return
     */
    public boolean isShowShare() {
        boolean isshowshare = false;
        // Called for its side effect of filling mActivityConfigEntity; if preferences are empty
        // the field stays null and the result is false.
        activeconf();
        if (mActivityConfigEntity != null && mActivityConfigEntity.getData() != null && mActivityConfigEntity.getData() != null) {
            isshowshare = mActivityConfigEntity.getData().isIsshowshare();
        }
        return isshowshare;
    }

    /**
     * 获取评论配置
     *
     * @return
     */
    public boolean isShowComment() {
        boolean isshowpraise = false;
        activeconf();
        if (mActivityConfigEntity != null && mActivityConfigEntity.getData() != null && mActivityConfigEntity.getData() != null) {
            isshowpraise = mActivityConfigEntity.getData().isIsshowpraise();
        }
        return isshowpraise;
    }


    //region splash


    /**
     * 会员是否强制登录才可用
     */
    public boolean isVipForceLogin() {
        // Defaults to true, requiring login for VIP features, when no config data is available.
        if (activeconf() == null || activeconf().getData() == null) return true;
        return activeconf().getData().isVipForceLogin();
    }

    public int getTaskCount(){
        // Without config data the task count defaults to 5; the banner count below defaults to 3.
        if (activeconf() == null || activeconf().getData() == null) return 5;
        return activeconf().getData().getTaskCount();
    }
    public int getBannerFreeTimeCount() {
        if (activeconf() == null || activeconf().getData() == null) return 3;
        return activeconf().getData().getBannerAdClickCount();
    }

    /**
     * 开屏广告模式
     */
    public int getAdMode() {
        // Defaults to mode 1 when no config data is loaded.
        if (activeconf() == null || activeconf().getData() == null) return 1;
        return activeconf().getData().getSplashAdMode();
    }

    public String getNativeUnifiedADBtn() {
        // An empty configured button label also falls back to the default text, not only a missing
        // config.
        if (activeconf() == null || activeconf().getData() == null
                || TextUtils.isEmpty(activeconf().getData().getNativeUnifiedADBtn()))
            return "立即体验";
        return activeconf().getData().getNativeUnifiedADBtn();

    }

    public int getSplashShipDelayTime() {
        // Starts at 500 ms when config data is missing; a negative configured value is clamped to
        // 0, e.g. -200 becomes 0.
        int splashShipDelayTime = 500;
        if (!(activeconf() == null || activeconf().getData() == null))
            splashShipDelayTime = activeconf().getData().getSplashShipDelayTime();
        if (splashShipDelayTime < 0) splashShipDelayTime = 0;
        return splashShipDelayTime;
    }

    /**
     * 广点通开屏广告ID
     */
    public String getColdStartSplashTxAdId() {
        // Returns the configured ID, or a fixed default string when the config, its data or the ID
        // is missing or empty.
        if (UserInfoController.getInstance().activeconf() == null || UserInfoController.getInstance().activeconf().getData() == null
                || TextUtils.isEmpty(UserInfoController.getInstance().activeconf().getData().getColdStartSplashAdId()))
            return "YOUR_COLD_START_SPLASH_AD_ID";

        return UserInfoController.getInstance().activeconf().getData().getColdStartSplashAdId();
    }

    /**
     * 广点通热启动开屏广告ID
     */
    public String getHotStartSplashTxAdId() {
        // Reads the same config field as getColdStartSplashTxAdId; only the fallback string
        // differs.
        if (UserInfoController.getInstance().activeconf() == null || UserInfoController.getInstance().activeconf().getData() == null
                || TextUtils.isEmpty(UserInfoController.getInstance().activeconf().getData().getColdStartSplashAdId()))
            return "YOUR_HOT_START_SPLASH_AD_ID";

        return UserInfoController.getInstance().activeconf().getData().getColdStartSplashAdId();
    }

    /**
     * 广点通扫描识别开屏ID
     */
    public String getOcrStartSplashTxAdId() {
        // Reads the same config field as the cold-start getter and falls back to its own fixed
        // string.
        if (UserInfoController.getInstance().activeconf() == null || UserInfoController.getInstance().activeconf().getData() == null
                || TextUtils.isEmpty(UserInfoController.getInstance().activeconf().getData().getColdStartSplashAdId()))
            return "YOUR_OCR_START_SPLASH_AD_ID";

        return UserInfoController.getInstance().activeconf().getData().getColdStartSplashAdId();
    }


//endregion
}
