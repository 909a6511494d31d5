/*
 * Shows a live preview from the legacy Camera API in a SurfaceView, with a focus overlay stacked
 * on top. start() opens the camera and sets orientation, sizes, focus and flash, then starts the
 * preview; stop() releases it. attachPreview binds the camera to the surface whenever both the
 * camera and the surface are ready. mSurfaceReady, mShowingPreview and mTakingPicture decide
 * whether the preview may start, a capture may begin or a real focus may run. onMeasure sizes the
 * surface from mPreviewSize and mDisplayOrientation, which start() sets before it asks for a new
 * layout.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Preview of the back camera (android.hardware.Camera) with flash modes, tap to focus and JPEG
 * capture. The preview and picture sizes are chosen once per camera (the preview closest to the
 * view's aspect ratio, the largest picture of the same ratio) and kept through ConfigController.
 * Callbacks arrive on the main thread.
 */
public class CameraView extends FrameLayout {

    private static final String TAG = "CameraView";

    /**
     * Each value is an index into FLASH_MODES, so the two lists must keep the same order.
     */
    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_TORCH = 2;
    public static final int FLASH_AUTO = 3;

    private static final String[] FLASH_MODES = {
            Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_TORCH,
            Camera.Parameters.FLASH_MODE_AUTO,
    };

    /**
     * Ratios closer than this count as the same.
     */
    private static final float RATIO_TOLERANCE = 0.02f;
    /**
     * Half the side of the focus area, in the camera's -1000..1000 space.
     */
    private static final int FOCUS_AREA_HALF = 100;

    private final SurfaceView mSurfaceView;
    private final FocusImageView mFocusView;
    /**
     * Kept in the order of registration, which is also the order of dispatch; addCallback keeps
     * duplicates out.
     */
    private final List<Callback> mCallbacks = new ArrayList<>();

    /**
     * Null while closed; every public action checks it first and returns or falls back.
     */
    private Camera mCamera;
    /**
     * -1 when the device has no back camera.
     */
    private int mCameraId = -1;
    /**
     * Degrees the preview is turned for the display; onMeasure and focusArea both read it.
     */
    private int mDisplayOrientation;
    /**
     * Null until chooseSizes finds a size; while null, onMeasure leaves the surface at its default
     * size.
     */
    private Size mPreviewSize;
    /**
     * Set by the SurfaceHolder callbacks; attachPreview waits for it.
     */
    private boolean mSurfaceReady;
    /**
     * Tracks whether startPreview is in effect, so that the preview is not started twice.
     */
    private boolean mShowingPreview;
    /**
     * True from takePicture until its JPEG arrives; it blocks a second capture, a preview restart
     * and a real focus.
     */
    private boolean mTakingPicture;
    /**
     * Kept even while the camera is closed, so that start() can apply it.
     */
    private int mFlash = FLASH_OFF;

    public abstract static class Callback {

        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        /**
         * The picture as JPEG bytes.
         */
        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }

