/*
 * Robolectric tests of the tag screens, driven through the DAO singleton and `TagsManager`. Each
 * test resets the app singletons, registers its tags, builds documents with `document`, then
 * clicks through a screen and checks the screen's result, the global tag list and the stored
 * documents. `layout` forces a fixed 1080x1920 measure and layout, so that RecyclerView rows exist
 * before `rowWithText` or `viewWithText` search them. Tags are made known to `TagsManager` before
 * any document uses them, and in the main-list test before `helper.loadData()`.
 */
package com.teltedor.gkscan.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.ui.activity.leftDrawer.TagManangerActivity;
import com.teltedor.gkscan.ui.view.TagShowView;
import com.teltedor.gkscan.view.taggroup.TagGroup;
import com.teltedor.gkscan.view.taggroup.db.TagsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tags: managed in the tag manager, chosen for a document on the tag screen, and the main list
 * filtered by one.
 */
@RunWith(RobolectricTestRunner.class)
public class TagScreensTest {

    /**
     * The DAO helper used by `document`; it is read again after every singleton reset, so it never
     * belongs to state that was cleared.
     */
    private DaoDataOperateHelper helper;

    @Before
    public void setUp() throws Exception {
        // Clears the app singletons so each test builds its own state; `helper` is taken after
        // this so it is the fresh instance.
        AppSingletons.reset();
        helper = DaoDataOperateHelper.getInstance();
    }

    @Test
    public void tagManagerAddsAndDeletesTags() {
        // Known before the document below uses it; that one document makes its manager row read
        // "合同(1)" later.
        TagsManager.getInstance(RuntimeEnvironment.getApplication()).addTag("合同");
        document("租房", "合同");

        // `setup()` runs create, start and resume, so the views can be clicked at once.
        TagManangerActivity activity = Robolectric.buildActivity(TagManangerActivity.class).setup().get();
        activity.findViewById(R.id.iwml_tagmanager_addtag).performClick();
        // The add button opens an edit dialog; the most recently shown dialog is that one.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_edit_dialog_content)).setText("发票");
        dialog.findViewById(R.id.tv_edit_dialog_ok).performClick();
        // The new tag is appended after the existing one, and `getTags()` keeps that order.
        assertEquals(Arrays.asList("合同", "发票"), Arrays.asList(TagsManager.getInstance(activity).getTags()));

        // Edit mode, then the delete button of the "合同" row.
        activity.findViewById(R.id.tv_tagmanager_edit).performClick();
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.rv_tagmanager_tags);
        // A RecyclerView creates no child rows until it is measured and laid out, so without this
        // `rowWithText` would return null.
        layout(rows);
        View row = rowWithText(rows, "合同(1)");
        assertNotNull(row);
        row.findViewById(R.id.iv_item_tag_del).performClick();

