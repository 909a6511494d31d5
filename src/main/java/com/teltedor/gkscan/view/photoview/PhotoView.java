/*
 * A zoomable ImageView that draws its drawable through a matrix built from two parts: mBaseMatrix
 * fits the drawable centred in the view, and mSuppMatrix holds the user's zoom and pan on top of
 * it. A ScaleGestureDetector handles pinches and a GestureDetector handles taps, double taps and
 * drags. Both change mSuppMatrix and then call checkAndDisplayMatrix, which clamps the image
 * against the view's edges and applies base times supp as the image matrix. Any new drawable,
 * bitmap, resource, URI or frame size calls resetMatrix, which clears the zoom and refits the
 * base.
 */
package com.teltedor.gkscan.view.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动，单击回调 {@link OnPhotoTapListener}。
 * The image is first fitted to the view (fit centre, scale 1); user zoom runs from 1 to
 * {@link #MAX_SCALE}. While zoomed and not at an edge the drag stays here; otherwise the parent
 * (the preview ViewPager) may take it to turn the page.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 4f;

    /**
     * Fit-centre of the drawable into the view's padded area; rebuilt only by updateBaseMatrix.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after mBaseMatrix; getScale reads its scale, so a scale of 1
     * means the fitted image.
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Reused buffer for base then supp, to avoid allocating during gestures.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mValues = new float[9];

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private OnPhotoTapListener mOnPhotoTapListener;
    private OnScaleChangedListener mOnScaleChangedListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Calls the superclass directly because this class's own setScaleType override ignores
        // every type.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A NaN or infinite factor would poison mSuppMatrix for good, so the step is
                // skipped.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                scaleBy(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnPhotoTapListener != null) {
                    RectF rect = getDisplayRect();
                    // Coordinates are relative to the drawn image. With rect.left 100 and width
                    // 800, a tap at x 500 gives 0.5; a tap beside the image gives a value outside
                    // 0 to 1, for example x 50 gives -0.0625.
                    float x = rect.width() > 0 ? (e.getX() - rect.left) / rect.width() : 0;
                    float y = rect.height() > 0 ? (e.getY() - rect.top) / rect.height() : 0;
                    mOnPhotoTapListener.onPhotoTap(PhotoView.this, x, y);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2 the double tap zooms to 2, otherwise back to 1. At scale 1.5 the factor
                // is 2/1.5, about 1.33; at scale 3 it is 1/3.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                scaleBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While a pinch runs, the focus movement is handled by the scale step, so the drag
                // is ignored.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX and distanceY are the previous position minus the current one, so
                // their negation moves the image with the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                // At scale 1, or with the image's edge reached in the drag direction, the parent may
                // take over the gesture (turn the page).
                RectF rect = getDisplayRect();
                // A drag counts as an edge drag only when it is mostly horizontal. A negative
                // distanceX is a finger moving right, and it counts when the image's left edge
                // already sits at the view's left; a positive one counts at the right edge. The
                // half pixel absorbs float rounding after the clamp.
                boolean atEdge = Math.abs(distanceX) > Math.abs(distanceY)
                        && ((distanceX < 0 && rect.left >= -0.5f) || (distanceX > 0 && rect.right <= getImageViewWidth() + 0.5f));
                ViewParent parent = getParent();
                if (parent != null && (getScale() <= MIN_SCALE || atEdge)) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mOnPhotoTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        mOnScaleChangedListener = listener;
    }

    /**
     * Current zoom; 1 is the image fitted to the view.
     */
    public float getScale() {
        mSuppMatrix.getValues(mValues);
        // Length of the first matrix column, which equals the zoom even if the matrix were
        // rotated. For a plain zoom of 2, scaleX is 2 and skewY is 0, giving 2.
        return (float) Math.sqrt(mValues[Matrix.MSCALE_X] * mValues[Matrix.MSCALE_X] + mValues[Matrix.MSKEW_Y] * mValues[Matrix.MSKEW_Y]);
    }

    /**
     * Zooms to the given scale around the view's centre.
     */
    public void setScale(float scale) {
        // Converts the absolute target into a relative factor, so at scale 2, setScale(1) scales
        // by 0.5 around the centre.
        scaleBy(scale / getScale(), getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Drops the listeners and the image when the page is thrown away.
     */
    public void onDestroy() {
        mOnPhotoTapListener = null;
        mOnScaleChangedListener = null;
        setImageDrawable(null);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The zoom works through the image matrix, so the type stays MATRIX.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // A new size invalidates the fit, so the zoom is dropped and the base is rebuilt.
        if (changed) {
            resetMatrix();
        }
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        // Takes the gesture from the parent at the start of each touch; onScroll hands it back at
        // scale 1 or at an edge.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A pinch may overshoot below 1 (down to 0.75 in scaleBy) while the finger is down; on
        // release the image is snapped back to the fitted size.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < MIN_SCALE) {
            setScale(MIN_SCALE);
        }
        return true;
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Clamps the result to the range 0.75 to 4. At scale 3 with a factor of 2 the factor
        // becomes 4/3; at scale 1 with a factor of 0.5 it becomes 0.75.
        if (scale * factor > MAX_SCALE) {
            factor = MAX_SCALE / scale;
        } else if (scale * factor < MIN_SCALE * 0.75f) {
            factor = MIN_SCALE * 0.75f / scale;
        }
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndDisplayMatrix();
        if (mOnScaleChangedListener != null) {
            // The listener receives the clamped factor, not the one the gesture asked for.
            mOnScaleChangedListener.onScaleChange(factor, focusX, focusY);
        }
    }

    private void resetMatrix() {
        if (mSuppMatrix == null) {
            // Called from the ImageView constructor (an android:src) before the fields exist.
            return;
        }
        mSuppMatrix.reset();
        updateBaseMatrix();
        checkAndDisplayMatrix();
    }

    /**
     * Fits the drawable into the view, centred, keeping its ratio.
     */
    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        Drawable d = getDrawable();
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        // With no drawable, a drawable with no intrinsic size, or a view not yet laid out, the
        // base stays identity and the image is drawn unscaled.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    /**
     * Keeps the zoomed image against the view's edges (centred when smaller) and shows it.
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect.width() > 0) {
            float dx = 0;
            float dy = 0;
            int viewWidth = getImageViewWidth();
            int viewHeight = getImageViewHeight();
            // An axis smaller than the view is centred; a larger one is pulled back so no gap
            // shows at either edge. With a width of 1000, a 600-wide image at left 100 moves by
            // 100 to left 200; a 2000-wide image at left 50 moves by -50.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            mSuppMatrix.postTranslate(dx, dy);
        }
        // The matrix is applied even when the drawable is empty, so clearing the image also clears
        // the old transform.
        setImageMatrix(getDrawMatrix());
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /**
     * Where the image is drawn, in view pixels (padding excluded).
     */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            mDisplayRect.setEmpty();
        } else {
            // Maps the drawable's intrinsic bounds through base then supp to get where it lands on
            // screen.
            mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            getDrawMatrix().mapRect(mDisplayRect);
        }
        return mDisplayRect;
    }

    private int getImageViewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getImageViewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
