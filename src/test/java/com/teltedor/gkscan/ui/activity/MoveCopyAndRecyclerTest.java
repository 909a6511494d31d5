/*
 * Moves documents and pages between places through several chained screens. Each screen that the
 * one before asked for is checked with next() and launched by hand with start(). Copy and move go
 * from the main list through the folder picker, which opens a new picker activity for each folder
 * level. Restoring and purging go from the recycle bin through the document chooser. Work that
 * finishes later is awaited with Backend.waitUntil, which polls the database or the bin. Results
 * are then read back through the uncached stored() session.
 */
package com.teltedor.gkscan.ui.activity;

import static com.teltedor.gkscan.ui.activity.MainListScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.helper.RecyclerHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.testutil.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Copying and moving selected documents through the folder picker (into a subfolder, and into a
 * folder made there), and the recycle bin: a page restored into a document, one purged.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoveCopyAndRecyclerTest {

    /**
     * Set in setUp and stopped in tearDown, so each test gets its own server.
     */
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
    public void documentsAreCopiedAndMovedThroughTheFolderPicker() throws Exception {
        FloderDaoEntity main = data().getMainFloder();
        FloderDaoEntity work = folder(main, "工作");
        // The contract has two pages, so the copy check can count them.
        ImgProjDaoEntity contract = document(main, "合同", 2);
        ImgProjDaoEntity invoice = document(main, "发票", 1);
        MainActivity activity = start(MainActivity.class, null);

        // Copy into a subfolder: the picker opens on the main folder, where move is off.
        MoveOrCopySelectFloderActivity picker = openPicker(activity, "合同");
        // The picker opens on the main folder, where the selected document already is, so move is
        // not clickable there.
        assertFalse(picker.findViewById(R.id.tv_selectfloderact_move).isClickable());
        // Each folder level is a new picker activity: drillInto taps the folder and starts the
        // picker that the tap asked for.
        picker = drillInto(picker, "工作");
        picker.findViewById(R.id.tv_selectfloderact_copy).performClick();
        confirm();
        // The copy is written later, so this waits until the subfolder holds one document.
        Backend.waitUntil(() -> storedFolder(work.getId()).getImgProjList().size() == 1);
        ImgProjDaoEntity copy = storedDoc(storedFolder(work.getId()).getImgProjList().get(0));
        assertEquals("合同", copy.getTitle());
        assertEquals(2, copy.getImgList().size());
        ImgDaoEntity copiedPage = stored().getImgDaoEntityDao().load(copy.getImgList().get(0));
        // The copied page has its own source file on disk, not a second reference to the
        // original's file.
        assertNotEquals(storedPage(contract, 0).getSrcPath(), copiedPage.getSrcPath());
        assertTrue(new File(copiedPage.getSrcPath()).exists());
        assertTrue(storedFolder(main.getId()).getImgProjList().contains(contract.getId()));
        assertTrue(picker.isFinishing());
        // Leaves select mode so the next openPicker selects only the invoice.
        activity.findViewById(R.id.tv_mainact_selectmode_top_selectCancle).performClick();

        // Move into a folder made inside the subfolder while picking.
        picker = drillInto(openPicker(activity, "发票"), "工作");
        picker.findViewById(R.id.layout_selectfloderact_newFloder).performClick();
        enterName("归档");
        // Making a folder in the picker asks for a further picker opened on that new folder.
        picker = start(MoveOrCopySelectFloderActivity.class, next(picker, MoveOrCopySelectFloderActivity.class));
        picker.findViewById(R.id.tv_selectfloderact_move).performClick();
        confirm();
        // The main folder drops from two documents to one once the move is stored.
        Backend.waitUntil(() -> storedFolder(main.getId()).getImgProjList().size() == 1);
        List<Long> workChildren = storedFolder(work.getId()).getChildFloderList();
        assertEquals(1, workChildren.size());
        FloderDaoEntity archive = storedFolder(workChildren.get(0));
        assertEquals("归档", archive.getTitle());
        assertEquals(work.getId(), archive.getParentFloderId());
        assertEquals(Collections.singletonList(invoice.getId()), archive.getImgProjList());
        assertEquals(archive.getId(), storedDoc(invoice.getId()).getParentFloderId());
        // Only the work folder hangs under main; the new archive folder sits under work.
        assertEquals(Collections.singletonList(work.getId()), storedFolder(main.getId()).getChildFloderList());
    }

    @Test
    public void recycleBinRestoresAPageIntoADocumentAndPurgesAnother() throws Exception {
        FloderDaoEntity main = data().getMainFloder();
        ImgProjDaoEntity target = document(main, "目标", 1);
        ImgProjDaoEntity gone = document(main, "旧稿", 2);
        // Deleting the two-page document sends its two pages to the bin, and the next line waits
        // for both.
        data().delImgProj(gone);
        Backend.waitUntil(() -> RecyclerHelper.getRecyclerList().size() == 2);
        MainActivity activity = start(MainActivity.class, null);

        activity.findViewById(R.id.ldmv_leftdrawer_recycler).performClick();
        RecyclerActivity bin = start(RecyclerActivity.class, next(activity, RecyclerActivity.class));
        binRow(bin, "旧稿_p1").performClick();
        bin.findViewById(R.id.oiv_recycler_restore).performClick();
        MoveOrCopySelectImgProjActivity chooser = start(MoveOrCopySelectImgProjActivity.class,
                next(bin, MoveOrCopySelectImgProjActivity.class));
        // Picks the document the binned page is restored into.
        docCellIn(chooser, R.id.rv_selectimgprojact_list, "目标").performClick();
        confirm();
        Backend.waitUntil(() -> storedDoc(target.getId()).getImgList().size() == 2);
        // The restored page is added after the target's own page, at index 1.
        ImgDaoEntity restored = storedPage(target, 1);
        assertEquals("旧稿_p1", restored.getName());
        assertTrue(new File(restored.getSrcPath()).exists());
        ShadowLooper.idleMainLooper();
        assertEquals(1, RecyclerHelper.getRecyclerList().size());
        // The bin screen's list shrinks along with the bin, to the one page left.
        assertEquals(1, ((RecyclerView) bin.findViewById(R.id.rv_recycler_list)).getAdapter().getItemCount());

        // A new document's page takes the id that the binned page had, as the page table gives out
        // a freed id again.
        ImgProjDaoEntity fresh = document(main, "新稿", 1);
        assertEquals(RecyclerHelper.getRecyclerList().get(0).getId(), fresh.getImgList().get(0));

        // Purge: the page leaves the bin for good, and its files go with it; the new page stays.
        final File purged = new File(RecyclerHelper.getRecyclerList().get(0).getSrcPath());
        assertTrue(purged.exists());
        binRow(bin, "旧稿_p2").performClick();
        bin.findViewById(R.id.oiv_recycler_del).performClick();
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(RecyclerHelper.getRecyclerList().isEmpty());
        assertEquals(0, ((RecyclerView) bin.findViewById(R.id.rv_recycler_list)).getAdapter().getItemCount());
        // The main folder lists the new document first, since document() inserts at the head; the
        // deleted document stays out.
        assertEquals(Arrays.asList(fresh.getId(), target.getId()), storedFolder(main.getId()).getImgProjList());
        // The files are removed later, so this polls until the file is gone.
        Backend.waitUntil(() -> !purged.exists());
        // The new page that took the same id is still there after the purge.
        assertEquals("新稿_p1", storedPage(fresh, 0).getName());
    }

    /** Selects one document in the main list and opens the copy/move folder picker. */
    private static MoveOrCopySelectFloderActivity openPicker(MainActivity activity, String title) {
        // Taps the cell's select area, which enters select mode with this one document.
        docCell(activity, title).findViewById(R.id.layout_main_select).performClick();
        activity.findViewById(R.id.layout_mainact_select_bottomMenu_copymove).performClick();
        return start(MoveOrCopySelectFloderActivity.class, next(activity, MoveOrCopySelectFloderActivity.class));
    }

    private static MoveOrCopySelectFloderActivity drillInto(MoveOrCopySelectFloderActivity picker, String folder) {
        ShadowLooper.idleMainLooper();
        cell(picker.findViewById(R.id.rv_selectfloderact_list), R.id.layout_mainact_item_floder_root, folder).performClick();
        return start(MoveOrCopySelectFloderActivity.class, next(picker, MoveOrCopySelectFloderActivity.class));
    }

    private static View docCellIn(Activity activity, int listId, String title) {
        ShadowLooper.idleMainLooper();
        return cell(activity.findViewById(listId), R.id.layout_main_item_rootview, title);
    }

    private static View binRow(Activity bin, String name) {
        ShadowLooper.idleMainLooper();
        return cell(bin.findViewById(R.id.rv_recycler_list), R.id.layout_recycler_rootview, name);
    }

    /**
     * Reloads the document first, so the page id comes from its stored list, not from the test's
     * copy.
     */
    private static ImgDaoEntity storedPage(ImgProjDaoEntity doc, int index) {
        return stored().getImgDaoEntityDao().load(storedDoc(doc.getId()).getImgList().get(index));
    }
}
