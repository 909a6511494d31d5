package com.teltedor.gkscan.ui.activity.puzzle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.R;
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
import org.robolectric.annotation.GraphicsMode;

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
 * Finish as the one document the session made, the shots' own files then removed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleAvtivityTest {

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset();
        MultPuzzleImgHelper.getInstance().release();
    }

    @Test
    public void shotsAreComposedIntoOnePageOfTheSessionsDocument() throws Exception {
        ImgDaoEntity first = shot(Color.RED);
        ImgDaoEntity second = shot(Color.BLUE);
        MultPuzzleImgHelper.getInstance().addImgDaoEntity(first);
        MultPuzzleImgHelper.getInstance().addImgDaoEntity(second);

        PuzzleAvtivity puzzle = Robolectric.buildActivity(PuzzleAvtivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PuzzleAvtivity.class)).setup().get();
        puzzle.findViewById(R.id.tv_toptitleback_right).performClick();
        Intent resultIntent = shadowOf(puzzle).getNextStartedActivity();
        assertEquals(JigsawResultCanMoveActivity.class.getName(), resultIntent.getComponent().getClassName());

        final JigsawResultCanMoveActivity result = Robolectric.buildActivity(JigsawResultCanMoveActivity.class,
                resultIntent).setup().get();
        LinearLayout pages = result.findViewById(R.id.ll_jigsawresultcanmoveAct_container);
        assertEquals(1, pages.getChildCount());
        ViewGroup page = pages.getChildAt(0).findViewById(R.id.jl_item_jigsawpre);
        // Each shot goes in at the top of the page's children.
        final ImageView top = (ImageView) page.getChildAt(1);
        final ImageView below = (ImageView) page.getChildAt(0);
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return top.getDrawable() != null && below.getDrawable() != null;
            }
        });
        Screens.save(result, "puzzle_result");

        result.findViewById(R.id.tv_toptitleback_right).performClick();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return shadowOf(result).peekNextStartedActivity() != null;
            }
        });
        assertEquals(ProjectActivity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        FloderDaoEntity main = DaoDataOperateHelper.getInstance().getMainFloder();
        List<ImgProjDaoEntity> docs = DaoDataOperateHelper.getInstance().querryChildImgProj(main);
        assertEquals(1, docs.size());
        List<ImgDaoEntity> rows = DaoDataOperateHelper.getInstance().getProjImg(docs.get(0));
        assertEquals(1, rows.size());
        Bitmap composed = BitmapFactory.decodeFile(rows.get(0).getResultPath());
        int[] topCentre = centreInPage(top);
        int[] belowCentre = centreInPage(below);
        assertEquals(Color.RED, near(composed.getPixel(topCentre[0], topCentre[1])));
        assertEquals(Color.BLUE, near(composed.getPixel(belowCentre[0], belowCentre[1])));
        assertTrue(topCentre[1] < belowCentre[1]);

        assertFalse(FileUtils.exists(first.getSrcPath()));
        assertFalse(FileUtils.exists(second.getThumbCropPath()));
        assertTrue(MultPuzzleImgHelper.spDataInfo().isEmpty());
    }

    /** A shot as the puzzle camera leaves it: the picture and its cropped thumbnail. */
    private static ImgDaoEntity shot(int color) throws Exception {
        long t = System.nanoTime();
        String src = jpeg(FileUtils.Path + t + "_src.jpg", 600, 300, color);
        String thumb = jpeg(FileUtils.Path + t + "_thumbcrop.jpg", 600, 300, color);
        return new ImgDaoEntity(null, false, null, t, t, "", "", 0, null,
                FileUtils.Path + t + "_crop.jpg", src, "", thumb, "", null, "", 0, null);
    }
}
