/*
 * Drives CameraView through start, a picture and stop on Robolectric, with Camera replaced by
 * ShadowJpegCamera. The test first encodes a 64x48 bitmap as JPEG into the static sPicture and
 * registers one back camera. The shadow's takePicture then posts that array to the JPEG callback
 * on the main looper. Idling the looper after start() and after takePicture() runs the queued
 * work. The assertions check that the callback got the same bytes and that they decode to the
 * original size.
 */
package com.google.android.cameraview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * CameraView as CameraActivity uses it: started, a picture taken, the JPEG bytes in the callback.
 * The camera is Robolectric's shadow, which is handed a JPEG as its picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraViewTest.ShadowJpegCamera.class)
public class CameraViewTest {

    /**
     * The camera's picture: the JPEG that the test sets, delivered later on the main looper as a
     * camera delivers it.
     */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow instance itself. The test must set it
         * before takePicture runs, or the callback receives null.
         */
        public static byte[] sPicture;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   final Camera.PictureCallback jpeg) {
            // Posting instead of calling directly means the picture arrives only when the test
            // idles the main looper, as it would from an asynchronous camera.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The shutter and raw callbacks are ignored, and null is passed where the
                    // Camera argument goes.
                    jpeg.onPictureTaken(sPicture, null);
                }
            });
        }
    }

    @Test
    public void takenPictureReachesCallbackAsJpeg() {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        ShadowJpegCamera.sPicture = out.toByteArray();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Registers the info under camera id 0, so CameraView finds exactly one back-facing camera
        // to open.
        ShadowCamera.addCameraInfo(0, info);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraView cameraView = new CameraView(activity);
        activity.setContentView(cameraView);
        // One-element arrays let the anonymous callback store results that the test reads after
        // the looper has run.
        final byte[][] taken = new byte[1][];
        final int[] opened = new int[1];
        cameraView.addCallback(new CameraView.Callback() {
            @Override
            public void onCameraOpened(CameraView view) {
                opened[0]++;
            }

            @Override
            public void onPictureTaken(CameraView view, byte[] data) {
                taken[0] = data;
            }
        });

        cameraView.setFlash(CameraView.FLASH_OFF);
        cameraView.start();
        // Runs the work that start() queued on the main looper before the open count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, opened[0]);

        cameraView.takePicture();
        // Runs the Runnable posted by ShadowJpegCamera.takePicture, which calls the JPEG callback.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(taken[0]);
        // The bytes pass through unchanged, so they must decode to 64x48, the size of the bitmap
        // encoded above.
        assertArrayEquals(ShadowJpegCamera.sPicture, taken[0]);
        Bitmap decoded = BitmapFactory.decodeByteArray(taken[0], 0, taken[0].length);
        assertEquals(64, decoded.getWidth());
        assertEquals(48, decoded.getHeight());
        cameraView.stop();
    }
}
