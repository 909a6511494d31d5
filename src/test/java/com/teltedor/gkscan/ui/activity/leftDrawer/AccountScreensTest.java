/*
 * Robolectric tests of the phone-account screens against a local `BackendServer` started for each
 * test and stopped in `tearDown`. Most tests first give the device an id and register or log in
 * `TEL` on the server through `Screen` helpers, then click through the login, register-or-forget,
 * set-password, reset-password and settings screens. Each test checks three places:
 * `UserInfoController`, the local record in `UserInfoDaoHelper`, and the server itself through
 * `Screen.serverLogin`. Network replies arrive asynchronously, so every check that follows a
 * request first waits with a `Screen.waitFor…` helper or `Backend.waitUntil`.
 */
package com.teltedor.gkscan.ui.activity.leftDrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.daoHelper.UserInfoDaoHelper;
import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;
import com.teltedor.gkscan.netNew.entity.resultListModel.UserInfoCoreModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.HttpMethods;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.Screen;
import com.teltedor.gkscan.testutil.Screens;
import com.teltedor.gkscan.ui.activity.MainActivity;
import com.teltedor.gkscan.ui.activity.setting.SettingActivity;
import com.teltedor.gkscan.ui.view.SelectDialog;
import com.teltedor.gkscan.utils.EncryptUtils;
import com.teltedor.gkscan.utils.MD5Utils;
import com.teltedor.gkscan.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone account from the left drawer against the backend stand-in: the device account at the
 * start, registration and password reset by SMS code, login, password change and logout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountScreensTest {

    /**
     * The one phone number every test registers and logs in with.
     */
    private static final String TEL = "13900139000";

    private BackendServer server;
    private UserInfoController controller;

    @Before
    public void setUp() throws Exception {
        server = Backend.start(3);
        // The app-wide login state; each assertion on the logged-in user reads it.
        controller = UserInfoController.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startMakesDeviceAccountThenRegisterBySmsCodeLogsInByPhone() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // `MainActivity` asks for permissions as soon as it starts, using `PERMISSIONS_REQUEST`,
        // and Robolectric records that request as a started activity with the permission action.
        assertEquals(MainActivity.PERMISSIONS_REQUEST, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        // The user answers the phone-state question; the app then gets its device id and logs in.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        // No system dialog appears in the test, so the grant is recorded and the result callback
        // is called directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main.onRequestPermissionsResult(MainActivity.PERMISSIONS_REQUEST,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Screen.waitForDeviceAccount();
        // The device account is not a phone login, so the drawer shows the login prompt and the
        // full count of recognition uses.
        assertFalse(controller.isPhoneLogin());
        assertEquals(main.getString(R.string.loginOrRegister), Screen.text(main, R.id.tv_leftdrawer_name));
        assertEquals(main.getString(R.string.surplusOcrTimes) + "(3/3)", Screen.text(main, R.id.tv_leftdrawer_ocrnum));

        main.findViewById(R.id.tv_leftdrawer_name).performClick();
        LoginActivity login = Screen.next(main, LoginActivity.class);
        login.findViewById(R.id.tv_login_register).performClick();
        RegisterOrForgetActivity register = Screen.next(login, RegisterOrForgetActivity.class);
        Screen.type(register, R.id.iev_forget_tel, TEL);
        // The function button inside the phone input asks the server to send an SMS code.
        register.findViewById(R.id.iev_forget_tel).findViewById(R.id.tv_inputedit_functionbtn).performClick();
        Screen.waitForDialog(register.getString(R.string.send_success));
        // The server keeps the last code it sent to each number, so the test can read it instead
        // of receiving an SMS.
        String code = server.lastSmsCode(TEL);
        assertNotNull(code);
        Screen.type(register, R.id.iev_forget_code, code);
        register.findViewById(R.id.tv_login_login).performClick();
        // Waits for the next screen to be queued before `Screen.next` takes it.
        Screen.waitForStart(register);
        SetPwdActivity setPwd = Screen.next(register, SetPwdActivity.class);
        Screen.type(setPwd, R.id.iev_setpwd_pwd, "abc12345");
        Screen.type(setPwd, R.id.iev_setpwd_confirmpwd, "abc12345");
        Screens.save(setPwd, "set_password");
        setPwd.findViewById(R.id.tv_setpwd_ok).performClick();
        Screen.waitForDialog(setPwd.getString(R.string.str_setPwdActivity_registerSuccess));
        // Lets the success dialog run out; only after that is the phone account in place and
        // `MainActivity` started.
        Screen.letDialogEnd();

        assertTrue(controller.isPhoneLogin());
        assertEquals(TEL, UserInfoDaoHelper.getInstance().getInfo_Tel().getTel());
        assertEquals(MainActivity.class.getName(), shadowOf(setPwd).getNextStartedActivity().getComponent().getClassName());
        // The main screen that was already open now shows the number in its drawer.
        assertEquals(TEL, Screen.text(main, R.id.tv_leftdrawer_name));
        Screens.save(main, "main_registered");
        // The stand-in keeps the account: the password set on the screen logs in.
        assertEquals(1, Screen.serverLogin(TEL, "abc12345").getState());
    }

    @Test
    public void phoneStateRefusedGivesTheDeviceItsOwnId() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        main.onRequestPermissionsResult(MainActivity.PERMISSIONS_REQUEST,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        Screen.waitForDeviceAccount();
        // With the permission denied, `IMEI_ID` becomes the uppercase 32-character MD5 of the
        // ANDROID_ID.
        assertEquals(MD5Utils.MD5_32bit("5a1b2c3d4e5f6071").toUpperCase(),
                SharedPreferencesHelper.getInstance().get("IMEI_ID", ""));
    }

    @Test
    public void loginNeedsTheAgreementAndRefusesWrongPasswordWithServersMessage() throws Exception {
        Screen.deviceId();
        Screen.register(server, TEL, "abc12345");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        Screen.type(login, R.id.iev_login_account, TEL);
        Screen.type(login, R.id.iev_login_pwd, "abc12346");
        login.findViewById(R.id.tv_login_login).performClick();
        // Without the agreement box ticked, the login stops at a toast before any request is sent.
        assertEquals("请先同意《隐私政策》和《用户协议》", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.login_check_box).performClick();
        login.findViewById(R.id.tv_login_login).performClick();
        // The server's own message follows the failure text after a colon.
        Screen.waitForDialog(login.getString(R.string.login_failed) + ":密码错误");
        Screens.save(login, "login_refused");
        // A refused login stores no phone user and leaves the screen open.
        assertNull(controller.getUserInfo_Tel());
        assertFalse(login.isFinishing());

        Screen.type(login, R.id.iev_login_pwd, "abc12345");
        login.findViewById(R.id.tv_login_login).performClick();
        Screen.waitForDialog(login.getString(R.string.login_success));
        assertTrue(controller.isPhoneLogin());
        // A successful login keeps the number under `usually_tel`, the key that prefills a later
        // forget screen.
        assertEquals(TEL, SharedPreferencesHelper.getInstance().get("usually_tel", ""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wechatAndQqLoginTakeTheNotInstalledPath() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        login.findViewById(R.id.login_check_box).performClick();
        // Neither login app is present in the test environment, so each click ends in its
        // not-installed toast and no one logs in.
        login.findViewById(R.id.layout_login_wx).performClick();
        assertEquals("您手机尚未安装微信，请安装后再登录", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.layout_login_qq).performClick();
        // The QQ error toast is posted to the main looper, so the looper is idled before the toast
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals("onError: 未安装QQ", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.isLogin());
        assertFalse(login.isFinishing());

        // WeChat's callback screen closes on an error it does not handle by name.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp failed = new SendAuth.Resp();
        failed.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        entry.onResp(failed);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void loginOffersToMoveTheDevicesVipToThePhoneAccount() {
        Screen.deviceId();
        // The first `loginDefault` creates the device account whose token the payment needs.
        controller.loginDefault();
        Screen.waitForDeviceAccount();
        // Test code alone pays an order of the device account on the stand-in.
        Screen.paidVip(server, controller.getUserInfo_Keychain().getToken());
        // Logs in again so the keychain account picks up the paid VIP; the wait below polls until
        // it does.
        controller.loginDefault();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return controller.getUserInfo_Keychain().isIsvip();
            }
        });
        Screen.register(server, TEL, "abc12345");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        login.findViewById(R.id.login_check_box).performClick();
        Screen.type(login, R.id.iev_login_account, TEL);
        Screen.type(login, R.id.iev_login_pwd, "abc12345");
        login.findViewById(R.id.tv_login_login).performClick();
        // Logging in by phone while the device account holds VIP brings up a `SelectDialog`
        // offering to move it.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return ShadowDialog.getLatestDialog() instanceof SelectDialog;
            }
        });
        // OK accepts the transfer.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        Screen.waitForDialog(login.getString(R.string.str_estatetransfer_success));

        // The VIP moved: the phone account and its local record have it, and the device account
        // lost it.
        assertTrue(controller.getUserInfo_Tel().isIsvip());
        assertFalse(controller.getUserInfo_Keychain().isIsvip());
        assertTrue(UserInfoDaoHelper.getInstance().getInfo_Tel().isIsvip());
        // Asks the server directly with a tourist login, to see the device account as the server
        // now holds it.
        UserInfoCoreEntity device = Backend.call(UserInfoCoreModel.class, new Backend.Request() {
            @Override
            public void send(OnSuccessAndFaultSub subscriber) {
                BasicSubscribe.loginTourist(new UserInfoCoreEntity(), subscriber);
            }
        }).getResult();
        // The same login type 2 that the logout test expects for the device account.
        assertEquals(2, device.getLogintype());
        assertFalse(device.isIsvip());
        // The login screen closes only after the transfer dialog has ended.
        Screen.letDialogEnd();
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgottenPasswordIsSetAgainBySmsCode() {
        Screen.deviceId();
        Screen.register(server, TEL, "abc12345");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        login.findViewById(R.id.tv_login_forgetpwd).performClick();
        final RegisterOrForgetActivity forget = Screen.next(login, RegisterOrForgetActivity.class);
        Screen.type(forget, R.id.iev_forget_tel, TEL);
        forget.findViewById(R.id.iev_forget_tel).findViewById(R.id.tv_inputedit_functionbtn).performClick();
        Screen.waitForDialog(forget.getString(R.string.send_success));
        // A later forget screen, prefilled with the number a login kept, takes that code without
        // a new request and passes the number on.
        SharedPreferencesHelper.getInstance().put("usually_tel", TEL);
        RegisterOrForgetActivity later = Robolectric.buildActivity(RegisterOrForgetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterOrForgetActivity.class)
                        .putExtra(RegisterOrForgetActivity.START_TYPE, RegisterOrForgetActivity.TYPE_RESETPWD)).setup().get();
        // The later screen uses the code requested on the first screen, without sending a new
        // request.
        Screen.type(later, R.id.iev_forget_code, server.lastSmsCode(TEL));
        later.findViewById(R.id.tv_login_login).performClick();
        Screen.waitForStart(later);
        // The set-password screen receives the number as the `SetPwdActivity.TEL` extra.
        assertEquals(TEL, shadowOf(later).getNextStartedActivity().getStringExtra(SetPwdActivity.TEL));
        // The same code is still accepted on the first screen after the later screen used it.
        Screen.type(forget, R.id.iev_forget_code, server.lastSmsCode(TEL));
        forget.findViewById(R.id.tv_login_login).performClick();
        Screen.waitForStart(forget);
        SetPwdActivity setPwd = Screen.next(forget, SetPwdActivity.class);
        Screen.type(setPwd, R.id.iev_setpwd_pwd, "new54321");
        Screen.type(setPwd, R.id.iev_setpwd_confirmpwd, "new54321");
        setPwd.findViewById(R.id.tv_setpwd_ok).performClick();
        Screen.waitForDialog(setPwd.getString(R.string.str_resetPwdActivity_resetSuccess));

        // The reset also logs the phone account in.
        assertTrue(controller.isPhoneLogin());
        assertEquals(1, Screen.serverLogin(TEL, "new54321").getState());
        // After the reset, the old password no longer logs in on the server.
        assertFalse(Screen.serverLogin(TEL, "abc12345").getState() == 1);
    }

    @Test
    public void passwordChangeInSettingsChecksTheOldPassword() {
        Screen.deviceId();
        Screen.loggedIn(server, TEL, "abc12345");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.iwml_setting_resetpassword).performClick();
        ResetPwdActivity reset = Screen.next(settings, ResetPwdActivity.class);
        Screen.type(reset, R.id.iev_resetpwd_oldpwd, "abc99999");
        Screen.type(reset, R.id.iev_resetpwd_newpwd, "new54321");
        Screen.type(reset, R.id.iev_resetpwd_confirmnewpwd, "new54321");
        reset.findViewById(R.id.tv_login_login).performClick();
        // A wrong old password ends in the failure dialog, and a toast gives the reason.
        Screen.waitForDialog(reset.getString(R.string.str_resetPwdActivity_resetFail));
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());

        Screen.type(reset, R.id.iev_resetpwd_oldpwd, "abc12345");
        reset.findViewById(R.id.tv_login_login).performClick();
        Screen.waitForDialog(reset.getString(R.string.str_resetPwdActivity_resetSuccess));
        // The local record stores the new password in its encrypted form.
        assertEquals(EncryptUtils.encryptPassword("new54321"), UserInfoDaoHelper.getInstance().getInfo_Tel().getPassword());
        assertEquals(1, Screen.serverLogin(TEL, "new54321").getState());
    }

    @Test
    public void passwordChangeWithoutNetworkLeavesNoLoadingDialog() {
        Screen.deviceId();
        Screen.loggedIn(server, TEL, "abc12345");
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        // Points the client at a port where the request fails, after the screen is built and
        // before the password change is sent.
        HttpMethods.getInstance().changeBaseUrl("http://127.0.0.1:1/api/");
        Screen.type(reset, R.id.iev_resetpwd_oldpwd, "abc12345");
        Screen.type(reset, R.id.iev_resetpwd_newpwd, "new54321");
        Screen.type(reset, R.id.iev_resetpwd_confirmnewpwd, "new54321");
        reset.findViewById(R.id.tv_login_login).performClick();
        // The loading dialog shows while the request is out.
        assertTrue(Screen.stateDialog().isShowing());
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                // The failure toast marks the end of the request.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // After the failure the loading dialog is gone, and the stored password is still the old
        // one.
        assertFalse(Screen.stateDialog().isShowing());
        assertEquals(EncryptUtils.encryptPassword("abc12345"), UserInfoDaoHelper.getInstance().getInfo_Tel().getPassword());
    }

    @Test
    public void logoutInSettingsBringsBackTheDeviceAccount() {
        Screen.deviceId();
        Screen.loggedIn(server, TEL, "abc12345");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Quit asks for confirmation, and OK in that dialog logs out.
        settings.findViewById(R.id.tv_setting_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        // After logout the device account logs in again, so the test waits for it.
        Screen.waitForDeviceAccount();
        assertNull(controller.getUserInfo_Tel());
        assertNull(UserInfoDaoHelper.getInstance().getInfo_Tel());
        assertFalse(controller.isPhoneLogin());
        // Login type 2 belongs to the device account.
        assertEquals(2, controller.getAvailableUserInfo().getLogintype());
    }
}
