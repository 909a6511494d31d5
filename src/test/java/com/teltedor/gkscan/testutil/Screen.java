package com.teltedor.gkscan.testutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;
import com.teltedor.gkscan.netNew.entity.resultListModel.SendPwdCodeModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.UserInfoCoreModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.UserRegisterModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.WXPayModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.ui.view.LoadingSuccessFailedDialog;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.utils.EncryptUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What the account tests do as the user and the phone's owner: type into the app's input fields,
 * follow the screen an activity starts, read the loading/success/failure dialog, and own a
 * registered phone account on the backend stand-in.
 */
public final class Screen {

    public static final String KEYCHAIN = "0F1E2D3C4B5A69788796A5B4C3D2E1F0";

    private Screen() {
    }

    /** Types into an InputEditView (its inner EditText) or a plain EditText. */
    public static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id) instanceof EditText ? (EditText) activity.findViewById(id)
                : (EditText) activity.findViewById(id).findViewById(R.id.et_inputedit_content);
        edit.setText(text);
    }

    /** The screen the activity started, created as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the activity has started another screen. */
    public static void waitForStart(final Activity from) {
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
    }

    /** What the stand-in answers a phone login with tel and password. */
    public static UserInfoCoreEntity serverLogin(final String tel, String password) {
        final String encrypted = EncryptUtils.encryptPassword(password);
        return Backend.call(UserInfoCoreModel.class, new Backend.Request() {
            @Override
            public void send(OnSuccessAndFaultSub subscriber) {
                BasicSubscribe.loginTel(tel, encrypted, subscriber);
            }
        }).getResult();
    }

    /** Waits until the app's loading/success/failure dialog shows text. */
    public static void waitForDialog(final String text) {
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return text.equals(dialogText());
            }
        });
    }

    public static String dialogText() {
        Dialog dialog = stateDialog();
        TextView content = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_loadingdialog_content);
        return content == null ? null : content.getText().toString();
    }

    /** The loading/success/failure dialog shown last, or null. */
    public static Dialog stateDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof LoadingSuccessFailedDialog) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Lets a success or failure dialog close by itself and run what follows it. */
    public static void letDialogEnd() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** Lays the screen out at phone size, so that lists have their rows. */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The device id the app keeps once it has one (MainActivity stores it at the start). */
    public static void deviceId() {
        SharedPreferencesHelper.getInstance().put("IMEI_ID", KEYCHAIN);
        UserInfoController.getInstance().setDeviceInfoEntity("zh", KEYCHAIN, "", "");
    }

    /** Waits until the app has its device account (after loginDefault). */
    public static void waitForDeviceAccount() {
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return UserInfoController.getInstance().getUserInfo_Keychain() != null;
            }
        });
    }

    /** Test code alone pays an order on the stand-in: the account of token becomes VIP. */
    public static void paidVip(BackendServer server, final String token) {
        Backend.call(WXPayModel.class, new Backend.Request() {
            @Override
            public void send(OnSuccessAndFaultSub subscriber) {
                BasicSubscribe.wxpay(token, "1", subscriber);
            }
        });
        List<String> orders = server.orderIds();
        server.markPaid(orders.get(orders.size() - 1));
    }

    /** Fetches the server's activity config, as the app's start does, and waits until it is read. */
    public static void fetchActiveconf() {
        final UserInfoController controller = UserInfoController.getInstance();
        controller.getActiveconf();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return controller.activeconf().getData() != null;
            }
        });
    }

    /** Test code alone pays an order of the device account on the stand-in; the app then is VIP. */
    public static void paidDeviceVip(BackendServer server) {
        final UserInfoController controller = UserInfoController.getInstance();
        deviceId();
        controller.loginDefault();
        waitForDeviceAccount();
        paidVip(server, controller.getUserInfo_Keychain().getToken());
        controller.loginDefault();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return controller.isVip();
            }
        });
    }

    /** Registers tel with password on the stand-in the way the phone's owner would, by SMS code. */
    public static void register(final BackendServer server, final String tel, String password) {
        Backend.call(SendPwdCodeModel.class, new Backend.Request() {
            @Override
            public void send(OnSuccessAndFaultSub subscriber) {
                BasicSubscribe.sendPwdCodeRegirst(tel, subscriber);
            }
        });
        final String encrypted = EncryptUtils.encryptPassword(password);
        Backend.call(UserRegisterModel.class, new Backend.Request() {
            @Override
            public void send(OnSuccessAndFaultSub subscriber) {
                BasicSubscribe.registerUser(KEYCHAIN, tel, encrypted, server.lastSmsCode(tel), subscriber);
            }
        });
    }

    /** Registers tel and logs the app in with it. */
    public static void loggedIn(BackendServer server, String tel, String password) {
        register(server, tel, password);
        final UserInfoController controller = UserInfoController.getInstance();
        controller.loginTel(tel, EncryptUtils.encryptPassword(password));
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return controller.getUserInfo_Tel() != null;
            }
        });
    }
}
