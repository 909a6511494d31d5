/*
 * An AppCompatTextView that keeps a copy of the last ACTION_UP event that reaches onTouchEvent.
 * Callers read it through getMotionEvent, for example to find where a tap ended.
 */
package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class ListenTouchTextView extends AppCompatTextView {

    /**
     * Null until the first ACTION_UP reaches onTouchEvent. Each later ACTION_UP replaces it with a
     * new copy.
     */
    private MotionEvent mMotionEvent;

    public ListenTouchTextView(Context context) {
        super(context);
    }

    public ListenTouchTextView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
    }

    public ListenTouchTextView(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // MotionEvent.obtain makes an independent copy, so the stored event keeps its values
            // after this dispatch finishes.
            mMotionEvent = MotionEvent.obtain(event);
        }
        return super.onTouchEvent(event);
    }

    public MotionEvent getMotionEvent() {
        return mMotionEvent;
    }
}
