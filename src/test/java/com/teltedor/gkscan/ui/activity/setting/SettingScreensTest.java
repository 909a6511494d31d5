/*
 * Drives the settings screens through Robolectric as a user would, clicking rows and typing into
 * dialogs and popups, then checks what landed in the local config or the stored size list and what
 * other code computes from it. Each test starts at the manager or settings screen, takes the
 * intent that screen recorded for the next one and builds that screen from it by hand. The helpers
 * type characters one at a time, fill the latest popup's PIN field, detach and reattach a row, and
 * read a child TextView's text.
 */
package com.teltedor.gkscan.ui.activity.setting;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.controller.GKConfigHolder;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.model.entity.PdfSizeEntity;
import com.teltedor.gkscan.utils.PDForTXTUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.MD5Utils;
import com.teltedor.gkscan.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings pages: the PDF page size, the document name pattern, the save path, the document
 * password; each choice stored in the config and used where the code reads it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingScreensTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test. The tests read config and stored lists through getInstance(),
        // and one test expects the PDF size list to start empty, so state must not carry over from
        // an earlier test.
        AppSingletons.reset();
    }

    @Test
    public void customPdfSizeIsStoredChosenAndUsedForPdf() throws Exception {
        DocumentManagerActivity manager = Robolectric.buildActivity(DocumentManagerActivity.class).setup().get();
        manager.findViewById(R.id.iwml_documentmanager_pdfSize).performClick();
        // Robolectric launches no activity from startActivity; it only records the intent, which
        // is taken here to build the size screen.
        Intent next = shadowOf(manager).getNextStartedActivity();
        DocumentPdfSizeActivity sizes = Robolectric.buildActivity(DocumentPdfSizeActivity.class, next).setup().get();

        sizes.findViewById(R.id.btn_documentpdfsize_create).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pdfsize_dialog_name)).setText("票据");
        EditText width = (EditText) dialog.findViewById(R.id.et_pdfsize_dialog_width);
        // A lone "." is refused with the limit toast; nothing is stored.
        type(width, ".");
        type((EditText) dialog.findViewById(R.id.et_pdfsize_dialog_height), "10");
        dialog.findViewById(R.id.tv_pdfsize_dialog_ok).performClick();
        assertEquals(sizes.getString(R.string.newPdfSizeLimit), ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPreferencesHelper.getInstance().getDataPdfSizeList(DocumentPdfSizeActivity.PDF_DRY_LIST).isEmpty());
        // A dot put into "215" makes "2.15"; a further digit is dropped.
        width.setText("215");
        // Inserting at index 1 checks an edit in the middle of the text, not only at its end.
        width.getText().insert(1, ".");
        type(width, "5");
        assertEquals("2.15", width.getText().toString());
        // Both fields are emptied so the next values are typed from scratch rather than appended
        // to what the last steps left.
        width.setText("");
        ((EditText) dialog.findViewById(R.id.et_pdfsize_dialog_height)).setText("");
        // Traced: "2", "1", "." and "5" give "21.5"; the final "5" would be a second decimal and
        // is dropped.
        type((EditText) dialog.findViewById(R.id.et_pdfsize_dialog_width), "21.55");
        type((EditText) dialog.findViewById(R.id.et_pdfsize_dialog_height), "10");
        // One decimal place only.
        assertEquals("21.5", ((EditText) dialog.findViewById(R.id.et_pdfsize_dialog_width)).getText().toString());
        // With a name, width and height that pass, OK stores exactly one entry under PDF_DRY_LIST.
        dialog.findViewById(R.id.tv_pdfsize_dialog_ok).performClick();

        List<PdfSizeEntity> stored = SharedPreferencesHelper.getInstance().getDataPdfSizeList(DocumentPdfSizeActivity.PDF_DRY_LIST);
        assertEquals(1, stored.size());
        assertEquals("票据", stored.get(0).getPdfName());

        RecyclerView list = (RecyclerView) sizes.findViewById(R.id.rv_documentpdfsize_list);
        // Forces a measure and layout pass so the RecyclerView creates a child view for the size
        // just stored; without it getChildAt(0) could be null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        // Clicking the row makes it the config's chosen size, read back here with the parsed width
        // and height.
        PdfSizeEntity chosen = GKConfigController.getInstance().getLocalConfig().getPdfSize();
        assertEquals(21.5f, chosen.getWidth(), 0f);
        assertEquals(10f, chosen.getHeight(), 0f);

        // The PDF export reads the size from the config.
        File img = new File(RuntimeEnvironment.getApplication().getFilesDir(), "page.jpg");
        FileOutputStream out = new FileOutputStream(img);
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The PDF goes into a "pdf" folder beside the image, and the returned path is the file
        // PdfReader opens.
        String pdf = PDForTXTUtils.createPdfImgStr(new File(img.getParentFile(), "pdf").getPath(), "doc", false,
                Collections.singletonList(img.getPath()));
        Rectangle page = new PdfReader(pdf).getPageSize(1);
        // The expected size scales the A4 page, 21 x 29.7 cm or 595 x 842 points, by the stored
        // centimetres: 21.5 / 21 * 595 ≈ 609.2 and 10 / 29.7 * 842 ≈ 283.5, each within half a
        // point.
        assertEquals(21.5f / 21f * 595f, page.getWidth(), 0.5f);
        assertEquals(10f / 29.7f * 842f, page.getHeight(), 0.5f);
    }

    @Test
    public void customNamePatternIsSavedAndNamesNewDocuments() {
        DocumentManagerActivity manager = Robolectric.buildActivity(DocumentManagerActivity.class).setup().get();
        manager.findViewById(R.id.iwml_documentmanager_documentname).performClick();
        Intent next = shadowOf(manager).getNextStartedActivity();
        DocumentCustomNameActivity names = Robolectric.buildActivity(DocumentCustomNameActivity.class, next).setup().get();
        // Runs what the screen posted to the main thread during setup before its views are used.
        ShadowLooper.idleMainLooper();

        // Clearing first means the saved pattern holds only what this test types and inserts.
        names.findViewById(R.id.iv_customname_clear).performClick();
        EditText input = (EditText) names.findViewById(R.id.et_customname_tags);
        input.setText("Bob's Scan");
        // The typed text is ten characters long, so the cursor sits at its end and the year tag
        // goes right after it.
        input.setSelection(10);
        names.findViewById(R.id.tv_customname_tag_year).performClick();
        // The year tag made the text longer, so the cursor moves to the new end before the tag
        // placeholder is added.
        input.setSelection(input.length());
        names.findViewById(R.id.tv_customname_tag_tag).performClick();
        // The right title button saves the pattern and closes the screen, as the next assertion
        // checks.
        names.findViewById(R.id.tv_toptitleback_right).performClick();
        assertTrue(names.isFinishing());

        GKConfigHolder config = GKConfigController.getInstance().getLocalConfig();
        // The year comes from the same t passed to formatName, so the expected text matches
        // whenever the test runs.
        long t = System.currentTimeMillis();
        String year = new SimpleDateFormat("yyyy").format(new Date(t));
        // What the document creators call with the document's tag.
        assertEquals("Bob's Scan" + year + "发票", TimeUtils.formatName(config.getDocumentFormat(), "发票", t));

        // Opened again, and on the manager row, the stored pattern is previewed with the
        // "all documents" label.
        String preview = "Bob's Scan" + year + names.getString(R.string.allProj_cn);
        // The same recorded intent opens the screen a second time.
        DocumentCustomNameActivity reopened = Robolectric.buildActivity(DocumentCustomNameActivity.class, next).setup().get();
        assertEquals(preview, text(reopened.getWindow().getDecorView(), R.id.tv_customname_example_title));
        DocumentManagerActivity again = Robolectric.buildActivity(DocumentManagerActivity.class).setup().get();
        assertEquals(preview, text(again.findViewById(R.id.iwml_documentmanager_documentname), R.id.tv_itemwithmorelayout_info));
    }

    @Test
    public void savePathIsChangedAndReset() {
        DocumentManagerActivity manager = Robolectric.buildActivity(DocumentManagerActivity.class).setup().get();
        View row = manager.findViewById(R.id.iwml_documentmanager_savePath);
        row.performClick();
        // The save path row opens a MaterialDialog with an input field, and the positive button
        // confirms the typed folder name.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("扫描件");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The expected path is the folder name under BASE_LOCAL_PATH_URL, with a trailing
        // separator.
        String path = FileUtils.BASE_LOCAL_PATH_URL + File.separator + "扫描件" + File.separator;
        // Pages saved to the gallery go there.
        assertEquals(path, GKConfigController.getInstance().getLocalConfig().getFilesavePath());
        assertEquals(path, text(row, R.id.tv_itemwithmorelayout_info));

        // When the row is opened again, the dialog's neutral button puts the save path back to
        // FileUtils.LocalPath.
        row.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals(FileUtils.LocalPath, GKConfigController.getInstance().getLocalConfig().getFilesavePath());
    }

    @Test
    public void documentPasswordIsSetThenChanged() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.iwml_setting_safety).performClick();
        // The controller is kept so the screen can be paused at the end.
        ActivityController<DocumentSafetyActivity> controller =
                Robolectric.buildActivity(DocumentSafetyActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        DocumentSafetyActivity safety = controller.get();
        // Rows taken off the window and put back still show and act.
        reattach(safety.findViewById(R.id.iwml_documentsafety_pwd));

        safety.findViewById(R.id.iwml_documentsafety_pwd).performClick();
        // The first entry sets the PIN and the second confirms it, both in the popup the row click
        // opened.
        enterPin("1234");
        enterPin("1234");
        // Once a PIN is stored, the row's info text offers to reset it.
        assertEquals(safety.getString(R.string.documentResetPwd),
                text(safety.findViewById(R.id.iwml_documentsafety_pwd), R.id.tv_itemwithmorelayout_info));
        View fingerprint = safety.findViewById(R.id.iwsl_documentsafety_fingerprint);
        // After being detached and reattached twice, the fingerprint row must still react to a
        // click.
        reattach(fingerprint);
        reattach(fingerprint);
        fingerprint.performClick();
        // Robolectric records permission requests instead of showing a dialog; the first
        // permission requested is the fingerprint one.
        assertEquals(Manifest.permission.USE_FINGERPRINT, shadowOf(safety).getLastRequestedPermission().requestedPermissions[0]);

        // Changed: the stored one, then the new one twice.
        safety.findViewById(R.id.iwml_documentsafety_pwd).performClick();
        enterPin("1234");
        enterPin("5678");
        enterPin("5678");
        // The stored hash is checked only after the screen has paused.
        controller.pause();
        // The main list checks locked documents against this.
        assertEquals(MD5Utils.MD5_32bit("5678"), GKConfigController.getInstance().getLocalConfig().getDocumentPwd());
    }

    /**
     * Removes the row and adds it back at the same index, so the layout order stays the same while
     * the view goes through detach and attach.
     */
    private static void reattach(View row) {
        ViewGroup parent = (ViewGroup) row.getParent();
        int index = parent.indexOfChild(row);
        parent.removeViewAt(index);
        parent.addView(row, index);
    }

    private static void enterPin(String pin) {
        // The application shadow keeps the popup shown most recently. Setting the text counts as
        // one whole PIN entry, and the popup reacts with no further click.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.et_documentpwd_pwd)).setText(pin);
    }

    /**
     * Appends each character as its own edit, so a check run on every edit sees each step, as it
     * would when a user types.
     */
    private static void type(EditText field, String chars) {
        for (char c : chars.toCharArray()) {
            field.getText().append(c);
        }
    }

    /**
     * Finds the TextView with that id under the given view and returns its text as a String.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
