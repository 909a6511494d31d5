package com.teltedor.gkscan.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.Screens;
import com.teltedor.gkscan.utils.FileUtils;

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
import java.util.ArrayList;

import me.kareluo.imaging.view.IMGView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing a page from the page viewer: a handwritten stroke drawn on the page, saved with the
 * title bar's Save, the overlay PNG and the signed JPEG written and the row updated; removing the
 * signature from the viewer gives the page back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureActivityTest {

    private static final int PAGE_W = 300;
    private static final int PAGE_H = 400;

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset();
    }

    @Test
    public void drawnSignatureIsSavedOnThePageAndRemovedAgain() throws Exception {
        ImgDaoEntity page = newPage(Color.WHITE);
        ImgProjDaoEntity doc = DaoDataOperateHelper.getInstance().querryImgProjByID(page.getParentProjId());

        Intent previewIntent = new Intent(RuntimeEnvironment.getApplication(), ImgPreviewActivity.class);
        previewIntent.putExtra(ImgPreviewActivity.INTENT_SELECT_IMGPROJ, doc);
        previewIntent.putExtra(ImgPreviewActivity.INTENT_SELECT_INDEX, 0);
        ActivityController<ImgPreviewActivity> previewController =
                Robolectric.buildActivity(ImgPreviewActivity.class, previewIntent).setup();
        ImgPreviewActivity preview = previewController.get();
        preview.findViewById(R.id.layout_imgpreact_bottom_menu_signature).performClick();
        clickPopupItem(preview.getString(R.string.signature));

        Intent signIntent = shadowOf(preview).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), signIntent.getComponent().getClassName());
        final SignatureActivity sign = Robolectric.buildActivity(SignatureActivity.class, signIntent).setup().get();
        ShadowLooper.idleMainLooper();
        sign.findViewById(R.id.btn_signatureact_handwrite).performClick();
        IMGView canvas = sign.findViewById(R.id.imgview_canvas);
        // A stroke across the middle of the page as shown.
        float y = canvas.getHeight() / 2f;
        stroke(canvas, canvas.getWidth() * 0.2f, canvas.getWidth() * 0.8f, y);
        Screens.save(sign, "signature_drawn");

        sign.findViewById(R.id.tv_toptitle_text_right).performClick();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return sign.isFinishing();
            }
        });

        ImgDaoEntity signed = DaoDataOperateHelper.getInstance().querryImgByID(page.getId());
        assertTrue(new File(signed.getSignMaskImgPath()).exists());
        assertEquals(signed.getSignImgPath(), signed.getUsefulImg());
        Bitmap mask = BitmapFactory.decodeFile(signed.getSignMaskImgPath());
        Bitmap signedPage = BitmapFactory.decodeFile(signed.getSignImgPath());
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
        assertFalse(new File(signed.getSignImgPath()).exists());
        assertFalse(new File(signed.getSignMaskImgPath()).exists());
        assertEquals(page.getResultPath(), restored.getUsefulImg());
    }

    /** A one-page document in the main folder whose page is a plain picture of the colour. */
    static ImgDaoEntity newPage(int color) throws Exception {
        DaoDataOperateHelper helper = DaoDataOperateHelper.getInstance();
        FloderDaoEntity main = helper.getMainFloder();
        long t = System.currentTimeMillis();
        ImgProjDaoEntity doc = helper.createImgProj(main.getId(), "doc", false, t, t,
                new ArrayList<String>(), new ArrayList<Long>());
        main.getImgProjList().add(0, doc.getId());
        helper.updateFloder(main);
        String path = jpeg(FileUtils.Path + t + "_crop.jpg", PAGE_W, PAGE_H, color);
        ImgDaoEntity page = helper.createImg(new ImgDaoEntity(null, true, doc.getId(), t, t, "p1", "", 0, null,
                path, path, "", "", "", null, "", 0, null));
        doc.getImgList().add(page.getId());
        helper.updateImgProj(doc);
        return page;
    }

    public static String jpeg(String path, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            out.close();
        }
        return path;
    }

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
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        TextView item = findText(popup.getContentView(), text);
        assertNotNull("no popup row " + text, item);
        item.performClick();
    }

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
