/*
 * Drives the text-recognition screens end to end under Robolectric, against a backend that login
 * starts fresh for each test with a given number of free recognitions. login also logs in with a
 * fixed device key and blocks until the user info and active configuration have arrived. Each test
 * then builds a document with document(), whose pages are images of given text lines, and clicks
 * through the viewer, filter, project, result, proofread and translation screens via popup items
 * and dialogs. Stored results are checked through storedPage, which reads the database file from a
 * new session. becomeVip needs the token and server set up by login, and tearDown stops that
 * server, so every test must call login first.
 */
package com.teltedor.gkscan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.greendao.gen.DaoMaster;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.GKOpenHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.netNew.entity.resultListModel.AliPayModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.youtu.cardOcrEntity.NormalCardItemEntity;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.service.GKImgOperateJobService;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.JobServiceHost;
import com.teltedor.gkscan.testutil.Screens;
import com.teltedor.gkscan.testutil.TextImage;
import com.teltedor.gkscan.ui.view.MidItemPopuWindow;
import com.teltedor.gkscan.ui.view.VipLimitDialog;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Text recognition from the screens: a page's text recognised (the OCR SDK stand-in runs
 * Tesseract), stored on the page, shown, edited and translated; the free-OCR and VIP gates.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrScreensTest {

    /**
     * Device identifier written to shared preferences under "IMEI_ID" before the default login, so
     * each test's login runs with a known, fixed identifier.
     */
    private static final String KEYCHAIN = "0F1E2D3C4B5A69788796A5B4C3D2E1F0";

    /**
     * Set by login and stopped in tearDown; a test that never called login would leave it null,
     * and tearDown would then throw.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageViewerRecognisesThePageAndTheResultScreenShowsAndEditsIt() throws Exception {
        // Three free recognitions; the last assertion of this test checks the count is still three
        // after one page was recognised.
        login(3);
        ImgProjDaoEntity doc = document("HELLO SCANNER");
        final ImgPreviewActivity viewer = Robolectric.buildActivity(ImgPreviewActivity.class, viewerIntent(doc))
                .setup().get();
        // Runs the viewer's posted setup work before its bottom menu is clicked.
        ShadowLooper.idleMainLooper();

        // Opens the OCR popup menu; clickPopupItem then clicks the entry whose text equals the
        // ocrPage string.
        viewer.findViewById(R.id.layout_imgpreact_bottom_menu_orc).performClick();
        clickPopupItem(viewer.getString(R.string.ocrPage));
        // nextStarted polls because recognition finishes off the main thread, so the result
        // screen's intent is queued only later.
        Intent result = nextStarted(viewer);
        assertEquals(OcrResultActivity.class.getName(), result.getComponent().getClassName());
        Long pageId = doc.getImgList().get(0);
        // Read through a new, uncached session, so this proves the text reached the database file;
        // the recognised text ends in a newline.
        assertEquals("HELLO SCANNER\n", storedPage(pageId).getOcrStr());
        assertEquals(1, (int) storedPage(pageId).getOcrStates());

        // The result screen is built from the very intent the viewer started, so it shows what the
        // viewer passed along.
        OcrResultActivity screen = Robolectric.buildActivity(OcrResultActivity.class, result).setup().get();
        TextView content = (TextView) screen.findViewById(R.id.lttv_ocrresult_content);
        assertEquals("HELLO SCANNER\n", content.getText().toString());
        Screens.save(screen, "ocr_01_result");

        // Edited in the proofreading screen, saved back to the page.
        screen.findViewById(R.id.otv_ocrresult_proofread).performClick();
        // The proofread screen is started for a result; the same intent is handed back to
        // receiveResult below so the request matches.
        Intent proofIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        ProofreadActivity proofread = Robolectric.buildActivity(ProofreadActivity.class, proofIntent).setup().get();
        EditText edit = (EditText) proofread.findViewById(R.id.et_proofread_edit);
        assertEquals("HELLO SCANNER\n", edit.getText().toString());
        edit.setText("HELLO EDITED SCANNER");
        // The right-hand title button saves and finishes the proofread screen; its result is
        // delivered by hand because the two activities are built separately.
        proofread.findViewById(R.id.tv_toptitleback_right).performClick();
        assertTrue(proofread.isFinishing());
        shadowOf(screen).receiveResult(proofIntent, shadowOf(proofread).getResultCode(),
                shadowOf(proofread).getResultIntent());
        // The edited text has no trailing newline, and the same string is expected on screen and
        // in the database.
        assertEquals("HELLO EDITED SCANNER", content.getText().toString());
        assertEquals("HELLO EDITED SCANNER", storedPage(pageId).getOcrStr());
        // The free count changes only as the server says; recognising the page asked it nothing.
        assertEquals(3, UserInfoController.getInstance().getOCRTimes());
    }

    @Test
    public void filterScreenRecognisesThePage() throws Exception {
        // Free count is set only so recognition is allowed; this test does not check it.
        login(3);
        ImgProjDaoEntity doc = document("HELLO FILTER");
        ImgDaoEntity page = DaoDataOperateHelper.getInstance().getProjImg(doc).get(0);
        // Hosts the image job service in-process so the work queued when the crop is confirmed can
        // be started and awaited here.
        JobServiceHost host = new JobServiceHost(GKImgOperateJobService.class);
        try {
            ImgPreviewActivity viewer = Robolectric.buildActivity(ImgPreviewActivity.class, viewerIntent(doc))
                    .setup().get();
            // Starts the crop screen for the first page; its intent is taken from the viewer's
            // started activities to build it.
            ImgOperateActivity.startImgCropActivityWithImgDaoEntity(viewer, page, false);
            ActivityController<ImgOperateActivity> operateController = Robolectric.buildActivity(ImgOperateActivity.class,
                    shadowOf(viewer).getNextStartedActivity()).setup();
            final ImgOperateActivity operate = operateController.get();
            // Advances three seconds of main-looper time so delayed setup of the crop screen runs
            // before OK is pressed.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            operate.findViewById(R.id.layout_imgcropact_bottom_menu_ok).performClick();
            // Confirming the crop brings up the filter view; waiting for its OCR button means the
            // button exists before it is clicked.
            Backend.waitUntil(new Backend.Condition() {
                @Override
                public boolean met() {
                    return operate.findViewById(R.id.layout_imgfliterfrag_bottom_menu_orc) != null;
                }
            });
            // startEnqueuedWork must report queued work; awaitTask then waits up to 30000 ms for
            // the Rotate task to finish.
            assertTrue(host.startEnqueuedWork());
            host.awaitTask(TaskName.Rotate, 30000);
            ShadowLooper.idleMainLooper();
            // Cancelled while the page is read, then asked again: the second answer is shown.
            operate.findViewById(R.id.layout_imgfliterfrag_bottom_menu_orc).performClick();
            clickPopupItem(operate.getString(R.string.ocrPage));
            // The latest popup is the one shown while the page is read; its cancel button stops
            // this first request.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.tv_ocrpopu_cancle).performClick();
            operate.findViewById(R.id.layout_imgfliterfrag_bottom_menu_orc).performClick();
            clickPopupItem(operate.getString(R.string.ocrPage));
            // The second request's result screen; its text is the same page text as before.
            Intent result = nextStarted(operate);
            OcrResultActivity screen = Robolectric.buildActivity(OcrResultActivity.class, result).setup().get();
            assertEquals("HELLO FILTER\n",
                    ((TextView) screen.findViewById(R.id.lttv_ocrresult_content)).getText().toString());
            // Leaving the result screen by the back arrow must leave the recognised text stored.
            screen.findViewById(R.id.iv_toptitle_text_back).performClick();
            assertEquals("HELLO FILTER\n", storedPage(page.getId()).getOcrStr());

            // The screen closed while the page is still read: the late answer is dropped.
            operate.findViewById(R.id.layout_imgfliterfrag_bottom_menu_orc).performClick();
            clickPopupItem(operate.getString(R.string.ocrPage));
            // Destroys the filter screen while the third recognition is still running.
            operateController.pause().stop().destroy();
            // Joins each thread named "ocr-tesseract" so the late answer is ready before the
            // looper is idled; the test passes only if delivering it to the destroyed screen
            // throws nothing.
            for (Thread reader : Thread.getAllStackTraces().keySet()) {
                if ("ocr-tesseract".equals(reader.getName())) {
                    reader.join();
                }
            }
            ShadowLooper.idleMainLooper();
        } finally {
            // Shuts the job host down even when an assertion above fails.
            host.shutdown();
        }
    }

    @Test
    public void cardPageShowsItsFieldsInTheCardResultScreen() throws Exception {
        login(3);
        ImgProjDaoEntity doc = document("ID CARD");
        // The document's only page, loaded so card fields can be attached to it.
        ImgDaoEntity page = DaoDataOperateHelper.getInstance().getProjImg(doc).get(0);
        ArrayList<NormalCardItemEntity> fields = new ArrayList<>();
        fields.add(new NormalCardItemEntity("姓名", "张三"));
        // One name field is stored on the page and the page is marked recognised, so the viewer's
        // OCR menu can show the result; with card items it opens the card result screen.
        page.setCardItemList(fields);
        page.setOcrStates(1);
        DaoDataOperateHelper.getInstance().updateImg(page);
        ImgPreviewActivity viewer = Robolectric.buildActivity(ImgPreviewActivity.class, viewerIntent(doc))
                .setup().get();

        viewer.findViewById(R.id.layout_imgpreact_bottom_menu_orc).performClick();
        clickPopupItem(viewer.getString(R.string.showOCRResult));
        Intent result = shadowOf(viewer).getNextStartedActivity();
        assertEquals(OcrCardResultActivity.class.getName(), result.getComponent().getClassName());
        OcrCardResultActivity screen = Robolectric.buildActivity(OcrCardResultActivity.class, result).setup().get();
        // Lets the card list lay out its rows before they are counted.
        ShadowLooper.idleMainLooper();
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.rv_ocrcardresult_itemlist);
        assertEquals(1, rows.getChildCount());
        // The single row shows the field's value, not its label.
        assertEquals("张三", ((TextView) rows.getChildAt(0).findViewById(R.id.et_ocrcardact_itemStr)).getText().toString());
    }

    @Test
    public void resultTextIsTranslatedIntoTheChosenLanguage() throws Exception {
        login(3);
        // translating from the result screen is for VIP users
        becomeVip();
        // Text and state are set on the entity only in memory; the result screen receives this
        // entity as an extra, not from the database.
        ImgDaoEntity page = DaoDataOperateHelper.getInstance().getProjImg(document("HELLO SCANNER")).get(0);
        page.setOcrEntityStr("HELLO SCANNER\n");
        page.setOcrStates(1);
        OcrResultActivity screen = Robolectric.buildActivity(OcrResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OcrResultActivity.class)
                        .putExtra(OcrResultActivity.IMG_ENTITY, page)).setup().get();
        // Translate opens the translation screen with the recognised text as its source.
        screen.findViewById(R.id.otv_ocrresult_translate).performClick();
        TranslationActivity translation = Robolectric.buildActivity(TranslationActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("HELLO SCANNER\n",
                ((TextView) translation.findViewById(R.id.et_translation_src)).getText().toString());

        translation.findViewById(R.id.tv_translation_destLanguage).performClick();
        // The language picker is started for a result; the same intent goes back through
        // receiveResult below.
        Intent pick = shadowOf(translation).getNextStartedActivityForResult().intent;
        LanguageSelectActivity languages = Robolectric.buildActivity(LanguageSelectActivity.class, pick).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup list = (ViewGroup) languages.findViewById(R.id.rc_languageSelect_languageList);
        // Clicks the row named "Chinese"; if no row matches, nothing is clicked and the
        // isFinishing assertion fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Chinese".equals(((TextView) row.findViewById(R.id.tv_item_language_name)).getText().toString())) {
                row.performClick();
            }
        }
        assertTrue(languages.isFinishing());
        shadowOf(translation).receiveResult(pick, shadowOf(languages).getResultCode(),
                shadowOf(languages).getResultIntent());
        assertEquals("Chinese",
                ((TextView) translation.findViewById(R.id.tv_translation_destLanguage)).getText().toString());

        // Baidu's service is out of reach: the answer comes from the server's translate.
        translation.findViewById(R.id.tv_translation_ok).performClick();
        // The translated text arrives asynchronously; the wait ends once the field is no longer
        // empty.
        final TextView dest = (TextView) translation.findViewById(R.id.et_translation_dest);
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return dest.getText().length() > 0;
            }
        });
        // The server's translate answers with the target code in brackets before the source text,
        // here "zh" for Chinese.
        assertEquals("[zh] HELLO SCANNER\n", dest.getText().toString());
        Screens.save(translation, "ocr_02_translation");
    }

    @Test
    public void documentScreenRecognisesEachPageForAVipUser() throws Exception {
        // Only one free recognition for three pages; the VIP status below is what lets the whole
        // document be recognised.
        login(1);
        becomeVip();
        ImgProjDaoEntity doc = document("FIRST PAGE", "SECOND PAGE", "THIRD PAGE");
        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProjectActivity.class)
                        .putExtra(ProjectActivity.TAG_IMGPROJ, doc)).setup().get();
        ShadowLooper.idleMainLooper();

        project.findViewById(R.id.otv_project_bottom_ocr).performClick();
        // Confirms the dialog shown before recognising every page.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        // Waits for the first toast, the summary shown after all pages are done.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The summary reads: recognition done, 3 pages succeeded, 0 failed; each page's own text
        // is then checked in order.
        assertEquals("识别完成，3张识别成功，0张识别失败", ShadowToast.getTextOfLatestToast());
        assertEquals("FIRST PAGE\n", storedPage(doc.getImgList().get(0)).getOcrStr());
        assertEquals("SECOND PAGE\n", storedPage(doc.getImgList().get(1)).getOcrStr());
        assertEquals("THIRD PAGE\n", storedPage(doc.getImgList().get(2)).getOcrStr());
    }

    @Test
    public void userWithNoOcrLeftIsRefusedAndTheUnrewardedAdGivesNone() throws Exception {
        // No free recognitions left, so recognising a page must be refused.
        login(0);
        ImgProjDaoEntity doc = document("HELLO SCANNER");
        ImgPreviewActivity viewer = Robolectric.buildActivity(ImgPreviewActivity.class, viewerIntent(doc))
                .setup().get();
        // Advances one second so delayed setup of the viewer has run before the menu is used.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        viewer.findViewById(R.id.layout_imgpreact_bottom_menu_orc).performClick();
        clickPopupItem(viewer.getString(R.string.ocrPage));
        MaterialDialog limit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        // The reward ad: the ad stand-in has none to show, so nothing is rewarded.
        limit.getActionButton(DialogAction.NEGATIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A new dialog replaced the limit dialog, and it is not showing; the free count stays
        // zero.
        assertNotSame(limit, ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, UserInfoController.getInstance().getOCRTimes());
        // No recognition was started: the last popup is still the OCR menu, not the loading one.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof MidItemPopuWindow);
        assertNull(storedPage(doc.getImgList().get(0)).getOcrStr());
    }

    @Test
    public void severalPagesNeedVipAndRecognitionNeedsLogin() throws Exception {
        // Three free recognitions but two pages and no VIP, so recognising the whole document hits
        // the VIP limit.
        login(3);
        ImgProjDaoEntity doc = document("FIRST PAGE", "SECOND PAGE");
        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProjectActivity.class)
                        .putExtra(ProjectActivity.TAG_IMGPROJ, doc)).setup().get();
        ShadowLooper.idleMainLooper();
        project.findViewById(R.id.otv_project_bottom_ocr).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        Dialog limit = ShadowDialog.getLatestDialog();
        // The limit dialog is the VIP one, titled for recognising several pages.
        assertTrue(limit instanceof VipLimitDialog);
        assertEquals(project.getString(R.string.vip_limit_ocrmore_title1),
                ((TextView) limit.findViewById(R.id.tv_dialog_viplimit_title1)).getText().toString());

        // Logged out, even one page asks for login first.
        UserInfoController.getInstance().quitKeichain();
        // The viewer is opened after logging out, so even a single page asks for login.
        ImgPreviewActivity viewer = Robolectric.buildActivity(ImgPreviewActivity.class, viewerIntent(doc))
                .setup().get();
        viewer.findViewById(R.id.layout_imgpreact_bottom_menu_orc).performClick();
        clickPopupItem(viewer.getString(R.string.ocrPage));
        MaterialDialog login = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's text is the need-login message.
        assertEquals(viewer.getString(R.string.limit_need_login), login.getContentView().getText().toString());
        // Lets any queued work run before checking that no text was stored.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(storedPage(doc.getImgList().get(0)).getOcrStr());
    }

    /**
     * Starts a backend with the given free count, then blocks until both the logged-in user info
     * and the active configuration are present.
     */
    private void login(int freeOcrTimes) throws Exception {
        server = Backend.start(freeOcrTimes);
        // The task count that opens the VIP screen is static, and Robolectric keeps statics.
        GKAppLication.taskCount = 0;
        SharedPreferencesHelper.getInstance().put("IMEI_ID", KEYCHAIN);
        final UserInfoController controller = UserInfoController.getInstance();
        // Login and the configuration request both answer asynchronously; the wait below needs
        // both.
        controller.loginDefault();
        controller.getActiveconf();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return controller.getUserInfo_Keychain() != null && controller.activeconf().getData() != null;
            }
        });
    }

    /** Buys a month of VIP; the order is marked paid as only test code may, then the login refreshed. */
    private void becomeVip() {
        // The token of the user logged in by login, used to place the order.
        final String token = UserInfoController.getInstance().getAvailableUserInfo().getToken();
        Backend.call(AliPayModel.class, new Backend.Request() {
            @Override
            public void send(OnSuccessAndFaultSub subscriber) {
                // The order is placed synchronously through Backend.call, so its id is present on
                // the server when it is marked paid.
                BasicSubscribe.alipay(token, "1", subscriber);
            }
        });
        // Marks the first order paid; this assumes the order placed above is the server's first.
        server.markPaid(server.orderIds().get(0));
        final UserInfoController controller = UserInfoController.getInstance();
        // Logs in again so the user info reflects the paid order; the wait ends once isVip reports
        // true.
        controller.loginDefault();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return controller.isVip();
            }
        });
    }

    /** A document whose pages show the given lines, one page each, made as the app makes them. */
    private ImgProjDaoEntity document(String... pages) throws Exception {
        // Pages are stored through the same helper the app uses.
        DaoDataOperateHelper helper = DaoDataOperateHelper.getInstance();
        long t = System.currentTimeMillis();
        // A document titled "文档" (document) in the main folder, with empty image lists.
        ImgProjDaoEntity doc = helper.createImgProj(helper.getMainFloder().getId(), "文档", false, t, t,
                new ArrayList<String>(), new ArrayList<Long>());
        for (int i = 0; i < pages.length; i++) {
            // Each page gets four image files, all showing the same text, passed as the entity's
            // four image path fields.
            String[] paths = new String[4];
            for (int j = 0; j < paths.length; j++) {
                // File names combine page and slot index, so no two files collide.
                paths[j] = TextImage.write("page" + i + "_" + j + ".png", pages[i]).getAbsolutePath();
            }
            // createImg returns the stored page with its new id, which is appended to the
            // document's list.
            ImgDaoEntity page = helper.createImg(new ImgDaoEntity(null, true, doc.getId(), t, t, "", "", 0,
                    null, paths[0], paths[1], paths[2], paths[3], "", null, "", 0, null));
            doc.getImgList().add(page.getId());
        }
        // Persists the document's page list.
        helper.updateImgProj(doc);
        return doc;
    }

    /**
     * Opens the viewer at the first page, with the document serialised into the bundle.
     */
    private static Intent viewerIntent(ImgProjDaoEntity doc) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ImgPreviewActivity.INTENT_SELECT_INDEX, 0);
        bundle.putSerializable(ImgPreviewActivity.INTENT_SELECT_IMGPROJ, doc);
        intent.putExtras(bundle);
        return intent;
    }

    /** The page row as a fresh session reads it from the database file. */
    private static ImgDaoEntity storedPage(Long id) {
        // Opens its own helper on the database file and a session with no identity scope, so
        // entities are read from disk and not from a cache; the helper is closed in finally.
        GKOpenHelper openHelper = new GKOpenHelper(GKAppLication.getAppContext(), "maindata_table.db", null);
        try {
            return new DaoMaster(openHelper.getWritableDb()).newSession(IdentityScopeType.None)
                    .getImgDaoEntityDao().load(id);
        } finally {
            openHelper.close();
        }
    }

    /**
     * Clicks the first child of the latest popup whose text equals the given text, and fails with
     * an AssertionError if none matches; each child is cast to TextView.
     */
    private static void clickPopupItem(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.layout_miditempopu_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (text.equals(((TextView) item).getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /**
     * Waits with peekNextStartedActivity, which leaves the intent queued, and then takes it with
     * getNextStartedActivity.
     */
    private static Intent nextStarted(final Activity activity) {
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }
}
