/*
 * Drives the main list as a user would. Each test first builds folders and documents through the
 * MainListScreen helpers, then starts MainActivity and acts on it with taps, typed text and
 * hand-made MotionEvents. The results are checked twice: by the titles the list shows, and by the
 * rows read back through the uncached stored() session. The touch helpers share one down time per
 * gesture and run the main looper only on non-move events, so any drag must end with an UP. A
 * BackendServer is started before each test and stopped after it.
 */
package com.teltedor.gkscan.ui.activity;

import static com.teltedor.gkscan.ui.activity.MainListScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.ui.adapter.MainItemAdapter;
import com.teltedor.gkscan.ui.adapter.SortAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Searching documents by name, sorting them (by date and in the custom order screen), and
 * dragging a document onto a folder in grid mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainListSearchSortDragTest {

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
    public void searchFindsDocumentsAsTypedAndSortOrdersThem() throws Exception {
        FloderDaoEntity main = data().getMainFloder();
        FloderDaoEntity maps = folder(main, "地图");
        ImgProjDaoEntity map = document(maps, "北京地图", 1);
        // The creation dates 3000, 1000 and 2000 give the date sort a known answer: newest first
        // is contract, receipt, invoice, which is what the check after the sort dialog expects.
        ImgProjDaoEntity contract = dated(document(main, "北京合同", 1), 3000L);
        ImgProjDaoEntity invoice = dated(document(main, "上海发票", 1), 1000L);
        ImgProjDaoEntity receipt = dated(document(main, "北京收据", 1), 2000L);
        MainActivity activity = start(MainActivity.class, null);
        // document() puts each new document at the head of its folder, so the list shows them in
        // reverse order of making; the map sits in a subfolder and is not among the main folder's
        // documents.
        assertEquals(Arrays.asList("北京收据", "上海发票", "北京合同"), shownTitles(activity));

        // Search looks through every folder as the user types; no match shows the empty state.
        topButton(activity, "Search");
        EditText search = activity.findViewById(R.id.tv_mainact_operate_searchAnim);
        search.setText("北京");
        ShadowLooper.idleMainLooper();
        // Three matches: the two in the main folder plus the map in the subfolder, which shows the
        // search is not limited to the current folder.
        assertEquals(3, shownTitles(activity).size());
        assertNotNull(docCell(activity, "北京地图"));
        assertNull(docCell(activity, "上海发票"));
        search.setText("广州");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_mainact_search_empty).getVisibility());
        activity.findViewById(R.id.tv_mainact_operate_cancle).performClick();
        // Advances the main looper by 300 ms, so work the cancel posts with a delay has run before
        // the list is read again.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("北京收据", "上海发票", "北京合同"), shownTitles(activity));

        // After cancel nothing covers the list: a finger on a document opens it.
        int[] at = center(docCell(activity, "上海发票"));
        // DOWN and UP share one down time, so the activity takes them as a single tap.
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, at);
        touch(activity, down, MotionEvent.ACTION_UP, at);
        next(activity, ProjectActivity.class);

        // By creation date, newest first; the choice is kept in the settings.
        more(activity, R.id.layout_more_sort);
        MaterialDialog sort = (MaterialDialog) dialog();
        // The sort dialog's list is the support-library RecyclerView, not the androidx one
        // imported above, hence the full name.
        android.support.v7.widget.RecyclerView choices = sort.getRecyclerView();
        // Entry 1 is the creation-date choice; the order and the stored sort type 1 checked next
        // depend on it.
        choices.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("北京合同", "北京收据", "上海发票"), shownTitles(activity));
        assertEquals(1, storedSortType());

        // Custom order: the sort screen lists this folder's own documents only, and saves the
        // order dragged into it when it closes.
        more(activity, R.id.layout_more_sort);
        ((MaterialDialog) dialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The dialog's negative button asks for SortActivity, and next() checks that; start() then
        // launches it with the extras parcelled as Android would deliver them.
        SortActivity sorter = start(SortActivity.class, next(activity, SortActivity.class));
        final RecyclerView rows = sorter.findViewById(R.id.rv_sort_list);
        // Polls until all three rows are there, since the sort list may be filled after the screen
        // starts.
        Backend.waitUntil(() -> rows.getAdapter().getItemCount() == 3);
        ShadowLooper.idleMainLooper();
        View firstHandle = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_item_sort_move);
        int rowHeight = rows.findViewHolderForAdapterPosition(0).itemView.getHeight();
        // The handle starts at the first row's centre, half a row down, and moves 1.5 rows
        // further, ending on the line between the second and third rows. So the first row should
        // swap with the second, and the third should stay put.
        drag(sorter, firstHandle, 0, rowHeight * 3 / 2);
        List<Long> order = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            order.add(((SortAdapter) rows.getAdapter()).getList().get(i).id);
        }
        // The expected order is the folder's stored order (receipt, invoice, contract) with the
        // first two swapped.
        assertEquals(Arrays.asList(invoice.getId(), receipt.getId(), contract.getId()), order);
        sorter.finish();
        // The order is saved on finish, so the stored folder must now hold exactly what the
        // adapter showed.
        assertEquals(order, storedFolder(main.getId()).getImgProjList());
        assertFalse(storedFolder(main.getId()).getImgProjList().contains(map.getId()));
        assertEquals(2, storedSortType());
    }

    @Test
    public void documentDraggedOntoFolderInGridMovesThere() throws Exception {
        FloderDaoEntity main = data().getMainFloder();
        FloderDaoEntity archive = folder(main, "归档");
        ImgProjDaoEntity doc = document(main, "合同", 1);
        document(main, "发票", 1);
        MainActivity activity = start(MainActivity.class, null);
        // This menu entry switches the list to grid mode, where dragging a document onto a folder
        // is tested.
        more(activity, R.id.layout_more_showListMode);

        View cell = docCell(activity, "合同");
        View target = folderCell(activity, "归档");
        int[] from = center(cell);
        int[] to = center(target);
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, from);
        // The long click comes after DOWN, so the drag starts from a known finger position; the
        // moves that follow carry the cell.
        cell.performLongClick();
        // A midway move first, so the drag passes over the list on its way to the folder cell
        // rather than jumping there.
        touch(activity, down, MotionEvent.ACTION_MOVE, new int[]{(from[0] + to[0]) / 2, (from[1] + to[1]) / 2});
        touch(activity, down, MotionEvent.ACTION_MOVE, to);
        touch(activity, down, MotionEvent.ACTION_UP, to);

        // The move is checked on both sides: the document's parent id, the archive's list, and the
        // main folder's list.
        assertEquals(archive.getId(), storedDoc(doc.getId()).getParentFloderId());
        assertEquals(Arrays.asList(doc.getId()), storedFolder(archive.getId()).getImgProjList());
        assertFalse(storedFolder(main.getId()).getImgProjList().contains(doc.getId()));
        assertNull(docCell(activity, "合同"));
        assertNotNull(docCell(activity, "发票"));
    }

    /**
     * Persists the new creation date and returns the same document, so a call can wrap document()
     * inline.
     */
    private static ImgProjDaoEntity dated(ImgProjDaoEntity doc, long createDate) {
        doc.setCreateDate(createDate);
        data().updateImgProj(doc);
        return doc;
    }

    /**
     * Resets the app singletons first, so the config is read again and the check is on the saved
     * value, not an in-memory one.
     */
    private static int storedSortType() throws Exception {
        AppSingletons.reset();
        return GKConfigController.getInstance().getConfig().getSortType();
    }

    /** The document titles the main list shows, top to bottom. */
    private static List<String> shownTitles(Activity activity) {
        // Runs pending main-thread work first, so adapter changes have reached the views.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.rcv_mainact_mainitem_list);
        List<String> titles = new ArrayList<>();
        // Only attached children are read, so rows scrolled out of view are not counted. Folder
        // header cells are a different holder type and are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof MainItemAdapter.MainItemViewHolder) {
                titles.add(((MainItemAdapter.MainItemViewHolder) holder).getTitle().getText().toString());
            }
        }
        return titles;
    }

    private static int[] center(View view) {
        // Window coordinates, matching what activity.dispatchTouchEvent expects for the top-level
        // view.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new int[]{location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
    }

    private static void touch(Activity activity, long downTime, int action, int[] at) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        // Frames run only once the finger is lifted: near the list's edge a dragged cell scrolls
        // the list on every frame for as long as the finger stays down.
        if (action != MotionEvent.ACTION_MOVE) {
            ShadowLooper.idleMainLooper();
        }
    }

    /** A finger put on view and moved by (dx, dy) in small steps, then lifted. */
    static void drag(Activity activity, View view, int dx, int dy) {
        int[] start = center(view);
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, start);
        // Ten equal steps, with integer division per step. For example, dy = 150 at step 3 gives
        // start + 45; step 10 always lands on start + dy.
        for (int step = 1; step <= 10; step++) {
            touch(activity, down, MotionEvent.ACTION_MOVE, new int[]{start[0] + dx * step / 10, start[1] + dy * step / 10});
        }
        // The UP lands exactly on the last move's point, and its looper run lets the drop settle.
        touch(activity, down, MotionEvent.ACTION_UP, new int[]{start[0] + dx, start[1] + dy});
    }
}
