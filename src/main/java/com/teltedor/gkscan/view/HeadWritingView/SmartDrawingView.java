/*
 * Finger-drawn signature pad where each touch from down to up becomes one Stroke holding a path
 * and the pen colour current at its down. onTouchEvent grows the current stroke and redraws;
 * onDraw and getDrawBitmap both paint the list through drawStrokes with one shared Paint. The
 * optional DrawListener gets the active path as it changes and an empty path after clear.
 */
package com.teltedor.gkscan.view.HeadWritingView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写签名板。
 * Each finger stroke is kept as a path with the pen colour it was drawn in. getDrawBitmap renders
 * the strokes on a transparent bitmap cut to the area they cover.
 */
public class SmartDrawingView extends View {

    /**
     * Pen width in dp, turned into pixels once in the constructor and also used to pad the
     * exported bitmap.
     */
    private static final float STROKE_WIDTH_DP = 4f;

    private final List<Stroke> mStrokes = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mStrokeWidth;
    private int mPaintColor = Color.BLACK;
    /**
     * Stroke being drawn; null between an up or cancel and the next down, so moves without a
     * preceding down are ignored.
     */
    private Stroke mCurrentStroke;
    private float mLastX;
    private float mLastY;
    private DrawListener mDrawListener;

    public SmartDrawingView(Context context) {
        this(context, null);
    }

    public SmartDrawingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartDrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStrokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    public void setDrawListener(DrawListener drawListener) {
        mDrawListener = drawListener;
    }

    /**
     * Applies to the strokes drawn from now on.
     */
    public void setPaintColor(int color) {
        mPaintColor = color;
    }

    public boolean isHasDraw() {
        return !mStrokes.isEmpty();
    }

    public void clear() {
        mStrokes.clear();
        mCurrentStroke = null;
        invalidate();
        // An empty path tells the listener nothing is drawn any more.
        notifyDraw(new Path());
    }

    /**
     * The strokes on transparent, cut to their bounds plus the pen width; null when nothing is
     * drawn.
     */
    public Bitmap getDrawBitmap() {
        if (mStrokes.isEmpty()) {
            return null;
        }
        RectF bounds = new RectF();
        RectF pathBounds = new RectF();
        for (Stroke stroke : mStrokes) {
            stroke.path.computeBounds(pathBounds, true);
            bounds.union(pathBounds);
        }
        // Path bounds follow the centre line, so growing them by the pen width keeps round caps
        // and edges inside; e.g. strokes spanning 50,60 to 150,100 with an 8 px pen give 42,52 to
        // 158,108, a 116 x 56 bitmap.
        bounds.inset(-mStrokeWidth, -mStrokeWidth);
        if (getWidth() > 0 && getHeight() > 0) {
            // Only once laid out; before that the bounds stay unclipped.
            bounds.intersect(0, 0, getWidth(), getHeight());
        }
        // At least one pixel each way, as createBitmap rejects a zero size.
        int width = Math.max(1, (int) Math.ceil(bounds.width()));
        int height = Math.max(1, (int) Math.ceil(bounds.height()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts the drawing so the bounds' left-top lands on the bitmap's origin.
        canvas.translate(-bounds.left, -bounds.top);
        drawStrokes(canvas);
        return bitmap;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentStroke = new Stroke(mPaintColor);
                mCurrentStroke.path.moveTo(x, y);
                // A tap alone leaves a dot.
                mCurrentStroke.path.lineTo(x + 0.1f, y + 0.1f);
                mStrokes.add(mCurrentStroke);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentStroke != null) {
                    // Each move adds a quadratic curve ending at the midpoint between the last and
                    // current point, with the last point as control, which smooths the line
                    // between sampled touch points.
                    mCurrentStroke.path.quadTo(mLastX, mLastY, (x + mLastX) / 2f, (y + mLastY) / 2f);
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentStroke != null) {
                    // Ends the curve at the lift point, since moves stop at a midpoint.
                    mCurrentStroke.path.lineTo(x, y);
                    notifyDraw(mCurrentStroke.path);
                }
                mCurrentStroke = null;
                break;
            default:
                // Other actions, such as extra pointers, are consumed without redrawing or
                // notifying.
                return true;
        }
        invalidate();
        // After up or cancel mCurrentStroke is already null, so the listener hears each down and
        // move here and the finished stroke once from the up branch.
        if (event.getActionMasked() != MotionEvent.ACTION_UP && mCurrentStroke != null) {
            notifyDraw(mCurrentStroke.path);
        }
        return true;
    }

    private void notifyDraw(Path path) {
        if (mDrawListener != null) {
            mDrawListener.draw(path);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : mStrokes) {
            // One Paint serves all strokes, so its colour is set per stroke before drawing.
            mPaint.setColor(stroke.color);
            canvas.drawPath(stroke.path, mPaint);
        }
    }

    private static class Stroke {
        final Path path = new Path();
        final int color;

        Stroke(int color) {
            this.color = color;
        }
    }

    public interface DrawListener {
        void draw(Path path);
    }
}
