/*
 * Shows a full-screen splash ad from the Tencent ad SDK inside flContainer and relays its progress
 * to a TxAdViewListener. loadAd creates a SplashAD and has it fetch and show into the container at
 * once. The SDK drives the countdown itself: onADTick forwards remaining time, onADLoaded signals
 * txAdReadyShow and onADPresent shows the logo. Dismissal or no ad sends txAdToNext. onDestory
 * only drops references.
 */
package com.teltedor.gkscan.adHelper.adView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.utils.LogUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * Description:开屏广告
 */
public class TxSplashAdView extends FrameLayout implements SplashADListener, TxAdView {

    public static final String TAG = "kkmmErr";

    private View view;
    private FrameLayout flContainer;
    private ImageView ivLogo;
    private TextView skipView;
    private TxAdViewListener listener;

    private SplashAD splashAD;


    public TxSplashAdView(Context context) {
        this(context, null);
    }

    public TxSplashAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TxSplashAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * 初始化View
     *
     * @param context
     */
    private void initView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.view_splashad, null, false);
        addView(view);

        flContainer = view.findViewById(R.id.fl_container);
        ivLogo = view.findViewById(R.id.iv_logo);
    }

    @Override
    public void onADDismissed() {
        //展示完成
        gotoMainAct();
    }

    /**
     * 跳转到主页
     */
    private void gotoMainAct() {
        // Dismissal and no-ad both end here, so the caller continues in the same way whether or
        // not an ad was shown.
        if (listener != null) {
            listener.txAdToNext();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtils.e(TAG, "adError:" + adError.getErrorMsg());
        gotoMainAct();
    }

    @Override
    public void onADPresent() {
        LogUtils.e(TAG, "onADPresent --- ");
        if (ivLogo != null){
            ivLogo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADTick(long millisUntilFinished) {
        if (listener != null) {
            listener.txAdTime(millisUntilFinished);
        }
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADLoaded(long l) {
        // Ready is signalled when the ad loads, before onADPresent reports it on screen.
        if (listener != null) {
            listener.txAdReadyShow();
        }
    }

    /**
     * 必须有
     * 加载广告
     *
     * @param activity
     * @param skipView
     * @param appId
     * @param posId
     */
    @Override
    public void loadAd(Activity activity, TextView skipView, String appId, String posId, TxAdViewListener listener) {
        this.skipView = skipView;
        this.listener = listener;

        // fetchAndShowIn needs flContainer, which initView sets up in the constructor, so loadAd
        // must not run after onDestory has cleared it.
        splashAD = new SplashAD(activity, posId, this, 0);
        splashAD.fetchAndShowIn(flContainer);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * 必须有
     * 销毁
     */
    @Override
    public void onDestory() {
        // No SDK teardown call is made here; the splash ad and views are only released by dropping
        // these references.
        splashAD = null;

        view = null;
        flContainer = null;
        ivLogo = null;
        skipView = null;
        listener = null;
    }

    @Override
    public View getView() {
        return this;
    }
}
