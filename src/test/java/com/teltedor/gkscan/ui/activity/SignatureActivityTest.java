/*
 * Covers two signing flows on pages built directly in the database. The first opens the page
 * viewer and chooses Signature from its popup. It draws a synthetic horizontal stroke on the
 * IMGView canvas, saves from the title bar and reads the stored mask and signed images pixel by
 * pixel. It then removes the signature again from the viewer. The second serves one EXIF-rotated
 * JPEG through a registered gallery provider and picks it in RxPickerActivity. It waits for
 * SignaturePicActivity's worker thread to wait, finishes, then checks the stored sign's eleven
 * thickness files and the saved mask. The app singletons are reset before each test.
 */
package com.teltedor.gkscan.ui.activity;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.Screens;
import com.teltedor.gkscan.model.entity.LocalSignEntity;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.view.picker.RxPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.kareluo.imaging.view.IMGView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing a page from the page viewer: a handwritten stroke drawn on the page, saved with the
 * title bar's Save, the overlay PNG and the signed JPEG written and the row updated; removing the
 * signature from the viewer gives the page back. A sign made from an album photo is placed as a
 * sticker at the chosen thickness step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureActivityTest {

    /**
     * Page size in pixels; the pixel checks sample fractions of it, for example the middle (150,
     * 200) and the top eighth (150, 50).
     */
    private static final int PAGE_W = 300;
    private static final int PAGE_H = 400;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so state held by the app's singletons does not carry over from an
        // earlier test.
        AppSingletons.reset();
    }

    @Test
    public void drawnSignatureIsSavedOnThePageAndRemovedAgain() throws Exception {
        ImgDaoEntity page = newPage(Color.WHITE);
        // The parent document is read back because the viewer is opened on a document plus an
        // index.
        ImgProjDaoEntity doc = DaoDataOperateHelper.getInstance().querryImgProjByID(page.getParentProjId());

        Intent previewIntent = new Intent(RuntimeEnvironment.getApplication(), ImgPreviewActivity.class);
        previewIntent.putExtra(ImgPreviewActivity.INTENT_SELECT_IMGPROJ, doc);
        previewIntent.putExtra(ImgPreviewActivity.INTENT_SELECT_INDEX, 0);
        // The controller is kept so the viewer can later be paused and resumed.
        ActivityController<ImgPreviewActivity> previewController =
                Robolectric.buildActivity(ImgPreviewActivity.class, previewIntent).setup();
        ImgPreviewActivity preview = previewController.get();
        preview.findViewById(R.id.layout_imgpreact_bottom_menu_signature).performClick();
        // Clicks the row in the newly shown popup whose text equals the signature string.
        clickPopupItem(preview.getString(R.string.signature));

        // The viewer must have started SignatureActivity; its intent is reused to build that
        // activity.
        Intent signIntent = shadowOf(preview).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), signIntent.getComponent().getClassName());
        final SignatureActivity sign = Robolectric.buildActivity(SignatureActivity.class, signIntent).setup().get();
        // Runs posted main-thread work before the canvas size is read below.
        ShadowLooper.idleMainLooper();
        sign.findViewById(R.id.btn_signatureact_handwrite).performClick();
        IMGView canvas = sign.findViewById(R.id.imgview_canvas);
        // A stroke across the middle of the page as shown.
        float y = canvas.getHeight() / 2f;
        // The stroke runs from 20% to 80% of the canvas width along its middle row; on a 300-wide
        // canvas that is x 60 to 240.
        stroke(canvas, canvas.getWidth() * 0.2f, canvas.getWidth() * 0.8f, y);
        Screens.save(sign, "signature_drawn");

        // The title bar's right-hand text acts as Save; the save ends with the activity finishing,
        // which the test polls for.
        sign.findViewById(R.id.tv_toptitle_text_right).performClick();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return sign.isFinishing();
            }
        });

        ImgDaoEntity signed = DaoDataOperateHelper.getInstance().querryImgByID(page.getId());
        // After saving, the row points at a mask file and a signed image, and the signed image
        // becomes the page's useful image.
        assertTrue(new File(signed.getSignMaskImgPath()).exists());
        assertEquals(signed.getSignImgPath(), signed.getUsefulImg());
        Bitmap mask = BitmapFactory.decodeFile(signed.getSignMaskImgPath());
        Bitmap signedPage = BitmapFactory.decodeFile(signed.getSignImgPath());
        // Both outputs keep the page's own size, 300 wide and 400 high, whatever size the canvas
        // had on screen.
        assertEquals(PAGE_W, mask.getWidth());
        assertEquals(PAGE_H, signedPage.getHeight());
        // The stroke lies across the page's middle row; the top of the page stays as it was.
        assertEquals(255, Color.alpha(mask.getPixel(PAGE_W / 2, PAGE_H / 2)));
        assertEquals(0, Color.alpha(mask.getPixel(PAGE_W / 2, PAGE_H / 8)));
        assertTrue(Color.red(signedPage.getPixel(PAGE_W / 2, PAGE_H / 2)) < 80);
        assertTrue(Color.red(signedPage.getPixel(PAGE_W / 2, PAGE_H / 8)) > 200);

        // Back in the viewer, which reloads its pages, the menu now offers to remove the signature.
        previewController.pause().resume();
        preview.findViewById(R.id.layout_imgpreact_bottom_menu_signature).performClick();
        clickPopupItem(preview.getString(R.string.removeSignature));
        ShadowLooper.idleMainLooper();

        ImgDaoEntity restored = DaoDataOperateHelper.getInstance().querryImgByID(page.getId());
        // Removing the signature deletes both files and sets the useful image back to the page's
        // result path.
        assertFalse(new File(signed.getSignImgPath()).exists());
        assertFalse(new File(signed.getSignMaskImgPath()).exists());
        assertEquals(page.getResultPath(), restored.getUsefulImg());
    }

    @Test
    public void albumPhotoBecomesASignPlacedAtItsThicknessStep() throws Exception {
        ImgDaoEntity page = newPage(Color.WHITE);
        // A mid-grey stroke photo, stored turned (EXIF 90°) as cameras do.
        String photo = jpeg(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/DCIM/sign.jpg", 400, 300,
                Color.rgb(150, 150, 150));
        ExifInterface exif = new ExifInterface(photo);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // A static field read by Gallery.query, so it must be set before the provider is built and
        // queried.
        Gallery.photo = photo;
        // Registers Gallery under the authority "media", the authority of MediaStore's content
        // URIs, so the picker's queries reach it.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        // Granted so that a storage permission check does not block the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureActivity.class);
        intent.putExtra(SignatureActivity.INTENT_IMGDAOENTITY, page);
        // The controller is kept so the signature screen can be paused and resumed after the sign
        // is made.
        ActivityController<SignatureActivity> signController = Robolectric.buildActivity(SignatureActivity.class, intent).setup();
        final SignatureActivity sign = signController.get();
        sign.findViewById(R.id.layout_signatureact_add).performClick();
        clickPopupItem(sign.getString(R.string.scanWritePicAblum));

        final RxPickerActivity picker = Robolectric.buildActivity(RxPickerActivity.class,
                shadowOf(sign).getNextStartedActivity()).setup().get();
        final RecyclerView photos = picker.findViewById(R.id.rv_rxpicker_list);
        // The photo list fills later, so the test waits until position 0 has a bound view holder
        // before clicking it.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return photos.findViewHolderForAdapterPosition(0) != null;
            }
        });
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Picking the photo leads the signature screen to start SignaturePicActivity, whose intent
        // is used to build it.
        Intent cropIntent = shadowOf(sign).getNextStartedActivity();
        assertEquals(SignaturePicActivity.class.getName(), cropIntent.getComponent().getClassName());
        final SignaturePicActivity crop = Robolectric.buildActivity(SignaturePicActivity.class, cropIntent).setup().get();
        // The private field mMyThread is read by reflection; the test waits until that thread is
        // in WAITING before pressing Finish.
        final Field filtering = SignaturePicActivity.class.getDeclaredField("mMyThread");
        filtering.setAccessible(true);
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                try {
                    return ((Thread) filtering.get(crop)).getState() == Thread.State.WAITING;
                } catch (IllegalAccessException e) {
                    // Rethrows a reflection failure so it fails the test instead of only ending
                    // one poll.
                    throw new AssertionError(e);
                }
            }
        });
        crop.findViewById(R.id.iv_signaturePicAct_finish).performClick();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return crop.isFinishing();
            }
        });
        // Signs are kept in preferences under the key SignList; exactly one must exist after
        // cropping.
        List<LocalSignEntity> signs = SharedPreferencesHelper.getInstance().getLocalSignEntityList("SignList");
        assertEquals(1, signs.size());
        // Steps 0 to 10 inclusive give one file per thickness step, eleven in all.
        for (int step = 0; step <= 10; step++) {
            assertTrue(new File(signs.get(0).getSignUrl(step)).exists());
        }

        // Back on the signature screen the new sign is placed in the middle at step 5, where the
        // grey is too light to show; five steps thicker it shows.
        signController.pause().resume();
        SeekBar thickness = sign.findViewById(R.id.sb_signatureact);
        assertEquals(View.VISIBLE, sign.findViewById(R.id.layout_signatureact_seekbar).getVisibility());
        assertEquals(5, thickness.getProgress());
        // Each click on the thickness button adds one step, so five clicks take the bar from 5 to
        // 10.
        for (int i = 0; i < 5; i++) {
            sign.findViewById(R.id.iv_signatureact_cu).performClick();
        }
        assertEquals(10, thickness.getProgress());
        ShadowLooper.idleMainLooper();
        Screens.save(sign, "signature_sticker");
        sign.findViewById(R.id.btn_signatureact_save).performClick();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return sign.isFinishing();
            }
        });
        // After saving, the mask is opaque at the page centre (150, 200) where the sticker sits
        // and clear at the corner pixel (5, 5).
        Bitmap mask = BitmapFactory.decodeFile(DaoDataOperateHelper.getInstance().querryImgByID(page.getId()).getSignMaskImgPath());
        assertEquals(255, Color.alpha(mask.getPixel(PAGE_W / 2, PAGE_H / 2)));
        assertEquals(0, Color.alpha(mask.getPixel(5, 5)));
    }

    /** The device's gallery: one photo. */
    public static class Gallery extends ContentProvider {
        /**
         * Path of the one photo; the test sets it before the provider is built.
         */
        static String photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row for any query: 1, the photo path, the name and 1L, placed by
            // position into the caller's projection. addRow throws if the projection does not have
            // exactly four columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, photo, "sign.jpg", 1L});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the type image/jpeg.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update change nothing; this provider only answers queries.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A one-page document in the main folder whose page is a plain picture of the colour. */
    static ImgDaoEntity newPage(int color) throws Exception {
        // Builds the page as the app does. A new document goes to the front of the main folder's
        // list and a 300x400 JPEG is written under FileUtils.Path, named by the timestamp. An
        // image row points at that file, and the page id is appended to the document.
        DaoDataOperateHelper helper = DaoDataOperateHelper.getInstance();
        FloderDaoEntity main = helper.getMainFloder();
        long t = System.currentTimeMillis();
        ImgProjDaoEntity doc = helper.createImgProj(main.getId(), "doc", false, t, t,
                new ArrayList<String>(), new ArrayList<Long>());
        // Index 0 puts the document first in the main folder's list, and the folder is written
        // back so the change is stored.
        main.getImgProjList().add(0, doc.getId());
        helper.updateFloder(main);
        String path = jpeg(FileUtils.Path + t + "_crop.jpg", PAGE_W, PAGE_H, color);
        // The image row puts the file in its first two path slots and empty strings in the next
        // three.
        ImgDaoEntity page = helper.createImg(new ImgDaoEntity(null, true, doc.getId(), t, t, "p1", "", 0, null,
                path, path, "", "", "", null, "", 0, null));
        doc.getImgList().add(page.getId());
        helper.updateImgProj(doc);
        return page;
    }

    /**
     * Writes a solid-colour bitmap of the given size as a JPEG at quality 95, creates parent
     * directories first, and returns the same path. JPEG is lossy, so colour checks on these pages
     * use thresholds rather than exact values.
     */
    public static String jpeg(String path, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The stream is closed in finally, even if compress throws.
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            out.close();
        }
        return path;
    }

    /**
     * Sends one down event, ten moves and one up event along a horizontal line. Move i lands at
     * fromX + (toX - fromX) * i / 10, so from 60 to 240 the points step by 18, 10 ms apart, and
     * the up event comes at 120 ms.
     */
    private static void stroke(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Clicks the row of the shown MidItemPopuWindow that reads text. */
    static void clickPopupItem(String text) {
        // Takes the latest PopupWindow recorded by the application shadow; the test fails, with
        // the text in the message, if no row matches.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        TextView item = findText(popup.getContentView(), text);
        assertNotNull("no popup row " + text, item);
        item.performClick();
    }

    /**
     * Searches the view tree depth first and returns the first match in child order, or null if
     * there is none. contentEquals compares characters, so styled CharSequence text matches too.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
