/*
 * Drives one Tencent reward video ad and reports to an AdListener whether the user earned the
 * reward. showVideo uses the adLoaded and videoCached flags to decide between showing now and
 * starting a load behind a progress dialog. The SDK callbacks update those flags, and
 * onVideoCached calls showVideo again while that dialog is still up. onReward marks success,
 * onADShow clears it, and onADClose turns it into onAdComplete or onAdFailed.
 */
package com.teltedor.gkscan.adHelper.TXHelper;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.adHelper.AdConstants;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class TXVideoHelper implements RewardVideoADListener {

    public static final String TAG = "TXVideoHelper";

    private Context context;

    /**
     * Built lazily on the current activity and then reused; while it is showing, it marks a
     * pending show request.
     */
    private MaterialDialog mLoadMaterialDialog;
    private RewardVideoAD rewardVideoAD;

    private AdListener adListener;
    /**
     * Set true by onADLoad and never cleared in this class, so after the first load showVideo
     * relies on hasShown to detect an ad that was already used.
     */
    private boolean adLoaded;
    /**
     * Set by onVideoCached and cleared by onADShow.
     */
    private boolean videoCached;
    private AppCompatActivity activity;
    /**
     * True only once onReward fires after the latest onADShow; onADClose reads it to pick the
     * outcome.
     */
    private boolean adSuccess=false;


    public interface AdListener {

        void onAdComplete();

        void onAdFailed(String failedInfo);


    }

    public TXVideoHelper(Context isContext) {

        context=isContext;


        // The helper registers itself as the SDK listener, so all ad events arrive through the
        // overrides below.
        rewardVideoAD = new RewardVideoAD(context, AdConstants.TX_GKAD_ID_VIDEO, this);

    }

    public void loadVideo() {

        if (rewardVideoAD != null) {
            rewardVideoAD.loadAD();
        }

    }



    public void setAdListener(AdListener isListener) {
        adListener = isListener;


    }


    public synchronized void showVideo()  {

        // Example: a first call before any load finds both flags false, so the dialog opens and
        // loadAD starts. onVideoCached then sees the dialog and calls back in, and the ad shows
        // through whichever flag is set by then.
        if (adLoaded) {
            // A loaded ad that was already shown is not shown again, so a fresh load starts and
            // the dialog waits for its cache callback.
            if (!rewardVideoAD.hasShown()) {
                rewardVideoAD.showAD();
            } else {
                Log.e("loadVideo", "loadVideo --- 2");
                loadVideo();

                if (mLoadMaterialDialog == null) {
                    mLoadMaterialDialog = MaterialDialogUtils.showIndeterminateProgressDialog(GKAppLication.mCurrentActivity, "正在获取广告...", true).build();
                }
                mLoadMaterialDialog.show();

            }
        } else {

            if (videoCached) {
                rewardVideoAD.showAD();
            } else {
                if (mLoadMaterialDialog == null) {
                    mLoadMaterialDialog = MaterialDialogUtils.showIndeterminateProgressDialog(GKAppLication.mCurrentActivity, "正在获取广告...", true).build();
                }
                mLoadMaterialDialog.show();
                Log.e("loadVideo", "loadVideo --- 1");
                loadVideo();
            }
        }



    }

    /**
     * 广告加载成功，可在此回调后进行广告展示
     */
    @Override
    public synchronized void onADLoad() {

        adLoaded = true;

    }

    /**
     * 视频素材缓存成功，可在此回调后进行广告展示
     */
    @Override
    public void onVideoCached() {
        videoCached = true;
        Log.i(TAG, "onVideoCached");
        // A visible dialog means showVideo is waiting, so the show resumes as soon as the video is
        // cached.
        if (mLoadMaterialDialog != null && mLoadMaterialDialog.isShowing()) {
            showVideo();
        }
    }

    /**
     * 广告曝光时调用
     */
    @Override
    public void onADShow() {
        // Resets the per-show state, so the next show needs a fresh cache and a new reward.
        videoCached=false;
        adSuccess=false;
        if (mLoadMaterialDialog != null && mLoadMaterialDialog.isShowing()) {
            mLoadMaterialDialog.dismiss();
        }
        Log.i(TAG, "onADShow");
    }

    /**
     * 广告有效曝光时调用
     */
    @Override
    public void onADExpose() {
        Log.i(TAG, "onADExpose");
    }

    /**
     * 激励视频触发激励（观看视频大于一定时长或者视频播放完毕）
     */
    @Override
    public void onReward(Map<String, Object> map) {

        Log.i(TAG, "onReward");
        adSuccess=true;

    }

    /**
     * 广告被点击时调用
     */
    @Override
    public void onADClick() {
        Log.i(TAG, "onADClick");
    }

    /**
     * 视频播放完成时调用
     */
    @Override
    public void onVideoComplete() {
        Log.i(TAG, "onVideoComplete");
    }

    /**
     * 广告被关闭时调用，在此回调后可以做页面跳转等操作
     */
    @Override
    public void onADClose() {

        if (adListener != null) {
            if(adSuccess){
                adListener.onAdComplete();
            } else{
                adListener.onAdFailed("视频未播放完成");

            }


        }

    }

    /**
     * 广告加载失败
     */
    @Override
    public void onError(AdError adError) {

        // A load failure is reported with the SDK message appended, and any waiting dialog is
        // closed so it does not stay up.
        if (adListener != null) {
            adListener.onAdFailed("请稍后重试，或重启应用：" + adError.getErrorMsg());

        }
        if (mLoadMaterialDialog != null && mLoadMaterialDialog.isShowing()) {
            mLoadMaterialDialog.dismiss();
        }
    }

}
