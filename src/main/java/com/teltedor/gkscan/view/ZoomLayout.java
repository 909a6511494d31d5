/*
 * Zooms its children between 1x and 4x with a pinch and pans them with one finger once zoomed in,
 * through each child's scale and translation properties, while canOperate gates both.
 * onInterceptTouchEvent lets plain taps go to the children. It takes over the gesture when a
 * second finger lands, or when a drag past touch slop starts while zoomed in. onTouchEvent then
 * feeds the ScaleGestureDetector and turns one-finger moves into translateBy. zoomTo and
 * translateBy change the shared scale and offset fields; applyTransform clamps the offset and
 * applies both to every child.
 */
package com.teltedor.gkscan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Container that zooms (two fingers) and pans (one finger, when zoomed) its children. The zoom is
 * applied to the children as view transforms, so their own touches keep working at any scale.
 * A CanOperateThinker can forbid zooming and panning, e.g. while a child is being edited.
 */
public class ZoomLayout extends FrameLayout {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector mScaleDetector;
    private final int mTouchSlop;
    /**
     * Current zoom and the offset of the scaled content's top-left corner, in container pixels;
     * applyTransform clamps the offset to [size*(1-scale), 0] on each axis.
     */
    private float mScale = 1f;
    private float mTranslateX;
    private float mTranslateY;
    /**
     * Last pointer position, used for pan deltas, and the down position, used for the slop test.
     */
    private float mLastX;
    private float mLastY;
    private float mDownX;
    private float mDownY;
    /**
     * Set once a first single-finger move has been seen, so that move only rebases mLastX/mLastY
     * and later moves pan.
     */
    private boolean isDragging;
    private CanOperateThinker mCanOperateThinker;
    private ZoomViewListener mListener;

    public ZoomLayout(Context context) {
        this(context, null);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (mListener != null) {
                    mListener.onZoomStarted(detector.getFocusX(), detector.getFocusY(), mScale);
                }
                // Returning true keeps the detector sending onScale for this pinch.
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous onScale call, so it multiplies the
                // current scale: 2.0 at a factor of 1.1 asks for 2.2.
                zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                if (mListener != null) {
                    mListener.onZooming(detector.getFocusX(), detector.getFocusY(), mScale);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (mListener != null) {
                    mListener.onZoomEnded(detector.getFocusX(), detector.getFocusY(), mScale);
                }
            }
        });
    }

    public void setCanOperateThinker(CanOperateThinker canOperateThinker) {
        mCanOperateThinker = canOperateThinker;
    }

    public void setListner(ZoomViewListener listener) {
        mListener = listener;
    }

    private boolean canOperate() {
        return mCanOperateThinker == null || mCanOperateThinker.canOperate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While operating is forbidden, nothing is intercepted and the children get every touch.
        if (!canOperate()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = mLastY = ev.getY();
                isDragging = false;
                // onTouchEvent sees events only after the gesture is intercepted, so the detector
                // is fed the down here to know the start of a pinch.
                mScaleDetector.onTouchEvent(ev);
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                mScaleDetector.onTouchEvent(ev);
                // Once operating is allowed, a second finger takes the gesture, so pinches also
                // work over touchable children.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A pan is taken only when zoomed in and the finger has moved more than the touch
                // slop from its down point; at 1x, moves stay with the children.
                if (mScale > MIN_SCALE && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                    isDragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false on ACTION_DOWN means the rest of that gesture does not reach this view.
        if (!canOperate()) {
            return false;
        }
        mScaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                // The finger left in charge carries on the pan from where it is.
                int index = ev.getActionIndex() == 0 && ev.getPointerCount() > 1 ? 1 : 0;
                mLastX = ev.getX(index);
                mLastY = ev.getY(index);
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // No pan during a pinch or with several fingers down, but the last position still
                // tracks the first pointer below.
                if (!mScaleDetector.isInProgress() && ev.getPointerCount() == 1) {
                    if (isDragging) {
                        translateBy(ev.getX() - mLastX, ev.getY() - mLastY);
                    }
                    isDragging = true;
                }
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Scales around the focus point, which stays where it is on screen.
     */
    private void zoomTo(float scale, float focusX, float focusY) {
        // Clamping comes first and the real factor is derived from it, so at a limit the offset
        // stays put: at 4x a further pinch gives a factor of 1. Going from 1x to 2x at focus x 100
        // with offset 0 gives an offset of 100 - 100*2 = -100, and content point 100 stays under
        // the finger.
        float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        float factor = newScale / mScale;
        mTranslateX = focusX - (focusX - mTranslateX) * factor;
        mTranslateY = focusY - (focusY - mTranslateY) * factor;
        mScale = newScale;
        applyTransform();
    }

    private void translateBy(float dx, float dy) {
        mTranslateX += dx;
        mTranslateY += dy;
        applyTransform();
    }

    /**
     * Keeps the zoomed content covering the whole container.
     */
    private void applyTransform() {
        // At scale 2 on a 1000 px wide container, x is clamped to [-1000, 0], so the content's
        // edges never come inside the container. Before layout the width is 0, so the offset
        // clamps to 0.
        float minX = getWidth() - getWidth() * mScale;
        float minY = getHeight() - getHeight() * mScale;
        mTranslateX = Math.max(minX, Math.min(0, mTranslateX));
        mTranslateY = Math.max(minY, Math.min(0, mTranslateY));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The pivot is the container's origin, whatever the child's position inside it.
            child.setPivotX(-child.getLeft());
            child.setPivotY(-child.getTop());
            child.setScaleX(mScale);
            child.setScaleY(mScale);
            child.setTranslationX(mTranslateX);
            child.setTranslationY(mTranslateY);
        }
    }

    /**
     * Asked on every intercepted and handled event; false hands touches to the children and stops
     * zoom and pan.
     */
    public interface CanOperateThinker {
        boolean canOperate();
    }

    /**
     * Focus is in this layout's coordinates. curScale is mScale at the time of the call, which is
     * after the step for onZooming.
     */
    public interface ZoomViewListener {
        void onZoomStarted(float focusX, float focusY, float curScale);

        void onZooming(float focusX, float focusY, float curScale);

        void onZoomEnded(float focusX, float focusY, float curScale);
    }
}
