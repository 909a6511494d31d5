/*
 * Runs the app's first start on Robolectric. SplashActivity shows the agreement popup and the test
 * accepts it. The splash then starts MainActivity, which the test builds from the captured intent
 * and checks for its main list. A local BackendServer is started before each test and stopped
 * after it, so the network calls made during init get answers. Screens.save records each stage as
 * it is reached.
 */
package com.teltedor.gkscan;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.Screens;
import com.teltedor.gkscan.ui.activity.MainActivity;
import com.teltedor.gkscan.ui.activity.SplashActivity;
import com.teltedor.gkscan.view.xrecyclerview.XRecyclerView;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the launcher activity, the agreement popup accepted, the app's own init against
 * the backend stand-in, and MainActivity with the main list. Each screen is saved under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Kept in a field so tearDown can stop it after every test, whether the test passed or
        // failed.
        server = Backend.start(5);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashAcceptsAgreementAndOpensMainList() throws Exception {
        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class).setup();
        final SplashActivity splash = splashController.get();
        // Runs the work queued on the main looper during setup, so the popup exists before it is
        // looked up.
        ShadowLooper.idleMainLooper();

        // Robolectric records the last popup shown in the application, and the agreement is
        // expected to be that popup.
        PopupWindow agreement = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the agreement popup is shown at the first start", agreement);
        assertTrue(agreement.isShowing());
        Screens.save(splash, "01_splash");
        Screens.save(agreement.getContentView().getRootView(), "02_agreement");
        // The wait below depends on this tap, because the splash moves on only after the agreement
        // is accepted.
        agreement.getContentView().findViewById(R.id.tv_agreementpopu_agree).performClick();

        // init() now runs: the config request goes to the backend stand-in, and with no ad the
        // splash starts MainActivity.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                // peek leaves the intent in place, so getNextStartedActivity below can still take
                // it.
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Robolectric does not launch started activities by itself, so MainActivity is built from
        // the captured intent to receive the same extras.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        ShadowLooper.idleMainLooper();
        Screens.save(main, "03_main");

        // The cast is to the app's XRecyclerView, the type of the view behind this id.
        XRecyclerView list = (XRecyclerView) main.findViewById(R.id.rcv_mainact_mainitem_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertNotNull(list.getAdapter());
        assertFalse(main.isFinishing());
    }
}
