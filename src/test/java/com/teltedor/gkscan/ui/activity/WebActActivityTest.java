/*
 * Tests `WebActActivity` and the JS bridge it registers under the name `android`. `setUp` builds
 * the activity, lets main-looper tasks due within 60 ms run, and takes the bridge object from the
 * shadow WebView. Each bridge call runs on a separate thread that is joined, and then the main
 * looper is idled, so the UI work the bridge posts back has run before anything is asserted.
 * Results are read from the last `javascript:` URL loaded into the page, from the latest dialog
 * and from started intents.
 */
package com.teltedor.gkscan.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.testutil.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The activities page and its JS bridge `android`, called as the page calls it: on the WebView's
 * own thread.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActActivityTest {

    private WebActActivity activity;
    private ShadowWebView web;
    /**
     * The object the page sees as `android`; all calls in a test go to this one instance.
     */
    private WebActActivity.JavaScriptinterface bridge;

    @Before
    public void setUp() throws Exception {
        // Clears the singletons, so the test starts with no login left from an earlier test.
        AppSingletons.reset();
        activity = Robolectric.buildActivity(WebActActivity.class).setup().get();
        // The no-fill answer for the ad is posted to the main looper; this idle lets it load the
        // `changeGrey` URL checked first in the test.
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        web = shadowOf((WebView) activity.findViewById(R.id.webwv_webact));
        bridge = (WebActActivity.JavaScriptinterface) web.getJavascriptInterface("android");
    }

    @Test
    public void bridgeTasksAskForLoginThenOpenTheStore() throws Exception {
        // The reward ad finds no fill (the ad stand-in), and the page is told so.
        assertEquals("javascript:changeGrey('adver','false')", web.getLastLoadedUrl());

        onBridgeThread(new Runnable() {
            public void run() {
                // Not logged in, so praise shows the login dialog and greys the praise button on
                // the page.
                bridge.praise();
            }
        });
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("参加此活动需要先登录", dialog.getContentView().getText().toString());
        assertEquals("javascript:changeGrey('praise','false')", web.getLastLoadedUrl());

        // WeChat is not installed: the page hears the share failed.
        onBridgeThread(new Runnable() {
            public void run() {
                bridge.share("https://download.example/");
            }
        });
        assertEquals("javascript:changeGrey('share','false')", web.getLastLoadedUrl());

        // Logged in (the tourist login against the backend stand-in), praise opens the store.
        BackendServer server = Backend.start(5);
        // The server is needed only until the login completes; the later praise and reward calls
        // do not contact it.
        try {
            // As MainActivity does at its start: the device id, then the tourist login.
            SharedPreferencesHelper.getInstance().put("IMEI_ID", "0F1E2D3C4B5A69788796A5B4C3D2E1F0");
            // `loginDefault` answers asynchronously, so `waitUntil` polls `isLogin()` until the
            // reply has been applied.
            UserInfoController.getInstance().loginDefault();
            Backend.waitUntil(new Backend.Condition() {
                public boolean met() {
                    return UserInfoController.getInstance().isLogin();
                }
            });
        } finally {
            server.stop();
        }
        onBridgeThread(new Runnable() {
            public void run() {
                bridge.praise();
            }
        });
        // Consumes the queued intent; it is the store page for this app's own package.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());

        // The page hands the reward back through the bridge.
        onBridgeThread(new Runnable() {
            public void run() {
                // Each `data` entry is a key/value pair; the string value "7" for `ocrtimes`
                // becomes the int 7 in the stored user info.
                bridge.refreshPartData("{\"data\":[{\"key\":\"ocrtimes\",\"value\":\"7\"}]}");
            }
        });
        assertEquals(7, UserInfoController.getInstance().getAvailableUserInfo().getOcrtimes());
    }

    @Test
    public void progressBarOfAPageLoadedBeforeTheScreenShowsStopsWithTheScreen() {
        // Only `create()`: the WebView and its chrome client exist, but the screen is not yet
        // started or visible.
        ActivityController<WebActActivity> controller = Robolectric.buildActivity(WebActActivity.class).create();
        WebView view = (WebView) controller.get().findViewById(R.id.webwv_webact);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // The progress reaches 100 before the screen shows, which is the case this test covers.
        chrome.onProgressChanged(view, 30);
        chrome.onProgressChanged(view, 60);
        chrome.onProgressChanged(view, 100);
        controller.start().resume().visible();
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // `Duration.ZERO` here means no task is left scheduled on the main looper, so nothing tied
        // to the progress bar keeps running after destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * `join` makes the caller wait for the bridge call to return, and the idle then runs whatever
     * that call posted to the main looper.
     */
    private static void onBridgeThread(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        ShadowLooper.idleMainLooper();
    }
}
