/*
 * Shows one self-rendered native ad from the Tencent ad SDK using this app's own layout, and
 * reports its progress to a TxAdViewListener. loadAd creates a NativeUnifiedAD for one ad.
 * onADLoaded passes the first result to showAd, which binds the ad to the container and its
 * clickable views, fills the title and description, and loads the icon and poster with Glide. When
 * the SDK reports exposure, a 5-second countdown starts, txAdReadyShow fires and the ad layout
 * becomes visible. A click, an ad error or no ad each send txAdToNext. onResume forwards to the ad
 * data, and onDestory destroys it and cancels the timer.
 */
package com.teltedor.gkscan.adHelper.adView;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.utils.LogUtils;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:自渲染广告
 */
public class TxNativeUnifiedADView extends FrameLayout implements NativeADUnifiedListener, TxAdView {

    public static final String TAG = "kkmmErr";

    private View view;
    private NativeAdContainer container;
    private LinearLayout adlinear;
    private View appLogoView;
    private Button mDownloadButton;
    private ImageView mImagePoster;
    private ImageView ivLogo;
    private TextView tvTitle;
    private TextView tvDesc;

    private CountDownTimer countDownTimer;
    /**
     * Kept from loadAd until onDestory; it is only used to start the single request.
     */
    private NativeUnifiedAD mAdManager;
    /**
     * Set in showAd so onResume and onDestory can reach the ad that is on screen.
     */
    private NativeUnifiedADData nativeUnifiedADData;
    private TxAdViewListener listener;

    public TxNativeUnifiedADView(Context context) {
        this(context, null);
    }

    public TxNativeUnifiedADView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TxNativeUnifiedADView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * 1.加载广告-必须有
     *
     * @param activity Activity - 无用
     * @param skipView 无用
     * @param appId    AppID - 无用
     * @param posId    PosID - 必须
     * @param listener  状态监听
     */
    @Override
    public void loadAd(Activity activity, TextView skipView, String appId, String posId, TxAdViewListener listener) {
        this.listener = listener;

        // The manager is built from this view's own context, so the activity argument is never
        // passed to the SDK.
        mAdManager = new NativeUnifiedAD(getContext(), posId, this);
        mAdManager.loadData(1);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // The resume call only happens once an ad has been shown; onPause passes nothing on to the
        // SDK.
        if (nativeUnifiedADData != null) {
            nativeUnifiedADData.resume();
        }
    }

    private void timeCountDown() {
        // The same 5000 ms countdown with 1000 ms ticks as the express view, ending in txAdToNext.
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.txAdTime(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.txAdToNext();
                }
            }
        };

        countDownTimer.start();
    }

    /**
     * 2.释放资源-必须有
     */
    @Override
    public void onDestory() {
        // The ad data is destroyed before the rest is cleared, and the timer is cancelled so
        // onFinish cannot reach the listener after teardown.
        if (nativeUnifiedADData != null) {
            nativeUnifiedADData.destroy();
            nativeUnifiedADData = null;
        }

        mAdManager = null;
        container = null;
        adlinear = null;
        mDownloadButton = null;
        mImagePoster = null;
        ivLogo = null;
        tvTitle = null;
        tvDesc = null;
        listener = null;

        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void initView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.view_nativeunifiedad, null, false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // MATCH_PARENT makes the inflated layout fill this FrameLayout in both directions.
        addView(view, layoutParams);

        // findViewById on this FrameLayout searches the inflated child added just above.
        container = findViewById(R.id.native_ad_container);
        adlinear = findViewById(R.id.adlayout);
        appLogoView = findViewById(R.id.iv_logo);
        mDownloadButton = findViewById(R.id.btn_download);
        mImagePoster = findViewById(R.id.img_poster);
        tvTitle = findViewById(R.id.text_title);
        tvDesc = findViewById(R.id.text_desc);
        ivLogo = findViewById(R.id.img_logo);
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> ads) {

        // A null or empty list returns without a listener callback, so the caller gets neither
        // ready nor next from this path.
        if (ads == null || ads.size() <= 0) {
            return;
        }

        //展示第一条广告
        showAd(ads.get(0));
    }

    @Override
    public void onNoAD(AdError adError) {
        String msg = "onNoAD: " + adError.getErrorMsg();
        LogUtils.e(TAG, msg);
        if (listener != null) {
            listener.txAdToNext();
        }
    }

    private void showAd(NativeUnifiedADData nativeAdData) {
        nativeUnifiedADData = nativeAdData;
        //渲染
        renderAdUi(nativeAdData);

        // Taps on the download button, the ad layout and the poster are handled by the SDK once
        // bound, and come back as onADClicked.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(mDownloadButton);
        clickableViews.add(adlinear);
        clickableViews.add(mImagePoster);

        //绑定
        nativeAdData.bindAdToView(getContext(), container, null, clickableViews);//必须

        //如果是大图海报还需在视频区域绑定图片
        if (nativeAdData.getAdPatternType() == 1 || nativeAdData.getAdPatternType() == 4) {
            clickableViews.add(mImagePoster);
        }

        //绑定点击事件
        nativeAdData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                LogUtils.e(TAG, "onADExposed: ");
                // The countdown starts at exposure, not at load, so the 5 seconds are counted from
                // when the SDK reports the ad as exposed.
                timeCountDown();
                if (listener != null) {
                    listener.txAdReadyShow();
                }

                // The ad layout is only revealed here, after exposure; adlinear is null after
                // onDestory, hence the check.
                if (adlinear != null) {
                    adlinear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onADClicked() {
                if (listener != null) {
                    listener.txAdToNext();
                }
            }

            @Override
            public void onADError(AdError adError) {
                LogUtils.e(TAG, "onADError error code :" + adError.getErrorCode() + "  error msg: " +
                        adError.getErrorMsg());
                if (listener != null) {
                    listener.txAdToNext();
                }
            }

            @Override
            public void onADStatusChanged() {
                LogUtils.e(TAG, "onADStatusChanged: ");
                //刷新按钮状态
                updateAdAction(mDownloadButton, nativeAdData);
            }
        });

        //init adButtonUi
        updateAdAction(mDownloadButton, nativeAdData);

        // The text is set after the ad is bound and its event listener is set; until exposure the
        // layout holding it is not yet made visible here.
        tvTitle.setText(nativeAdData.getTitle());
        tvDesc.setText(nativeAdData.getDesc());

        // Glide fetches the icon and poster asynchronously, so the images may appear after the ad
        // has already been reported as exposed.
        Glide.with(ivLogo).load(nativeAdData.getIconUrl()).into(ivLogo);
        Glide.with(mImagePoster).load(nativeAdData.getImgUrl()).into(mImagePoster);
    }

    /**
     * 可自行定制显示样式
     *
     * @param text 广告按钮文字
     */
    public void setADBtnText(String text) {
        // The button is null after onDestory, so a late call does nothing.
        if (mDownloadButton != null) {
            mDownloadButton.setText(text);
        }
    }

    /**
     * 渲染广告UI，目前无额外处理
     *
     * @param nativeADDataRef
     */
    private void renderAdUi(NativeUnifiedADData nativeADDataRef) {
    }

    /**
     * 刷新按钮状态，目前无额外处理
     *
     * @param btnAction
     * @param adItem
     */
    public static void updateAdAction(final Button btnAction, final NativeUnifiedADData adItem) {
    }

    @Override
    public View getView() {
        return this;
    }
}
