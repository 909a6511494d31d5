/*
 * An AppCompatEditText that logs the coordinates of each touch event dispatched to it and keeps
 * that event. getMotionEvent returns the last one seen, or null before any touch.
 */
package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.teltedor.gkscan.utils.LogUtils;

public class ListenTouchEditText extends AppCompatEditText {

    /**
     * The same object that dispatch received, not a copy made with MotionEvent.obtain.
     */
    private MotionEvent mMotionEvent;

    public ListenTouchEditText(Context context) {
        super(context);
    }

    public ListenTouchEditText(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
    }

    public ListenTouchEditText(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stored before delegating, so listeners run during super.dispatchTouchEvent already see
        // this event through getMotionEvent.
        mMotionEvent = event;
        LogUtils.e("kkmin", "ListenTouchEditText 2: " + event.getX() + "  " + event.getY());
        return super.dispatchTouchEvent(event);
    }

    public MotionEvent getMotionEvent() {
        return mMotionEvent;
    }
}
