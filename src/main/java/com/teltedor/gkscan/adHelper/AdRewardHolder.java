/*
 * Adapts the callbacks of the TT reward-ad helper to the simpler AdBackListener interface used by
 * activities. The constructor creates the helper, wires in the translating listener and starts the
 * first load. showTTAd then shows whatever the helper has loaded, and every close requests another
 * ad for the next show.
 */
package com.teltedor.gkscan.adHelper;

import com.teltedor.gkscan.adHelper.adtoutiaolibrary.TTRewardAdMangerHelper;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.utils.LogUtils;

public class AdRewardHolder {

    private BaseActivity mActivity;
    private TTRewardAdMangerHelper mRewardAdMangerHelper;
    private AdBackListener mAdBackListener;

    public interface AdBackListener {
        void rewardAdSuccess();

        void rewardAdFailed();

        void rewardAdcancle();

        void rewardAdComplete();

        void onAdShow();
    }


    public AdRewardHolder(BaseActivity activity,AdBackListener adBackListener){

        this.mActivity = activity;
        this.mAdBackListener = adBackListener;

        // Each callback checks mAdBackListener for null, so with a null listener the events are
        // simply dropped.
        mRewardAdMangerHelper = new TTRewardAdMangerHelper(mActivity, new TTRewardAdMangerHelper.RewardListener(){

            @Override
            public void onAdShow() {
                if (mAdBackListener != null) {
                    mAdBackListener.onAdShow();
                }
            }

            @Override
            public void onAdClose() {
                // The base RewardListener handling runs first. The close is then reported as
                // rewardAdComplete, and a new ad is requested.
                super.onAdClose();
                if(mAdBackListener!=null){
                    mAdBackListener.rewardAdComplete();
                }
                mRewardAdMangerHelper.loadAd();
            }

            @Override
            public void onVideoError() {
                // Playback errors and load errors both map to rewardAdFailed, so the caller cannot
                // tell them apart.
                LogUtils.e("1111","ad onVideoError");
                if(mAdBackListener!=null){
                    mAdBackListener.rewardAdFailed();
                }
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.e("1111","ad error: code:"+code+msg);
                if(mAdBackListener!=null){
                    mAdBackListener.rewardAdFailed();
                }
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                // rewardAdSuccess is sent whatever the rewardVerify flag says.
                super.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                if(mAdBackListener!=null){
                    mAdBackListener.rewardAdSuccess();
                }
            }

        });

        mRewardAdMangerHelper.loadAd();
    }

    public void showTTAd(){
        if (mRewardAdMangerHelper != null) {
            mRewardAdMangerHelper.showAd();
            LogUtils.e("1111","showTTAd");
        }
    }

}
