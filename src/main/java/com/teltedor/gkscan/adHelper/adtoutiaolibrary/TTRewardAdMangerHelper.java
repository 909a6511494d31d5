/*
 * Wraps the TTAdNative rewarded-video API for one activity. The constructor builds the AdSlot
 * once; loadAd requests an ad and, on success, stores it, attaches interaction and download
 * listeners that forward to RewardListener, and shows it at once if showAd is waiting. showAd
 * either plays an already loaded ad and drops it, or shows a progress dialog, sets isWaittingShow
 * and starts a load. The activity is held weakly, so get() may return null after it is collected.
 */
package com.teltedor.gkscan.adHelper.adtoutiaolibrary;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.utils.MaterialDialogUtils;

import java.lang.ref.WeakReference;

/**
 * 激励视频广告
 *
 */
public class TTRewardAdMangerHelper {

    private static final String TAG = "RewardAdMangerHelper";
    private TTAdNative mTTAdNative;
    /**
     * Built once in the constructor and reused for every load request.
     */
    private final AdSlot mAdSlot;
    /**
     * Loaded ad not yet played by showAd; null before a load finishes and after the preloaded path
     * has played it.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * May be null; every forwarding callback checks it first.
     */
    private RewardListener mRewardListener;

    private WeakReference<BaseActivity> mWeakAct;// 弱引用activity

    /**
     * Set on the first download-progress callback and cleared by onIdle; it only records state.
     */
    private boolean mHasShowDownloadActive = false;

    /**
     * Created on the first showAd that has no loaded ad, then reused by later calls.
     */
    private MaterialDialog mProgressMaterialDialog;

    /**
     * Requires UserInfoController to return available user info, because its user id is put into
     * the slot.
     */
    public TTRewardAdMangerHelper(BaseActivity activity, RewardListener rewardListener) {
        mWeakAct = new WeakReference<>(activity);
        mRewardListener = rewardListener;
        // 创建TTAdNative对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        // 创建广告请求参数：广告位id  广告宽高  是否支持DeepLink  用户id  竖屏
        mAdSlot = new AdSlot.Builder()
                .setCodeId("YOUR_REWARD_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080,1920)
                .setUserID(UserInfoController.getInstance().getAvailableUserInfo().getUserId())
                .setMediaExtra("media_extra")
                .setOrientation(1)
                .build();

    }


    /**
     * 展示广告，一个激励视频广告对象只能展示一次。
     */
    public void showAd() {
        // Preloaded path: the ad is played and the field is cleared, since one ad object can be
        // shown only once; the next showAd goes through a fresh load.
        if (mttRewardVideoAd != null) {

            mttRewardVideoAd.showRewardVideoAd(mWeakAct.get());
            mttRewardVideoAd = null;
        } else {

            if (mProgressMaterialDialog==null){
                mProgressMaterialDialog = MaterialDialogUtils.showIndeterminateProgressDialog(mWeakAct.get(), "正在获取广告...", true).show();
            }else {
                mProgressMaterialDialog.show();
            }

            // Tells the load callback to play the ad as soon as it arrives, instead of only
            // storing it.
            isWaittingShow = true;
            loadAd();
        }
    }


    /**
     * True between a showAd-triggered load and its onRewardVideoAdLoad or onError.
     */
    private boolean isWaittingShow;

    /**
     * 加载广告,一个广告对象只能用来展示一次
     */
    public void loadAd() {
        // 加载广告
        mTTAdNative.loadRewardVideoAd(mAdSlot, new TTAdNative.RewardVideoAdListener() {
            // On failure, the error is forwarded, any visible progress dialog is dismissed, and
            // the waiting flag is cleared so a later successful load is not auto-played.
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "onError --- code:" + code + "  message:" + message);

                if (mRewardListener!=null){
                    mRewardListener.onError(code,message);
                }

                if (mProgressMaterialDialog!=null && mProgressMaterialDialog.isShowing()){
                    mProgressMaterialDialog.dismiss();
                }

                isWaittingShow = false;
            }

            // Success order matters: the ad is stored and both listeners are attached before any
            // auto-play, so playback and download events reach RewardListener from the start.
            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {


                if (mRewardListener!=null){
                    mRewardListener.onRewardVideoAdLoad(ad);
                }

                if (mProgressMaterialDialog!=null && mProgressMaterialDialog.isShowing()){
                    mProgressMaterialDialog.dismiss();
                }

                // Storing the ad here lets a bare loadAd call act as a preload that a later showAd
                // plays through its first branch.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if (mRewardListener!=null){
                            mRewardListener.onAdShow();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (mRewardListener!=null){
                            mRewardListener.onAdVideoBarClick();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        if (mRewardListener!=null){
                            mRewardListener.onAdClose();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        if (mRewardListener!=null){
                            mRewardListener.onVideoComplete();
                        }
                    }

                    @Override
                    public void onVideoError() {
                        if (mRewardListener!=null){
                            mRewardListener.onVideoError();
                        }
                    }

                    // errorCode and errorMsg are dropped; only the verify flag, amount and name
                    // are forwarded.
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        if (mRewardListener!=null){
                            mRewardListener.onRewardVerify(rewardVerify,rewardAmount,rewardName);
                        }
                    }

                    // onRewardArrived and onSkippedVideo are not forwarded to RewardListener.
                    @Override
                    public void onRewardArrived(boolean b, int i, Bundle bundle) {

                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                        if (mRewardListener!=null){
                            mRewardListener.onIdle();
                        }
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        // Only the flag changes on the first progress event; every progress event
                        // is still forwarded.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;

                        }
                        if (mRewardListener!=null){
                            mRewardListener.onDownloadActive( totalBytes,  currBytes,  fileName,  appName);
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        if (mRewardListener!=null){
                            mRewardListener.onDownloadPaused( totalBytes,  currBytes,  fileName,  appName);
                        }
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        if (mRewardListener!=null){
                            mRewardListener.onDownloadFailed( totalBytes,  currBytes,  fileName,  appName);
                        }
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        if (mRewardListener!=null){
                            mRewardListener.onDownloadFinished( totalBytes,  fileName,  appName);
                        }
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        if (mRewardListener!=null){
                            mRewardListener.onInstalled( fileName,  appName);
                        }
                    }
                });



                // Plays the ad only when showAd requested it before the load completed, then
                // clears the flag; mttRewardVideoAd keeps the reference.
                if (isWaittingShow){
                    mttRewardVideoAd.showRewardVideoAd((Activity)mWeakAct.get());
                    isWaittingShow = false;
                }
            }

            // The no-argument cache callback is forwarded; the overload that receives the ad is
            // not.
            @Override
            public void onRewardVideoCached() {
                if (mRewardListener!=null){
                    mRewardListener.onRewardVideoCached();
                }
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
            }
        });
    }

    /**
     * Abstract base with empty defaults, so callers override only the events they need; the
     * methods mirror the SDK load, interaction and download callbacks.
     */
    public static abstract class RewardListener{

        public void onError(int code, String message){}

        public void onRewardVideoAdLoad(final TTRewardVideoAd ad){}

        public void onRewardVideoCached(){}

        public void onAdShow(){}

        public void onAdVideoBarClick(){}

        public void onAdClose(){}

        public void onVideoComplete(){}

        public void onVideoError(){}

        /**
         * Receives the reward result without the SDK's error code and message.
         */
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName){}

        public void onIdle(){}

        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName){}

        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName){}

        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName){}

        public void onDownloadFinished(long totalBytes, String fileName, String appName){}

        public void onInstalled(String fileName, String appName){}

    }
}
