/*
 * Makes three grey JPEG pages in a plain host activity and turns them into a PDF with
 * PdfSharer.makePDf. It then opens the preview on that PDF and checks that the viewer holds three
 * pages and that saving writes the file named after the title under FileUtils.LocalPath. The
 * shadow renderer classes in the config let PDF pages render under Robolectric.
 */
package com.teltedor.gkscan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.github.barteksc.pdfviewer.PDFView;
import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.bottomMenu.bottomShareMenu.PdfSharer;
import com.teltedor.gkscan.testutil.ShadowPdfRenderer;
import com.teltedor.gkscan.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The preview of an exported PDF: its pages in the viewer, and saving it to the app's folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class PdfPreviewActivityTest {

    @Test
    public void exportedPdfShowsItsPagesAndSaves() throws Exception {
        // Resets app singletons so state from earlier tests does not carry over.
        AppSingletons.reset();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File jpg = new File(host.getFilesDir(), "p" + i + ".jpg");
            // Small 40 by 60 grey pages are enough; only the page count and the saved file are
            // checked.
            Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            FileOutputStream out = new FileOutputStream(jpg);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            images.add(jpg.getAbsolutePath());
        }
        PdfPreviewActivity.launch(host, "预览文档", PdfSharer.makePDf("预览文档", images));
        // The preview's intent, as launch queued it on the host, is used to build the screen.
        Intent intent = shadowOf(host).getNextStartedActivity();

        PdfPreviewActivity preview = Robolectric.buildActivity(PdfPreviewActivity.class, intent).setup().get();
        // Lets the viewer load and lay out; a child view means at least one page was drawn.
        ShadowLooper.idleMainLooper();
        PDFView pdfView = preview.findViewById(R.id.pdfView);
        assertEquals(3, pdfView.getAdapter().getItemCount());
        assertTrue(pdfView.getChildCount() > 0);

        preview.findViewById(R.id.oiv_pdfpreview_save).performClick();
        // The saved file is named after the title given to launch.
        assertTrue(FileUtils.exists(FileUtils.LocalPath + "/预览文档.pdf"));
    }
}
