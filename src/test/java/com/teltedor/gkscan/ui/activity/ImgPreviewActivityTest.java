/*
 * Opens ImgPreviewActivity on documents built by ProjectActivityTest.newDocument and checks that
 * its actions change the stored pages and their files: a quarter turn of the shown page, a text
 * watermark put on and taken off, print, and a re-edit through the crop and filter screens. Print
 * is caught by ShadowRecordingPrintManager, whose static sAdapter keeps the adapter the app passes
 * to PrintManager.print. Results are read back through DaoDataOperateHelper, with
 * Backend.waitUntil polling where a change is not visible right after the click.
 */
package com.teltedor.gkscan.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.service.GKImgOperateJobService;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.JobServiceHost;
import com.teltedor.gkscan.utils.PrintUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page viewer: swipe and rotate, text watermark on and off, print.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImgPreviewActivityTest.ShadowRecordingPrintManager.class)
public class ImgPreviewActivityTest {

    /**
     * The print service: keeps the document the app hands over.
     */
    @Implements(PrintManager.class)
    public static class ShadowRecordingPrintManager {
        /**
         * Static, so it outlives each test; setUp clears it so a leftover adapter cannot pass the
         * print test's not-null check.
         */
        static PrintDocumentAdapter sAdapter;

        /**
         * Replaces PrintManager.print: keeps the adapter and returns no PrintJob, so nothing is
         * printed and the test reads the adapter's file itself.
         */
        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            sAdapter = documentAdapter;
            return null;
        }
    }

    private DaoDataOperateHelper mHelper;

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset();
        mHelper = DaoDataOperateHelper.getInstance();
        ShadowRecordingPrintManager.sAdapter = null;
    }

    @Test
    public void swipedToSecondPageAndRotatesIt() {
        // Two pages, green then blue; the preview opens at index 0.
        ImgProjDaoEntity doc = ProjectActivityTest.newDocument("doc", Color.GREEN, Color.BLUE);
        ImgPreviewActivity preview = open(doc);

        ((ViewPager) preview.findViewById(R.id.vp_imgpreact_crop)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.tv_imgpreact_imgnum)).getText().toString().trim());
        preview.findViewById(R.id.layout_imgpreact_bottom_menu_rotateRight).performClick();

        final ImgDaoEntity second = mHelper.querryImgByID(doc.getImgList().get(1));
        // Polled until the second page's result is 400 wide; with height 300 that is a 300 by 400
        // page turned a quarter, while the first page keeps width 300, so only the shown page
        // turned.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return BitmapFactory.decodeFile(second.getResultPath()).getWidth() == 400;
            }
        });
        assertEquals(300, BitmapFactory.decodeFile(second.getResultPath()).getHeight());
        Bitmap first = BitmapFactory.decodeFile(mHelper.querryImgByID(doc.getImgList().get(0)).getResultPath());
        assertEquals(300, first.getWidth());
    }

    @Test
    public void watermarkIsAddedAndRemoved() {
        ImgProjDaoEntity doc = ProjectActivityTest.newDocument("doc", Color.WHITE);
        final ImgDaoEntity page = mHelper.querryImgByID(doc.getImgList().get(0));
        ImgPreviewActivity preview = open(doc);

        // Item 1 of the revise menu opens the watermark text dialog.
        reviseItem(preview, 1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_edit_dialog_content)).setText("仅供办证");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_dialog_ok).performClick();
        // Each check re-queries the page by id to see the stored watermark text.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return "仅供办证".equals(mHelper.querryImgByID(page.getId()).getWaterStr());
            }
        });
        // The marked copy is a separate file: it has dark pixels while the white result keeps
        // none.
        String marked = mHelper.querryImgByID(page.getId()).getSignImgPath();
        assertTrue(new File(marked).exists());
        assertEquals(marked, page.getUsefulImg());
        assertTrue(hasMark(BitmapFactory.decodeFile(marked)));
        assertFalse(hasMark(BitmapFactory.decodeFile(page.getResultPath())));

        // Choosing the watermark item again removes it: the wait ends when the sign image path is
        // empty, and then the marked file must be gone, the text cleared and the useful image back
        // to the result.
        reviseItem(preview, 1);
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return mHelper.querryImgByID(page.getId()).getSignImgPath().isEmpty();
            }
        });
        assertFalse(new File(marked).exists());
        assertEquals("", mHelper.querryImgByID(page.getId()).getWaterStr());
        assertEquals(page.getResultPath(), page.getUsefulImg());
    }

    @Test
    public void printHandsThePageTextToThePrintService() throws Exception {
        ImgProjDaoEntity doc = ProjectActivityTest.newDocument("doc", Color.BLUE);
        ImgDaoEntity page = mHelper.querryImgByID(doc.getImgList().get(0));
        // OCR state 1 and the text are stored before the screen opens, so printing can put that
        // text into its PDF.
        page.setOcrStates(1);
        page.setOcrStr("Invoice 42 paid");
        mHelper.updateImg(page);
        ImgPreviewActivity preview = open(doc);

        preview.findViewById(R.id.layout_imgpreact_bottom_menu_more).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.layout_imgpremore_print).performClick();

        assertNotNull(ShadowRecordingPrintManager.sAdapter);
        // The PDF path is the private field mFilePath of PrintUtils.MyPrintPdfAdapter, read by
        // reflection, which throws if the recorded adapter is of another class.
        Field path = PrintUtils.MyPrintPdfAdapter.class.getDeclaredField("mFilePath");
        path.setAccessible(true);
        // iText then checks for a single page whose text contains the OCR string.
        PdfReader pdf = new PdfReader((String) path.get(ShadowRecordingPrintManager.sAdapter));
        assertEquals(1, pdf.getNumberOfPages());
        assertTrue(PdfTextExtractor.getTextFromPage(pdf, 1).contains("Invoice 42 paid"));
    }

    @Test
    public void editedPageIsFilteredAgain() throws Exception {
        // This test makes and shuts down its own job host, as setUp here creates none.
        JobServiceHost host = new JobServiceHost(GKImgOperateJobService.class);
        // A single strong colour, rgb(200, 120, 60), so a gray filter shows up as red and blue
        // coming together.
        ImgProjDaoEntity doc = ProjectActivityTest.newDocument("doc", Color.rgb(200, 120, 60));
        ImgDaoEntity named = mHelper.querryImgByID(doc.getImgList().get(0));
        named.setName("receipt");
        mHelper.updateImg(named);
        ImgPreviewActivity preview = open(doc);

        // The edit button is found by its text through AlbumImportTest.rightButton, and its intent
        // is built as ImgOperateActivity.
        AlbumImportTest.rightButton(preview.getWindow().getDecorView(), "edit").performClick();
        Intent edit = shadowOf(preview).getNextStartedActivity();
        final ImgOperateActivity operate = Robolectric.buildActivity(ImgOperateActivity.class, edit).setup().get();
        operate.findViewById(R.id.layout_imgcropact_bottom_menu_ok).performClick();
        assertTrue(host.startEnqueuedWork());
        host.awaitTask(TaskName.Rotate, 30000);
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return operate.findViewById(R.id.layout_imgfliterfrag_bottom_menu_ok) != null;
            }
        });
        RecyclerView filters = operate.findViewById(R.id.recyclerView_imgfliterfrag_fliter);
        // Scrolled and idled so the holder at position 3 exists before it is looked up.
        filters.scrollToPosition(3);
        ShadowLooper.idleMainLooper();
        filters.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_item_adapter_result).performClick();
        operate.findViewById(R.id.layout_imgfliterfrag_bottom_menu_ok).performClick();
        host.awaitTask(TaskName.Save, 30000);
        host.shutdown();

        assertTrue(operate.isFinishing());
        ImgDaoEntity page = mHelper.querryImgByID(doc.getImgList().get(0));
        // At (150, 200) red and blue must now differ by at most 6, where the source had 200 and
        // 60.
        int c = BitmapFactory.decodeFile(page.getUsefulImg()).getPixel(150, 200);
        // gray: the colour is gone
        assertEquals(Color.red(c), Color.blue(c), 6);
        assertEquals(1, doc.getImgList().size());
        // editing without renaming keeps the page's name
        assertEquals("receipt", page.getName());
    }

    /**
     * Opens at index 0 with the whole document as an extra, then idles the looper so the pager and
     * counter are laid out before the test reads them.
     */
    private static ImgPreviewActivity open(ImgProjDaoEntity doc) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgPreviewActivity.class);
        intent.putExtra(ImgPreviewActivity.INTENT_SELECT_INDEX, 0);
        intent.putExtra(ImgPreviewActivity.INTENT_SELECT_IMGPROJ, doc);
        ImgPreviewActivity preview = Robolectric.buildActivity(ImgPreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return preview;
    }

    /** The revise menu (signature, watermark) and its item at index. */
    private static void reviseItem(ImgPreviewActivity preview, int index) {
        // The signature button opens the revise popup; the item is clicked by child index in its
        // container, then the looper is idled so what the click posts gets run.
        preview.findViewById(R.id.layout_imgpreact_bottom_menu_signature).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout items = popup.getContentView().findViewById(R.id.layout_miditempopu_container);
        items.getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Samples every second pixel on both axes and reports a mark at the first pixel whose channels
     * sum below 700; white sums to 765, while a gray of 230 per channel sums to 690 and would
     * count.
     */
    private static boolean hasMark(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int c = bitmap.getPixel(x, y);
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 700) {
                    return true;
                }
            }
        }
        return false;
    }
}
