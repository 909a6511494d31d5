/*
 * Starts the main screen against a BackendServer with an account logged in, and checks the left
 * drawer's texts, the notice shown after an update, and feedback sent from the suggestion screen
 * coming back in the message list. Results that depend on background network work arrive later, so
 * each such check polls Backend.waitUntil with a Condition instead of asserting at once. The
 * Screen and Screens helpers type into fields, read texts, follow the next started activity and
 * save screenshots. setUp and tearDown start and stop the server around every test.
 */
package com.teltedor.gkscan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.Screen;
import com.teltedor.gkscan.testutil.Screens;
import com.teltedor.gkscan.ui.activity.leftDrawer.MsgActivity;
import com.teltedor.gkscan.ui.activity.leftDrawer.SuggestActivity;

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

import java.util.concurrent.TimeUnit;

/**
 * The left drawer of the main list against the backend stand-in: the user, VIP state, OCR quota
 * and storage use it shows, the server's notice after an update, and feedback sent and read back
 * among the messages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeftDrawerTest {

    /**
     * The login phone number; the drawer's name row must show exactly this text.
     */
    private static final String TEL = "13500135000";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start(3);
        Screen.deviceId();
        // The login happens before any activity is built, so MainActivity starts with this
        // account.
        Screen.loggedIn(server, TEL, "abc12345");
    }

    @After
    public void tearDown() {
        // Stopping here lets the next setUp start its own server.
        server.stop();
    }

    @Test
    public void drawerShowsTheAccountAndTheNoticeAfterAnUpdate() throws Exception {
        // An old version name different from the running one is what brings up the update notice,
        // whose text must then mention v0.9.
        SharedPreferencesHelper.getInstance().put("OLD_VERSION_NAME", "0.9");
        final MainActivity main = startMain();
        // Both the dialog and the storage line come from background work, so the wait covers the
        // slower of the two.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog
                        && Screen.text(main, R.id.tv_leftdrawer_space).endsWith("/200M)");
            }
        });
        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("版本更新", notice.getTitleView().getText().toString());
        assertTrue(notice.getContentView().getText().toString().contains("v0.9"));
        // Once the notice is shown, the stored old version equals the current one, so the next
        // start does not show it again.
        assertEquals(BasicSubscribe.getVersionName(), BasicSubscribe.getOldversion());
        Screens.save(notice.getWindow().getDecorView(), "notice");
        // The positive button must close the notice; the drawer checks below run after it is gone.
        notice.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(notice.isShowing());

        assertEquals(TEL, Screen.text(main, R.id.tv_leftdrawer_name));
        assertEquals(main.getString(R.string.openVip), Screen.text(main, R.id.iv_leftdrawer_vip_renew));
        assertEquals(main.getString(R.string.vipSlogan), Screen.text(main, R.id.tv_leftdrawer_vipdate));
        // The remaining OCR count is shown as remaining/total in brackets after the localized
        // label.
        assertEquals(main.getString(R.string.surplusOcrTimes) + "(3/3)", Screen.text(main, R.id.tv_leftdrawer_ocrnum));
        // Only the prefix is checked here because the end of this line was already matched in the
        // wait above.
        assertTrue(Screen.text(main, R.id.tv_leftdrawer_space).startsWith(main.getString(R.string.storage) + "("));
        main.openLeftDrawer();
        // Runs one second of main-looper time so the drawer has opened before the screenshot.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Screens.save(main, "drawer");
    }

    @Test
    public void suggestionSentIsAmongTheMessages() {
        MainActivity main = startMain();
        main.findViewById(R.id.ldmv_leftdrawer_msg).performClick();
        // Before any feedback is sent, the empty layout must become visible once the messages have
        // loaded.
        final MsgActivity empty = Screen.next(main, MsgActivity.class);
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return empty.findViewById(R.id.layout_msg_empty).getVisibility() == View.VISIBLE;
            }
        });

        main.findViewById(R.id.ldmv_leftdrawer_suggest).performClick();
        SuggestActivity suggest = Screen.next(main, SuggestActivity.class);
        Screen.type(suggest, R.id.et_suggest_advice, "希望支持批量导出");
        Screen.type(suggest, R.id.et_suggest_contact, "qq 12345");
        suggest.findViewById(R.id.tv_suggest_send).performClick();
        // The success dialog shows the server took the feedback, and the suggestion screen
        // finishes only after that dialog has ended.
        Screen.waitForDialog(suggest.getString(R.string.send_success));
        Screen.letDialogEnd();
        assertTrue(suggest.isFinishing());

        main.findViewById(R.id.ldmv_leftdrawer_msg).performClick();
        // A new messages screen is built, so it loads the list again, now with the sent feedback.
        final MsgActivity messages = Screen.next(main, MsgActivity.class);
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return messages.findViewById(R.id.layout_msg_empty).getVisibility() == View.GONE;
            }
        });
        // The line count is only known after layout, so the screen is laid out before it is read.
        Screen.layout(messages);
        assertEquals("希望支持批量导出", Screen.text(messages, R.id.tv_item_msgadapter_content));
        // The row spans the list, so the short message stays on one line.
        assertEquals(1, ((TextView) messages.findViewById(R.id.tv_item_msgadapter_content)).getLineCount());
    }

    @Test
    public void refusedSuggestionLeavesNoLoadingDialog() {
        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        // Whitespace-only advice is refused, yet the loading dialog still opens first, so the test
        // checks it closes together with the refusal toast.
        Screen.type(suggest, R.id.et_suggest_advice, "  ");
        suggest.findViewById(R.id.tv_suggest_send).performClick();
        assertTrue(Screen.stateDialog().isShowing());
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return "请输入内容".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(Screen.stateDialog().isShowing());
        // The refused screen stays open for the user to type again.
        assertFalse(suggest.isFinishing());
    }

    private static MainActivity startMain() {
        // setup runs create, start and resume, so the permission request has already been started
        // when this returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The phone-state question of the start; this user is logged in already.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        return main;
    }

}
