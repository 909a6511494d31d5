/*
 * Checks rows of SettingActivity in Robolectric, with storage permissions granted, the device info
 * set, and a fresh SettingActivity built for every test. The backup test builds a document with
 * pages in the DAO and a file for each page, backs up, changes the data, restores, and checks both
 * the database and the recycle bin. The other tests take a row's started intent, build the target
 * activity from it by hand, and read its title, content or loaded URL. press() and
 * awaitProgressClosed() act on the latest MaterialDialog, so dialog steps must follow the order in
 * which the screen opens them.
 */
package com.teltedor.gkscan.ui.activity.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.helper.RecyclerHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.ui.activity.AboutUsActivity;
import com.teltedor.gkscan.ui.activity.RecyclerActivity;
import com.teltedor.gkscan.ui.activity.SplashActivity;
import com.teltedor.gkscan.ui.activity.TextShowActivity;
import com.teltedor.gkscan.ui.activity.WebViewActivity;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.PackageAndDeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings hub: backup and restore from its row, the agreement and privacy pages (also from the
 * about page), the help page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        // Shared singletons are reset before anything else uses the helpers, so data from earlier
        // tests does not leak in.
        AppSingletons.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MainActivity sets the device info at its start.
        UserInfoController.getInstance().setDeviceInfoEntity("zh", "keychain", "", "");
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void backupIsRestoredAfterAChange() throws Exception {
        DaoDataOperateHelper helper = DaoDataOperateHelper.getInstance();
        long t = System.currentTimeMillis();
        FloderDaoEntity main = helper.getMainFloder();
        ImgProjDaoEntity doc = helper.createImgProj(main.getId(), "备份前", false, t, t, new ArrayList<String>(), new ArrayList<Long>());
        // The document's id is added to the main folder's list and the folder saved, so the folder
        // holds the document.
        main.getImgProjList().add(doc.getId());
        helper.updateFloder(main);
        // Two pages stay; a third goes to the recycle bin before the backup.
        List<ImgDaoEntity> pages = new ArrayList<>();
        for (String name : new String[]{"页1", "页2", "早删"}) {
            pages.add(page(helper, doc, name));
        }
        // Deleting with true sends the third page to the recycle bin; removing it from the list
        // leaves only the two pages checked at the end.
        helper.delImg(pages.remove(2), true);
        // A page id without a row is passed over by the backup.
        doc.getImgList().add(9999L);
        helper.updateImgProj(doc);
        // Before any backup the row title is the bare label; after one, it starts with the longer
        // form asserted below.
        assertEquals("备份", rowTitle());

        activity.findViewById(R.id.iwml_setting_beifen).performClick();
        press(DialogAction.POSITIVE); // 开始备份
        awaitProgressClosed();
        assertTrue(rowTitle().startsWith("备份(上次:"));

        // After the backup the data is changed: a second document is added and the first deleted.
        helper.createImgProj(helper.getMainFloder().getId(), "备份后", false, t, t, new ArrayList<String>(), new ArrayList<Long>());
        helper.delImgProj(doc);
        // Deleting the document moves its two remaining pages into the bin alongside the earlier
        // page, giving three entries; the count is polled until it gets there.
        Backend.waitUntil(() -> RecyclerHelper.getRecyclerList().size() == 3);
        activity.findViewById(R.id.iwml_setting_beifen).performClick();
        press(DialogAction.NEUTRAL); // 恢复数据
        press(DialogAction.POSITIVE); // 确定恢复
        awaitProgressClosed();

        List<String> names = new ArrayList<>();
        for (ImgProjDaoEntity stored : helper.querryAllImgProj()) {
            names.add(stored.getTitle());
        }
        // The restore replaces the documents with the backed-up set: only the first document's
        // title is left, and the later document is gone.
        assertEquals("[备份前]", names.toString());

        // The restored pages leave the bin, so emptying it keeps them whole.
        assertEquals(1, RecyclerHelper.getRecyclerList().size());
        // Only the page deleted before the backup stays in the bin.
        assertEquals("早删", RecyclerHelper.getRecyclerList().get(0).getName());
        RecyclerActivity bin = Robolectric.buildActivity(RecyclerActivity.class).setup().get();
        // The bin's right title button empties it once the confirm dialog is accepted.
        bin.findViewById(R.id.ttbv_recycler_tp).findViewById(R.id.tv_toptitleback_right).performClick();
        press(DialogAction.POSITIVE); // 全部删除
        assertTrue(RecyclerHelper.getRecyclerList().isEmpty());
        // Each kept page still has its row with the same name, and its source file is still on
        // disk.
        for (ImgDaoEntity page : pages) {
            assertEquals(page.getName(), helper.querryImgByID(page.getId()).getName());
            assertTrue(new File(page.getSrcPath()).exists());
        }
    }

    private static ImgDaoEntity page(DaoDataOperateHelper helper, ImgProjDaoEntity doc, String name) throws Exception {
        File src = new File(FileUtils.Path, name + "_src.jpg");
        // The parent directories are made first, since the folder may not exist yet in a fresh
        // test environment.
        src.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(src);
        // The file content is just the name's bytes; later checks only look at whether the file
        // exists.
        out.write(name.getBytes("UTF-8"));
        out.close();
        // The bin matches pages by their create time, so each page gets its own.
        long t = System.currentTimeMillis() + doc.getImgList().size();
        ImgDaoEntity page = helper.createImg(new ImgDaoEntity(null, true, doc.getId(), t, t, name, "", 0, null,
                src.getAbsolutePath(), src.getAbsolutePath(), "", "", "", null, "", 0, null));
        // The page id is linked into the document and the document saved, in the same way the
        // folder holds the document.
        doc.getImgList().add(page.getId());
        helper.updateImgProj(doc);
        return page;
    }

    @Test
    public void agreementAndPrivacyShowTheirOwnTexts() {
        activity.findViewById(R.id.iwml_setting_agreement).performClick();
        // assertPage takes the started intent each time, so each click's intent is consumed before
        // the next click.
        assertPage(activity, "用户协议");
        activity.findViewById(R.id.iwml_setting_privacy).performClick();
        assertPage(activity, "隐私政策");

        // The about page: the version, and the same two pages.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The version label is "v" followed by the package's version name.
        assertEquals("v" + PackageAndDeviceUtils.getVerName(),
                ((TextView) about.findViewById(R.id.tv_activityaboutus_version)).getText().toString());
        about.findViewById(R.id.tv_newsetting_privacy).performClick();
        assertPage(about, "隐私政策");
    }

    @Test
    public void helpRowOpensTheHelpPage() {
        activity.findViewById(R.id.iwml_setting_suggest).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        assertEquals(activity.getString(R.string.help), ((TextView) web.findViewById(R.id.tv_web_title)).getText().toString());
        // The help page's WebView is checked for the URL it last loaded.
        assertEquals("https://api.docscan.example/web/help.html",
                shadowOf((WebView) web.findViewById(R.id.wv_web_web)).getLastLoadedUrl());

        // Closed as the task's only activity: the app's start is opened again.
        web.findViewById(R.id.tv_web_back).performClick();
        assertTrue(web.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertPage(Activity from, String title) {
        Intent next = shadowOf(from).getNextStartedActivity();
        TextShowActivity page = Robolectric.buildActivity(TextShowActivity.class, next).setup().get();
        TextView pageTitle = (TextView) page.findViewById(R.id.ttbv_activitytext_toptitle).findViewById(R.id.iv_toptitleback_title);
        // The title is read from the top bar's title view, not from the content.
        assertEquals(title, pageTitle.getText().toString());
        String content = ((TextView) page.findViewById(R.id.tv_activitytext_content)).getText().toString();
        // Each asset opens with its own heading.
        assertTrue(content, content.startsWith(title));
    }

    private String rowTitle() {
        // Reads the title view inside the backup row, which changes after a backup.
        return ((TextView) activity.findViewById(R.id.iwml_setting_beifen).findViewById(R.id.tv_itemwithmorelayout_title)).getText().toString();
    }

    private static void press(DialogAction action) {
        // Only the most recent dialog is used, so each press acts on whatever the last click
        // opened.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(action).performClick();
    }

    /** The backup work runs on its own thread; the progress dialog closes when it reports. */
    private static void awaitProgressClosed() throws InterruptedException {
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Polls for up to ten seconds, idling the main looper each round so that the report posted
        // from the worker can close the dialog; the assert fails if it is still showing.
        long end = System.currentTimeMillis() + 10000;
        while (progress.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(progress.isShowing());
    }
}
