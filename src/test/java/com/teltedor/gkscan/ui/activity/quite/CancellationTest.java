/*
 * Runs the account-deletion flow from SettingActivity through CancellVerificationPhoneActivity and
 * CancellationActivity, against a BackendServer started for each test. setUp logs in with a phone
 * number, so both tests begin with a phone account. verifyScreen() enters that number and requests
 * an SMS code; enterCode() types the code the server last sent and returns the next screen. One
 * test follows the deletion through the confirm dialog and then checks the controller and a fresh
 * server login. The other makes the account VIP first and checks that deletion is refused.
 */
package com.teltedor.gkscan.ui.activity.quite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.Screen;
import com.teltedor.gkscan.testutil.Screens;
import com.teltedor.gkscan.ui.activity.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Deleting the phone account from the settings: the SMS code check, the deletion on the backend
 * stand-in with the device account back, and a VIP account refused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CancellationTest {

    private static final String TEL = "13600136000";

    private BackendServer server;
    private UserInfoController controller;

    @Before
    public void setUp() throws Exception {
        server = Backend.start(3);
        controller = UserInfoController.getInstance();
        Screen.deviceId();
        Screen.loggedIn(server, TEL, "abc12345");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void accountIsDeletedAfterTheSmsCodeAndTheDeviceAccountComesBack() throws Exception {
        final CancellVerificationPhoneActivity verify = verifyScreen();
        // This code is certain to differ from the one the server sent: 000000, or 111111 if the
        // server happened to send 000000.
        type(verify, R.id.bindind_et_vertify, "000000".equals(server.lastSmsCode(TEL)) ? "111111" : "000000");
        verify.findViewById(R.id.bindind_tv_compelete).performClick();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A wrong code opens no next screen.
        assertNull(shadowOf(verify).peekNextStartedActivity());

        CancellationActivity cancellation = enterCode(verify);
        // The deletion screen shows non-empty content text.
        assertTrue(((TextView) cancellation.findViewById(R.id.content_tv)).getText().length() > 0);
        cancellation.findViewById(R.id.cancel_sure_btn).performClick();
        assertNull("nothing happens before the box is ticked", ShadowDialog.getLatestDialog());
        // Ticking the checkbox is the precondition; after it, the sure button opens the confirm
        // dialog.
        cancellation.findViewById(R.id.cancell_check).performClick();
        cancellation.findViewById(R.id.cancel_sure_btn).performClick();
        Screens.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "cancellation_dialog");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancellationdialog_sure).performClick();
        // Confirming the dialog sends the deletion. The controller is polled until the phone user
        // is gone and a keychain user is there.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return controller.getUserInfo_Keychain() != null && controller.getUserInfo_Tel() == null;
            }
        });
        assertTrue(cancellation.isFinishing());
        assertEquals(2, controller.getAvailableUserInfo().getLogintype());
        // A fresh server login with the same number and password checks that the account is gone
        // on the server too, not just locally.
        assertEquals("该手机号未注册", Screen.serverLogin(TEL, "abc12345").getMessage());
    }

    @Test
    public void vipAccountIsRefused() {
        // Test code alone pays an order on the stand-in.
        Screen.paidVip(server, controller.getUserInfo_Tel().getToken());

        // For a VIP account, the same code and tick lead to CancelIsVipActivity instead of the
        // dialog, and the deletion screen finishes.
        CancellationActivity cancellation = enterCode(verifyScreen());
        cancellation.findViewById(R.id.cancell_check).performClick();
        cancellation.findViewById(R.id.cancel_sure_btn).performClick();
        CancelIsVipActivity refused = Screen.next(cancellation, CancelIsVipActivity.class);
        assertTrue(cancellation.isFinishing());
        refused.findViewById(R.id.sure_tv).performClick();
        assertTrue(refused.isFinishing());
        // Closing the refusal screen keeps the phone user stored locally.
        assertNotNull(controller.getUserInfo_Tel());
        // The server login for the number still answers with state 1, so the account was not
        // removed there.
        assertEquals(1, Screen.serverLogin(TEL, "abc12345").getState());
    }

    /** Settings → cancel account → the phone number entered and the SMS code asked for. */
    private CancellVerificationPhoneActivity verifyScreen() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.iwml_setting_logout).performClick();
        CancellVerificationPhoneActivity verify = Screen.next(settings, CancellVerificationPhoneActivity.class);
        type(verify, R.id.bindind_et_number, TEL);
        // The code is requested through the server, and the test waits for the toast that follows.
        // The get-code button is then no longer clickable, so a second request cannot be made from
        // it.
        verify.findViewById(R.id.bindind_tv_get_vertify).performClick();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return "验证码已发送".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(verify.findViewById(R.id.bindind_tv_get_vertify).isClickable());
        return verify;
    }

    private CancellationActivity enterCode(final CancellVerificationPhoneActivity verify) {
        // lastSmsCode reads the code the server generated for this number, so the test can enter
        // the right code without any real SMS.
        type(verify, R.id.bindind_et_vertify, server.lastSmsCode(TEL));
        verify.findViewById(R.id.bindind_tv_compelete).performClick();
        // Waits for the next activity start; idling then lets the verify screen finish before that
        // is asserted.
        Screen.waitForStart(verify);
        ShadowLooper.idleMainLooper();
        assertTrue(verify.isFinishing());
        return Screen.next(verify, CancellationActivity.class);
    }

    private static void type(CancellVerificationPhoneActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
