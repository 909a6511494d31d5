/*
 * Drives album import under Robolectric. albumPictures writes JPEGs to the cache and serves them
 * through MediaStoreProvider, which is registered as the media store. pick walks MainActivity's
 * More menu into RxPickerActivity, ticks rows and confirms. With one picture the test checks the
 * crop screen's intent and the image entity the application holds. With three it checks
 * ProjectActivity, lets JobServiceHost run the job the app enqueued until three Save events
 * arrive, then reads the document back from the database.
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
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.service.GKImgOperateJobService;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.JobServiceHost;
import com.teltedor.gkscan.ui.view.TopTitleView;
import com.teltedor.gkscan.view.picker.RxPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures from the album, picked on the main list: one opens the crop screen, several become a
 * new document.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumImportTest {
    /**
     * Limit for each awaited Save event, not for the whole test.
     */
    private static final long TIMEOUT_MS = 30000;

    private BackendServer mServer;
    private JobServiceHost mHost;

    @Before
    public void setUp() throws Exception {
        // New accounts on this backend get 5 free OCR uses.
        mServer = Backend.start(5);
        // Both media permissions are granted, so the grant holds whichever one the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The host's constructor also empties JobIntentService's static enqueuer map left over
        // from earlier tests.
        mHost = new JobServiceHost(GKImgOperateJobService.class);
    }

    @After
    public void tearDown() throws Exception {
        // shutdown also rethrows any failure from the service's worker thread, so it runs before
        // the server stops.
        mHost.shutdown();
        mServer.stop();
    }

    @Test
    public void oneImageOpensCropScreen() throws Exception {
        String picture = albumPictures(1)[0];
        MainActivity main = pick(1);

        Intent crop = CaptureTest.nextStarted(main);
        assertEquals(ImgOperateActivity.class.getName(), crop.getComponent().getClassName());
        // The picked file's path must reach the application's image entity unchanged, and its
        // thumbnail must already exist on disk.
        assertEquals(picture, GKAppLication.getTranImgDaoEntity().inputImgPath);
        assertTrue(new File(GKAppLication.getTranImgDaoEntity().getThumbSrcPath()).exists());
    }

    @Test
    public void severalImagesBecomeNewDocument() throws Exception {
        albumPictures(3);
        MainActivity main = pick(3);

        Intent project = CaptureTest.nextStarted(main);
        assertEquals(ProjectActivity.class.getName(), project.getComponent().getClassName());
        // True only if picking several pictures left a pending job for GKImgOperateJobService.
        assertTrue(mHost.startEnqueuedWork());
        // One Save per picture; awaitTask drops other events and takes each Save once, so three
        // distinct Saves are needed.
        for (int i = 0; i < 3; i++) {
            mHost.awaitTask(TaskName.Save, TIMEOUT_MS);
        }
        List<Long> documents = DaoDataOperateHelper.getInstance().getMainFloder().getImgProjList();
        // Exactly one document: the three pictures went into a single document, not three.
        assertEquals(1, documents.size());
        ImgProjDaoEntity document = DaoDataOperateHelper.getInstance().querryImgProjByID(documents.get(0));
        assertEquals(3, document.getImgList().size());
        // Float.MAX_VALUE as the start lets the first page pass.
        float lastRatio = Float.MAX_VALUE;
        for (Long id : document.getImgList()) {
            ImgDaoEntity page = DaoDataOperateHelper.getInstance().querryImgByID(id);
            assertTrue(page.getIsFinished());
            assertTrue(new File(page.getResultPath()).exists());
            // The pages keep the order they were picked in: each narrower than the one before.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(page.getSrcPath(), bounds);
            // Pictures of 800, 700 and 600 by 600 give about 1.33, 1.17 and 1.0, which must fall
            // in that order.
            float ratio = (float) bounds.outWidth / bounds.outHeight;
            assertTrue(ratio < lastRatio);
            lastRatio = ratio;
        }
    }

    /**
     * The main list's More menu, its album item, then count pictures ticked in the picker and OK.
     */
    private static MainActivity pick(int count) {
        MainActivity main = MainListScreen.start(MainActivity.class, null);
        // The More button is found by its tag, through rightButton.
        rightButton(main.getWindow().getDecorView(), "More").performClick();
        // More opens a popup; its album item starts the picker.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_more_album).performClick();
        // Robolectric records the started intent without launching it, so the picker is built from
        // that intent.
        final RxPickerActivity picker = Robolectric.buildActivity(RxPickerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final RecyclerView list = picker.findViewById(R.id.rv_rxpicker_list);
        // The list fills only once the main looper runs; waitUntil idles it until there is a row.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        for (int i = 0; i < count; i++) {
            // findViewHolderForAdapterPosition finds only laid-out rows, so the list is laid out
            // at phone size before each lookup.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        picker.findViewById(R.id.tv_rxpicker_ok).performClick();
        return main;
    }

    /**
     * Searches depth first and returns the first view whose RightBtnHolder tag has a matching
     * btnTag, or null.
     */
    static View rightButton(View view, String tag) {
        if (view.getTag() instanceof TopTitleView.RightBtnHolder
                && tag.equals(((TopTitleView.RightBtnHolder) view.getTag()).btnTag)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rightButton(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The media store: lists the pictures the test put in it.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so the test and the provider instance share it; albumPictures clears it for each
         * test.
         */
        static final List<String> sPictures = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Columns come from the caller's projection. Each row holds id (from 1), absolute
            // path, file name and a number falling from 1000, so picture 0 gets 1000.
            // MatrixCursor.addRow rejects a row whose length differs from the projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < sPictures.size(); i++) {
                File file = new File(sPictures.get(i));
                cursor.addRow(new Object[]{i + 1, file.getAbsolutePath(), file.getName(), 1000L - i});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Pictures in the media store, as the picker lists them.
     */
    private static String[] albumPictures(int count) throws Exception {
        // The static list survives between tests in the same JVM, so it is emptied first.
        MediaStoreProvider.sPictures.clear();
        for (int i = 0; i < count; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album_" + i + ".jpg");
            // Each picture a little narrower than the one before, so the pages tell apart.
            byte[] page = CaptureTest.pagePicture();
            // Widths are 800 − 100·i at height 600. A count of 8 or more would ask for a width of
            // zero or less.
            Bitmap picture = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(page, 0, page.length), 800 - 100 * i, 600, true);
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 92, out);
            }
            MediaStoreProvider.sPictures.add(file.getAbsolutePath());
        }
        // The provider is registered under the media store authority, so the picker's queries
        // reach it; this happens after the list is filled.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Paths come back in the order they were added.
        return MediaStoreProvider.sPictures.toArray(new String[0]);
    }
}
