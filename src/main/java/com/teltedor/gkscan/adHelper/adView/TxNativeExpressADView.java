/*
 * Shows one template (express) ad from the Tencent ad SDK inside an inflated layout and reports
 * its progress to a TxAdViewListener. loadAd stores the listener and asks NativeExpressAD for one
 * ad. The SDK then calls onADLoaded, which puts the returned view into flContainer and renders it.
 * onRenderSuccess shows the logo, signals txAdReadyShow and starts a 5-second countdown whose
 * ticks and finish go to the listener. Render failure, no ad, a click or leaving the app each call
 * txAdToNext. A layout listener sizes the logo strip below a 9:16 ad area once an ad view exists,
 * and onDestory releases the ad view, cancels the timer and drops references.
 */
package com.teltedor.gkscan.adHelper.adView;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.utils.LogUtils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Description: 模板信息流
 */
public class TxNativeExpressADView extends FrameLayout implements NativeExpressAD.NativeExpressADListener, TxAdView {

    public static final String TAG = "kkmmErr";

    private View view;
    private RelativeLayout llRoot;
    private FrameLayout flContainer;
    private ImageView ivLogo;
    /**
     * A new timer is created on each successful render; it is kept so onDestory can cancel it
     * before onFinish sends txAdToNext to a torn-down screen.
     */
    private CountDownTimer countDownTimer;

    /**
     * 变量
     */
    private NativeExpressAD nativeExpressAD;
    /**
     * The ad view now inside flContainer; while it is null the layout listener leaves the logo
     * size alone.
     */
    private NativeExpressADView nativeExpressADView;
    private TxAdViewListener txAdViewListener;

    public TxNativeExpressADView(Context context) {
        this(context, null);
    }

    public TxNativeExpressADView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TxNativeExpressADView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * 初始化View
     *
     * @param context
     */
    private void initView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.view_nativeexpress, null, false);
        addView(view);

        llRoot = view.findViewById(R.id.ll_root);
        flContainer = view.findViewById(R.id.fl_container);
        ivLogo = view.findViewById(R.id.iv_logo);

        //设置显示区域的高度
        flContainer.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The logo only gets sized after an ad view has been attached, so layout passes
                // before a load change nothing.
                if (nativeExpressADView != null) {
                    //logo的高度
                    int logoHeight = (int) (llRoot.getHeight() - llRoot.getWidth() *1.0f/9 *16);
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ivLogo.getLayoutParams();
                    rlp.height = logoHeight;
                    ivLogo.setLayoutParams(rlp);

                    llRoot.setBackgroundColor(0xFFFFFFFF);
                }
            }
        });
    }

    /**
     * 模板广告的渲染大小：宽度铺满，高度自适应
     *
     * @return
     */
    private ADSize getMyADSize() {
        return new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        // A later load first destroys the ad view it is replacing, so only one SDK ad view is held
        // at a time.
        if (nativeExpressADView != null){
            nativeExpressADView.destroy();
        }

        // flContainer is null after onDestory, so a load callback that arrives after teardown goes
        // no further.
        if (flContainer == null) {
            return;
        }

        if (flContainer.getVisibility() != View.VISIBLE) {
            flContainer.setVisibility(View.VISIBLE);
        }

        if (flContainer.getChildCount() > 0) {
            flContainer.removeAllViews();
        }

        // loadAD(1) asks for a single ad, so only the first list entry is used.
        nativeExpressADView = adList.get(0);
        flContainer.addView(nativeExpressADView);
        // The result comes back through onRenderSuccess or onRenderFail, which decide whether the
        // listener hears ready or next.
        nativeExpressADView.render();
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        if (txAdViewListener != null){
            txAdViewListener.txAdToNext();
        }
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        if (ivLogo != null) ivLogo.setVisibility(View.VISIBLE);

        if (txAdViewListener != null){
            txAdViewListener.txAdReadyShow();
        }

        //时间计时
        timeCountDown();
    }

    private void timeCountDown() {
        // The timer runs 5000 ms with 1000 ms steps, so the listener gets remaining times of about
        // 5000, 4000, 3000, 2000 and 1000 ms, and then txAdToNext from onFinish.
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (txAdViewListener != null) {
                    txAdViewListener.txAdTime(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (txAdViewListener != null) {
                    txAdViewListener.txAdToNext();
                }
            }
        };

        countDownTimer.start();
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        LogUtils.e(TAG, "onADExposure");
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        LogUtils.e(TAG, "onADClicked  clickUrl");
        if (txAdViewListener != null){
            txAdViewListener.txAdToNext();
        }
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        LogUtils.e(TAG, "onADClosed");
        // INVISIBLE rather than GONE keeps the container's space in the layout after the ad is
        // removed.
        if (flContainer.getChildCount() > 0) {
            flContainer.removeAllViews();
            flContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        LogUtils.e(TAG, "onADLeftApplication");
        if (txAdViewListener != null){
            txAdViewListener.txAdToNext();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtils.e(TAG, String.format("onNoAD, error code: %d, error msg: %s", adError.getErrorCode(),
                adError.getErrorMsg()));
        if (txAdViewListener != null){
            txAdViewListener.txAdToNext();
        }
    }

    /**
     * 1.加载广告-必须有
     *
     * @param activity Activity - 必须
     * @param skipView 无用
     * @param appId    AppID - 无用
     * @param posId    PosID - 必须
     * @param txAdViewListener  状态监听
     */
    @Override
    public void loadAd(Activity activity, TextView skipView, String appId, String posId, TxAdViewListener txAdViewListener) {
        this.txAdViewListener = txAdViewListener;
        // The Activity and posId go to the SDK; appId and skipView are not used by this view.
        nativeExpressAD = new NativeExpressAD(activity, getMyADSize(), posId, this); // 传入Activity
        nativeExpressAD.loadAD(1); // 请求广告，请求一条模板广告数据
    }

    /**
     * 2.释放资源-必须有
     */
    @Override
    public void onDestory() {
        // Cancelling the timer here stops a pending onFinish; the listener is also cleared, so no
        // more callbacks reach the caller.
        nativeExpressAD = null;
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        nativeExpressADView = null;
        txAdViewListener = null;
        view = null;
        flContainer = null;
        ivLogo = null;

        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
