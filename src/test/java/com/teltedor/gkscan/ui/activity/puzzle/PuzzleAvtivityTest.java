/*
 * Builds puzzle sessions from generated single-colour JPEG shots, runs them through PuzzleAvtivity
 * and JigsawResultCanMoveActivity, and checks the saved pages by decoding their result files.
 * finishPuzzle() adds the shots to MultPuzzleImgHelper's session and presses the puzzle screen's
 * right title button. It then builds the result screen from the started intent and waits until
 * every shot's image view has a drawable. finishJigsaw() presses Finish there and reads the pages
 * of the document handed to ProjectActivity. Pixel checks sample the saved bitmaps at centreInPage
 * points of the image views and compare the colours through near.
 */
package com.teltedor.gkscan.ui.activity.puzzle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.bottomMenu.bottomOperateMenu.BottomOperateMenuData;
import com.teltedor.gkscan.helper.MultPuzzleImgHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.Screens;
import com.teltedor.gkscan.ui.activity.ProjectActivity;
import com.teltedor.gkscan.ui.activity.jigsaw.JigsawResultCanMoveActivity;
import com.teltedor.gkscan.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static com.teltedor.gkscan.ui.activity.SignatureActivityTest.jpeg;
import static com.teltedor.gkscan.ui.activity.jigsaw.JigsawCardActivityTest.centreInPage;
import static com.teltedor.gkscan.ui.activity.jigsaw.JigsawCardActivityTest.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The puzzle: the shots of a session laid out on a page by the result screen and saved with
 * Finish as the one document the session made, the shots' own files then removed; a shot dragged
 * onto a new page is saved there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleAvtivityTest {

    @Before
    public void setUp() throws Exception {
        // Shared singletons are reset and the puzzle helper released before each test, since the
        // session's shots are held by MultPuzzleImgHelper's single instance.
        AppSingletons.reset();
        MultPuzzleImgHelper.getInstance().release();
    }

    @Test
    public void shotsAreComposedIntoOnePageOfTheSessionsDocument() throws Exception {
        ImgDaoEntity first = shot(Color.RED);
        ImgDaoEntity second = shot(Color.BLUE);
        JigsawResultCanMoveActivity result = finishPuzzle(first, second);
        ViewGroup page = page(result, 0);
        // Each shot goes in at the top of the page's children.
        ImageView top = (ImageView) page.getChildAt(1);
        // Child 1 shows the first (red) shot, placed higher on the page, and child 0 shows the
        // blue one below it, as the pixel checks further down confirm.
        ImageView below = (ImageView) page.getChildAt(0);
        Screens.save(result, "puzzle_result");

        // Finish saves the layout; the rows returned are the pages of the document passed to
        // ProjectActivity.
        List<ImgDaoEntity> rows = finishJigsaw(result);
        FloderDaoEntity main = DaoDataOperateHelper.getInstance().getMainFloder();
        List<ImgProjDaoEntity> docs = DaoDataOperateHelper.getInstance().querryChildImgProj(main);
        // The main folder holds exactly one document, and it is the one handed on, so Finish
        // created no extra document.
        assertEquals(1, docs.size());
        assertEquals(rows, DaoDataOperateHelper.getInstance().getProjImg(docs.get(0)));
        // Two shots on one page give a single saved page row.
        assertEquals(1, rows.size());
        // The composed page file is decoded so colours can be sampled where the views were.
        Bitmap composed = BitmapFactory.decodeFile(rows.get(0).getResultPath());
        int[] topCentre = centreInPage(top);
        int[] belowCentre = centreInPage(below);
        assertEquals(Color.RED, near(composed.getPixel(topCentre[0], topCentre[1])));
        assertEquals(Color.BLUE, near(composed.getPixel(belowCentre[0], belowCentre[1])));
        // A smaller y means higher on the page, so the first shot sits above the second in the
        // saved image too.
        assertTrue(topCentre[1] < belowCentre[1]);

        // After the compose, the shots' own source and thumbnail files are gone and the helper's
        // stored session data is empty.
        assertFalse(FileUtils.exists(first.getSrcPath()));
        assertFalse(FileUtils.exists(second.getThumbCropPath()));
        assertTrue(MultPuzzleImgHelper.spDataInfo().isEmpty());
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void shotIsMovedOntoANewPage() throws Exception {
        JigsawResultCanMoveActivity result = finishPuzzle(shot(Color.RED), shot(Color.BLUE));
        // Adds a second page to the container; idling runs the queued work before positions are
        // read.
        result.findViewById(R.id.oiv_jigsawresultcanmoveAct_newpage).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup first = page(result, 0);
        ViewGroup second = page(result, 1);
        // Both shots start on the first page. Their centres there are recorded before the drag, to
        // check afterwards what the saved first page shows at those spots.
        ImageView red = (ImageView) first.getChildAt(1);
        ImageView blue = (ImageView) first.getChildAt(0);
        int[] blueInFirst = centreInPage(blue);
        int[] redInFirst = centreInPage(red);

        // The blue shot is lifted with a tap and dragged onto the middle of the new page.
        blue.performClick();
        ShadowLooper.idleMainLooper();
        // Screen coordinates are used because the touch events are dispatched to the activity as a
        // whole.
        float[] from = centreOnScreen(blue);
        float[] to = centreOnScreen(second);
        long t = SystemClock.uptimeMillis();
        // The drag starts at the blue shot's centre and moves in ten even steps to the new page's
        // centre. Step i sits at from + (to − from)·i/10, so step 5 is the midpoint and step 10
        // the target.
        result.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        for (int i = 1; i <= 10; i++) {
            result.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10, 0));
        }
        // The up event lands on the new page's centre at 120 ms, after the last move at 100 ms.
        result.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to[0], to[1], 0));

        List<ImgDaoEntity> rows = finishJigsaw(result);
        // Each page of the layout becomes its own row, first page first.
        assertEquals(2, rows.size());
        Bitmap firstPage = BitmapFactory.decodeFile(rows.get(0).getResultPath());
        Bitmap secondPage = BitmapFactory.decodeFile(rows.get(1).getResultPath());
        assertEquals(Color.RED, near(firstPage.getPixel(redInFirst[0], redInFirst[1])));
        // Where blue used to be, the first page now shows the white background, so the shot left
        // that page rather than being copied.
        assertEquals(Color.WHITE, near(firstPage.getPixel(blueInFirst[0], blueInFirst[1])));
        // The blue shot is sampled at the bitmap's middle because it was dropped at the new page's
        // centre.
        assertEquals(Color.BLUE, near(secondPage.getPixel(secondPage.getWidth() / 2, secondPage.getHeight() / 2)));
        // the pages handed to the bottom menu (OCR, share) are in page order
        BottomOperateMenuData menu = (BottomOperateMenuData) shadowOf(result).getNextStartedActivity()
                .getSerializableExtra(ProjectActivity.TAG_BottomOperateMenuDATA);
        // finishJigsaw only peeked at the started intent, so getNextStartedActivity above still
        // returned that same ProjectActivity intent, carrying the menu data.
        assertEquals(2, menu.list.size());
        assertEquals(rows.get(0).getId(), menu.list.get(0).getId());
        assertEquals(rows.get(1).getId(), menu.list.get(1).getId());
    }

    /**
     * The session's overview finished: the result screen it opens, once the shots show.
     */
    private static JigsawResultCanMoveActivity finishPuzzle(ImgDaoEntity... shots) throws Exception {
        // Shots are added to the helper's session in order before the puzzle screen is built, so
        // the screen shows them when it is created.
        for (ImgDaoEntity shot : shots) {
            MultPuzzleImgHelper.getInstance().addImgDaoEntity(shot);
        }
        PuzzleAvtivity puzzle = Robolectric.buildActivity(PuzzleAvtivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PuzzleAvtivity.class)).setup().get();
        // The right title button moves on to the result screen; the intent it started is used to
        // build that screen.
        puzzle.findViewById(R.id.tv_toptitleback_right).performClick();
        Intent resultIntent = shadowOf(puzzle).getNextStartedActivity();
        assertEquals(JigsawResultCanMoveActivity.class.getName(), resultIntent.getComponent().getClassName());
        JigsawResultCanMoveActivity result = Robolectric.buildActivity(JigsawResultCanMoveActivity.class,
                resultIntent).setup().get();
        final ViewGroup page = page(result, 0);
        // The first page holds one image view per shot.
        assertEquals(shots.length, page.getChildCount());
        // Drawables arrive after setup, so the page is polled until every image view has one.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                for (int i = 0; i < page.getChildCount(); i++) {
                    if (((ImageView) page.getChildAt(i)).getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            }
        });
        return result;
    }

    /** Finish on the result screen: the pages of the document it opens (its intent left to read). */
    private static List<ImgDaoEntity> finishJigsaw(final JigsawResultCanMoveActivity result) {
        result.findViewById(R.id.tv_toptitleback_right).performClick();
        // Saving does not finish within the click, so the shadow is polled until an activity start
        // is recorded.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                // Peeking leaves the intent queued, unlike get, so a test can still take it
                // afterwards.
                return shadowOf(result).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(result).peekNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), next.getComponent().getClassName());
        // The document arrives as an intent extra, and its pages are read back from the database.
        ImgProjDaoEntity doc = (ImgProjDaoEntity) next.getSerializableExtra(ProjectActivity.TAG_IMGPROJ);
        return DaoDataOperateHelper.getInstance().getProjImg(doc);
    }

    private static ViewGroup page(JigsawResultCanMoveActivity result, int index) {
        LinearLayout pages = result.findViewById(R.id.ll_jigsawresultcanmoveAct_container);
        // Each child of the container is one page's item layout; the jl_item_jigsawpre view inside
        // it holds that page's shot views.
        return pages.getChildAt(index).findViewById(R.id.jl_item_jigsawpre);
    }

    private static float[] centreOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The centre on screen is the top-left corner from getLocationOnScreen plus half the width
        // and height, given as floats for MotionEvent.
        return new float[]{location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f};
    }

    /** A shot as the puzzle camera leaves it: the picture and its cropped thumbnail. */
    private static ImgDaoEntity shot(int color) throws Exception {
        // nanoTime gives each shot distinct file names, and the same value is passed twice more to
        // the entity constructor.
        long t = System.nanoTime();
        // Source and thumbnail are both 600 by 300 JPEGs of one flat colour, so any pixel inside
        // the shot reads as that colour.
        String src = jpeg(FileUtils.Path + t + "_src.jpg", 600, 300, color);
        String thumb = jpeg(FileUtils.Path + t + "_thumbcrop.jpg", 600, 300, color);
        return new ImgDaoEntity(null, false, null, t, t, "", "", 0, null,
                FileUtils.Path + t + "_crop.jpg", src, "", thumb, "", null, "", 0, null);
    }
}
