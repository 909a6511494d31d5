/*
 * Runs GKImgOperateJobService inside JobServiceHost and feeds it task lists through
 * GKServiceOperateManager. The input is an 800×600 JPEG: a tilted light quadrilateral on a dark
 * ground, with dark text bars and a red mark. The tests check the detected corners, the crop size
 * and its border colour, the black-and-white filter's output, and a 90° turn, traced through the
 * red mark's centroid. importAndCrop and finishPage each enqueue batches and block on
 * mHost.awaitTask for named tasks, so each step starts only after the earlier tasks report done.
 */
package com.teltedor.gkscan.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.teltedor.gkscan.helper.FliterHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.model.ParentInfo;
import com.teltedor.gkscan.model.TempPoint;
import com.teltedor.gkscan.service.helper.GKServiceOperateManager;
import com.teltedor.gkscan.testutil.JobServiceHost;
import com.teltedor.gkscan.utils.CompressorUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * An imported picture through the processing queue, filled as the import, the crop screen and the
 * filter screen fill it: FileToFile + RotateCamera, then CropFile + Rotate, then Fliter + Rotate +
 * Save.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GKImgOperateJobServiceTest {
    /**
     * Upper bound for each awaitTask call.
     */
    private static final long TIMEOUT_MS = 30000;
    private static final int PICTURE_W = 800;
    private static final int PICTURE_H = 600;
    /** The page in the picture: top-left, top-right, bottom-right, bottom-left. */
    private static final int[] PAGE = {170, 90, 610, 120, 640, 520, 130, 490};
    /**
     * The page fill. isPageColor accepts a pixel when each channel is within 30 of this colour.
     */
    private static final int PAGE_COLOR = Color.rgb(200, 190, 150);

    private Context mContext;
    private JobServiceHost mHost;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mHost = new JobServiceHost(GKImgOperateJobService.class);
    }

    @After
    public void tearDown() throws Exception {
        mHost.shutdown();
    }

    @Test
    public void importedPictureBecomesACroppedPage() throws Exception {
        ImgDaoEntity entity = importAndCrop();

        assertTrue(new File(entity.getSrcPath()).exists());
        assertTrue(new File(entity.getThumbSrcPath()).exists());
        assertTrue(new File(entity.getResultPath()).exists());
        TempPoint[] points = entity.getPoints();
        assertNotNull(points);
        for (int i = 0; i < 4; i++) {
            // Each corner must be within 10 px, in the order top-left, top-right, bottom-right,
            // bottom-left.
            assertEquals("x of corner " + i, PAGE[i * 2], points[i].x, 10);
            assertEquals("y of corner " + i, PAGE[i * 2 + 1], points[i].y, 10);
        }
        Bitmap crop = BitmapFactory.decodeFile(entity.getResultPath());
        // Width is the longer of the top and bottom edges: hypot(440,30)≈441 and hypot(510,30)≈511
        // give about 511. Height is the longer side edge: hypot(40,400)≈402 and hypot(30,400)≈401
        // give about 402. The tolerance is 12.
        assertEquals(Math.max(edge(0, 1), edge(3, 2)), crop.getWidth(), 12);
        assertEquals(Math.max(edge(0, 3), edge(1, 2)), crop.getHeight(), 12);
        // the dark ground is cut away: the crop's border is the page
        assertTrue(isPageColor(crop.getPixel(6, crop.getHeight() / 2)));
        assertTrue(isPageColor(crop.getPixel(crop.getWidth() - 7, crop.getHeight() / 2)));
        assertTrue(isPageColor(crop.getPixel(crop.getWidth() / 2, crop.getHeight() - 7)));

        ImgDaoEntity page = finishPage(entity, FliterHelper.FLITERMODE_EMPTY, 0);
        // Read back from the database, so the saved row itself is checked rather than the
        // in-memory entity.
        ImgDaoEntity stored = DaoDataOperateHelper.getInstance().querryImgByID(page.getId());
        assertTrue(stored.getIsFinished());
        assertTrue(new File(stored.getResultPath()).exists());
        assertTrue(new File(stored.getSrcPath()).exists());
        assertTrue(DaoDataOperateHelper.getInstance().querryImgProjByID(stored.getParentProjId()).getImgList().contains(stored.getId()));

        // A ".png" that cannot be decoded: the queue goes on, with no corners found.
        File broken = new File(mContext.getCacheDir(), "broken.png");
        Files.write(broken.toPath(), "not a picture".getBytes("UTF-8"));
        GKServiceOperateManager manager = GKServiceOperateManager.getInstance();
        ImgDaoEntity bad = manager.createEntity(manager.getParentInfo());
        bad.inputImgPath = broken.getAbsolutePath();
        // Only FileToFile is queued. The service still reports EdgeFinded for this entity, and its
        // points stay null.
        manager.putTaskList(true, new GKServiceOperateManager.TaskListBuilder().add(TaskName.FileToFile, bad).bulider());
        assertSame(bad, mHost.awaitTask(TaskName.EdgeFinded, TIMEOUT_MS).getImgDaoEntity());
        assertNull(bad.getPoints());
    }

    @Test
    public void blackWhiteFilterLeavesOnlyBlackAndWhite() throws Exception {
        ImgDaoEntity entity = importAndCrop();
        // The page colour has luminance 188, between 40 and 215, so before filtering under half
        // the pixels count as black or white.
        assertTrue(blackOrWhiteShare(BitmapFactory.decodeFile(entity.getResultPath())) < 0.5);

        ImgDaoEntity page = finishPage(entity, FliterHelper.FLITERMODE_BLACK_WHITE, 0);

        Bitmap filtered = BitmapFactory.decodeFile(page.getResultPath());
        assertTrue(blackOrWhiteShare(filtered) > 0.95);
        // the text lines stay black on a white page
        int black = 0;
        int[] pixels = pixels(filtered);
        for (int c : pixels) {
            // Pixels with luminance under 60 count as text. They must cover more than 2% and less
            // than half of the image.
            if (luminance(c) < 60) black++;
        }
        assertTrue(black > pixels.length / 50);
        assertTrue(black < pixels.length / 2);
    }

    @Test
    public void rotationTurnsTheCropClockwise() throws Exception {
        ImgDaoEntity entity = importAndCrop();
        Bitmap before = BitmapFactory.decodeFile(entity.getResultPath());
        // The mark is drawn at x 210–260, y 140–180 in the picture, inside the page near its
        // top-left corner.
        float[] markBefore = redCentre(before);

        ImgDaoEntity page = finishPage(entity, FliterHelper.FLITERMODE_EMPTY, 90);

        Bitmap after = BitmapFactory.decodeFile(page.getResultPath());
        // A quarter turn swaps width and height.
        assertEquals(before.getHeight(), after.getWidth());
        assertEquals(before.getWidth(), after.getHeight());
        float[] markAfter = redCentre(after);
        // clockwise: (x, y) goes to (h - y, x); the mark near the top-left ends near the top-right
        assertEquals(before.getHeight() - markBefore[1], markAfter[0], 4);
        assertEquals(markBefore[0], markAfter[1], 4);
        assertTrue(markAfter[0] > after.getWidth() / 2f);
    }

    /**
     * The single import (BaseMainListActivity) and the crop screen's OK with the corners found
     * (ImgCropFragment).
     */
    private ImgDaoEntity importAndCrop() throws Exception {
        String input = writePicture();
        // The main folder is the parent, with an empty string as the second argument.
        ParentInfo parentInfo = new ParentInfo(DaoDataOperateHelper.getInstance().getMainFloder(), "");
        GKServiceOperateManager manager = GKServiceOperateManager.getInstance();
        ImgDaoEntity entity = manager.createEntity(parentInfo);
        manager.setParentInfo(parentInfo);
        entity.inputImgPath = input;
        manager.putTaskList(true, new GKServiceOperateManager.TaskListBuilder()
                .add(TaskName.FileToFile, entity).add(TaskName.RotateCamera, entity).bulider());
        // Writes the thumbnail before the work starts, at the service's thumb size and JPEG
        // quality 77. The first test checks that this file exists.
        CompressorUtils.compressJPG_destPath(mContext, input, entity.getThumbSrcPath(),
                GKImgOperateJobService.mThumb_w, GKImgOperateJobService.mThumb_h, 77);
        // Must return true, meaning the host has started processing the queued work.
        assertTrue(mHost.startEnqueuedWork());
        assertSame(entity, mHost.awaitTask(TaskName.EdgeFinded, TIMEOUT_MS).getImgDaoEntity());
        // EdgeFinded is reported during FileToFile, then RotateCamera follows. Both are awaited so
        // the corners are set before the crop batch.
        mHost.awaitTask(TaskName.RotateCamera, TIMEOUT_MS);

        // Crop mode tells the next batch to cut along the corners just found.
        entity.selectMode = ImgDaoEntity.SELECT_CROP;
        manager.putTaskList(true, new GKServiceOperateManager.TaskListBuilder()
                .add(TaskName.CropFile, entity).add(TaskName.Rotate, entity).bulider());
        mHost.awaitTask(TaskName.CropFile, TIMEOUT_MS);
        mHost.awaitTask(TaskName.Rotate, TIMEOUT_MS);
        return entity;
    }

    /**
     * The filter screen's finish (ImgFliterFragment.finishFliter).
     */
    private ImgDaoEntity finishPage(ImgDaoEntity entity, int fliterMode, int rotation) throws Exception {
        GKServiceOperateManager manager = GKServiceOperateManager.getInstance();
        // Builds the page to save from the cropped entity. The new rotation is added to the one it
        // already carries, so 90 means one extra quarter turn.
        ImgDaoEntity page = manager.createSaveEntity(manager.getParentInfo(), entity);
        page.setFliter(fliterMode);
        page.setRotation(rotation + page.getRotation());
        // Queued with false, unlike the import and crop batches. Save is last, so waiting on it
        // also covers Fliter and Rotate.
        manager.putTaskList(false, new GKServiceOperateManager.TaskListBuilder()
                .add(TaskName.Fliter, page).add(TaskName.Rotate, page).add(TaskName.Save, page).bulider());
        mHost.awaitTask(TaskName.Save, TIMEOUT_MS);
        return page;
    }

    /**
     * A light page with dark text lines and a red mark near its top-left corner, on a dark ground.
     */
    private String writePicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(PICTURE_W, PICTURE_H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        // The dark ground has luminance (35·299+40·587+45·114)/1000 = 39, under the 40 cut used by
        // blackOrWhiteShare.
        canvas.drawColor(Color.rgb(35, 40, 45));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(PAGE_COLOR);
        Path path = new Path();
        path.moveTo(PAGE[0], PAGE[1]);
        for (int i = 1; i < 4; i++) {
            path.lineTo(PAGE[i * 2], PAGE[i * 2 + 1]);
        }
        path.close();
        canvas.drawPath(path, paint);
        paint.setColor(Color.rgb(50, 50, 55));
        // Six bars, at y = 220, 260, …, 440, each 310 px wide and 8 px tall.
        for (int y = 220; y <= 440; y += 40) {
            canvas.drawRect(230, y, 540, y + 8, paint);
        }
        paint.setColor(Color.rgb(220, 30, 30));
        // A 50×40 red block of 2000 px, well above the 100-pixel minimum that redCentre asserts
        // even after cropping.
        canvas.drawRect(210, 140, 260, 180, paint);
        File file = new File(mContext.getCacheDir(), "import_" + System.nanoTime() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // At JPEG quality 95 colours shift slightly at edges, which is why the colour and position
        // checks use tolerances.
        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file.getAbsolutePath();
    }

    private static double edge(int a, int b) {
        // Euclidean distance between page corners a and b, taken from the pairs in PAGE.
        return Math.hypot(PAGE[a * 2] - PAGE[b * 2], PAGE[a * 2 + 1] - PAGE[b * 2 + 1]);
    }

    private static boolean isPageColor(int c) {
        return Math.abs(Color.red(c) - Color.red(PAGE_COLOR)) < 30
                && Math.abs(Color.green(c) - Color.green(PAGE_COLOR)) < 30
                && Math.abs(Color.blue(c) - Color.blue(PAGE_COLOR)) < 30;
    }

    /**
     * Share of pixels with luminance below 40 or above 215. That is 1.0 for a pure black-and-white
     * image, while the page colour (188) falls outside both ranges.
     */
    private static double blackOrWhiteShare(Bitmap bitmap) {
        int[] pixels = pixels(bitmap);
        int count = 0;
        for (int c : pixels) {
            int lum = luminance(c);
            if (lum < 40 || lum > 215) count++;
        }
        return count / (double) pixels.length;
    }

    private static float[] redCentre(Bitmap bitmap) {
        long sumX = 0, sumY = 0, count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                // Strongly red pixels only, so JPEG fringes around the mark and the page colour
                // are excluded.
                if (Color.red(c) > 150 && Color.green(c) < 90 && Color.blue(c) < 90) {
                    sumX += x;
                    sumY += y;
                    count++;
                }
            }
        }
        // Requires more than 100 red pixels before averaging, so the centroid always comes from
        // the drawn mark.
        assertTrue(count > 100);
        return new float[]{sumX / (float) count, sumY / (float) count};
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static int luminance(int c) {
        // Weighted luma with weights 0.299, 0.587 and 0.114 in integer thousandths. For example,
        // the page colour (200,190,150) gives 188430/1000 = 188.
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }
}
