/*
 * Drives the drawer rows of a freshly started main screen in one test: data backup, customer
 * service, sharing the app link, and then a second start that reaches the rating prompt. setUp
 * resets the app singletons, starts the backend server, grants storage permissions and loads the
 * database before the main list starts, so every row acts on loaded data. Backup runs in the
 * background, so the test drains the main looper with short real sleeps until the progress dialog
 * closes, bounded by a ten-second deadline.
 */
package com.teltedor.gkscan.ui.activity;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.helper.DataBackup.DataBackupHelper;
import com.teltedor.gkscan.helper.MarketEvaluateHelper;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.ui.view.SelectDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's backup, customer service and app-link sharing rows, and the store page when the
 * user agrees to rate the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {

    private BackendServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset();
        server = Backend.start(5);
        // Granted up front so the backup can read and write external storage without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Loaded before the activity starts so the list is built from stored data.
        DaoDataOperateHelper.getInstance().loadData();
        main = MainListScreen.start(MainActivity.class, null);
        // Drains the work posted during startup so the drawer is settled before the clicks.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void drawerBackupCustomerServiceShareAndRating() throws Exception {
        main.findViewById(R.id.ldmv_leftdrawer_beifen).performClick();
        // The backup row first asks for confirmation; its positive button starts the backup, and
        // the latest dialog then becomes the progress dialog.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getActionButton(DialogAction.POSITIVE).performClick(); // 开始备份
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The deadline ends the wait even if the progress dialog never closes, so the assertions
        // below fail instead of the test hanging.
        long end = System.currentTimeMillis() + 10000;
        while (progress.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The real sleep gives the background backup thread time to run between looper drains.
            Thread.sleep(20);
        }
        assertTrue(DataBackupHelper.getInstance().hasDataBackup());
        TextView label = (TextView) main.findViewById(R.id.ldmv_leftdrawer_beifen).findViewById(R.id.tv_leftdrawermenuitem_item);
        // The message argument reports the actual label when the prefix check fails.
        assertTrue(label.getText().toString(), label.getText().toString().startsWith("备份(上次:"));

        // No QQ here.
        main.findViewById(R.id.ldmv_leftdrawer_kefu).performClick();
        assertEquals(main.getString(R.string.not_install_QQ), ShadowToast.getTextOfLatestToast());

        // Share the app link to a WeChat friend before the activity config has arrived (an offline
        // start): the fixed app page; no WeChat here, nothing is started.
        main.findViewById(R.id.ldmv_leftdrawer_sharetofriend).performClick();
        MaterialDialog share = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Two share targets are offered; the one at index 1 is tapped below.
        assertEquals(2, share.getItems().size());
        // The dialog's RecyclerView needs measure and layout to create item views before
        // getChildAt can return one.
        share.getRecyclerView().measure(0, 0);
        share.getRecyclerView().layout(0, 0, 1000, 1000);
        share.getRecyclerView().getChildAt(1).performClick();
        assertFalse(share.isShowing());
        // No started activity means the share launched nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // On the counted start the rating prompt comes up; agreeing opens this app's store page.
        SharedPreferencesHelper.getInstance().put(MarketEvaluateHelper.Evaluate_Use_Times_Int, 5);
        MainActivity again = MainListScreen.start(MainActivity.class, null);
        SelectDialog prompt = (SelectDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.tv_dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        // Agreeing starts a view of the store page, whose data string is the market URI with this
        // app's package name.
        assertEquals("market://details?id=" + again.getPackageName(), shadowOf(again).getNextStartedActivity().getDataString());
    }
}
