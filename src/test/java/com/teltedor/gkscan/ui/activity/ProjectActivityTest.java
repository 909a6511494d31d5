/*
 * Tests the document screen on documents built by newDocument, which writes solid-colour JPEGs as
 * each page's crop and source files and puts the document first in the main folder. open builds
 * ProjectActivity and idles the looper, and pageView measures and lays out the page list at 1080
 * by 1920 so that its view holders exist before they are clicked. Results are read back through
 * the DAO helper, often after AppSingletons.reset so that a new helper instance reads what was
 * stored. setUp resets singletons before every test, so documents and folders from earlier tests
 * are not seen.
 */
package com.teltedor.gkscan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.helper.RecyclerHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.ui.view.TopTitleView;
import com.teltedor.gkscan.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The document screen's page jobs: delete, move to another document, rename.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectActivityTest {

    /**
     * Helper fetched after the reset in setUp; tests that reset again fetch a new instance instead
     * of using this one.
     */
    private DaoDataOperateHelper mHelper;

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset();
        mHelper = DaoDataOperateHelper.getInstance();
    }

    @Test
    public void deletingAllPagesRemovesOnlyThisDocument() {
        // the first document's id equals the main folder's id
        ImgProjDaoEntity first = newDocument("first", Color.RED);
        // The document under test has two pages, green and blue.
        ImgProjDaoEntity doc = newDocument("second", Color.GREEN, Color.BLUE);
        assertEquals(mHelper.getMainFloder().getId(), first.getId());
        ProjectActivity project = open(doc);

        // A long click puts the screen into selection mode with this page selected.
        longClickPage(project, 0);
        // The left button of the selection title bar is clicked before deleting, so deleting
        // covers the pages this test expects gone.
        project.findViewById(R.id.tv_projectact_top_select_menuleft).performClick();
        project.findViewById(R.id.otv_project_bottom_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        // Deleting every page finishes the screen asynchronously, so the test waits for it.
        waitFinishing(project);

        List<Long> documents = mHelper.getMainFloder().getImgProjList();
        assertFalse(documents.contains(doc.getId()));
        assertTrue(documents.contains(first.getId()));
        assertEquals(2, RecyclerHelper.getRecyclerList().size());
    }

    @Test
    public void movedPageGoesToNewDocument() {
        ImgProjDaoEntity doc = newDocument("doc", Color.GREEN, Color.BLUE);
        // Id of the second page, the one that is moved.
        long moved = doc.getImgList().get(1);
        ProjectActivity project = open(doc);

        longClickPage(project, 1);
        project.findViewById(R.id.otv_project_bottom_copy).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout items = popup.getContentView().findViewById(R.id.layout_miditempopu_container);
        // The second popup entry is the move action; it opens the screen for choosing the target
        // document.
        items.getChildAt(1).performClick();
        Intent intent = shadowOf(project).getNextStartedActivity();
        assertEquals(MoveOrCopySelectImgProjActivity.class.getName(), intent.getComponent().getClassName());
        final MoveOrCopySelectImgProjActivity select = Robolectric.buildActivity(MoveOrCopySelectImgProjActivity.class, intent).setup().get();
        // The new-folder row makes a new target document after its dialog is confirmed, and the
        // select screen then finishes.
        select.findViewById(R.id.layout_selectimgprojact_newFloder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        waitFinishing(select);

        List<Long> documents = mHelper.getMainFloder().getImgProjList();
        // The new document is read from index 1, since newDocument put the original document at
        // index 0.
        assertEquals(2, documents.size());
        ImgProjDaoEntity target = mHelper.querryImgProjByID(documents.get(1));
        assertNotEquals(doc.getId(), target.getId());
        assertEquals(1, target.getImgList().size());
        ImgDaoEntity page = mHelper.querryImgByID(target.getImgList().get(0));
        assertEquals(target.getId(), page.getParentProjId());
        // The moved page points to the new document, and its image file still exists on disk.
        assertTrue(new File(page.getUsefulImg()).exists());
        assertEquals(1, mHelper.querryImgProjByID(doc.getId()).getImgList().size());
        assertFalse(mHelper.querryImgProjByID(doc.getId()).getImgList().contains(moved));
    }

    @Test
    public void renamedTitleIsStored() throws Exception {
        ImgProjDaoEntity doc = newDocument("old", Color.GREEN);
        ProjectActivity project = open(doc);

        project.findViewById(R.id.tv_edit).performClick();
        EditText title = project.findViewById(R.id.et_edit);
        title.setText("发票");
        // Enter commits the new title.
        title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        assertEquals("发票", mHelper.querryImgProjByID(doc.getId()).getTitle());
        // After the reset a new helper reads the title again, showing it was written to the
        // database.
        AppSingletons.reset();
        assertEquals("发票", DaoDataOperateHelper.getInstance().querryImgProjByID(doc.getId()).getTitle());
    }

    @Test
    public void pagesSortedOnTheSortScreenKeepTheirOrder() throws Exception {
        ImgProjDaoEntity doc = newDocument("doc", Color.RED, Color.GREEN, Color.BLUE);
        List<Long> pages = new ArrayList<>(doc.getImgList());
        ProjectActivity project = open(doc);
        // Opens the sort screen from the More menu; the intent is taken and the activity built
        // through MainListScreen.
        more(project, R.id.layout_more_sort);
        SortActivity sorter = MainListScreen.start(SortActivity.class, MainListScreen.next(project, SortActivity.class));
        final RecyclerView rows = sorter.findViewById(R.id.rv_sort_list);
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return rows.getAdapter().getItemCount() == 3;
            }
        });
        ShadowLooper.idleMainLooper();
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        // Drags the first row's handle down one and a half row heights, past the second row, so
        // the expected order becomes second, first, third.
        MainListSearchSortDragTest.drag(sorter, first.findViewById(R.id.iv_item_sort_move), 0, first.getHeight() * 3 / 2);
        // The order is checked after the sort screen finishes, through a new helper.
        sorter.finish();

        AppSingletons.reset();
        List<Long> stored = DaoDataOperateHelper.getInstance().querryImgProjByID(doc.getId()).getImgList();
        assertEquals(java.util.Arrays.asList(pages.get(1), pages.get(0), pages.get(2)), stored);
    }

    @Test
    public void savedToAlbumAsOneFileAPage() throws Exception {
        // unnamed pages each get a file of their own
        ImgProjDaoEntity doc = newDocument("doc", Color.RED, Color.GREEN);
        ProjectActivity project = open(doc);
        more(project, R.id.layout_more_save);
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // With two unnamed pages, two files are expected in the configured save folder.
        File[] saved = new File(GKConfigController.getInstance().getConfig().getFilesavePath()).listFiles();
        assertEquals(2, saved.length);
        // (150, 200) is the centre of the 300 by 400 pages.
        int first = BitmapFactory.decodeFile(saved[0].getPath()).getPixel(150, 200);
        int second = BitmapFactory.decodeFile(saved[1].getPath()).getPixel(150, 200);
        // The XOR requires exactly one file to be red and exactly one green, in either order,
        // since listFiles gives no order.
        assertTrue(Color.red(first) > 200 ^ Color.red(second) > 200);
        assertTrue(Color.green(first) > 200 ^ Color.green(second) > 200);
    }

    @Test
    public void tappedPageOpensInTheViewer() {
        ImgProjDaoEntity doc = newDocument("doc", Color.RED, Color.GREEN);
        ProjectActivity project = open(doc);
        pageView(project, 1).performClick();
        Intent intent = MainListScreen.next(project, ImgPreviewActivity.class);
        ImgPreviewActivity preview = Robolectric.buildActivity(ImgPreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Tapping the page at index 1 opens the viewer on that page, shown as "2/2".
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.vp_imgpreact_crop)).getCurrentItem());
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.tv_imgpreact_imgnum)).getText().toString());
    }

    /**
     * Clicks every top-title right button whose holder tag is "More", then clicks the popup item
     * with the given id.
     */
    private static void more(ProjectActivity project, int itemId) {
        ViewGroup buttons = project.findViewById(R.id.ttv_projectact_top).findViewById(R.id.container_rightbtn);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Object holder = buttons.getChildAt(i).getTag();
            if (holder instanceof TopTitleView.RightBtnHolder && "More".equals(((TopTitleView.RightBtnHolder) holder).btnTag)) {
                buttons.getChildAt(i).performClick();
            }
        }
        MainListScreen.popupClick(itemId);
    }

    private static ProjectActivity open(ImgProjDaoEntity doc) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectActivity.class);
        intent.putExtra(ProjectActivity.TAG_IMGPROJ, doc);
        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return project;
    }

    private static void longClickPage(Activity activity, int index) {
        pageView(activity, index).performLongClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The list is measured and laid out at a fixed 1080 by 1920 so the holder at this position
     * exists; otherwise findViewHolderForAdapterPosition would return null.
     */
    private static View pageView(Activity activity, int index) {
        RecyclerView list = activity.findViewById(R.id.rcv_projectact_main);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.layout_project);
    }

    /**
     * Screens finish from asynchronous work, so the test waits for isFinishing.
     */
    private static void waitFinishing(final Activity activity) {
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * A document in the main folder with one finished page a colour, each page's source and
     * result a JPEG in FileUtils.Path.
     */
    static ImgProjDaoEntity newDocument(String title, int... colors) {
        DaoDataOperateHelper helper = DaoDataOperateHelper.getInstance();
        FloderDaoEntity main = helper.getMainFloder();
        long t = System.currentTimeMillis();
        ImgProjDaoEntity doc = helper.createImgProj(main.getId(), title, false, t, t,
                new ArrayList<String>(), new ArrayList<Long>());
        // The document goes to the head of the main folder's list, and the folder is saved.
        main.getImgProjList().add(0, doc.getId());
        helper.updateFloder(main);
        for (int color : colors) {
            Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            String[] files = new String[2];
            for (int i = 0; i < 2; i++) {
                // nanoTime names keep the files apart; index 0 is the crop file and index 1 the
                // source, passed as the entity's first two image paths.
                File file = new File(FileUtils.Path, System.nanoTime() + (i == 0 ? "_crop.jpg" : "_src.jpg"));
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
                files[i] = file.getAbsolutePath();
            }
            ImgDaoEntity page = new ImgDaoEntity(null, true, doc.getId(), t, t, "", "", 0, null,
                    files[0], files[1], "", "", "", null, "", 0, null);
            page = helper.createImg(page);
            doc.getImgList().add(page.getId());
            // Each page gets a time one millisecond later than the previous page.
            t++;
        }
        helper.updateImgProj(doc);
        return doc;
    }
}
