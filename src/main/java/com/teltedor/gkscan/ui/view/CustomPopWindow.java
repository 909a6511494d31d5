/*
 * Wraps a PopupWindow whose settings the nested builder writes into the private fields and build
 * applies once, when create is called. build resolves the content view, either the one given or
 * one inflated from the layout id, lets the ViewListener bind it, sizes the window, applies the
 * focus and touch flags and installs a dismiss listener. showAsDropDown and that dismiss listener
 * work as a pair: the first dims the activity window when a shadow was asked for and reports show,
 * the second restores full alpha and reports hide. onDestroy ends the cycle by clearing every
 * reference.
 */
package com.teltedor.gkscan.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 通用弹窗，由 PopupWindowBuilder 构建。
 * The content is inflated and handed to the ViewListener once, at create. Without size() the
 * content is measured there, so getWidth/getHeight are known before the first show.
 */
public class CustomPopWindow {

    /**
     * Window alpha of the activity behind a shadowed popup.
     */
    private static final float SHADOW_ALPHA = 0.7f;

    private Activity mActivity;
    private PopupWindow mPopupWindow;
    private View mContentView;
    /**
     * -1 means no layout to inflate; setView(View) sets it back to -1 so the given view is used.
     */
    private int mResLayoutId = -1;
    /**
     * Width and height are both 0 unless size() was called; 0 in either one makes build measure
     * the content instead.
     */
    private int mWidth;
    private int mHeight;
    private boolean mIsFocusable = true;
    private boolean mIsOutside = true;
    private boolean mTouchable = true;
    private boolean mShadow = false;
    /**
     * -1 leaves the PopupWindow's default animation in place.
     */
    private int mAnimationStyle = -1;
    private ViewListener mViewListener;
    private ShowStateListener mShowStateListener;

    private CustomPopWindow(Activity activity) {
        mActivity = activity;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    /**
     * Nothing is shown once the activity is finishing. The show listener runs after each display.
     */
    public void showAsDropDown(Activity activity, View anchor, int xOff, int yOff) {
        // After onDestroy the window is null, so this returns without showing anything.
        if (mPopupWindow == null || activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        // Dimmed before showing; the dismiss listener set in build brings alpha back to 1.
        if (mShadow) {
            setWindowAlpha(SHADOW_ALPHA);
        }
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        if (mShowStateListener != null) {
            mShowStateListener.show();
        }
    }

    public void dissmiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Dismisses and drops every reference; the popup is not shown again afterwards.
     */
    public void onDestroy() {
        dissmiss();
        if (mPopupWindow != null) {
            // dissmiss runs first so the dismiss listener can still restore the alpha and report
            // hide before it is removed.
            mPopupWindow.setOnDismissListener(null);
        }
        mPopupWindow = null;
        mContentView = null;
        mViewListener = null;
        mShowStateListener = null;
        mActivity = null;
    }

    private void setWindowAlpha(float alpha) {
        // After onDestroy there is no activity, and the window alpha is left as it is.
        if (mActivity == null) {
            return;
        }
        // Alpha applies to the whole activity window: 0.7 while a shadowed popup shows, 1 once it
        // closes.
        Window window = mActivity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    private CustomPopWindow build() {
        // A view given through setView(View) is used as it is; a layout inflated with no parent
        // gets no layout params from its root, so for it the lp checks below see null.
        if (mContentView == null) {
            mContentView = LayoutInflater.from(mActivity).inflate(mResLayoutId, null);
        }
        if (mViewListener != null) {
            // Runs before the window is created and measured, so any views the listener changes
            // count in the measured size.
            mViewListener.viewHandler(mContentView);
        }
        // Both must be non-zero: size(300, 0) still falls through to measuring.
        if (mWidth != 0 && mHeight != 0) {
            mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        } else {
            mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A view given with fixed layout params keeps that size, e.g. the 150x50 dp guide.
            ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
            // Example: lp.width 300 measures EXACTLY 300 px; WRAP_CONTENT or MATCH_PARENT are
            // negative, not > 0, and measure UNSPECIFIED, giving the content's own width.
            int widthSpec = lp != null && lp.width > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = lp != null && lp.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mContentView.measure(widthSpec, heightSpec);
            // These measured values are what getWidth and getHeight return, even while the window
            // itself stays WRAP_CONTENT.
            mWidth = mContentView.getMeasuredWidth();
            mHeight = mContentView.getMeasuredHeight();
            // The window takes fixed sizes only when both sides are fixed; otherwise it stays
            // WRAP_CONTENT.
            if (lp != null && lp.width > 0 && lp.height > 0) {
                mPopupWindow.setWidth(lp.width);
                mPopupWindow.setHeight(lp.height);
            }
        }
        if (mAnimationStyle != -1) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        mPopupWindow.setFocusable(mIsFocusable);
        mPopupWindow.setTouchable(mTouchable);
        mPopupWindow.setOutsideTouchable(mIsOutside);
        // A background is needed for a tap outside to close the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reads mShadow when dismissing, the same check showAsDropDown made before
                // dimming.
                if (mShadow) {
                    setWindowAlpha(1f);
                }
                if (mShowStateListener != null) {
                    mShowStateListener.hide();
                }
            }
        });
        return this;
    }

    public static class PopupWindowBuilder {
        private final CustomPopWindow mCustomPopWindow;

        public PopupWindowBuilder(Activity activity) {
            mCustomPopWindow = new CustomPopWindow(activity);
        }

        public PopupWindowBuilder setView(int resLayoutId) {
            mCustomPopWindow.mResLayoutId = resLayoutId;
            // Drops any view set before, so build inflates this layout.
            mCustomPopWindow.mContentView = null;
            return this;
        }

        public PopupWindowBuilder setView(View view) {
            mCustomPopWindow.mContentView = view;
            mCustomPopWindow.mResLayoutId = -1;
            return this;
        }

        /**
         * Pixel values passed straight to the PopupWindow constructor; either one 0 makes build
         * measure the content instead.
         */
        public PopupWindowBuilder size(int width, int height) {
            mCustomPopWindow.mWidth = width;
            mCustomPopWindow.mHeight = height;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            mCustomPopWindow.mIsFocusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            mCustomPopWindow.mIsOutside = outsideTouchable;
            return this;
        }

        /**
         * false lets touches pass through the popup to the screen below it.
         */
        public PopupWindowBuilder setTouchAble(boolean touchable) {
            mCustomPopWindow.mTouchable = touchable;
            return this;
        }

        /**
         * true dims the activity behind the popup while it shows.
         */
        public PopupWindowBuilder setShadow(boolean shadow) {
            mCustomPopWindow.mShadow = shadow;
            return this;
        }

        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            mCustomPopWindow.mAnimationStyle = animationStyle;
            return this;
        }

        public PopupWindowBuilder setViewListener(ViewListener viewListener) {
            mCustomPopWindow.mViewListener = viewListener;
            return this;
        }

        public PopupWindowBuilder setShowStateListener(ShowStateListener showStateListener) {
            mCustomPopWindow.mShowStateListener = showStateListener;
            return this;
        }

        /**
         * Each builder wraps a single CustomPopWindow; calling create again rebuilds that same
         * object with a new PopupWindow and runs the ViewListener again.
         */
        public CustomPopWindow create() {
            return mCustomPopWindow.build();
        }
    }

    /**
     * Called once at create with the inflated content, to look up views and bind clicks.
     */
    public interface ViewListener {
        void viewHandler(View contentView);
    }

    public interface ShowStateListener {
        void show();

        void hide();
    }
}
