/*
 * Robolectric tests of the ID-card collage, run in native graphics mode so bitmaps are really
 * decoded and drawn and page pixels can be checked. `setUp` starts a server, fetches the activity
 * config, releases `MultImgHelper` and pays device VIP; `tearDown` stops the server. The test
 * fills `MultImgHelper` with two solid-colour sides, opens the screen, waits for the previews,
 * adds a watermark, presses OK, then checks the new document's rows and the composed page's
 * pixels. `centreInPage` maps a preview's centre into page coordinates, and `near` absorbs JPEG
 * colour drift.
 */
package com.teltedor.gkscan.ui.activity.jigsaw;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.helper.JigsawHelper;
import com.teltedor.gkscan.helper.MultImgHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.model.ParentInfo;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.Screen;
import com.teltedor.gkscan.testutil.Screens;
import com.teltedor.gkscan.ui.activity.ProjectActivity;
import com.teltedor.gkscan.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.teltedor.gkscan.ui.activity.SignatureActivityTest.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ID-card collage: the two sides of a card shot laid out on an A4 page under a watermark,
 * saved with OK as a new document holding the sides and the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JigsawCardActivityTest {

    /**
     * A new server for each test, stopped in `tearDown`.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start(5);
        // The app fetches its activity config at the start; the card screen's VIP gate reads it.
        Screen.fetchActiveconf();
        // Releases the image session before it is filled, so only this test's sides are in it.
        MultImgHelper.getInstance().release();
        Screen.paidDeviceVip(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void idCardSidesAreComposedOnAPageOfANewDocument() throws Exception {
        // The card session as the camera leaves it: the front, then the back, both searched.
        MultImgHelper.getInstance().addImgdaoEntity(side("front", Color.RED));
        MultImgHelper.getInstance().addImgdaoEntity(side("back", Color.BLUE));
        // One complete point for each side added above.
        MultImgHelper.getInstance().addCompletePoint();
        MultImgHelper.getInstance().addCompletePoint();
        FloderDaoEntity main = DaoDataOperateHelper.getInstance().getMainFloder();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JigsawCardActivity.class);
        // The type and the parent folder tell the screen what to compose and which folder the new
        // document goes into.
        intent.putExtra(JigsawCardActivity.INTENT_DATA_TYPE, JigsawHelper.getType(1));
        intent.putExtra(JigsawCardActivity.INTENT_DATA_PARENTINFO, new ParentInfo(main, ""));
        final JigsawCardActivity activity = Robolectric.buildActivity(JigsawCardActivity.class, intent).setup().get();
        LinearLayout container = activity.findViewById(R.id.ll_jigsawresultAct_container);
        // Both sides share one preview page.
        assertEquals(1, container.getChildCount());
        final ImageView front = container.getChildAt(0).findViewById(R.id.iv_item_jigsawpre_img_1);
        final ImageView back = container.getChildAt(0).findViewById(R.id.iv_item_jigsawpre_img_2);
        // The previews load asynchronously, so the watermark and the save wait until both image
        // views hold a drawable.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return front.getDrawable() != null && back.getDrawable() != null;
            }
        });
        // A watermark over the page.
        activity.findViewById(R.id.oiv_jigsawresultAct_watermark).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_edit_dialog_content)).setText("仅供办理业务使用");
        dialog.findViewById(R.id.tv_edit_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        Screens.save(activity, "jigsaw_card");

        activity.findViewById(R.id.oiv_jigsawresultAct_ok).performClick();
        // The save finishes off the main thread; `peek` waits without consuming, so
        // `getNextStartedActivity` below still gets the intent.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), next.getComponent().getClassName());

        // The folder is queried again by id, so its current document list is used and not the copy
        // taken before the save.
        List<ImgProjDaoEntity> docs = DaoDataOperateHelper.getInstance().querryChildImgProj(
                DaoDataOperateHelper.getInstance().querryFloderByID(main.getId()));
        assertEquals(1, docs.size());
        List<ImgDaoEntity> rows = DaoDataOperateHelper.getInstance().getProjImg(docs.get(0));
        // The page first, then the two sides.
        assertEquals(3, rows.size());
        for (ImgDaoEntity row : rows) {
            // Every row, the page and both sides, carries card type 1, and each result file exists
            // on disk.
            assertEquals(1, (int) row.getCardType());
            assertTrue(FileUtils.exists(row.getResultPath()));
        }
        Bitmap page = BitmapFactory.decodeFile(rows.get(0).getResultPath());
        assertEquals(JigsawCardActivity.PAGE_WIDTH, page.getWidth());
        assertEquals(JigsawCardActivity.PAGE_HEIGHT, page.getHeight());
        // The page is read at the previews' coordinates, so this relies on the saved page sharing
        // the JigsawLayout's pixel grid.
        int[] frontCentre = centreInPage(front);
        int[] backCentre = centreInPage(back);
        // The front is placed above the back on the page.
        assertTrue(frontCentre[1] < backCentre[1]);
        assertEquals(Color.RED, near(page.getPixel(frontCentre[0], frontCentre[1])));
        assertEquals(Color.BLUE, near(page.getPixel(backCentre[0], backCentre[1])));
        // Off the cards the page is white but for the watermark's text.
        int marked = 0;
        // Scans every page pixel and counts the dark pixels outside both cards.
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                // Both cards share the front's width and horizontal centre, so one x test serves
                // both. A pixel counts as on a card when it is also within half a card's height of
                // either centre.
                boolean onCard = Math.abs(x - frontCentre[0]) <= front.getWidth() / 2
                        && (Math.abs(y - frontCentre[1]) <= front.getHeight() / 2 || Math.abs(y - backCentre[1]) <= back.getHeight() / 2);
                // White has red 255, so only pixels with red below 230 count: a grey of 128 counts
                // and a near-white 240 does not. Blue card pixels also have low red, but `onCard`
                // leaves them out.
                if (!onCard && Color.red(page.getPixel(x, y)) < 230) {
                    marked++;
                }
            }
        }
        // More than 100 dark pixels off the cards means the watermark text was drawn onto the
        // page.
        assertTrue(marked > 100);
    }

    /**
     * Writes a 400x250 solid-colour JPEG as the source image and returns an entity pointing at it.
     * The crop path is only named here; no file is written to it.
     */
    private static ImgDaoEntity side(String name, int color) throws Exception {
        // `nanoTime` keeps the file names of two sides made back to back apart, and it also serves
        // as both timestamps.
        long t = System.nanoTime();
        String src = jpeg(FileUtils.Path + t + "_src.jpg", 400, 250, color);
        return new ImgDaoEntity(null, false, null, t, t, name, "", 0, null,
                FileUtils.Path + t + "_crop.jpg", src, "", "", "", null, "", 1, null);
    }

    /** The centre of an image view in the page's pixels (the page is the view's JigsawLayout). */
    public static int[] centreInPage(View view) {
        // Starts at half the view's size and adds each view's left and top until it reaches the
        // `jl_item_jigsawpre` layout, whose own offset is not added. For example, a 200x100 view
        // at (20,30) inside a parent at (10,5) in the layout gives (100+20+10, 50+30+5) =
        // (130,85). The view must lie inside that layout.
        int x = view.getWidth() / 2;
        int y = view.getHeight() / 2;
        View v = view;
        while (v.getId() != R.id.jl_item_jigsawpre) {
            x += v.getLeft();
            y += v.getTop();
            v = (View) v.getParent();
        }
        return new int[]{x, y};
    }

    /** The nearest of the test's colours, as JPEG keeps them only nearly. */
    public static int near(int pixel) {
        // Picks the candidate with the smallest sum of absolute RGB differences; on a tie, the
        // first in this list wins, because the comparison is strict. For example, (250,10,5) is 20
        // from red, so it maps to red.
        int[] colours = {Color.RED, Color.BLUE, Color.GREEN, Color.WHITE, Color.BLACK};
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int colour : colours) {
            int d = Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
                    + Math.abs(Color.blue(pixel) - Color.blue(colour));
            if (d < bestDistance) {
                bestDistance = d;
                best = colour;
            }
        }
        return best;
    }
}
