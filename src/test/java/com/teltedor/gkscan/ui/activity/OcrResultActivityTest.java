package com.teltedor.gkscan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.Screen;
import com.teltedor.gkscan.ui.activity.leftDrawer.GetOrRenewVipActivity;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.view.sharepopuwindow.SharePopuWindow2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The recognised text copied and shared as a text file from the OCR result screen, which needs the
 * server's config; sharing asks a user who is not VIP to become one first. (Alone in its class: FileUtils keeps the first test's storage paths in static
 * fields.)
 */
@RunWith(RobolectricTestRunner.class)
public class OcrResultActivityTest {

    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void textIsCopiedAndSharedAsATextFile() throws Exception {
        server = Backend.start(3);
        ImgDaoEntity page = new ImgDaoEntity();
        page.setOcrEntityStr("你好，世界\n");
        page.setOcrStates(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OcrResultActivity.class)
                .putExtra(OcrResultActivity.IMG_ENTITY, page);
        // Without the server's config (not fetched yet) the screen closes in onCreate, no crash.
        assertTrue(Robolectric.buildActivity(OcrResultActivity.class, intent).create().get().isFinishing());

        Screen.fetchActiveconf();
        // A user who is not VIP is sent to the VIP screen instead of sharing.
        OcrResultActivity unpaid = Robolectric.buildActivity(OcrResultActivity.class, intent).setup().get();
        unpaid.findViewById(R.id.tv_toptitle_text_right).performClick();
        MainListScreen.next(unpaid, GetOrRenewVipActivity.class);

        Screen.paidDeviceVip(server);
        OcrResultActivity screen = Robolectric.buildActivity(OcrResultActivity.class, intent).setup().get();

        screen.findViewById(R.id.otv_ocrresult_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好，世界\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        screen.findViewById(R.id.tv_toptitle_text_right).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share instanceof SharePopuWindow2 && share.isShowing());
        List<Path> texts = new ArrayList<>();
        for (Path path : Files.walk(Paths.get(FileUtils.LocalPath_TEMP)).toArray(Path[]::new)) {
            if (path.toString().endsWith(".txt")) {
                texts.add(path);
            }
        }
        assertEquals(1, texts.size());
        // A name of Chinese text alone strips to nothing, so the time names the file.
        assertTrue(texts.get(0).getFileName().toString().matches("\\d+\\.txt"));
        assertEquals("你好，世界\r\n", new String(Files.readAllBytes(texts.get(0)), "UTF-8"));
    }
}
