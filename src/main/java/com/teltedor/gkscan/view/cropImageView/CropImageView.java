/*
 * Shows a bitmap fitted into the view and lets the user drag the four corners of a crop
 * quadrilateral over it, with the area outside it darkened. Corners are stored in bitmap pixels.
 * calcImageRect finds where fitCenter draws the image and the bitmap-to-view scale, and
 * toViewX/toViewY or the reverse division map between the two spaces; it is rerun before each
 * draw, touch and query. While no points are set, the image's own corners stand in, and the first
 * corner drag copies them into mCropPoints. checkSelectRect tells a listener when the frame
 * switches between whole image and selection, and the draw listener brackets each corner drag.
 */
package com.teltedor.gkscan.view.cropImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

import com.teltedor.gkscan.model.TempPoint;

/**
 * 四点裁剪框：图片按 fitCenter 显示，四个角点可拖动。
 * The crop points are kept and returned in bitmap pixels, in the order left-top, right-top,
 * right-bottom, left-bottom. A null point set stands for the whole image.
 * <p>
 * getScaleX/getScaleY return the bitmap-to-view scale of the drawn image (the callers turn screen
 * distances into bitmap pixels with them), not the view's transform scale.
 */
public class CropImageView extends AppCompatImageView {

    private static final int MASK_COLOR = 0x86000000;
    private static final int LINE_COLOR = 0xFF1E88E5;

    /**
     * Four corners in bitmap pixels, or null for the whole image; replaced only by setCropPoints
     * and by a corner drag.
     */
    private TempPoint[] mCropPoints;
    private boolean mCanTouch = true;
    private boolean mNotPaintPoint = false;
    /**
     * Index of the corner being dragged, or -1 when no drag is running.
     */
    private int mDragIndex = -1;
    /**
     * null until the first set: whether the frame covers the whole image.
     */
    private Boolean mIsFullImg;

    /**
     * Bitmap-to-view scale and the drawn image rect in view pixels, padding included;
     * calcImageRect refreshes them and leaves them unchanged while the drawable or the view has no
     * size.
     */
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private int mActLeft;
    private int mActTop;
    private int mActWidth;
    private int mActHeight;

    private Paint mLinePaint;
    private Paint mPointPaint;
    private Paint mMaskPaint;
    private Path mPath = new Path();
    private float mDensity;

