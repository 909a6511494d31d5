/*
 * Image view that, while its window is visible, checks every 100 ms whether it is fully on screen
 * and tells a listener when that state flips. The loop starts on the handler when the window
 * becomes visible and reschedules itself after each check. It stops when the window is hidden or
 * the view is detached, and detaching also drops the listener.
 */
package com.teltedor.gkscan.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class WindowVisibilityChangedImageView extends AppCompatImageView {
    private static final int HANDLER_CHECK = 1000;
    /**
     * Holds the last isCover result, so listeners receive true when the view is partly or wholly
     * hidden and false when it is fully shown; it starts false, so a first check that finds the
     * view covered fires the listener.
     */
    private boolean isVisiable = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (HANDLER_CHECK == msg.what) {
                boolean flag = isCover();
                if (flag != isVisiable) {
                    isVisiable = flag;
                    if (mViewVisiableChangeListener != null) {
                        mViewVisiableChangeListener.visiableChangeListener(WindowVisibilityChangedImageView.this, isVisiable);
                    }
                }
                mHandler.sendEmptyMessageDelayed(HANDLER_CHECK, 100);
            }
        }
    };

    public WindowVisibilityChangedImageView(Context context) {
        this(context, null);
    }

    public WindowVisibilityChangedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowVisibilityChangedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            mHandler.sendEmptyMessage(HANDLER_CHECK);
        } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
            mHandler.removeCallbacks(null);
            mHandler.removeMessages(HANDLER_CHECK);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHandler != null) {
            mHandler.removeCallbacks(null);
            mHandler.removeMessages(HANDLER_CHECK);
        }
        mViewVisiableChangeListener = null;
    }

    // 判断view是否未完全显示
    protected boolean isCover() {
        Rect currentViewRect = new Rect();
        boolean visibility = getGlobalVisibleRect(currentViewRect);
        // Covered means no part is visible at all, or the visible rectangle is narrower or shorter
        // than the measured size.
        return !visibility || currentViewRect.width() < getMeasuredWidth() || currentViewRect.height() < getMeasuredHeight();
    }

    private ViewVisiableChangeListener mViewVisiableChangeListener;

    public void setViewVisiableChangeListener(ViewVisiableChangeListener mViewVisiableChangeListener) {
        this.mViewVisiableChangeListener = mViewVisiableChangeListener;
    }

    public interface ViewVisiableChangeListener {
        void visiableChangeListener(ImageView view, boolean isVisiable);
    }
}
