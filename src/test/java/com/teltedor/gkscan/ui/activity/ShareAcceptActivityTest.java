/*
 * Shares a two-page PDF into ShareAcceptActivity and follows it through to the new document. The
 * accept screen hands over to MainActivity and finishes. MainActivity then opens ProjectActivity
 * for the new document, while a JobServiceHost runs GKImgOperateJobService to save both pages. The
 * test then reads the database to check that the document sits in the main folder and has two
 * pages whose files exist. It also checks that the pages keep the PDF's order, told apart by
 * orientation, and that the project screen lists two items. PdfRenderer is replaced by
 * ShadowPdfRenderer, and the backend and job host made in setUp are shut down in tearDown.
 */
package com.teltedor.gkscan.ui.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.service.GKImgOperateJobService;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.JobServiceHost;
import com.teltedor.gkscan.testutil.ShadowPdfRenderer;
import com.teltedor.gkscan.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A PDF sent from another app: its pages become the pages of a new document, which opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class ShareAcceptActivityTest {

    private BackendServer server;
    // Runs the service's enqueued work on demand; the test starts it only after the project
    // screen's intent is seen.
    private JobServiceHost host;

    @Before
    public void setUp() throws Exception {
        server = Backend.start(5);
        host = new JobServiceHost(GKImgOperateJobService.class);
    }

    @After
    public void tearDown() throws Exception {
        // Shuts down the job host first, then the server, the reverse of the order in setUp.
        host.shutdown();
        server.stop();
    }

    @Test
    public void sharedPdfBecomesPagesOfANewDocument() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants READ_MEDIA_IMAGES up front, so no permission request stands in the way of the
        // import.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The file has a non-ASCII name and lives in the cache directory; it is served below
        // through the app's FileProvider authority.
        File pdf = new File(app.getCacheDir(), "来信.pdf");
        Document document = new Document(PageSize.A5);
        // iText writes an A5 portrait page (420 by 595 points), then a page with width and height
        // swapped (595 by 420), so page one is taller than wide and page two wider than tall.
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("page one"));
        // The second page lies on its side, so the two pages tell apart.
        document.setPageSize(new Rectangle(PageSize.A5.getHeight(), PageSize.A5.getWidth()));
        document.newPage();
        document.add(new Paragraph("page two"));
        document.close();
        // A content URI, not a file path, is put in EXTRA_STREAM as a sending app would.
        Uri uri = FileProvider.getUriForFile(app, "com.teltedor.gkscan.scannerProvider", pdf);
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri);

        final ShareAcceptActivity accept = Robolectric.buildActivity(ShareAcceptActivity.class, send).setup().get();
        // Polls until the accept screen has started its next activity; peek leaves the intent
        // queued for getNextStartedActivity below.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return shadowOf(accept).peekNextStartedActivity() != null;
            }
        });
        Intent toMain = shadowOf(accept).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // Handing over also finishes the accept screen.
        assertTrue(accept.isFinishing());

        // Started as the main-list tests start it, past its permission request.
        final MainActivity main = MainListScreen.start(MainActivity.class, toMain);
        // Waits specifically for a ProjectActivity intent, so other started intents do not end the
        // wait; next is checked for null before its component is read.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                Intent next = shadowOf(main).peekNextStartedActivity();
                return next != null && ProjectActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        Intent toProject = shadowOf(main).getNextStartedActivity();
        // Only the id of this serialized copy is used, to reload fresh rows afterwards.
        ImgProjDaoEntity doc = (ImgProjDaoEntity) toProject.getSerializableExtra(ProjectActivity.TAG_IMGPROJ);
        // As the user does, wait for the image queue to finish both pages before looking at them.
        assertTrue(host.startEnqueuedWork());
        for (int i = 0; i < 2; i++) {
            host.awaitTask(TaskName.Save, 30000);
        }
        // The document is queried again by id, so the page list reflects the saves rather than the
        // copy carried in the intent.
        List<ImgDaoEntity> pages = DaoDataOperateHelper.getInstance().getProjImg(
                DaoDataOperateHelper.getInstance().querryImgProjByID(doc.getId()));
        assertEquals(2, pages.size());
        for (ImgDaoEntity page : pages) {
            assertTrue(FileUtils.exists(page.getSrcPath()));
        }
        // The document's pages come in the PDF's order: the upright page first.
        BitmapFactory.Options first = bounds(pages.get(0).getSrcPath());
        BitmapFactory.Options second = bounds(pages.get(1).getSrcPath());
        // Orientation shows the order: the first page must decode narrower than tall and the
        // second wider than tall, matching the PDF's two page sizes.
        assertTrue(first.outWidth < first.outHeight);
        assertTrue(second.outWidth > second.outHeight);
        // The document must also be listed in the main folder, so it shows in the main list.
        assertTrue(DaoDataOperateHelper.getInstance().getMainFloder().getImgProjList().contains(doc.getId()));

        // ProjectActivity is built from the same intent; after the looper idles, its adapter must
        // hold one item per page.
        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class, toProject).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((RecyclerView) project.findViewById(R.id.rcv_projectact_main)).getAdapter().getItemCount());
    }

    // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
    // bitmap, so the options are what is returned.
    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}
