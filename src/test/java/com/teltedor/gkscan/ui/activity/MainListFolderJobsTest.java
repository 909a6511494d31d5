/*
 * Builds folders and documents directly in the data store with MainListScreen helpers, then starts
 * the main list or folder screen and acts through cells, menus and popups, checking both the
 * screen and the stored rows. After each action the entities are read back from the store by id,
 * because the objects made at the start may no longer match what was stored. Screens.save records
 * screenshots of the list, the grid and the folder screen.
 */
package com.teltedor.gkscan.ui.activity;

import static com.teltedor.gkscan.ui.activity.MainListScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.helper.RecyclerHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.Screens;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The main list's folder jobs as a user drives them: what the list shows in both modes, opening a
 * document and a folder, making, renaming and deleting folders.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainListFolderJobsTest {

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
    public void listShowsFoldersAndDocumentsInBothModesAndOpensThem() throws Exception {
        FloderDaoEntity main = data().getMainFloder();
        // A child folder with one document of its own, so opening it can show that it lists only
        // its own documents.
        FloderDaoEntity bills = folder(main, "票据");
        ImgProjDaoEntity inner = document(bills, "发票", 1);
        ImgProjDaoEntity contract = document(main, "合同", 2);

        MainActivity activity = start(MainActivity.class, null);
        Screens.save(activity, "main_list");
        View contractCell = docCell(activity, "合同");
        assertNotNull(contractCell);
        // A document cell shows its page count, 2 for a document made with two pages.
        assertEquals("2", ((TextView) contractCell.findViewById(R.id.tv_main_itemContentNum)).getText().toString());
        assertNotNull(folderCell(activity, "票据"));

        // A page the image service has changed redraws its document's cell at once.
        contract.setTitle("合同终稿");
        data().updateImgProj(contract);
        // Posting a stored page of the document on the EventBus must redraw that document's cell
        // with its new title while the screen stays open.
        EventBus.getDefault().post(data().querryImgByID(contract.getImgList().get(0)));
        assertNotNull(docCell(activity, "合同终稿"));

        // Grid mode, saved: a new start of the app shows the grid.
        more(activity, R.id.layout_more_showListMode);
        RecyclerView list = activity.findViewById(R.id.rcv_mainact_mainitem_list);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // Finishing and resetting the singletons drops the config held in memory, so the next
        // assertion proves grid mode was saved.
        activity.finish();
        AppSingletons.reset();
        assertTrue(GKConfigController.getInstance().getConfig().isGridType());
        activity = start(MainActivity.class, null);
        list = activity.findViewById(R.id.rcv_mainact_mainitem_list);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        Screens.save(activity, "main_grid");

        docCell(activity, "合同终稿").performClick();
        Intent project = next(activity, ProjectActivity.class);
        // The project screen gets the document as a serializable extra; ids are compared, not
        // objects.
        assertEquals(contract.getId(), ((ImgProjDaoEntity) project.getSerializableExtra(ProjectActivity.TAG_IMGPROJ)).getId());

        folderCell(activity, "票据").performClick();
        // The folder screen is built from the intent the main list started, so it opens on the
        // tapped folder.
        FloderActivity floder = start(FloderActivity.class, next(activity, FloderActivity.class));
        assertNotNull(docCell(floder, "发票"));
        // The main folder's own document must not appear inside the child folder.
        assertNull(docCell(floder, "合同终稿"));
        Screens.save(floder, "folder");
    }

    @Test
    public void foldersAreMadeRenamedAndDeletedWithDuplicatesRefused() throws Exception {
        FloderDaoEntity main = data().getMainFloder();
        document(main, "合同", 1);
        MainActivity activity = start(MainActivity.class, null);

        more(activity, R.id.layout_more_newFloder);
        enterName("甲");
        more(activity, R.id.layout_more_newFloder);
        enterName("甲");
        // A second folder named 甲 is refused with a toast and the name prompt stays for another
        // try, which 乙 then passes.
        assertEquals(activity.getString(R.string.str_basemainlist_floderNameHaved), ShadowToast.getTextOfLatestToast());
        enterName("乙");
        // The later folder 乙 is stored ahead of 甲 in the parent's child list.
        assertEquals(Arrays.asList("乙", "甲"), childTitles(main));
        assertNotNull(folderCell(activity, "甲"));

        // Rename from the folder's edit icon: a sibling's name is refused; each rename acts on the
        // folder whose icon was tapped.
        editFolder(activity, "甲", R.id.layout_mainact_popu_floatmenu_rename);
        enterName("乙");
        // Renaming 甲 to its sibling's name is refused, and 丙 is then accepted for the same folder.
        assertEquals(activity.getString(R.string.str_basemainlist_floderNameHaved), ShadowToast.getTextOfLatestToast());
        enterName("丙");
        editFolder(activity, "乙", R.id.layout_mainact_popu_floatmenu_rename);
        enterName("丁");
        // 丁 was 乙 and keeps the first place, so a rename changes the title but not the order.
        assertEquals(Arrays.asList("丁", "丙"), childTitles(main));
        assertNotNull(folderCell(activity, "丁"));

        // Delete: the folder leaves the list, its documents' pages go into the recycle bin, and the
        // rows of its documents and of the folders inside it are gone.
        FloderDaoEntity ding = data().querryFloderByID(main.getChildFloderList().get(0));
        ImgProjDaoEntity receipt = document(ding, "收据", 2);
        // A separate list of the page ids, collected before the deletion, to compare with the bin
        // afterwards.
        List<Long> pages = new ArrayList<>(receipt.getImgList());
        FloderDaoEntity inner = folder(ding, "戊");
        ImgProjDaoEntity note = document(inner, "便条", 1);
        pages.addAll(note.getImgList());
        editFolder(activity, "丁", R.id.layout_mainact_popu_floatmenu_del);
        confirm();
        assertEquals(Collections.singletonList("丙"), childTitles(main));
        assertNull(folderCell(activity, "丁"));
        // Three pages: two from 收据 and one from 便条 in the nested folder, so deleting a folder also
        // reaches the folders inside it.
        assertEquals(3, RecyclerHelper.getRecyclerList().size());
        for (ImgDaoEntity page : RecyclerHelper.getRecyclerList()) {
            assertTrue(pages.contains(page.getId()));
            // Each recycled page is gone from the image table and kept only in the bin list.
            assertNull(stored().getImgDaoEntityDao().load(page.getId()));
        }
        assertNull(storedDoc(receipt.getId()));
        assertNull(storedDoc(note.getId()));
        assertNull(storedFolder(inner.getId()));
        // Deleting a folder from the main list leaves the main screen open.
        assertFalse(activity.isFinishing());
    }

    private static void editFolder(MainActivity activity, String title, int menuItem) {
        // The edit icon in the folder cell, not a long press, opens this popup.
        folderCell(activity, title).findViewById(R.id.layout_mainact_item_floder_edit).performClick();
        popupClick(menuItem);
    }

    /** The child folders' titles as stored. */
    private static List<String> childTitles(FloderDaoEntity parent) {
        List<String> titles = new ArrayList<>();
        // The parent is read again from the store so the titles follow stored changes, not the
        // entity fetched earlier.
        for (Long id : storedFolder(parent.getId()).getChildFloderList()) {
            titles.add(storedFolder(id).getTitle());
        }
        return titles;
    }
}
