package com.teltedor.gkscan.view.IMGMoveSticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.FrameLayout;

/**
 * 拼版的一页：子 View 是页上的图片（FrameLayout 的 margin 定位，可带旋转缩放）。
 * While its window shows, the page reports whether any part of it is on screen (its first state
 * included) to {@link WindowVisibilityChangedListener}, polling every 100 ms like
 * WindowVisibilityChangedImageView.
 */
public class JigsawLayout extends FrameLayout {

    private static final long CHECK_INTERVAL = 100;

    private WindowVisibilityChangedListener mWindowVisibilityChangedListener;
    /**
     * Last state reported; null before the first report.
     */
    private Boolean mShown;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            boolean shown = isOnScreen();
            if (mShown == null || mShown != shown) {
                mShown = shown;
                if (mWindowVisibilityChangedListener != null) {
                    mWindowVisibilityChangedListener.change(JigsawLayout.this, shown);
                }
            }
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    public JigsawLayout(Context context) {
        this(context, null);
    }

    public JigsawLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JigsawLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWindowVisibilityChangedListener(WindowVisibilityChangedListener listener) {
        mWindowVisibilityChangedListener = listener;
        // The new listener hears the current state at the next check.
        mShown = null;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mHandler.removeCallbacks(mCheckRunnable);
        if (visibility == View.VISIBLE) {
            mHandler.post(mCheckRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mCheckRunnable);
    }

    private boolean isOnScreen() {
        Rect rect = new Rect();
        return isShown() && getGlobalVisibleRect(rect) && !rect.isEmpty();
    }

    /**
     * Whether a screen point (raw event coordinates) falls on this page.
     */
    public boolean checkContain(float rawX, float rawY) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return rawX >= location[0] && rawX <= location[0] + getWidth()
                && rawY >= location[1] && rawY <= location[1] + getHeight();
    }

    /**
     * Renders the page at its on-screen size: white, the views as they stand (moved, scaled and
     * turned images included), then the watermark stretched over the whole page.
     *
     * @param watermark     page-sized watermark, or null for none
     * @param roundedCorner true for the ID-card template: every image is drawn with rounded corners
     * @return the page, or null before the page has been laid out
     */
    public Bitmap getResultBitmap(Bitmap watermark, boolean roundedCorner) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        drawTree(canvas, this, roundedCorner);
        if (watermark != null && !watermark.isRecycled()) {
            canvas.drawBitmap(watermark, null, new Rect(0, 0, width, height), null);
        }
        return result;
    }

    /**
     * Draws a view in its own coordinates: a group as its background and then its visible
     * children through their position and transform, any other view as itself.
     */
    private static void drawTree(Canvas canvas, View view, boolean roundedCorner) {
        if (!(view instanceof ViewGroup)) {
            if (roundedCorner && view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                ImageView imageView = (ImageView) view;
                RectF rect = new RectF(imageView.getDrawable().getBounds());
                imageView.getImageMatrix().mapRect(rect);
                rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
                float radius = Math.min(rect.width(), rect.height()) * 0.06f;
                Path path = new Path();
                path.addRoundRect(rect, radius, radius, Path.Direction.CW);
                canvas.clipPath(path);
            }
            view.draw(canvas);
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setBounds(0, 0, view.getWidth(), view.getHeight());
            background.draw(canvas);
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            int save = canvas.save();
            canvas.translate(child.getLeft() - group.getScrollX(), child.getTop() - group.getScrollY());
            canvas.concat(child.getMatrix());
            drawTree(canvas, child, roundedCorner);
            canvas.restoreToCount(save);
        }
    }

    public interface WindowVisibilityChangedListener {
        /**
         * @param shown whether any part of the page is on screen
         */
        void change(JigsawLayout layout, boolean shown);
    }
}
