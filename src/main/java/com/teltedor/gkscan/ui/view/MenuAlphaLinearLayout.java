package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Bottom menu bar that can be locked while an operation runs: locked, it is dimmed and its
 * children get no touches.
 */
public class MenuAlphaLinearLayout extends LinearLayout {

    private static final float ALPHA_LOCKED = 0.4f;
    private boolean mTouchable = true;

    public MenuAlphaLinearLayout(Context context) {
        super(context);
    }

    public MenuAlphaLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuAlphaLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
        setAlpha(touchable ? 1f : ALPHA_LOCKED);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Locked, every touch is taken here and consumed by onTouchEvent, so no child sees it.
        return !mTouchable || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !mTouchable || super.onTouchEvent(event);
    }
}
