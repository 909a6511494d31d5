/*
 * Startup screen that runs app initialisation once the user agreement popup is dismissed, or at
 * once when it is not needed, and then either opens MainActivity directly or places one of three
 * ad views in the container. The ad view reports back through the TxAdViewListener callbacks:
 * txAdReadyShow reveals the skip/VIP button row, txAdTime updates the skip countdown and
 * txAdToNext leaves the screen. Tapping skip or VIP also leaves; the VIP path additionally opens
 * GetOrRenewVipActivity. When the active configuration has no data yet, the ad choice waits for an
 * "activity_ready" message on the RxBus, and that subscription is disposed in onDestroy.
 */
package com.teltedor.gkscan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.adHelper.AdSwitch;
import com.teltedor.gkscan.adHelper.JumpAdMark;
import com.teltedor.gkscan.adHelper.adView.TxAdView;
import com.teltedor.gkscan.adHelper.adView.TxAdViewListener;
import com.teltedor.gkscan.adHelper.adView.TxNativeExpressADView;
import com.teltedor.gkscan.adHelper.adView.TxNativeUnifiedADView;
import com.teltedor.gkscan.adHelper.adView.TxSplashAdView;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.service.helper.GKServiceOperateManager;
import com.teltedor.gkscan.ui.activity.leftDrawer.GetOrRenewVipActivity;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.view.AgreementPopupWindow;
import com.teltedor.gkscan.view.picker.utils.RxBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Desc:启动页
 */
public class SplashActivity extends BaseActivity implements JumpAdMark, TxAdViewListener, View.OnClickListener {

    private FrameLayout flContainer;
    /**
     * Format for the skip label; %d receives the whole seconds left, e.g. 4600 ms becomes 5 in
     * txAdTime.
     */
    private static final String SKIP_TEXT = "点击跳过 %d";
    private TextView tvVip;
    private TextView tvSkip;
    /**
     * Row holding the skip and VIP buttons; it is made visible only once the ad reports that it is
     * ready.
     */
    private LinearLayout operateContainer;

    /**
     * Subscription waiting for the "activity_ready" message; it is kept so onDestroy can dispose
     * it and stop a late message from calling checkAD on a finished screen.
     */
    private Disposable adDisposable;

    /**
     * The ad view currently in flContainer, whichever of the three kinds checkAD chose; it is
     * released through onDestory when the activity is destroyed.
     */
    private TxAdView txAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noTitle();
        hideBottomUIMenu();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        tvVip = findViewById(R.id.tv_vip);
        tvVip.setOnClickListener(this);
        tvSkip = findViewById(R.id.tv_times);
        tvSkip.setOnClickListener(this);
        flContainer = findViewById(R.id.fl_adcontainer);
        operateContainer = findViewById(R.id.ll_btnContainer);


