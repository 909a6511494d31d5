package com.teltedor.gkscan.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.teltedor.gkscan.ScannerHelper;
import com.teltedor.gkscan.adHelper.adtoutiaolibrary.ReturnInterfaceAdHelper;
import com.teltedor.gkscan.adHelper.adtoutiaolibrary.TTAdManagerHolder;
import com.teltedor.gkscan.helper.RecyclerHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.utils.DeviceUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the app context, the screen size, the current activity and the
 * one-slot hand-overs between screens and the image service. SDKs that need the user's consent
 * start in realInit(), after the agreement.
 */
public class GKAppLication extends Application {

    public static final String TAG = "GKAppLication";

    private static Context sAppContext;
    private static ScannerHelper sScannerHelper;
    private static boolean sRealInitDone = false;

    public static Activity mCurrentActivity;
    public static int mScreenWidth;
    public static int mScreenHeight;
    public static boolean isChinese;
    /**
     * "zh" or "en", sent to the server with the OCR url request and the device info.
     */
    public static String versionlang;

    /**
     * Counters for the VIP prompts, see TaskVipShowControlUtil.
     */
    public static int taskCount = 0;
    public static int freeCount = 0;

    private static byte[] sBytes;
    private static Bitmap sBitmap;
    private static Bitmap sSignPicBitmap;
    private static ImgDaoEntity sTranImgDaoEntity;
    private static List<ImgDaoEntity> sTransmitImgList = new ArrayList<>();
    private static List<ImgProjDaoEntity> sTransmitImgProList = new ArrayList<>();

    /**
     * Activities started and not yet stopped; 0 means the app is in the background.
     */
    private int mStartedCount = 0;
    private boolean mWasInBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // First, before anything reads files, preferences or the database.
        sAppContext = this;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        isChinese = DeviceUtils.isChinese(this);
        versionlang = isChinese ? "zh" : "en";

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mCurrentActivity = activity;
                PageStatisticsUtils.getInstance().joinPage(activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mStartedCount++;
                // Back from the background: the return ad decides for itself whether to show.
                if (mStartedCount == 1 && mWasInBackground) {
                    mWasInBackground = false;
                    if (ReturnInterfaceAdHelper.getInstance().needShow(activity)) {
                        ReturnInterfaceAdHelper.getInstance().showAd(activity);
                        ReturnInterfaceAdHelper.getInstance().setLastShowAdTime();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedCount--;
                if (mStartedCount <= 0) {
                    mStartedCount = 0;
                    mWasInBackground = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
                PageStatisticsUtils.getInstance().quitPage(activity.getClass().getSimpleName());
                PageStatisticsUtils.getInstance().savePages();
            }
        });
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * Initialisation that needs the user's consent; SplashActivity calls it after the agreement,
     * possibly more than once, so it runs only the first time.
     */
    public static synchronized void realInit() {
        if (sRealInitDone) {
            return;
        }
        sRealInitDone = true;
        Context context = getAppContext();
        // App key and channel come from the manifest meta-data UMENG_APPKEY and UMENG_CHANNEL.
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null);
        TTAdManagerHolder.init(context);
        OCR.getInstance(context).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                LogUtils.e(TAG, "OCR token ready");
            }

            @Override
            public void onError(OCRError error) {
                LogUtils.e(TAG, "OCR token failed: " + error.getMessage());
            }
        }, context);
        PageStatisticsUtils.getInstance().checkLast(context);
        RecyclerHelper.checkExpireToDel();
    }

    public static synchronized ScannerHelper getScannerHelper() {
        if (sScannerHelper == null) {
            sScannerHelper = new ScannerHelper(getAppContext());
        }
        return sScannerHelper;
    }

    /**
     * The last captured JPEG, handed from the camera to the image service, which releases it.
     */
    public static synchronized void setBytes(byte[] bytes) {
        sBytes = bytes;
    }

    public static synchronized byte[] getBytes() {
        return sBytes;
    }

    public static synchronized void releaseBytes() {
        sBytes = null;
    }

    public static void setBitmap(Bitmap bitmap) {
        sBitmap = bitmap;
    }

    public static Bitmap getBitmap() {
        return sBitmap;
    }

    public static void setSignPicBitmap(Bitmap bitmap) {
        sSignPicBitmap = bitmap;
    }

    public static Bitmap getSignPicBitmap() {
        return sSignPicBitmap;
    }

    public static void setTranImgDaoEntity(ImgDaoEntity entity) {
        sTranImgDaoEntity = entity;
    }

    public static ImgDaoEntity getTranImgDaoEntity() {
        return sTranImgDaoEntity;
    }

    /**
     * The slot gets a copy, so a caller may pass back the list it got from the getter.
     */
    public static void addTransmitImgList(List<ImgDaoEntity> list) {
        sTransmitImgList = list == null ? new ArrayList<ImgDaoEntity>() : new ArrayList<>(list);
    }

    public static List<ImgDaoEntity> getTransmitImgList() {
        return sTransmitImgList;
    }

    public static void addTransmitImgProList(List<ImgProjDaoEntity> list) {
        sTransmitImgProList = list == null ? new ArrayList<ImgProjDaoEntity>() : new ArrayList<>(list);
    }

    public static List<ImgProjDaoEntity> getTransmitImgProList() {
        return sTransmitImgProList;
    }
}
