/*
 * Drives the page viewer's OCR path for a logged-in non-VIP user with no OCR uses left. It logs in
 * against a local backend, builds a one-page document through the DAO helper, opens
 * ImgPreviewActivity on it, picks the OCR row from the bottom-menu popup and takes the ad choice
 * in the gate dialog. It then lets the main looper run so the ad load can report back. Finally it
 * checks that the loading dialog has closed, both OCR counts stay at zero, no activity was started
 * and the stored page has no OCR text.
 */
package com.teltedor.gkscan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.Screens;
import com.teltedor.gkscan.testutil.TextImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The reward video with the ad SDK stand-in, which finds no ad: a non-VIP user with no OCR left
 * chooses "watch an ad" in the page viewer's gate and gets no OCR.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardAdTest {

    /**
     * Fixed value written under the IMEI_ID preference before logging in, so each run starts from
     * the same preference.
     */
    private static final String KEYCHAIN = "0F1E2D3C4B5A69788796A5B4C3D2E1F0";

    /**
     * Assigned at the start of the test rather than in a setup method, and stopped in tearDown.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void noRewardAdMeansNotRewardedDialogDismissedAndNoOcr() throws Exception {
        // Started before the preference write and the login, so the login's calls have a server to
        // reach.
        server = Backend.start(0);
        SharedPreferencesHelper.getInstance().put("IMEI_ID", KEYCHAIN);
        final UserInfoController user = UserInfoController.getInstance();
        user.loginDefault();
        // Login completes later, so the test polls until the user info carries a keychain; only
        // then are the VIP flag and the OCR count read.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return user.getUserInfo_Keychain() != null;
            }
        });
        // These two asserts set the gate's precondition: without VIP and with canOcr at 0,
        // choosing OCR must open the gate instead of running OCR.
        assertFalse(user.isVip());
        assertEquals(0, user.canOcr());

        // A one-page document, made as the app makes it.
        DaoDataOperateHelper helper = DaoDataOperateHelper.getInstance();
        long t = System.currentTimeMillis();
        // Created under the main folder's id with empty lists; the page id is added to the image
        // list below.
        ImgProjDaoEntity doc = helper.createImgProj(helper.getMainFloder().getId(), "文档", false, t, t,
                new ArrayList<String>(), new ArrayList<Long>());
        String path = TextImage.write("page.png", "HELLO SCANNER").getAbsolutePath();
        // One rendered text image fills all four path slots, so whichever slot the viewer reads,
        // it decodes the same file.
        ImgDaoEntity page = helper.createImg(new ImgDaoEntity(null, true, doc.getId(), t, t, "", "", 0,
                null, path, path, path, path, "", null, "", 0, null));
        doc.getImgList().add(page.getId());
        // The page belongs to the document only once its id is in the image list and the document
        // is written back.
        helper.updateImgProj(doc);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ImgPreviewActivity.INTENT_SELECT_INDEX, 0);
        bundle.putSerializable(ImgPreviewActivity.INTENT_SELECT_IMGPROJ, doc);
        intent.putExtras(bundle);
        // setup() takes the activity through create, start and resume, so the bottom menu exists
        // and can be clicked.
        ImgPreviewActivity viewer = Robolectric.buildActivity(ImgPreviewActivity.class, intent).setup().get();
        // The reward holder is made 150 ms after the layout; its preload finds no ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // The click shows a PopupWindow, which is then fetched from the application shadow as the
        // latest one shown.
        viewer.findViewById(R.id.layout_imgpreact_bottom_menu_orc).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.layout_miditempopu_container);
        // Clicks the row whose text equals the ocrPage string; every child is cast to TextView, so
        // a child of any other kind would throw ClassCastException.
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (viewer.getString(R.string.ocrPage).equals(((TextView) item).getText().toString())) {
                item.performClick();
            }
        }

        // The gate: no OCR left; the user chooses the ad.
        MaterialDialog gate = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The gate is the newest dialog, and its message must offer the ad before its negative
        // button, which takes the ad, is pressed.
        assertTrue(gate.getContentView().getText().toString().contains("看广告"));
        gate.getActionButton(DialogAction.NEGATIVE).performClick();
        // Taking the ad replaces the gate with a loading dialog, again fetched as the newest
        // dialog.
        MaterialDialog loading = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在获取广告...", loading.getContentView().getText().toString());
        assertTrue(loading.isShowing());
        Screens.save(loading.getWindow().getDecorView(), "reward_01_loading");

        // The stand-in reports no ad: not rewarded, the dialog gone, no OCR granted or run.
        ShadowLooper.idleMainLooper();
        // After the queued main-thread work has run, the loading dialog must be gone.
        assertFalse(loading.isShowing());
        // Zero OCR times, canOcr still 0, no started activity and a null OCR string on the
        // reloaded page together show that the failed ad granted nothing.
        assertEquals(0, user.getOCRTimes());
        assertEquals(0, user.canOcr());
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertNull(helper.getProjImg(doc).get(0).getOcrStr());
        Screens.save(viewer, "reward_02_no_ad");
    }
}