        // checkShow returns whether the agreement popup is showing. If it is, init is deferred to
        // the popup's dismissal; otherwise init runs right away, so the two paths do not both run
        // it.
        boolean show = AgreementPopupWindow.checkShow(this, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
               init();
            }
        });
        if (!show) {
            init();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A permission result with this request code runs init again, which repeats initialisation
        // and ad selection.
        if (requestCode == PERMISSIONS_REQUEST) {
            init();
        }
    }

    public final static int PERMISSIONS_REQUEST = 2006;

    /**
     * realInit runs first, so the app is initialised before ads or data are touched. With no
     * active-configuration data yet, ad selection waits for an "activity_ready" String on the
     * RxBus, and any other String message is ignored. readyData starts in both branches without
     * waiting for the ad.
     */
    private void init() {
        GKAppLication.realInit();
        if (UserInfoController.getInstance().activeconf().getData()==null){
            adDisposable = RxBus.singleton().toObservable(String.class).subscribe(new Consumer<String>() {
                @Override
                public void accept(String msg) throws Exception {

                    if ("activity_ready".equals(msg)) {
                        checkAD();
                    }
                }
            });
        }else{
            checkAD();
        }
        readyData();
    }

    private void checkAD() {
        // When ads are switched off for the main screen, no ad view is created and MainActivity
        // opens immediately.
        boolean mainShowAd = AdSwitch.isMainShowAd();
        if (mainShowAd) {
            // -1 is MATCH_PARENT in both directions, so the ad view fills the container.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
            int adMode = UserInfoController.getInstance().getAdMode();
            // Mode 3 loads a splash ad and 2 a native unified ad; 1 or any other value falls
            // through to the native express ad. Each view gets tvSkip and this activity as its
            // listener, so all three report through the same callbacks.
            switch (adMode) {
                case 3://展示开屏广告
                {
                    TxSplashAdView txSplashAdView = new TxSplashAdView(this);
                    flContainer.addView(txSplashAdView, lp);
                    txSplashAdView.loadAd(this, tvSkip, "TX_APP_ID_PLACEHOLDER", "TX_SPLASH_POS_ID_PLACEHOLDER", this);
                    txAdView = txSplashAdView;
                }
                break;
                case 2: //nativeunified
                {
                    TxNativeUnifiedADView txNativeUnifiedADView = new TxNativeUnifiedADView(this);
                    flContainer.addView(txNativeUnifiedADView, lp);
                    txNativeUnifiedADView.setADBtnText(UserInfoController.getInstance().getNativeUnifiedADBtn());
                    txNativeUnifiedADView.loadAd(this, tvSkip, "TX_APP_ID_PLACEHOLDER", "TX_NATIVE_UNIFIED_POS_ID_PLACEHOLDER", this);
                    txAdView = txNativeUnifiedADView;
                }
                break;
                case 1://nativeExpressAd
                default:
                {
                    TxNativeExpressADView txNativeExpressADView = new TxNativeExpressADView(this);
                    flContainer.addView(txNativeExpressADView, lp);
                    txNativeExpressADView.loadAd(this, tvSkip, "TX_APP_ID_PLACEHOLDER", "TX_SPLASH_POS_ID_PLACEHOLDER", this);
                    txAdView = txNativeExpressADView;
                }
            }


        } else {
            gotoMainAct(false);
        }


    }


    /**
     * Loads DAO data, queues two cleanup tasks on the service manager and requests the active
     * configuration.
     */
    private void readyData() {
        DaoDataOperateHelper.getInstance().loadData();
        GKServiceOperateManager.getInstance().putTask(TaskName.CleanInvalidDaoEntity);
        GKServiceOperateManager.getInstance().putTask(TaskName.CleanTempFloder);
        UserInfoController.getInstance().getActiveconf();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, and Home when it is delivered, so these keys do not leave
        // the splash screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * MainActivity is started first and the VIP screen after it, so the VIP screen opens above
     * main. Finishing then takes the splash screen off the back stack.
     */
    private void gotoMainAct(boolean showVip) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        if (showVip) {
            GetOrRenewVipActivity.launch(this);
        }
        finish();
    }


    @Override
    public void txAdReadyShow() {
        // For the splash ad (mode 3) the buttons appear at once; for the other modes they appear
        // after the configured delay. The view is null-checked again inside the Runnable because
        // onDestroy may have cleared it before the delay ends.
        if (UserInfoController.getInstance().getAdMode() != 3) {
            if (operateContainer != null) {
                operateContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (operateContainer != null) {
                            operateContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }, UserInfoController.getInstance().getSplashShipDelayTime());
            }
        } else {
            if (operateContainer != null) {
                operateContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void txAdTime(long time) {
        if (tvSkip != null) {
            // time is in milliseconds and is rounded to the nearest second, e.g. 2400 gives "点击跳过
            // 2".
            tvSkip.setText(String.format(SKIP_TEXT, Math.round(time / 1000f)));
        }
    }


    @Override
    public void txAdToNext() {
        gotoMainAct(false);
    }


    @Override
    public void onClick(View v) {
        // VIP and skip both leave for MainActivity; only VIP also opens the purchase screen.
        switch (v.getId()) {
            case R.id.tv_vip:
                gotoMainAct(true);
                break;
            case R.id.tv_times:
                gotoMainAct(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        // The ad view is released before the disposable and the view fields are cleared. Each view
        // field is set to null, so a later txAdTime or txAdReadyShow call finds null and does
        // nothing.
        if (txAdView != null) {
            txAdView.onDestory();
            txAdView = null;
        }
        if (adDisposable != null) {
            adDisposable.dispose();
            adDisposable = null;
        }
        flContainer = null;
        operateContainer = null;
        tvVip = null;
        tvSkip = null;
    }
}
