package com.teltedor.gkscan.ui.activity.drawAd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose downward drags (finger moving down, back to earlier pages) can be switched
 * off. While they are off, the list sees the finger's highest point of the gesture instead of the
 * finger itself, so only upward drags and flings move it.
 */
public class TouchRecyclerView extends RecyclerView {

    private boolean mCanDown = true;
    private float mMinY;

    public TouchRecyclerView(Context context) {
        super(context);
    }

    public TouchRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanDown(boolean canDown) {
        mCanDown = canDown;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mCanDown) {
            return super.onInterceptTouchEvent(e);
        }
        MotionEvent clamped = clampDown(e);
        boolean intercepted = super.onInterceptTouchEvent(clamped);
        clamped.recycle();
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mCanDown) {
            return super.onTouchEvent(e);
        }
        MotionEvent clamped = clampDown(e);
        boolean handled = super.onTouchEvent(clamped);
        clamped.recycle();
        return handled;
    }

    /**
     * A copy of the event moved up to the highest point the finger reached since ACTION_DOWN.
     */
    private MotionEvent clampDown(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mMinY = e.getY();
        }
        mMinY = Math.min(mMinY, e.getY());
        MotionEvent clamped = MotionEvent.obtain(e);
        clamped.offsetLocation(0, mMinY - e.getY());
        return clamped;
    }
}