        /**
         * Just before the picture is taken.
         */
        public void onPreParePictureTaken() {
        }
    }

    public CameraView(Context context) {
        this(context, null);
    }

    /**
     * The surface is added before the focus view, so the focus view is drawn on top of the
     * preview.
     */
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Whichever surface event comes first, the preview display is bound as soon as a
                // camera is open.
                mSurfaceReady = true;
                attachPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                mSurfaceReady = true;
                attachPreview();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // With the surface gone, the preview must stop; clearing mShowingPreview lets
                // attachPreview start it again when a surface returns.
                mSurfaceReady = false;
                if (mCamera != null) {
                    mCamera.stopPreview();
                    mShowingPreview = false;
                }
            }
        });
        mFocusView = new FocusImageView(context);
        addView(mFocusView);
    }

    /**
     * The preview surface.
     */
    public View getCameraView() {
        return mSurfaceView;
    }

    public void addCallback(Callback callback) {
        // Null and an equal callback already in the list are ignored, so each listener is told
        // once.
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public void setFlash(int flash) {
        // Stored before the camera check, so that a mode set while closed takes effect in start().
        // A mode the camera lacks, or one out of range, leaves the parameters as they are, yet
        // getFlash still returns it.
        mFlash = flash;
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            if (applyFlash(params)) {
                mCamera.setParameters(params);
            }
        }
    }

    public int getFlash() {
        return mFlash;
    }

    /**
     * Opens the back camera and starts the preview; does nothing when it is open already or the
     * device has none.
     */
    public void start() {
        if (mCamera != null) {
            return;
        }
        // Picks the first back-facing camera in id order.
        mCameraId = findBackCamera();
        if (mCameraId < 0) {
            Log.e(TAG, "no back camera");
            return;
        }
        try {
            // Camera.open throws RuntimeException when the camera is busy or disabled; that case
            // is logged and leaves the view closed.
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "can't open camera " + mCameraId + ": " + e);
            mCamera = null;
        }
        if (mCamera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int displayDegrees = displayRotationDegrees();
        // Adding 360 keeps the result in 0..359. For example, a sensor at 90 gives 90 with the
        // display at 0, 0 with it at 90, and (90 - 270 + 360) % 360 = 180 with it at 270.
        mDisplayOrientation = (info.orientation - displayDegrees + 360) % 360;
        mCamera.setDisplayOrientation(mDisplayOrientation);

        Camera.Parameters params = mCamera.getParameters();
        // Sets mPreviewSize, either from the values kept for this camera id or by choosing new
        // ones.
        chooseSizes(params);
        if (mPreviewSize != null) {
            params.setPreviewSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        }
        // The picture size is read back from ConfigController, either kept earlier or just stored
        // by chooseSizes.
        Size picSize = ConfigController.getInstance().getPicSize();
        if (picSize != null) {
            params.setPictureSize(picSize.getWidth(), picSize.getHeight());
        }
        // The JPEG carries the turn that makes it upright on the display (EXIF orientation).
        params.setRotation((info.orientation - displayDegrees + 360) % 360);
        // Continuous autofocus is used only where supported; otherwise the camera's default focus
        // mode stays.
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        applyFlash(params);
        mCamera.setParameters(params);

        // Cleared before attachPreview, which refuses to start the preview while a capture is
        // pending.
        mTakingPicture = false;
        attachPreview();
        // If the surface is not ready yet, the preview still starts here; attachPreview later
        // binds the display without restarting it.
        if (!mShowingPreview) {
            mCamera.startPreview();
            mShowingPreview = true;
        }
        // mPreviewSize and mDisplayOrientation may have changed, so onMeasure has to run again.
        requestLayout();
        // After the layout that sizes the preview, so callbacks see its size.
        post(new Runnable() {
            @Override
            public void run() {
                // stop() may have run before the posted task, so nobody is told of a camera that
                // is already closed.
                if (mCamera == null) {
                    return;
                }
                // Each dispatch loops over a copy, so a callback may add or remove callbacks
                // without breaking the loop.
                for (Callback callback : new ArrayList<>(mCallbacks)) {
                    callback.onCameraOpened(CameraView.this);
                }
            }
        });
    }

    /**
     * Stops the preview and releases the camera.
     */
    public void stop() {
        if (mCamera == null) {
            return;
        }
        // The preview is stopped before release; the callbacks are told only after the flags are
        // reset.
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        mShowingPreview = false;
        mTakingPicture = false;
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onCameraClosed(this);
        }
    }

    /**
     * Takes a picture; its JPEG bytes reach onPictureTaken, then the preview goes on. Ignored while
     * the camera is closed or a picture is being taken.
     */
    public void takePicture() {
        // Ignoring a second call keeps two captures from overlapping.
        if (mCamera == null || mTakingPicture) {
            return;
        }
        mTakingPicture = true;
        // Listeners hear of the capture before the camera is asked for it.
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onPreParePictureTaken();
        }
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // Cleared first, so that a listener may take another picture from inside
                    // onPictureTaken.
                    mTakingPicture = false;
                    // The camera stops its preview to take a picture.
                    if (mCamera != null) {
                        mCamera.startPreview();
                        mShowingPreview = true;
                    }
                    for (Callback callback : new ArrayList<>(mCallbacks)) {
                        callback.onPictureTaken(CameraView.this, data);
                    }
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "takePicture: " + e);
            // Reset so that a failed capture does not block every later one.
            mTakingPicture = false;
        }
    }

    /**
     * Focuses on the point (x, y) of this view and shows the focus mark there. Without focus areas
     * on the camera, the mark only plays a focus.
     */
    public void setFocusPoint(int x, int y) {
        // The limit is reset on every tap because the view's size may have changed.
        mFocusView.setLimitRect(new Rect(0, 0, getWidth(), getHeight()));
        mFocusView.startFocus(x, y);
        // While closed or capturing, the mark only plays a focus and the camera is left alone.
        if (mCamera == null || mTakingPicture) {
            mFocusView.simulationFocus();
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        // A real tap focus needs at least one focus area and the auto focus mode.
        if (params.getMaxNumFocusAreas() <= 0 || focusModes == null
                || !focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            mFocusView.simulationFocus();
            return;
        }
        // 1000 is the highest weight a Camera.Area accepts.
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(focusArea(x, y), 1000));
        // This replaces the continuous mode chosen in start(); only a new start() sets continuous
        // picture again.
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        params.setFocusAreas(areas);
        // Metering uses the same spot when the camera supports metering areas.
        if (params.getMaxNumMeteringAreas() > 0) {
            params.setMeteringAreas(areas);
        }
        try {
            // Ends any focus still running before the new area and a new autoFocus.
            mCamera.cancelAutoFocus();
            mCamera.setParameters(params);
            mFocusView.onFocuing();
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success) {
                        mFocusView.onFocusSuccess();
                    } else {
                        mFocusView.onFocusFailed();
                    }
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "focus: " + e);
            mFocusView.onFocusFailed();
        }
    }

    /**
     * The area around the view point (x, y) in the camera's -1000..1000 space, which is turned by
     * the display orientation against the view.
     */
    private Rect focusArea(int x, int y) {
        // At least 1, so the scale stays finite before the surface is laid out.
        int width = Math.max(1, mSurfaceView.getWidth());
        int height = Math.max(1, mSurfaceView.getHeight());
        // Builds the camera-to-view transform (turn, scale 2000 units to the view's size, move the
        // origin to the centre) and inverts it to map view points back.
        Matrix cameraToView = new Matrix();
        cameraToView.setRotate(mDisplayOrientation);
        cameraToView.postScale(width / 2000f, height / 2000f);
        cameraToView.postTranslate(width / 2f, height / 2f);
        Matrix viewToCamera = new Matrix();
        cameraToView.invert(viewToCamera);
        // A point rectangle in surface coordinates; mapRect of a point gives the mapped point.
        RectF rect = new RectF(x - mSurfaceView.getLeft(), y - mSurfaceView.getTop(),
                x - mSurfaceView.getLeft(), y - mSurfaceView.getTop());
        viewToCamera.mapRect(rect);
        // The centre is kept within -900..900 so the 200-wide area stays inside -1000..1000. With
        // orientation 0, a tap at the view centre gives (-100, -100, 100, 100), and a tap at its
        // top-left corner maps to (-1000, -1000) and gives (-1000, -1000, -800, -800).
        int cx = clamp(Math.round(rect.centerX()), -1000 + FOCUS_AREA_HALF, 1000 - FOCUS_AREA_HALF);
        int cy = clamp(Math.round(rect.centerY()), -1000 + FOCUS_AREA_HALF, 1000 - FOCUS_AREA_HALF);
        return new Rect(cx - FOCUS_AREA_HALF, cy - FOCUS_AREA_HALF, cx + FOCUS_AREA_HALF, cy + FOCUS_AREA_HALF);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The preview fills the width, as tall as the preview's ratio makes it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base pass sizes this view and its children; only the surface is measured again
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mPreviewSize == null) {
            return;
        }
        int width = getMeasuredWidth();
        int longSide = Math.max(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        int shortSide = Math.min(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        boolean portrait = mDisplayOrientation % 180 != 0;
        // The sides are turned when the display orientation is 90 or 270. For example, a 1920x1080
        // preview at orientation 90 on a 1080-wide view gives 1080 * 1920 / 1080 = 1920 high; at
        // orientation 0 on a 1920-wide view it gives 1080.
        int height = portrait ? width * longSide / shortSide : width * shortSide / longSide;
        mSurfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private void attachPreview() {
        // Called from start() and from both surface events; it needs both the camera and the
        // surface.
        if (mCamera == null || !mSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            // During a capture the preview is left off, because the picture callback restarts it.
            if (!mShowingPreview && !mTakingPicture) {
                mCamera.startPreview();
                mShowingPreview = true;
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "preview: " + e);
        }
    }

    private boolean applyFlash(Camera.Parameters params) {
        List<String> modes = params.getSupportedFlashModes();
        // FLASH_MODES is indexed only after the range check, so any out-of-range value returns
        // false with no exception.
        if (mFlash < 0 || mFlash >= FLASH_MODES.length || modes == null || !modes.contains(FLASH_MODES[mFlash])) {
            return false;
        }
        params.setFlashMode(FLASH_MODES[mFlash]);
        return true;
    }

    private static int findBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    private int displayRotationDegrees() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Any rotation other than 90, 180 or 270 counts as 0.
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Takes the kept sizes when they were chosen for this camera; otherwise chooses them from the
     * camera's supported sizes and keeps them.
     */
    private void chooseSizes(Camera.Parameters params) {
        ConfigController config = ConfigController.getInstance();
        // Given the application context on every call, so it does not hold on to the activity.
        config.init(getContext().getApplicationContext());
        String cameraId = String.valueOf(mCameraId);
        // Kept values are reused only for the same camera id.
        if (config.isReady() && cameraId.equals(config.getCameraID())) {
            mPreviewSize = config.getPreSize();
            return;
        }
        ArrayList<Size> previewSizes = toSizes(params.getSupportedPreviewSizes());
        ArrayList<Size> pictureSizes = toSizes(params.getSupportedPictureSizes());
        // When the supported list is null or empty, the current preview size is the only choice;
        // without one, mPreviewSize stays null and no sizes are stored.
        if (previewSizes.isEmpty()) {
            Camera.Size current = params.getPreviewSize();
            if (current == null) {
                mPreviewSize = null;
                return;
            }
            previewSizes.add(new Size(current.width, current.height));
        }
        // Without a list of picture sizes, the preview sizes serve as picture sizes.
        if (pictureSizes.isEmpty()) {
            pictureSizes.addAll(previewSizes);
        }
        mPreviewSize = choosePreviewSize(previewSizes);
        // mPreviewSize is not null here, because choosePreviewSize returns a size for any
        // non-empty list.
        Size picSize = choosePictureSize(pictureSizes, ratio(mPreviewSize));
        // Both lists and both choices are stored, with the camera id last.
        config.setPreSizeList(previewSizes);
        config.setPicSizeList(pictureSizes);
        config.setPreSize(mPreviewSize);
        config.setPicSize(picSize);
        config.setCameraID(cameraId);
    }

    /**
     * The largest preview whose ratio (long side / short side) is nearest the view's.
     */
    private Size choosePreviewSize(List<Size> sizes) {
        // Before layout (as in start()), the width and height are 0, so the display's size stands
        // in.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        // Long side over short side, so the result is the same in portrait and landscape.
        float viewRatio = (float) Math.max(width, height) / Math.max(1, Math.min(width, height));
        float bestDiff = Float.MAX_VALUE;
        // The first pass finds the nearest ratio; the second takes the largest area within
        // RATIO_TOLERANCE of it. For a 1080x2160 view (2.0) with 1920x1080, 1440x720 and
        // 2160x1080, the nearest diff is 0, and 2160x1080 wins over 1440x720. An empty list gives
        // null.
        for (Size size : sizes) {
            bestDiff = Math.min(bestDiff, Math.abs(ratio(size) - viewRatio));
        }
        Size best = null;
        for (Size size : sizes) {
            if (Math.abs(ratio(size) - viewRatio) <= bestDiff + RATIO_TOLERANCE
                    && (best == null || size.compareTo(best) > 0)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * The largest picture of the given ratio, or the largest of all when none has it.
     */
    private static Size choosePictureSize(List<Size> sizes, float ratio) {
        Size bestOfRatio = null;
        Size largest = null;
        for (Size size : sizes) {
            if (largest == null || size.compareTo(largest) > 0) {
                largest = size;
            }
            // For example, with ratio 1.778, 3840x2160 is chosen over a larger 4000x3000 (1.333).
            if (Math.abs(ratio(size) - ratio) <= RATIO_TOLERANCE
                    && (bestOfRatio == null || size.compareTo(bestOfRatio) > 0)) {
                bestOfRatio = size;
            }
        }
        // Returns null only for an empty list.
        return bestOfRatio != null ? bestOfRatio : largest;
    }

    private static float ratio(Size size) {
        // Orientation-free, so 1080x1920 and 1920x1080 both give about 1.778; the divisor of at
        // least 1 avoids dividing by zero.
        return (float) Math.max(size.getWidth(), size.getHeight())
                / Math.max(1, Math.min(size.getWidth(), size.getHeight()));
    }

    private static ArrayList<Size> toSizes(List<Camera.Size> cameraSizes) {
        ArrayList<Size> sizes = new ArrayList<>();
        // A null list gives an empty result; chooseSizes relies on that for its fallbacks.
        if (cameraSizes != null) {
            for (Camera.Size s : cameraSizes) {
                sizes.add(new Size(s.width, s.height));
            }
        }
        return sizes;
    }
}
