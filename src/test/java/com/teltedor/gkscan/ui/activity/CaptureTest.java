/*
 * Drives the camera screen under Robolectric from shutter press to stored pages, one capture mode
 * per test: a plain single shot, a full-image crop with a rename, multi-shot, name card and ID
 * card collages, puzzle shots, and the system camera app. Robolectric only records the intents the
 * screens start, so each step reads the next intent with nextStarted and builds that activity
 * itself. Image jobs queued by the screens run in the JobServiceHost mHost, started with
 * startEnqueuedWork and awaited by TaskName. Saved pages are then read back through
 * DaoDataOperateHelper and their files decoded. The shadow camera returns the JPEG from
 * pagePicture, so pixel checks can count on its known light page, dark lines and dark surround.
 */
package com.teltedor.gkscan.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.cameraview.CameraViewTest;
import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.helper.MultPuzzleImgHelper;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.model.ParentInfo;
import com.teltedor.gkscan.model.TempPoint;
import com.teltedor.gkscan.service.GKImgOperateJobService;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.JobServiceHost;
import com.teltedor.gkscan.testutil.Screen;
import com.teltedor.gkscan.testutil.Screens;
import com.teltedor.gkscan.ui.activity.jigsaw.JigsawCardActivity;
import com.teltedor.gkscan.ui.activity.puzzle.PuzzleAvtivity;
import com.teltedor.gkscan.ui.activity.puzzle.PuzzleImgEditAvtivity;
import com.teltedor.gkscan.view.SizeImageView;
import com.teltedor.gkscan.view.cropImageView.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page from the camera: the shot, the crop screen, the filter screen, OK, and the page in a new
 * document with its files. The camera is Robolectric's shadow handed a JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraViewTest.ShadowJpegCamera.class)
public class CaptureTest {
    /**
     * Limit in milliseconds for every awaitTask call here and for the polling loop of the ID card
     * test; 30000 ms is 30 seconds.
     */
    private static final long TIMEOUT_MS = 30000;

    /**
     * Created fresh in setUp and shut down in tearDown, so each test has its own job host; tests
     * call startEnqueuedWork on it once a screen has queued work, then await tasks by name.
     */
    private JobServiceHost mHost;

    @Before
    public void setUp() throws Exception {
        // Reset first, since the rest of setUp and every test go through app singletons such as
        // DaoDataOperateHelper and SharedPreferencesHelper.
        AppSingletons.reset();
        // a new app run counts its shots from 0 (Robolectric keeps the count between tests)
        GKAppLication.taskCount = 0;
        // Grants the camera and media-image permissions on the shadow application, so the screens
        // find them already granted when they check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES);
        // One camera is registered with ShadowCamera as camera id 0, back-facing with sensor
        // orientation 90, so the camera screen has a camera to open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Every shot the shadow camera takes hands back these same JPEG bytes;
        // systemCameraPictureOpensCropScreen also reuses them as the system camera app's output.
        CameraViewTest.ShadowJpegCamera.sPicture = pagePicture();
        // The First_CameraAct preference is put to false here, before camera() builds any
        // activity, so the camera screen reads it already set.
        SharedPreferencesHelper.getInstance().put("First_CameraAct", false);
        mHost = new JobServiceHost(GKImgOperateJobService.class);
    }

    @After
    public void tearDown() throws Exception {
        mHost.shutdown();
    }

