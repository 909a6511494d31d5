package com.teltedor.gkscan.ui.activity;

import static com.teltedor.gkscan.ui.activity.MainListScreen.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.ui.activity.baseList.BaseMainListActivity;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.helper.RecyclerHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.Screen;
import com.teltedor.gkscan.utils.MD5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 * The main list's document jobs: rename, tag, delete and lock one document from its long-press
 * menu and the password popup, and what several selected documents get (select all, tags, save
 * to album, merge, delete).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainListDocumentJobsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start(5);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void documentIsRenamedTaggedDeletedAndLockedBehindItsPassword() throws Exception {
        FloderDaoEntity main = data().getMainFloder();
        ImgProjDaoEntity invoice = document(main, "发票", 1);
        ImgProjDaoEntity contract = document(main, "合同", 2);
        MainActivity activity = start(MainActivity.class, null);

        longPress(activity, "合同", R.id.layout_mainact_popu_itemmenu_rename);
        enterName("发票");
        assertEquals(activity.getString(R.string.str_basemainlist_floderNameHaved), ShadowToast.getTextOfLatestToast());
        enterName("协议");
        assertEquals("协议", storedDoc(contract.getId()).getTitle());

        longPress(activity, "协议", R.id.layout_mainact_popu_itemmenu_tag);
        answerTags(activity, BaseMainListActivity.TAG_ONE_REQUEST, new String[0], "重要");
        assertEquals(Arrays.asList("重要"), storedDoc(contract.getId()).getTagList());
        assertTrue(hasText(docCell(activity, "协议"), "重要"));

        longPress(activity, "发票", R.id.layout_mainact_popu_itemmenu_del);
        confirm();
        assertNull(storedDoc(invoice.getId()));
        assertNull(docCell(activity, "发票"));
        Backend.waitUntil(() -> RecyclerHelper.getRecyclerList().size() == 1);

        // Lock: the first lock sets the password (typed twice).
        select(activity, "协议");
        activity.findViewById(R.id.layout_mainact_select_bottomMenu_lock).performClick();
        enterPin("1234");
        enterPin("1234");
        assertTrue(storedDoc(contract.getId()).getIsLock());
        assertEquals(MD5Utils.MD5_32bit("1234"), GKConfigController.getInstance().getConfig().getDocumentPwd());
        assertEquals(View.VISIBLE, docCell(activity, "协议").findViewById(R.id.layout_main_lock).getVisibility());

        // A locked document opens only with the password.
        docCell(activity, "协议").performClick();
        enterPin("0000");
        assertNull(shadowOf(activity).getNextStartedActivity());
        docCell(activity, "协议").performClick();
        enterPin("1234");
        next(activity, ProjectActivity.class);

        // Select all holds the locked document, so deleting asks for the password too.
        more(activity, R.id.layout_more_select);
        activity.findViewById(R.id.tv_mainact_selectmode_top_selectAll).performClick();
        activity.findViewById(R.id.layout_mainact_select_bottomMenu_del).performClick();
        confirm();
        enterPin("0000");
        assertNotNull(storedDoc(contract.getId()));
        activity.findViewById(R.id.tv_mainact_selectmode_top_selectCancle).performClick();

        select(activity, "协议");
        activity.findViewById(R.id.layout_mainact_select_bottomMenu_lock).performClick();
        enterPin("1234");
        assertFalse(storedDoc(contract.getId()).getIsLock());
    }

    @Test
    public void selectedDocumentsAreTaggedSavedToAlbumMergedAndDeleted() throws Exception {
        FloderDaoEntity main = data().getMainFloder();
        ImgProjDaoEntity a = document(main, "甲", 2);
        a.getTagList().addAll(Arrays.asList("发票", "报销"));
        data().updateImgProj(a);
        ImgProjDaoEntity b = document(main, "乙", 1);
        b.getTagList().add("报销");
        data().updateImgProj(b);
        ImgProjDaoEntity c = document(main, "丙", 1);
        // an image id without a row, which the save to album skips
        c.getImgList().add(999999L);
        data().updateImgProj(c);
        MainActivity activity = start(MainActivity.class, null);

        // Tags for several documents: the tag screen gets the common ones; each document keeps
        // its own others.
        select(activity, "甲");
        select(activity, "乙");
        bottomMore(activity, R.id.layout_more_tag);
        // the user takes a while on the tag screen: the selection must still be there for the result
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        answerTags(activity, BaseMainListActivity.TAG_MORE_REQUEST, new String[]{"报销"}, "报销", "重要");
        assertEquals(new HashSet<>(Arrays.asList("发票", "报销", "重要")), new HashSet<>(storedDoc(a.getId()).getTagList()));
        assertEquals(new HashSet<>(Arrays.asList("报销", "重要")), new HashSet<>(storedDoc(b.getId()).getTagList()));
        // select mode is left once the tags are applied
        assertEquals(View.GONE, activity.findViewById(R.id.layout_selecctMode).getVisibility());

        // Select all, save to album: every page lands in the save folder, unnamed ones too.
        for (Long id : a.getImgList()) {
            data().querryImgByID(id).setName("");
        }
        more(activity, R.id.layout_more_select);
        activity.findViewById(R.id.tv_mainact_selectmode_top_selectAll).performClick();
        assertEquals(activity.getString(R.string.select_num, 3),
                ((TextView) activity.findViewById(R.id.tv_mainact_selectmode_top_selectNum)).getText().toString());
        bottomMore(activity, R.id.layout_more_saveToAlbum);
        final File album = new File(GKConfigController.getInstance().getConfig().getFilesavePath());
        for (final String name : new String[]{"乙_p1", "丙_p1"}) {
            Backend.waitUntil(() -> new File(album, name + ".jpg").length() > 0);
        }
        Backend.waitUntil(() -> album.list().length == 4);
        Screen.waitForDialog(activity.getString(R.string.saved));

        // Merge two: one new document with all their pages, the two are gone.
        select(activity, "甲");
        select(activity, "乙");
        activity.findViewById(R.id.layout_mainact_select_bottomMenu_merge).performClick();
        confirm();
        Backend.waitUntil(() -> storedFolder(main.getId()).getImgProjList().size() == 2);
        ImgProjDaoEntity merged = storedDoc(storedFolder(main.getId()).getImgProjList().get(0));
        assertEquals(3, merged.getImgList().size());
        assertNull(storedDoc(a.getId()));
        assertNull(storedDoc(b.getId()));
        ShadowLooper.idleMainLooper();
        assertNotNull(docCell(activity, merged.getTitle()));

        select(activity, "丙");
        activity.findViewById(R.id.layout_mainact_select_bottomMenu_del).performClick();
        confirm();
        assertNull(storedDoc(c.getId()));
        assertEquals(Arrays.asList(merged.getId()), storedFolder(main.getId()).getImgProjList());
        assertNull(docCell(activity, "丙"));
    }

    private static void longPress(Activity activity, String title, int menuItem) {
        docCell(activity, title).performLongClick();
        popupClick(menuItem);
    }

    /** Taps a document's select mark, which also enters select mode. */
    private static void select(Activity activity, String title) {
        docCell(activity, title).findViewById(R.id.layout_main_select).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void bottomMore(Activity activity, int itemId) {
        activity.findViewById(R.id.layout_mainact_select_bottomMenu_more).performClick();
        popupClick(itemId);
    }

    /** Checks the tag screen was asked with the given tags and answers it as its save button does. */
    private static void answerTags(Activity activity, int request, String[] offered, String... chosen) {
        Intent tagIntent = next(activity, TagActivity.class);
        assertEquals(request, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertArrayEquals(offered, tagIntent.getStringArrayExtra(TagActivity.TAG_SELECTED));
        Intent result = new Intent().putExtra(TagActivity.TAG_SELECTED, new ArrayList<>(Arrays.asList(chosen)));
        backWithResult(activity, tagIntent, TagActivity.Result_Code_Tag, result);
    }
}
