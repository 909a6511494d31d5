/*
 * Drives the VIP purchase screen in Robolectric against a BackendServer that is started for each
 * test and stopped after it. Each test logs in, registers pay apps as installed packages, and
 * opens the screen with open(), which waits until the product list holds three rows. A test then
 * clicks a product row and counts the orders on the server to see whether a click placed one.
 * wechatAnswers() plays the pay app's reply into WXPayEntryActivity. waitForUserRefresh() blocks
 * until the screen has fetched the user again, so VIP state is only asserted after that fetch.
 */
package com.teltedor.gkscan.ui.activity.leftDrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.Screen;
import com.teltedor.gkscan.testutil.Screens;
import com.teltedor.gkscan.view.picker.utils.RxBus;
import com.teltedor.gkscan.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The VIP screen against the backend stand-in: the products the server lists, a WeChat Pay order
 * that stays unpaid (so the user stays non-VIP whatever the pay answer says), and the gates before
 * an order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GetOrRenewVipActivityTest {

    private static final String TEL = "13700137000";

    /**
     * Started in setUp and stopped in tearDown, so orders and users never carry over from one test
     * to the next.
     */
    private BackendServer server;
    private UserInfoController controller;

    @Before
    public void setUp() throws Exception {
        server = Backend.start(3);
        // The shared controller instance is where the tests read VIP state and the stored user
        // after the server answers.
        controller = UserInfoController.getInstance();
        Screen.deviceId();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wechatPayOrderStaysUnpaidUntilTheServerIsPaid() throws Exception {
        Screen.loggedIn(server, TEL, "abc12345");
        install("com.tencent.mm");
        // The controller is kept, not just the activity, because the first test must pause and
        // resume the screen around the pay answer.
        final ActivityController<GetOrRenewVipActivity> controllerOfScreen = open();
        final GetOrRenewVipActivity vip = controllerOfScreen.get();
        // Before any order the logged-in user is not VIP, so the term line shows the normal-member
        // text.
        assertEquals(vip.getString(R.string.str_getOrRenewVipActivity_normalMember), Screen.text(vip, R.id.tv_getorrenewvip_time));
        RecyclerView products = vip.findViewById(R.id.rv_getorrenewvip_container);
        Screens.save(vip, "vip_screen");
        // Loading the product list also caches it in shared preferences under SP_VIPLIST; the
        // check looks for one product title in that cached string.
        assertTrue(((String) SharedPreferencesHelper.getInstance().get(GetOrRenewVipActivity.SP_VIPLIST, "")).contains("一年会员"));

        // Row 0 is clicked with no pay method chosen; with WeChat installed and a phone login,
        // this places exactly one order on the server.
        products.getChildAt(0).performClick();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return server.orderIds().size() == 1;
            }
        });
        // Runs the main-thread work queued after the order answer, so the pay request is handed
        // off before the screen is paused.
        ShadowLooper.idleMainLooper();

        // WeChat answers the pay request as done; the server still has the order unpaid.
        controllerOfScreen.pause();
        // The screen is paused as though the pay app were in front. The answer arrives while it is
        // paused, and the refresh it triggers is waited for before resuming.
        waitForUserRefresh(new Runnable() {
            @Override
            public void run() {
                wechatAnswers(0);
            }
        });
        controllerOfScreen.resume();
        // Resuming and idling for a second lets the screen show its result dialog. It reports
        // success from the pay answer alone, even though the user fetched from the server is still
        // not VIP.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Screen.waitForDialog(vip.getString(R.string.buy_success));
        assertFalse(controller.isVip());
        assertEquals(vip.getString(R.string.str_getOrRenewVipActivity_normalMember), Screen.text(vip, R.id.tv_getorrenewvip_time));

        // Only test code pays the order on the stand-in; the next answer then finds the user VIP.
        server.markPaid(server.orderIds().get(0));
        // Once the order is marked paid on the server, the same success answer triggers another
        // fetch, which now returns a VIP user with an expiry time.
        waitForUserRefresh(new Runnable() {
            @Override
            public void run() {
                wechatAnswers(0);
            }
        });
        assertTrue(controller.isVip());
        String expire = controller.getAvailableUserInfo().getExpiretime();
        // The term line is the term format string filled with the controller's expiry time, so it
        // reflects the user fetched most recently.
        assertEquals(vip.getString(R.string.str_getOrRenewVipActivity_term, expire), Screen.text(vip, R.id.tv_getorrenewvip_time));
    }

    @Test
    public void alipayOrderIsStartedAndAnsweredUnpaid() {
        Screen.loggedIn(server, TEL, "abc12345");
        // Only the Alipay package is installed here, and the Alipay method is chosen before the
        // row is clicked.
        install("com.eg.android.AlipayGphone");
        GetOrRenewVipActivity vip = open().get();
        RecyclerView products = vip.findViewById(R.id.rv_getorrenewvip_container);
        vip.findViewById(R.id.vip_ali_pay).performClick();
        // Row 2 is the last of the three products open() waits for.
        products.getChildAt(2).performClick();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return server.orderIds().size() == 1;
            }
        });
        // The order is placed, but no pay app answers in this test, so the screen reports failure
        // and the user stays non-VIP.
        Screen.waitForDialog(vip.getString(R.string.buy_failed));
        assertFalse(controller.isVip());
    }

    @Test
    public void anOrderNeedsPhoneLoginAndTheWechatApp() {
        // The default login leaves only a device account, with no phone number.
        controller.loginDefault();
        Screen.waitForDeviceAccount();
        GetOrRenewVipActivity vip = open().get();
        RecyclerView products = vip.findViewById(R.id.rv_getorrenewvip_container);
        products.getChildAt(0).performClick();
        // Without a phone login, the row click starts LoginActivity instead of placing an order.
        assertEquals(LoginActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());

        Screen.loggedIn(server, TEL, "abc12345");
        products.getChildAt(0).performClick();
        // With a phone login but no WeChat package installed, the click stops at a toast.
        assertEquals(vip.getString(R.string.no_weixin), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        // The main looper is idled first so any queued work runs; an empty order list then shows
        // that no order was sent at all.
        assertTrue(server.orderIds().isEmpty());
        assertFalse(controller.isVip());
    }

    /** Opens the screen as the drawer does and waits for the server's three products. */
    private static ActivityController<GetOrRenewVipActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetOrRenewVipActivity.class);
        intent.putExtra(GetOrRenewVipActivity.ENTER_TYPE, 5);
        ActivityController<GetOrRenewVipActivity> screen = Robolectric.buildActivity(GetOrRenewVipActivity.class, intent).setup();
        final RecyclerView products = screen.get().findViewById(R.id.rv_getorrenewvip_container);
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                // The product request answers asynchronously, so the adapter count is polled until
                // it reaches three.
                return products.getAdapter().getItemCount() == 3;
            }
        });
        // Layout is run only after the rows exist, so the tests' getChildAt calls find row views
        // to click.
        Screen.layout(screen.get());
        return screen;
    }

    /** WeChat's part: it hands the pay result to the app's WXPayEntryActivity through its SDK channel. */
    private static void wechatAnswers(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        // An errCode of 0 is the success code in the WeChat SDK's response classes.
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // The response fields are written into the bundle the way the SDK writes them, so the
        // entry activity can rebuild a PayResp from the intent.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        // Robolectric records the activity start instead of running it, so the intent is taken
        // from the shadow and the entry activity is built from it by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        // The entry activity handles the answer during setup and finishes itself; the refresh that
        // follows is what waitForUserRefresh waits for.
        assertTrue(entry.isFinishing());
    }

    /** Waits until the screen has the user again from the server (it posts "Refresh_UserInfo"). */
    private static void waitForUserRefresh(Runnable action) {
        // This is a one-element array because the anonymous consumer can only change the contents
        // of a final variable, not the variable itself.
        final int[] refreshed = {0};
        // The subscription starts before the action runs, so a refresh posted during the action
        // itself is not missed.
        Disposable subscription = RxBus.singleton().toObservable(String.class).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) {
                // Other String events on the bus are ignored.
                if ("Refresh_UserInfo".equals(s)) {
                    refreshed[0]++;
                }
            }
        });
        action.run();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return refreshed[0] > 0;
            }
        });
        // Disposed so that later bus events never reach a consumer left over from an earlier call.
        subscription.dispose();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with the shadow package manager so the screen sees that app as
        // installed; the signature just gives the PackageInfo a non-null array.
        info.signatures = new Signature[]{new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

}