    /**
     * Follows one plain shot through crop, a right turn, filter index 4 and OK, then checks the
     * new document, its single page and the saved files.
     */
    @Test
    public void singleShotBecomesPageOfNewDocument() throws Exception {
        // Counted before the shot so the check below is relative: one more document than before,
        // whatever the main folder already held.
        int documentsBefore = DaoDataOperateHelper.getInstance().getMainFloder().getImgProjList().size();
        final CameraActivity camera = camera();
        Screens.save(camera, "10_camera");

        camera.findViewById(R.id.iv_cameraact_takephoto).performClick();
        // nextStarted polls because the crop screen's intent may be recorded only some time after
        // the click returns.
        Intent crop = nextStarted(camera);
        assertEquals(ImgOperateActivity.class.getName(), crop.getComponent().getClassName());

        // Robolectric does not launch the recorded intent, so the crop screen is built from it;
        // setup() takes it through create, start and resume.
        ImgOperateActivity operate = Robolectric.buildActivity(ImgOperateActivity.class, crop).setup().get();
        // The RotateCamera job runs on the host; idling the main looper afterwards runs any
        // main-thread messages queued meanwhile, before the screenshot.
        assertTrue(mHost.startEnqueuedWork());
        mHost.awaitTask(TaskName.RotateCamera, TIMEOUT_MS);
        ShadowLooper.idleMainLooper();
        Screens.save(operate, "11_crop");

        final CropImageView cropView = operate.findViewById(R.id.civ_imgcropact_crop);
        operate.findViewById(R.id.layout_imgcropact_bottom_menu_rotate_right).performClick();
        // The wait ends once the crop view's bitmap is taller than wide, e.g. 600 wide by 800
        // tall, which a quarter turn of the 800x600 shot gives.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return cropView.getBitmap().getHeight() > cropView.getBitmap().getWidth();
            }
        });
        operate.findViewById(R.id.layout_imgcropact_bottom_menu_ok).performClick();
        mHost.awaitTask(TaskName.Rotate, TIMEOUT_MS);
        final Activity host = operate;
        // After the Rotate task ends the filter screen's views may still be missing, so the check
        // tests for null before calling isShown.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return host.findViewById(R.id.layout_imgfliterfrag_bottom_menu_ok) != null
                        && host.findViewById(R.id.layout_imgfliterfrag_bottom_menu_ok).isShown();
            }
        });
        Screens.save(operate, "12_filter");

        RecyclerView filters = operate.findViewById(R.id.recyclerView_imgfliterfrag_fliter);
        // Holders exist only for laid-out items, so the list is scrolled to position 4 and the
        // looper idled before findViewHolderForAdapterPosition, which could otherwise return null;
        // the final checks expect this fifth filter to give black and white.
        filters.scrollToPosition(4);
        ShadowLooper.idleMainLooper();
        filters.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.iv_item_adapter_result).performClick();
        operate.findViewById(R.id.layout_imgfliterfrag_bottom_menu_ok).performClick();
        // awaitTask hands back the finished Save task, whose entity id is used to read the page
        // fresh from the database.
        ImgDaoEntity saved = mHost.awaitTask(TaskName.Save, TIMEOUT_MS).getImgDaoEntity();
        Intent project = nextStarted(operate);
        assertTrue(camera.isFinishing());
        assertEquals(ProjectActivity.class.getName(), project.getComponent().getClassName());

        // The new document is expected first in the main folder's list, at index 0, holding
        // exactly the one saved page.
        List<Long> documents = DaoDataOperateHelper.getInstance().getMainFloder().getImgProjList();
        assertEquals(documentsBefore + 1, documents.size());
        ImgDaoEntity page = DaoDataOperateHelper.getInstance().querryImgByID(saved.getId());
        assertTrue(page.getIsFinished());
        assertEquals(saved.getParentProjId(), documents.get(0));
        ImgProjDaoEntity document = DaoDataOperateHelper.getInstance().querryImgProjByID(documents.get(0));
        assertEquals(1, document.getImgList().size());
        assertTrue(document.getImgList().contains(page.getId()));
        assertTrue(new File(page.getSrcPath()).exists());
        Bitmap result = BitmapFactory.decodeFile(page.getResultPath());
        // the page alone, turned upright, in black and white
        assertTrue(result.getWidth() < result.getHeight());
        // Red above 230 five pixels below the top centre means the crop kept the page and cut away
        // the desk, whose red is 35; the centre pixel must be near white or near black (red below
        // 25), never a mid tone.
        assertTrue(Color.red(result.getPixel(result.getWidth() / 2, 5)) > 230);
        assertTrue(Color.red(result.getPixel(result.getWidth() / 2, result.getHeight() / 2)) > 230
                || Color.red(result.getPixel(result.getWidth() / 2, result.getHeight() / 2)) < 25);
    }

    /**
     * Chooses the full-image crop, renames the page in the filter screen and checks that the saved
     * result keeps the whole picture's shape.
     */
    @Test
    public void fullImageCropAndRenamedPageAreSaved() throws Exception {
        CameraActivity camera = camera();
        camera.findViewById(R.id.iv_cameraact_takephoto).performClick();
        ImgOperateActivity operate = Robolectric.buildActivity(ImgOperateActivity.class, nextStarted(camera)).setup().get();
        assertTrue(mHost.startEnqueuedWork());
        mHost.awaitTask(TaskName.RotateCamera, TIMEOUT_MS);
        ShadowLooper.idleMainLooper();
        // the corners become the whole picture's
        final CropImageView cropView = operate.findViewById(R.id.civ_imgcropact_crop);
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                // Each poll also idles the main looper for 100 ms, so main-thread messages keep
                // running while the test waits for the crop view's bitmap.
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                return cropView.getBitmap() != null;
            }
        });
        int width = cropView.getBitmap().getWidth();
        int height = cropView.getBitmap().getHeight();
        operate.findViewById(R.id.layout_imgcropact_bottom_menu_selectType).performClick();
        TempPoint[] corners = cropView.getCropPoints();
        // Corner 0 is top-left, so a zero sum means both its x and y are 0; corner 2 must sit at
        // the bitmap's width and height, e.g. (800, 600) for an 800x600 bitmap.
        assertEquals(0, corners[0].x + corners[0].y);
        assertEquals(width, corners[2].x);
        assertEquals(height, corners[2].y);

        operate.findViewById(R.id.layout_imgcropact_bottom_menu_ok).performClick();
        final Activity host = operate;
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return host.findViewById(R.id.layout_imgfliterfrag_bottom_menu_ok) != null
                        && host.findViewById(R.id.layout_imgfliterfrag_bottom_menu_ok).isShown();
            }
        });
        View title = operate.findViewById(R.id.layout_imgfliterfrag_toptitle);
        // Clicking tv_edit makes et_edit usable; the Enter key event ends the edit before OK is
        // pressed, so Save stores the new name.
        title.findViewById(R.id.tv_edit).performClick();
        EditText name = title.findViewById(R.id.et_edit);
        name.setText("合同");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        operate.findViewById(R.id.layout_imgfliterfrag_bottom_menu_ok).performClick();
        ImgDaoEntity saved = mHost.awaitTask(TaskName.Save, TIMEOUT_MS).getImgDaoEntity();
        ImgDaoEntity page = DaoDataOperateHelper.getInstance().querryImgByID(saved.getId());
        assertEquals("合同", page.getName());
        // the whole picture is kept
        assertEquals(width * 1.0 / height, BitmapFactory.decodeFile(page.getResultPath()).getWidth() * 1.0
                / BitmapFactory.decodeFile(page.getResultPath()).getHeight(), 0.02);
    }

    /**
     * Takes two shots on the third tab, finishes, and checks that they are saved together as one
     * document that opens with its operate menu.
     */
    @Test
    public void multiShotsAreSavedAsOneDocument() throws Exception {
        final CameraActivity camera = camera();
        ViewGroup tabs = camera.findViewById(R.id.sls_cameraact_tab);
        // Tabs are picked by child index; index 2 is the mode whose photo counter and finish
        // button this test drives.
        tabs.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();

        for (int shot = 1; shot <= 2; shot++) {
            camera.findViewById(R.id.iv_cameraact_takephoto).performClick();
            final String count = String.valueOf(shot);
            // Each wait ends when the counter shows the shot number and the loading icon is
            // hidden, so the next shutter click is not made while the last shot is still loading.
            Backend.waitUntil(new Backend.Condition() {
                @Override
                public boolean met() {
                    return count.equals(((TextView) camera.findViewById(R.id.tv_cameraact_photoNum)).getText().toString())
                            && camera.findViewById(R.id.iv_camera_loading).getVisibility() != View.VISIBLE;
                }
            });
        }
        assertTrue(mHost.startEnqueuedWork());
        // One RotateCamera task per shot, so the task is awaited twice; likewise Save after
        // finish.
        mHost.awaitTask(TaskName.RotateCamera, TIMEOUT_MS);
        mHost.awaitTask(TaskName.RotateCamera, TIMEOUT_MS);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.tv_cameraact_finish).getVisibility());
        Screens.save(camera, "13_multi");

        camera.findViewById(R.id.tv_cameraact_finish).performClick();
        mHost.awaitTask(TaskName.Save, TIMEOUT_MS);
        mHost.awaitTask(TaskName.Save, TIMEOUT_MS);
        Intent project = nextStarted(camera);
        assertEquals(ProjectActivity.class.getName(), project.getComponent().getClassName());

        // the document opens with the operate menu for the new pages
        ProjectActivity shown = Robolectric.buildActivity(ProjectActivity.class, project).setup().get();
        ShadowLooper.idleMainLooper();
        // The new pages' menu is the fragment tagged DF, looked up once the built screen has
        // idled.
        assertTrue(shown.getSupportFragmentManager().findFragmentByTag("DF").isVisible());
        List<Long> documents = DaoDataOperateHelper.getInstance().getMainFloder().getImgProjList();
        // Unlike the single-shot test, this count is absolute: the main folder must hold no
        // document other than the new one.
        assertEquals(1, documents.size());
        ImgProjDaoEntity document = DaoDataOperateHelper.getInstance().querryImgProjByID(documents.get(0));
        assertEquals(2, document.getImgList().size());
        for (Long id : document.getImgList()) {
            ImgDaoEntity page = DaoDataOperateHelper.getInstance().querryImgByID(id);
            assertTrue(page.getIsFinished());
            assertTrue(new File(page.getResultPath()).exists());
        }
    }

    @Test
    public void nameCardShotBecomesCollageDocument() throws Exception {
        // the app's start fetches the configuration the collage screen reads
        BackendServer server = Backend.start(5);
        Screen.fetchActiveconf();
        // the collage is saved by a VIP user only
        Screen.paidDeviceVip(server);
        CameraActivity camera = camera();
        ((ViewGroup) camera.findViewById(R.id.sls_cameraact_tab)).getChildAt(0).performClick();
        // Tab 0 then the name-card type; the looper is idled so the type change takes effect
        // before the shot.
        camera.findViewById(R.id.tv_cardtypeselect_namecard).performClick();
        ShadowLooper.idleMainLooper();
        camera.findViewById(R.id.iv_cameraact_takephoto).performClick();
        // The shot's intent is built as JigsawCardActivity, the collage screen, with no crop
        // screen in between.
        Intent card = nextStarted(camera);
        assertTrue(mHost.startEnqueuedWork());
        mHost.awaitTask(TaskName.RotateCamera, TIMEOUT_MS);

        JigsawCardActivity collage = Robolectric.buildActivity(JigsawCardActivity.class, card).setup().get();
        // the collage shows the shot before OK is pressed
        final ImageView shown = (ImageView) find(collage.findViewById(R.id.ll_jigsawresultAct_container), SizeImageView.class);
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return shown.getDrawable() != null;
            }
        });
        Screens.save(collage, "14_card");
        collage.findViewById(R.id.oiv_jigsawresultAct_ok).performClick();
        assertEquals(ProjectActivity.class.getName(), nextStarted(collage).getComponent().getClassName());
        // the shot and the one collage page made of it
        Long document = DaoDataOperateHelper.getInstance().getMainFloder().getImgProjList().get(0);
        assertEquals(2, DaoDataOperateHelper.getInstance().querryImgProjByID(document).getImgList().size());
        server.stop();
    }

    /**
     * Shoots the ID card's front and back, then checks the collage save: three pages, all with
     * card type 1 and existing files.
     */
    @Test
    public void idCardFrontAndBackBecomeCollageDocument() throws Exception {
        BackendServer server = Backend.start(5);
        Screen.fetchActiveconf();
        // the collage is saved by a VIP user only
        Screen.paidDeviceVip(server);
        final CameraActivity camera = camera();
        ((ViewGroup) camera.findViewById(R.id.sls_cameraact_tab)).getChildAt(0).performClick();
        camera.findViewById(R.id.tv_cardtypeselect_idcard).performClick();
        ShadowLooper.idleMainLooper();
        // the front side: the frame turns to the back, nothing opens yet
        camera.findViewById(R.id.iv_cameraact_takephoto).performClick();
        // After the front side the shutter becomes clickable again; the null check then shows the
        // first shot started no screen.
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return camera.findViewById(R.id.iv_cameraact_takephoto).isClickable();
            }
        });
        assertEquals(null, shadowOf(camera).peekNextStartedActivity());
        camera.findViewById(R.id.iv_cameraact_takephoto).performClick();
        Intent card = nextStarted(camera);
        assertEquals(JigsawCardActivity.class.getName(), card.getComponent().getClassName());
        assertTrue(mHost.startEnqueuedWork());
        // Both sides queued a RotateCamera task, so it is awaited twice.
        mHost.awaitTask(TaskName.RotateCamera, TIMEOUT_MS);
        mHost.awaitTask(TaskName.RotateCamera, TIMEOUT_MS);

        JigsawCardActivity collage = Robolectric.buildActivity(JigsawCardActivity.class, card).setup().get();
        ShadowLooper.idleMainLooper();
        Screens.save(collage, "15_idcard");
        collage.findViewById(R.id.oiv_jigsawresultAct_ok).performClick();
        // the save thread draws the collage's views: the main looper is left alone until it is done
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        DaoDataOperateHelper data = DaoDataOperateHelper.getInstance();
        // Sleeps in 50 ms steps until the main folder's first document has at least 3 child images
        // or TIMEOUT_MS passes; on timeout the loop just ends and the assertions below fail.
        while (System.currentTimeMillis() < end && (data.querryChildImgProj(data.getMainFloder()).isEmpty()
                || data.querryChildImg(data.querryChildImgProj(data.getMainFloder()).get(0)).size() < 3)) {
            Thread.sleep(50);
        }
        assertEquals(ProjectActivity.class.getName(), nextStarted(collage).getComponent().getClassName());
        // both sides and the collage page made of them
        Long document = DaoDataOperateHelper.getInstance().getMainFloder().getImgProjList().get(0);
        List<Long> pages = DaoDataOperateHelper.getInstance().querryImgProjByID(document).getImgList();
        assertEquals(3, pages.size());
        for (Long id : pages) {
            ImgDaoEntity page = DaoDataOperateHelper.getInstance().querryImgByID(id);
            // Card type 1 is expected on the collage page as well as on both sides, and each
            // page's useful image must be on disk.
            assertEquals(1, (int) page.getCardType());
            assertTrue(new File(page.getUsefulImg()).exists());
        }
        server.stop();
    }

    /**
     * Takes two shots on tab 3, each opening the puzzle edit screen, then opens the puzzle screen
     * from the photo thumbnail with both shots listed.
     */
    @Test
    public void puzzleShotsOpenThePuzzleScreen() throws Exception {
        final CameraActivity camera = camera();
        ((ViewGroup) camera.findViewById(R.id.sls_cameraact_tab)).getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        for (int shot = 1; shot <= 2; shot++) {
            camera.findViewById(R.id.iv_cameraact_takephoto).performClick();
            assertEquals(PuzzleImgEditAvtivity.class.getName(), nextStarted(camera).getComponent().getClassName());
            // The wait idles the looper in 100 ms steps until the shutter is clickable again, so
            // the second shot is not taken too early.
            Backend.waitUntil(new Backend.Condition() {
                @Override
                public boolean met() {
                    ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                    return camera.findViewById(R.id.iv_cameraact_takephoto).isClickable();
                }
            });
        }
        // riv_cameraact_photo opens PuzzleAvtivity, whose counter must read 2/2, and every image
        // in MultPuzzleImgHelper's list must have its thumbnail file.
        camera.findViewById(R.id.riv_cameraact_photo).performClick();
        Intent intent = nextStarted(camera);
        assertEquals(PuzzleAvtivity.class.getName(), intent.getComponent().getClassName());
        PuzzleAvtivity puzzle = Robolectric.buildActivity(PuzzleAvtivity.class, intent).setup().get();
        assertEquals("2/2", ((TextView) puzzle.findViewById(R.id.tv_puzzleact_imgnum)).getText().toString());
        for (ImgDaoEntity shot : MultPuzzleImgHelper.getInstance().theImgList()) {
            assertTrue(new File(shot.getThumbSrcPath()).exists());
        }
    }

    @Test
    public void systemCameraPictureOpensCropScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSystemActivity.class);
        intent.putExtra(CameraActivity.PROJECT_PARENTINFO, new ParentInfo(DaoDataOperateHelper.getInstance().getMainFloder(), ""));
        // On setup the activity asks for a picture with ACTION_IMAGE_CAPTURE for a result, which
        // Robolectric records instead of running.
        CameraSystemActivity system = Robolectric.buildActivity(CameraSystemActivity.class, intent).setup().get();

        ShadowActivity.IntentForResult capture = shadowOf(system).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes its picture through the URI it was given
        assertEquals("content", output.getScheme());
        // The test plays the camera app, writing the pagePicture JPEG through the content URI,
        // then delivers RESULT_OK with null data, so the activity has to read the picture from its
        // own URI.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            out.write(CameraViewTest.ShadowJpegCamera.sPicture);
        }
        shadowOf(system).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertEquals(ImgOperateActivity.class.getName(), nextStarted(system).getComponent().getClassName());
        assertTrue(system.isFinishing());
        // The entity handed to the crop screen is read from GKAppLication; after RotateCamera its
        // source must be 600 high, the height of pagePicture's 800x600 bitmap, and it must carry
        // crop points.
        ImgDaoEntity entity = GKAppLication.getTranImgDaoEntity();
        assertTrue(mHost.startEnqueuedWork());
        mHost.awaitTask(TaskName.RotateCamera, TIMEOUT_MS);
        assertEquals(600, BitmapFactory.decodeFile(entity.getSrcPath()).getHeight());
        assertTrue(entity.getPoints() != null);
    }

    /** The camera as the main list opens it, for a new document in the main folder. */
    private static CameraActivity camera() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        intent.putExtra(CameraActivity.PROJECT_PARENTINFO, new ParentInfo(DaoDataOperateHelper.getInstance().getMainFloder(), ""));
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search returning the view itself if it matches, else the first match among its
     * children in order, or null; views that are not groups skip the loop through the instanceof
     * test in its condition.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Polls with peekNextStartedActivity, which leaves the queue unchanged, then takes the intent
     * with getNextStartedActivity, which removes it, so a second call returns the next started
     * intent.
     */
    static Intent nextStarted(final Activity activity) {
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A light page with dark lines on a dark desk, as the camera's JPEG.
     */
    static byte[] pagePicture() {
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(35, 40, 45));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(225, 220, 200));
        // The page is a light 480 by 400 rectangle centred on the 800 by 600 desk, from (160, 100)
        // to (640, 500).
        canvas.drawRect(160, 100, 640, 500, paint);
        paint.setColor(Color.rgb(40, 40, 45));
        // Seven dark bars 8 px tall, at y = 180, 220, ... 420, each from x 220 to 580.
        for (int y = 180; y <= 420; y += 40) {
            canvas.drawRect(220, y, 580, y + 8, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 92 is lossy, so decoded pixels come back close to these colours but not
        // exactly equal.
        picture.compress(Bitmap.CompressFormat.JPEG, 92, out);
        return out.toByteArray();
    }
}
