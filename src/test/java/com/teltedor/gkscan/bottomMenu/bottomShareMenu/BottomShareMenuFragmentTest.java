/*
 * Exercises BottomShareMenuFragment inside ProjectActivity and TranslationActivity on Robolectric,
 * with a local BackendServer running for each test. newDocument writes JPEG pages to
 * FileUtils.Path and stores a document holding them in the main folder through
 * DaoDataOperateHelper. The operate menu or shareSelection then opens the sheet, and openedSheet
 * waits until its thumbnail list holds the expected page count. Each test picks a file type with
 * clickRow, taps a target, and reads the started intent's stream back through read to compare
 * bytes, PDF pages or text.
 */
package com.teltedor.gkscan.bottomMenu.bottomShareMenu;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.bottomMenu.bottomOperateMenu.BottomOperateMenuData;
import com.teltedor.gkscan.bottomMenu.bottomOperateMenu.BottomOperateMenuFragment;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.model.entity.PdfSizeEntity;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.Screens;
import com.teltedor.gkscan.ui.activity.ProjectActivity;
import com.teltedor.gkscan.ui.activity.TranslationActivity;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.view.XRadioGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share sheet as a document's pages reach it: from the operate menu after a capture and from
 * a selection in the document; images, PDF and TXT handed to the email intent and the app picker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BottomShareMenuFragmentTest {

    /**
     * The authority every shared URI must carry, so each shared file is reached through this
     * provider and not by a file path.
     */
    private static final String AUTHORITY = "com.teltedor.gkscan.scannerProvider";
    private BackendServer server;
    private Application app;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        server = Backend.start(5);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void operateMenuShareSendsImagesByEmailAndQqIsNotInstalled() throws Exception {
        ImgProjDaoEntity doc = newDocument(2);
        List<ImgDaoEntity> pages = DaoDataOperateHelper.getInstance().getProjImg(doc);
        Intent intent = new Intent(app, ProjectActivity.class);
        intent.putExtra(ProjectActivity.TAG_IMGPROJ, doc);
        // Passing the operate-menu data with the page count and pages makes ProjectActivity open
        // with the operate menu, as it does after a capture.
        intent.putExtra(ProjectActivity.TAG_BottomOperateMenuDATA, new BottomOperateMenuData(2, doc, pages));
        host = Robolectric.buildActivity(ProjectActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        BottomOperateMenuFragment menu = fragment(BottomOperateMenuFragment.class);
        menu.getView().findViewById(R.id.bomv_bottommenu_share).performClick();
        // Two pages were created, so the sheet counts as ready once its thumbnail list shows two.
        View sheet = openedSheet(2);
        Screens.save(sheet.getRootView(), "share_01_sheet");

        sheet.findViewById(R.id.ll_bottomshare_qq).performClick();
        // Robolectric's package manager has no QQ package installed, so the tap only shows this
        // toast and starts no activity.
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        sheet.findViewById(R.id.ll_bottomshare_email).performClick();
        Intent sent = shadowOf(host).getNextStartedActivity();
        // Two images go out as one ACTION_SEND_MULTIPLE intent carrying a list of stream URIs, one
        // per page.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(ShareContentType.IMAGE, sent.getType());
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(AUTHORITY, uris.get(i).getAuthority());
            // Each URI, read through the provider, must return exactly the bytes of the page's
            // useful image, in page order.
            assertArrayEquals(read(uris.get(i)), java.nio.file.Files.readAllBytes(new File(pages.get(i).getUsefulImg()).toPath()));
        }
    }

    @Test
    public void selectionSharedAsPdfHasOnePageAPageInTheSizeOfTheSettings() throws Exception {
        // The size is set before the sheet opens, so the PDF built when sharing uses A5 from the
        // settings.
        GKConfigController.getInstance().getConfig().setPdfSize(PdfSizeEntity.getA5());
        View sheet = shareSelection(newDocument(3), 3);
        clickRow(sheet, R.id.sriv_bottomshare_pdf);
        sheet.findViewById(R.id.ll_bottomshare_email).performClick();

        Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(ShareContentType.PDF, sent.getType());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, uri.getAuthority());
        PdfReader reader = new PdfReader(read(uri));
        // The PDF has one page per document page: three here.
        assertEquals(3, reader.getNumberOfPages());
        Rectangle size = reader.getPageSize(1);
        // Width and height are compared against A5's upper-right x and y, allowing half a unit, so
        // rounding in the PDF page box does not fail the test.
        assertEquals(PdfSizeEntity.getA5().getUrx(), size.getWidth(), 0.5);
        assertEquals(PdfSizeEntity.getA5().getUry(), size.getHeight(), 0.5);
    }

    @Test
    public void recognisedPagesSharedAsTxtHoldTheirText() throws Exception {
        // Both pages receive a text, so both are stored as recognised. newDocument assigns the
        // texts in page order.
        View sheet = shareSelection(newDocument(2, "第一页的文字", "second page text"), 2);
        clickRow(sheet, R.id.sriv_bottomshare_txt);
        sheet.findViewById(R.id.ll_bottomshare_email).performClick();

        Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals(ShareContentType.TEXT, sent.getType());
        String txt = new String(read((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)), "UTF-8");
        // The first page's text must come before the second's. On failure, the message prints the
        // whole file.
        assertTrue(txt, txt.indexOf("第一页的文字") >= 0 && txt.indexOf("second page text") > txt.indexOf("第一页的文字"));
    }

    /**
     * Above nine selected images the image row gives way to PDF even after the user chose images;
     * the more-apps picker then hands the PDF to the app picked.
     */
    @Test
    public void moreThanNineImagesGoAsPdfThroughTheAppPicker() throws Exception {
        // A receiver for PDF sends, registered with the shadow package manager so the more-apps
        // picker has an app to list.
        ResolveInfo reader = new ResolveInfo();
        reader.activityInfo = new ActivityInfo();
        reader.activityInfo.packageName = "org.example.reader";
        reader.activityInfo.name = "org.example.reader.ReceiveActivity";
        reader.activityInfo.applicationInfo = app.getApplicationInfo();
        Intent query = new Intent(Intent.ACTION_SEND).setType(ShareContentType.PDF);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(query, reader);

        View sheet = shareSelection(newDocument(10), 10);
        XRadioGroup fileType = sheet.findViewById(R.id.xrg_bottomshare_fileType);
        // With ten pages selected, the sheet starts on PDF instead of images.
        assertEquals("pdf", fileType.getCheckedRadioButtonTag());
        RecyclerView thumbs = sheet.findViewById(R.id.rv_bottomshare_imglist);
        thumbs.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        View first = thumbs.getLayoutManager().findViewByPosition(0);
        // Tapping a thumbnail toggles it off and leaves nine selected, so the image row can then
        // be chosen.
        first.performClick();
        clickRow(sheet, R.id.sriv_bottomshare_img);
        assertEquals("img", fileType.getCheckedRadioButtonTag());
        // Selecting the thumbnail again makes ten, and the type falls back to PDF even though
        // images were chosen.
        first.performClick();
        assertEquals("pdf", fileType.getCheckedRadioButtonTag());

        sheet.findViewById(R.id.ll_bottomshare_more).performClick();
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        RecyclerView apps = picker.getContentView().findViewById(R.id.rv_sharepopu_container);
        // The popup's list is measured and laid out by hand so it has child views to tap. The
        // first child is expected to be the registered reader, as the component check below
        // confirms.
        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 1000);
        apps.getChildAt(0).findViewById(R.id.layout_item_share).performClick();

        Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals("org.example.reader.ReceiveActivity", sent.getComponent().getClassName());
        // All ten pages reach the PDF, although images had been chosen at one point.
        assertEquals(10, new PdfReader(read((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM))).getNumberOfPages());
    }

    /**
     * A text (here a translation) is shared as TXT only, with nothing left to recognise.
     */
    @Test
    public void translationSharesItsTextWithNothingToRecognise() throws Exception {
        Intent intent = new Intent(app, TranslationActivity.class);
        intent.putExtra(TranslationActivity.ArticleName, "译文");
        intent.putExtra(TranslationActivity.TranslationStr, "原来的文字");
        host = Robolectric.buildActivity(TranslationActivity.class, intent).setup().get();
        // The right-hand title button opens the share sheet for the translation text.
        host.findViewById(R.id.tv_toptitle_text_right).performClick();
        ShadowLooper.idleMainLooper();
        final BottomShareMenuFragment sheet = fragment(BottomShareMenuFragment.class);
        // The text view is filled after the sheet opens, so the test waits until it is non-empty.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return ((TextView) sheet.getView().findViewById(R.id.tv_bottomshare_textcontent)).length() > 0;
            }
        });
        View view = sheet.getView();
        assertTrue(((TextView) view.findViewById(R.id.tv_bottomshare_textcontent)).getText().toString().contains("原来的文字"));
        // With no pages there is no PDF row. TXT is preselected, and its row hides the operate
        // area, so nothing is offered for recognition.
        assertEquals(View.GONE, view.findViewById(R.id.sriv_bottomshare_pdf).getVisibility());
        View txtRow = view.findViewById(R.id.sriv_bottomshare_txt);
        assertEquals("txt", ((XRadioGroup) view.findViewById(R.id.xrg_bottomshare_fileType)).getCheckedRadioButtonTag());
        assertEquals(View.GONE, txtRow.findViewById(R.id.ll_shareradioitemview_operate).getVisibility());

        // With QQ on the phone, the text goes to it.
        PackageInfo qq = new PackageInfo();
        // Installing a package under the QQ package name in the shadow package manager is enough
        // for the sheet to treat QQ as present.
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(app.getPackageManager()).installPackage(qq);
        view.findViewById(R.id.ll_bottomshare_qq).performClick();
        Intent sent = shadowOf(host).getNextStartedActivity();
        assertNotNull(sent);
        // The translation is sent as EXTRA_TEXT, not as a file stream.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("原来的文字"));
    }

    /**
     * Opens the document, selects a page by a long press, then all, and taps the bottom share.
     */
    private View shareSelection(ImgProjDaoEntity doc, int count) throws Exception {
        Intent intent = new Intent(app, ProjectActivity.class);
        intent.putExtra(ProjectActivity.TAG_IMGPROJ, doc);
        host = Robolectric.buildActivity(ProjectActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = host.findViewById(R.id.rcv_projectact_main);
        // The long press puts the first page into selection mode. The top-left menu then selects
        // all, so every page reaches the sheet.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.layout_project).performLongClick();
        host.findViewById(R.id.tv_projectact_top_select_menuleft).performClick();
        host.findViewById(R.id.otv_project_bottom_share).performClick();
        return openedSheet(count);
    }

    /**
     * Idles the looper, finds the sheet among the host's fragments, and waits until the thumbnail
     * adapter holds exactly count items. If the sheet is missing, the assertion fails before any
     * wait.
     */
    private View openedSheet(final int count) {
        ShadowLooper.idleMainLooper();
        final BottomShareMenuFragment sheet = fragment(BottomShareMenuFragment.class);
        assertNotNull("the share sheet is shown", sheet);
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                RecyclerView.Adapter<?> thumbs = ((RecyclerView) sheet.getView().findViewById(R.id.rv_bottomshare_imglist)).getAdapter();
                return thumbs.getItemCount() == count;
            }
        });
        return sheet.getView();
    }

    private void clickRow(View sheet, int rowId) {
        // The click goes to the fl_shareradioitemview_rb view inside the row, not to the row
        // itself.
        sheet.findViewById(rowId).findViewById(R.id.fl_shareradioitemview_rb).performClick();
    }

    /**
     * Returns the first attached fragment of that type, or null when there is none, which
     * openedSheet turns into an assertion failure.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private byte[] read(Uri uri) throws Exception {
        InputStream in = app.getContentResolver().openInputStream(uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies in 8 KiB chunks until read stops returning data.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * A document in the main folder with finished pages, as the image service leaves them; a page
     * given a text is recognised, its text stored as the app's OCR stores it.
     */
    private ImgProjDaoEntity newDocument(int pages, String... texts) throws Exception {
        DaoDataOperateHelper helper = DaoDataOperateHelper.getInstance();
        FloderDaoEntity main = helper.getMainFloder();
        // One timestamp serves as the document's times and as the prefix of every page file name,
        // for example t_0_crop.jpg and t_1_crop.jpg.
        long t = System.currentTimeMillis();
        ImgProjDaoEntity doc = helper.createImgProj(main.getId(), "分享文档", false, t, t,
                new ArrayList<String>(), new ArrayList<Long>());
        // The new document goes first in the main folder's list, and the folder is saved so the
        // link to the document is stored.
        main.getImgProjList().add(0, doc.getId());
        helper.updateFloder(main);
        new File(FileUtils.Path).mkdirs();
        for (int i = 0; i < pages; i++) {
            File jpg = new File(FileUtils.Path, t + "_" + i + "_crop.jpg");
            // Each page is one pixel wider than the one before and a different colour, so the page
            // files differ from one another.
            Bitmap bitmap = Bitmap.createBitmap(60 + i, 80, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(20 * i, 100, 200));
            FileOutputStream out = new FileOutputStream(jpg);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // The JPEG path fills both path arguments, so getUsefulImg, which the first test
            // reads, points at this file.
            ImgDaoEntity page = new ImgDaoEntity(null, true, doc.getId(), t, t, "页" + (i + 1), "", 0, null,
                    jpg.getAbsolutePath(), jpg.getAbsolutePath(), "", "", "", null, "", 0, null);
            // Pages beyond the given texts stay unrecognised. A page with a text gets OCR state 1
            // and the text as its stored OCR string.
            if (i < texts.length) {
                page.setOcrStates(1);
                page.setOcrEntityStr(texts[i]);
            }
            page = helper.createImg(page);
            doc.getImgList().add(page.getId());
        }
        // The document is saved again after the loop, so its stored image list includes the new
        // page ids.
        helper.updateImgProj(doc);
        return doc;
    }
}