    private DrawStateListener mDrawStateListener;
    private SelectRectChangeListener mSelectRectChangeListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // calcImageRect reproduces fitCenter's placement, so the points line up only with this
        // scale type.
        setScaleType(ScaleType.FIT_CENTER);
        mDensity = getResources().getDisplayMetrics().density;
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(LINE_COLOR);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * mDensity);
        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointPaint.setColor(Color.WHITE);
        mPointPaint.setStyle(Paint.Style.FILL);
        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaskPaint.setColor(MASK_COLOR);
        mMaskPaint.setStyle(Paint.Style.FILL);
    }

    // ==================================== image and points

    /**
     * Shows the bitmap with the given corners; null points frame the whole image.
     */
    public void setImageToCrop(Bitmap bitmap, TempPoint[] points) {
        setImageBitmap(bitmap);
        setCropPoints(points);
    }

    /**
     * The bitmap shown (not a crop of it).
     */
    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /**
     * @param points four corners in bitmap pixels, or null for the whole image
     */
    public void setCropPoints(TempPoint[] points) {
        // Fewer than four points count as none, and points after the fourth are ignored.
        if (points == null || points.length < 4) {
            mCropPoints = null;
        } else {
            mCropPoints = new TempPoint[4];
            for (int i = 0; i < 4; i++) {
                mCropPoints[i] = new TempPoint(points[i]);
            }
        }
        // Runs after the points and, through setImageToCrop, the new bitmap are in place, because
        // it compares the points with the current image size.
        checkSelectRect();
        invalidate();
    }

    /**
     * @return copies of the four corners in bitmap pixels (the image's corners when the whole image
     * is framed), or null while no image is shown
     */
    public TempPoint[] getCropPoints() {
        TempPoint[] points = mCropPoints != null ? mCropPoints : getFullImgPoints();
        if (points == null) {
            return null;
        }
        TempPoint[] result = new TempPoint[4];
        for (int i = 0; i < 4; i++) {
            result[i] = new TempPoint(points[i]);
        }
        return result;
    }

    /**
     * Frames the whole image.
     */
    public void setFullImgCrop() {
        setCropPoints(null);
    }

    /**
     * Whether the four corners make a convex quadrilateral that can be cropped.
     */
    public boolean canRightCrop() {
        TempPoint[] p = mCropPoints != null ? mCropPoints : getFullImgPoints();
        if (p == null) {
            return false;
        }
        int sign = 0;
        // Takes each corner with its two neighbours and the z of the cross product of edges a→b
        // and b→c; a convex shape turns the same way at all four corners. A zero (collinear or
        // repeated points) or a sign change (concave or self-crossing) fails. For
        // (0,0),(10,0),(10,10),(0,10) the first cross is 10*10 - 0 = 100, and all four are
        // positive, so the result is true.
        for (int i = 0; i < 4; i++) {
            TempPoint a = p[i];
            TempPoint b = p[(i + 1) % 4];
            TempPoint c = p[(i + 2) % 4];
            // Each product is computed in long rather than int.
            long cross = (long) (b.x - a.x) * (c.y - b.y) - (long) (b.y - a.y) * (c.x - b.x);
            if (cross == 0) {
                return false;
            }
            int s = cross > 0 ? 1 : -1;
            if (sign == 0) {
                sign = s;
            } else if (s != sign) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether an event of the parent's coordinate space (the view's left/top are subtracted, as
     * the callers do for the whole-frame drag) falls inside the crop quadrilateral.
     */
    public boolean pointInsideCheck(MotionEvent ev) {
        TempPoint[] p = mCropPoints != null ? mCropPoints : getFullImgPoints();
        if (p == null) {
            return false;
        }
        calcImageRect();
        // Maps the event to bitmap pixels: subtract the view's position in its parent and the
        // image's offset in the view, then divide by the scale.
        float x = (ev.getX() - getLeft() - mActLeft) / mScaleX;
        float y = (ev.getY() - getTop() - mActTop) / mScaleY;
        boolean inside = false;
        // Ray casting: an edge j→i that straddles the horizontal line at y counts as a crossing
        // when the point lies left of the edge at that height, and an odd count means inside. The
        // straddle test also keeps the division away from horizontal edges.
        for (int i = 0, j = 3; i < 4; j = i++) {
            if ((p[i].y > y) != (p[j].y > y)
                    && x < (p[j].x - p[i].x) * (y - p[i].y) / (float) (p[j].y - p[i].y) + p[i].x) {
                inside = !inside;
            }
        }
        return inside;
    }

    public void setCanTouchAble(boolean canTouch) {
        mCanTouch = canTouch;
    }

    /**
     * true hides the corner handles (read-only preview); the frame is still drawn.
     */
    public void setNotPaintPoint(boolean notPaintPoint) {
        mNotPaintPoint = notPaintPoint;
    }

    // ==================================== drawn image rect

    public int getActWidth() {
        // Each of these getters recomputes first, so the values follow the current size and
        // drawable.
        calcImageRect();
        return mActWidth;
    }

    public int getActHeight() {
        calcImageRect();
        return mActHeight;
    }

    public int getActLeft() {
        calcImageRect();
        return mActLeft;
    }

    public int getActTop() {
        calcImageRect();
        return mActTop;
    }

    @Override
    public float getScaleX() {
        // Falls back to the view's own transform scale when there is no drawable.
        if (getDrawable() == null) {
            return super.getScaleX();
        }
        calcImageRect();
        return mScaleX;
    }

    @Override
    public float getScaleY() {
        if (getDrawable() == null) {
            return super.getScaleY();
        }
        calcImageRect();
        return mScaleY;
    }

    /**
     * Where fitCenter draws the image (as ImageView rounds it) and the bitmap-to-view scale.
     */
    private void calcImageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (dw <= 0 || dh <= 0 || vw <= 0 || vh <= 0) {
            return;
        }
        // The smaller ratio makes the whole image fit. A 400×300 view with a 2000×1000 drawable
        // gives min(0.2, 0.3) = 0.2, so the image is drawn 400×200 at left 0 and top padding + 50.
        float scale = Math.min(vw * 1f / dw, vh * 1f / dh);
        mActWidth = Math.round(dw * scale);
        mActHeight = Math.round(dh * scale);
        mActLeft = getPaddingLeft() + Math.round((vw - dw * scale) / 2f);
        mActTop = getPaddingTop() + Math.round((vh - dh * scale) / 2f);
        int[] size = getImageSize();
        // Divides by the size of the points' space rather than the drawable's size; the two differ
        // only when the drawable's intrinsic size is not the bitmap's size.
        mScaleX = dw * scale / size[0];
        mScaleY = dh * scale / size[1];
    }

    /**
     * Size of the coordinate space of the points: the bitmap's pixels (the drawable's size when it
     * is not a bitmap).
     */
    private int[] getImageSize() {
        Bitmap bitmap = getBitmap();
        // The size of a recycled bitmap is not used; the drawable's reported size takes its place.
        if (bitmap != null && !bitmap.isRecycled()) {
            return new int[]{bitmap.getWidth(), bitmap.getHeight()};
        }
        Drawable d = getDrawable();
        return new int[]{d.getIntrinsicWidth(), d.getIntrinsicHeight()};
    }

    /**
     * Corners lie at the full width and height rather than width-1, in the same order as the
     * stored points.
     */
    private TempPoint[] getFullImgPoints() {
        if (getDrawable() == null) {
            return null;
        }
        int[] size = getImageSize();
        return new TempPoint[]{new TempPoint(0, 0), new TempPoint(size[0], 0),
                new TempPoint(size[0], size[1]), new TempPoint(0, size[1])};
    }

    private void checkSelectRect() {
        // Null points count as the whole image, and so do points that all lie within 1 pixel of
        // the image corners.
        boolean isFull = true;
        TempPoint[] full = getFullImgPoints();
        if (mCropPoints != null && full != null) {
            for (int i = 0; i < 4; i++) {
                if (Math.abs(mCropPoints[i].x - full[i].x) > 1 || Math.abs(mCropPoints[i].y - full[i].y) > 1) {
                    isFull = false;
                    break;
                }
            }
        }
        // The listener fires only on a change, and on the very first check, because mIsFullImg
        // starts as null.
        if (mIsFullImg == null || mIsFullImg != isFull) {
            mIsFullImg = isFull;
            if (mSelectRectChangeListener != null) {
                mSelectRectChangeListener.selectRectChange(isFull);
            }
        }
    }

    // ==================================== draw and touch

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        TempPoint[] p = mCropPoints != null ? mCropPoints : getFullImgPoints();
        if (p == null) {
            return;
        }
        calcImageRect();
        mPath.reset();
        // The outer image rect plus the inner quadrilateral, filled even-odd, darkens only the
        // area outside the frame.
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(mActLeft, mActTop, mActLeft + mActWidth, mActTop + mActHeight, Path.Direction.CW);
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                mPath.moveTo(toViewX(p[i].x), toViewY(p[i].y));
            } else {
                mPath.lineTo(toViewX(p[i].x), toViewY(p[i].y));
            }
        }
        mPath.close();
        canvas.drawPath(mPath, mMaskPaint);
        for (int i = 0; i < 4; i++) {
            TempPoint a = p[i];
            TempPoint b = p[(i + 1) % 4];
            canvas.drawLine(toViewX(a.x), toViewY(a.y), toViewX(b.x), toViewY(b.y), mLinePaint);
        }
        if (!mNotPaintPoint) {
            // Handles are 8 dp circles, filled white and outlined with the frame's paint.
            float radius = 8 * mDensity;
            for (TempPoint point : p) {
                canvas.drawCircle(toViewX(point.x), toViewY(point.y), radius, mPointPaint);
                canvas.drawCircle(toViewX(point.x), toViewY(point.y), radius, mLinePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCanTouch || getDrawable() == null) {
            return false;
        }
        calcImageRect();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A touch that misses every corner returns false, so the rest of the gesture goes
                // elsewhere.
                mDragIndex = findCorner(event.getX(), event.getY());
                if (mDragIndex < 0) {
                    return false;
                }
                if (mCropPoints == null) {
                    // The first drag turns the implicit whole-image frame into explicit points
                    // that the drag can change.
                    mCropPoints = getFullImgPoints();
                }
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops parents, such as a zooming or scrolling container, from taking over
                    // the drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (mDrawStateListener != null) {
                    mDrawStateListener.drawStart();
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mDragIndex < 0) {
                    return false;
                }
                int[] size = getImageSize();
                int x = Math.round((event.getX() - mActLeft) / mScaleX);
                int y = Math.round((event.getY() - mActTop) / mScaleY);
                // Clamped to [0, width] × [0, height] of the bitmap, so a corner cannot leave the
                // image: at scale 0.2 a touch 10 px left of the image gives x = -50, stored as 0.
                mCropPoints[mDragIndex] = new TempPoint(Math.max(0, Math.min(size[0], x)), Math.max(0, Math.min(size[1], y)));
                checkSelectRect();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (mDragIndex < 0) {
                    return false;
                }
                mDragIndex = -1;
                if (mDrawStateListener != null) {
                    mDrawStateListener.drawEnd();
                }
                return true;
            }
        }
        // Other actions, such as extra pointers, report whether a drag is running.
        return mDragIndex >= 0;
    }

    /**
     * Index of the corner within reach of the touch (the nearest one), or -1.
     */
    private int findCorner(float x, float y) {
        TempPoint[] p = mCropPoints != null ? mCropPoints : getFullImgPoints();
        // At density 2 the reach is 48 px, compared as a squared distance of 2304. With <=, a
        // later corner at an equal distance wins.
        float reach = 24 * mDensity;
        int index = -1;
        float best = reach * reach;
        for (int i = 0; i < 4; i++) {
            float dx = toViewX(p[i].x) - x;
            float dy = toViewY(p[i].y) - y;
            float d = dx * dx + dy * dy;
            if (d <= best) {
                best = d;
                index = i;
            }
        }
        return index;
    }

    private float toViewX(int x) {
        // Inverse of the division used in the move handler and in pointInsideCheck.
        return mActLeft + x * mScaleX;
    }

    private float toViewY(int y) {
        return mActTop + y * mScaleY;
    }

    // ==================================== listeners

    public void setDrawStateListener(DrawStateListener drawStateListener) {
        mDrawStateListener = drawStateListener;
    }

    public void setSelectRectChangeListener(SelectRectChangeListener selectRectChangeListener) {
        mSelectRectChangeListener = selectRectChangeListener;
    }

    /**
     * A corner drag starts and ends.
     */
    public interface DrawStateListener {
        void drawStart();

        void drawEnd();
    }

    /**
     * The frame switched between the whole image (true) and a selection of it (false).
     */
    public interface SelectRectChangeListener {
        void selectRectChange(boolean isSelectRectAll);
    }
}
