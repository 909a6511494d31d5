/*
 * Shows a single SplashAD splash ad, picking the ad position from the SplashAdMode passed in the
 * launch Intent, and closes itself when the ad ends, fails to load or the user taps VIP. VIP users
 * get no ad request, and the screen finishes during onCreate. A progress dialog covers the wait
 * from onCreate until the ad is presented or exposed, or loading fails. Every exit goes through
 * adFinish, which first notifies the statically registered AdInterface so that a caller can react
 * to the close.
 */
package com.teltedor.gkscan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.ui.activity.leftDrawer.GetOrRenewVipActivity;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.MaterialDialogUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashAdContainerActivity extends BaseActivity implements SplashADListener {

    private FrameLayout container;
    private RelativeLayout rlAdlayout;
    private TextView skipView;
    private TextView vipView;
    /**
     * Countdown label; onADTick fills %d with rounded seconds.
     */
    private static final String SKIP_TEXT = "点击跳过 %d";
    /**
     * Main-looper handler through which ad callbacks post their UI work; onDestroy clears its
     * queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private SplashAD splashAD;
    private MaterialDialog mMaterialDialogProgress;
    public final static String Tag_SplashAdMode = "Tag_SplashAdMode";
    /**
     * Read from the launch Intent. HotStart selects the hot-start position ID; any other value,
     * including null, selects the OCR one.
     */
    private SplashAdMode splashAdMode;

    /**
     * The mode travels as a Serializable extra, which onCreate reads back with
     * getSerializableExtra.
     */
    public static void launch(Activity activity, SplashAdMode mode) {
        Intent intent = new Intent(activity, SplashAdContainerActivity.class);
        intent.putExtra(Tag_SplashAdMode, mode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noTitle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashadcontainer);
        splashAdMode = (SplashAdMode) getIntent().getSerializableExtra(Tag_SplashAdMode);
        // The dialog is shown before the ad request so that the wait is covered; the ad callbacks
        // dismiss it.
        showDialog();
        container = findViewById(R.id.layout_container);
        rlAdlayout = findViewById(R.id.rl_adlayout);
        skipView = findViewById(R.id.tv_times);
        vipView = findViewById(R.id.tv_vip);
        vipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adFinish(true);
            }
        });
        // VIP users never request an ad; adFinish(false) notifies the listener and finishes
        // without the purchase screen.
        if (UserInfoController.getInstance().isVip()) {
            adFinish(false);
        } else {
            if (splashAdMode == SplashAdMode.HotStart) {
                fetchSplashAD(container, skipView, "TX_APP_ID_PLACEHOLDER", UserInfoController.getInstance().getHotStartSplashTxAdId(), this, 0);
            } else {
                fetchSplashAD(container, skipView, "TX_APP_ID_PLACEHOLDER", UserInfoController.getInstance().getOcrStartSplashTxAdId(), this, 0);
            }

        }

    }

    /**
     * 拉取开屏广告并展示在广告位中，需要传入广告接收者SplashADListener，以及广告位ID
     *
     * @param adContainer 广告位
     * @param skipView    跳过按钮（未使用）
     * @param appId       应用ID（未使用）
     * @param posId       广告位ID
     * @param adListener  广告状态监听器
     * @param fetchDelay  拉取延时
     */
    private void fetchSplashAD(ViewGroup adContainer, View skipView,
                               String appId, String posId, SplashADListener adListener, int fetchDelay) {
        // Both callers pass a fetchDelay of 0. The SplashAD object is kept in a field while the ad
        // runs.
        splashAD = new SplashAD(this, posId, adListener, fetchDelay);
        splashAD.fetchAndShowIn(adContainer);
    }


    private void next() {
        adFinish(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still visible and drops pending handler posts, so nothing
        // queued runs against the destroyed activity.
        if (mMaterialDialogProgress != null && mMaterialDialogProgress.isShowing()) {
            mMaterialDialogProgress.dismiss();
            mMaterialDialogProgress = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The static listener is told first, then the purchase screen opens when requested, and then
     * this screen finishes.
     */
    private void adFinish(boolean showPay) {
        if (adinterface != null) {
            adinterface.adClose();
        }
        LogUtils.e("1111", "splash ad finish");
        if (showPay) {
            GetOrRenewVipActivity.launch(this);
        }
        finish();

    }

    @Override
    public void onADDismissed() {
        LogUtils.e("1111", "splash ad onADDismissed");
        next();

    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtils.e("1111", "splash ad onNoAD" + adError.getErrorMsg());
        // Finishing and dismissing the dialog are posted to the main handler, so both run on the
        // main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adFinish(false);
                dismissDialog();
            }
        });

    }

    @Override
    public void onADPresent() {
        LogUtils.e("1111", "splash ad onADPresent");
        dismissDialog();
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        LogUtils.e("1111", "splash ad onADTick:" + millisUntilFinished);
        // millisUntilFinished is rounded to the nearest second, e.g. 3500 ms rounds to 4 and shows
        // as "点击跳过 4".
        skipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));
    }


    @Override
    public void onADExposure() {
        LogUtils.e("1111", "splash ad onADExposure");
        dismissDialog();

    }

    @Override
    public void onADLoaded(long l) {
        LogUtils.e("1111", "splash ad onADLoaded");
        // The skip/VIP overlay stays hidden until an ad has actually loaded.
        rlAdlayout.setVisibility(View.VISIBLE);

    }


    private void showDialog() {
        if (mMaterialDialogProgress == null) {
            mMaterialDialogProgress = MaterialDialogUtils.showIndeterminateProgressDialog(this, "稍等...", true).build();
        }
        mMaterialDialogProgress.show();


    }

    private void dismissDialog() {
        LogUtils.e("1111", "splash ad dismiss dialog");
        // The dismissal is posted, so it can run after finish(); the finishing and destroyed
        // checks keep it from touching the dialog of a closed activity.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    if (mMaterialDialogProgress != null && mMaterialDialogProgress.isShowing()) {
                        mMaterialDialogProgress.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Static, so it stays set across instances until setAdInterface replaces it; adFinish calls it
     * on every exit.
     */
    private static AdInterface adinterface;

    public static void setAdInterface(AdInterface adInterface) {
        adinterface = adInterface;
    }

    @Override
    public void onADClicked() {
    }

    public interface AdInterface {
        void adClose();
    }

    public enum SplashAdMode {
        /**
         * Chooses which ad position ID onCreate requests.
         */
        HotStart, Ocr
    }

}