        // Deleting a tag removes it from `TagsManager` and also from every stored document, so the
        // single tagged document ends with an empty tag list.
        assertEquals(Arrays.asList("发票"), Arrays.asList(TagsManager.getInstance(activity).getTags()));
        for (ImgProjDaoEntity stored : helper.querryAllImgProj()) {
            assertTrue(stored.getTagList().isEmpty());
        }
    }

    @Test
    public void tagScreenReturnsTheChosenTags() {
        // `updateTags` sets the whole list, which gives the assertions below a known starting
        // order.
        TagsManager.getInstance(RuntimeEnvironment.getApplication()).updateTags(new String[]{"合同", "发票"});
        // As BaseMainListActivity starts it for one document tagged "合同".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class)
                .putExtra("selectTag", new String[]{"合同"});
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, intent).setup().get();

        // The container holds one `TagShowView` per known tag; clicking the inner `layout_tag` of
        // "发票" selects it alongside the preselected "合同".
        ViewGroup shown = (ViewGroup) activity.findViewById(R.id.fl_tagact_container);
        for (int i = 0; i < shown.getChildCount(); i++) {
            TagShowView tag = (TagShowView) shown.getChildAt(i);
            if ("发票".equals(tag.getContent())) {
                tag.findViewById(R.id.layout_tag).performClick();
            }
        }
        // A new tag typed into the input chip.
        TagGroup group = (TagGroup) activity.findViewById(R.id.tg_tagact_add);
        ((EditText) group.getChildAt(group.getChildCount() - 1)).setText("收据");
        // Save returns the tags in order: preselected, clicked, then the text still in the input
        // chip, even though it was never committed with Enter.
        activity.findViewById(R.id.tv_tagact_save).performClick();

        // The result code the tag screen uses for a saved choice.
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("合同", "发票", "收据"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("selectTag"));
        // The typed tag is also appended to the global list.
        assertEquals(Arrays.asList("合同", "发票", "收据"), Arrays.asList(TagsManager.getInstance(activity).getTags()));

        // Again with nothing chosen: a tag typed with spaces is committed with Enter, then tapped
        // twice to delete it; a known tag is typed with spaces and saved without Enter.
        TagActivity again = Robolectric.buildActivity(TagActivity.class).setup().get();
        // The input chip is always the last child of the `TagGroup`.
        group = (TagGroup) again.findViewById(R.id.tg_tagact_add);
        EditText input = (EditText) group.getChildAt(group.getChildCount() - 1);
        input.setText("  备注  ");
        // Done commits the trimmed text as a chip that is inserted before the input, which is why
        // the chip is found at `getChildCount() - 2`.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        View chip = group.getChildAt(group.getChildCount() - 2);
        chip.performClick();
        chip.performClick();
        ((EditText) group.getChildAt(group.getChildCount() - 1)).setText(" 发票 ");
        again.findViewById(R.id.tv_tagact_save).performClick();

        // Only "发票": the deleted chip is not returned, and the spaces around " 发票 " are trimmed.
        assertEquals(Arrays.asList("发票"), shadowOf(again).getResultIntent().getStringArrayListExtra("selectTag"));
        // "备注" stays in the global list although its chip was deleted, because committing it with
        // Enter already added it. "发票" is not added a second time.
        assertEquals(Arrays.asList("合同", "发票", "收据", "备注"), Arrays.asList(TagsManager.getInstance(again).getTags()));
    }

    @Test
    public void mainListIsFilteredByTheChosenTag() throws Exception {
        // `MainActivity` talks to the backend, so a server runs for this test only; `finally`
        // stops it even when an assertion fails.
        BackendServer server = Backend.start(5);
        try {
            // The start above cleared the singletons again; the tag is known before the data load.
            TagsManager.getInstance(RuntimeEnvironment.getApplication()).addTag("发票");
            // Re-read because the server start reset the singletons.
            helper = DaoDataOperateHelper.getInstance();
            document("餐费", "发票");
            document("笔记");
            // Loaded only after both documents exist, so the main list starts with both.
            helper.loadData();

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs the work the activity posted to the main looper, so the list is filled before
            // it is laid out.
            ShadowLooper.idleMainLooper();
            View list = main.findViewById(R.id.rcv_mainact_mainitem_list);
            layout(list);
            // Unfiltered, the untagged "笔记" is listed.
            assertNotNull(viewWithText(list, "笔记"));

            // Tapping the title area opens a popup whose RecyclerView lists each tag with its
            // document count.
            main.findViewById(R.id.layout_normal).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            RecyclerView tags = (RecyclerView) popup.getContentView().findViewById(R.id.rv_mainact_titleTag);
            layout(tags);
            viewWithText(tags, "发票(1)").performClick();
            ShadowLooper.idleMainLooper();

            assertEquals("发票", main.getCurrentTag());
            // Laid out again so the list rebinds its rows to the filtered data before it is
            // searched.
            layout(list);
            assertNotNull(viewWithText(list, "餐费"));
            // The untagged document is gone, and picking the tag closed the popup.
            assertNull(viewWithText(list, "笔记"));
            assertFalse(popup.isShowing());
        } finally {
            server.stop();
        }
    }

    /**
     * Creates a document in the main folder with the given tags and one page, and links it both
     * ways. The page id goes into the document's image list and the document id into the folder's
     * list, and each side is saved with its own update call. Without `updateFloder` the main list
     * would not find the document.
     */
    private ImgProjDaoEntity document(String name, String... tags) {
        // One timestamp serves as both the creation time and the modification time of the document
        // and its page.
        long t = System.currentTimeMillis();
        FloderDaoEntity main = helper.getMainFloder();
        ImgProjDaoEntity doc = helper.createImgProj(main.getId(), name, false, t, t,
                new ArrayList<String>(Arrays.asList(tags)), new ArrayList<Long>());
        // The main list leaves out documents without pages.
        ImgDaoEntity page = helper.createImg(new ImgDaoEntity(null, true, doc.getId(), t, t, "p1", "", 0,
                null, "", "", "", "", "", null, "", 0, null));
        doc.getImgList().add(page.getId());
        helper.updateImgProj(doc);
        main.getImgProjList().add(doc.getId());
        helper.updateFloder(main);
        return doc;
    }

    /**
     * Exact specs make every child of `view` size itself within 1080x1920, whatever the shadow
     * display reports.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Returns the direct child row that contains the text anywhere inside it, or null. Only rows
     * currently laid out are searched, so rows scrolled off screen are never found.
     */
    private static View rowWithText(RecyclerView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (viewWithText(rows.getChildAt(i), text) != null) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search in child order that returns the first match. A match needs the full text,
     * not a substring, and the `TextView` itself must be VISIBLE; the visibility of its ancestors
     * is not checked.
     */
    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
