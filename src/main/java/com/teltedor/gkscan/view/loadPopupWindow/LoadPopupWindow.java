/*
 * A full-screen progress popup with a title line, a cancel button and an ad slot, used from code
 * that may run on any thread. Every public call is routed through runOnMain, which runs the work
 * at once on the main thread or posts it to a main-looper Handler. show waits, by reposting to the
 * parent view, until the parent's window is attached. showAd creates one ad view and hands it
 * mAdViewListener; when that listener reports the end, the ad is released and the
 * LoadPopupListener is told. destory clears the pending posts and nulls every reference, after
 * which show and showAd return at their guards.
 */
package com.teltedor.gkscan.view.loadPopupWindow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.adHelper.AdConstants;
import com.teltedor.gkscan.adHelper.adView.TxAdViewListener;
import com.teltedor.gkscan.adHelper.adView.TxNativeExpressADView;

/**
 * 识别进度弹窗：全屏遮罩、进度文字、取消按钮和一个广告位。
 * Every call may come from a worker thread; the work is moved to the main thread. When the ad in
 * the slot ends (closed, finished, or none to show) the listener's onAdClose is called, also if
 * the popup was dismissed meanwhile.
 */
public class LoadPopupWindow extends PopupWindow implements LoadPopupWindowImpl, View.OnClickListener {

    /**
     * Nulled by destory; show and showAd test it so that a late call after teardown does nothing.
     */
    private Activity mActivity;
    private View mParent;
    private TextView mTvTitle;
    private FrameLayout mFlAdContainer;
    private TxNativeExpressADView mAdView;
    private LoadPopupListener mLoadPopupListener;
    /**
     * Set to true by txAdReadyShow and to false when the ad ends or on destory.
     */
    private boolean isShowingAd;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows over the activity's own window.
     */
    public static LoadPopupWindow create(Activity activity) {
        // The decor view's window token is the activity window's, so the popup covers the whole
        // activity.
        return new LoadPopupWindow(activity, activity.getWindow().getDecorView());
    }

    /**
     * Shows over the window that parent belongs to, e.g. a dialog fragment's view.
     */
    public static LoadPopupWindow create(Activity activity, View parent) {
        return new LoadPopupWindow(activity, parent);
    }

    private LoadPopupWindow(Activity activity, View parent) {
        mActivity = activity;
        mParent = parent;
        // Inflated without a root, so the layout's own root params are dropped and the
        // MATCH_PARENT size set below applies.
        View view = LayoutInflater.from(activity).inflate(R.layout.popu_load, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so back closes the popup instead of leaving the screen mid-job.
        setFocusable(true);
        setOutsideTouchable(false);
        mTvTitle = (TextView) view.findViewById(R.id.tv_loadpopu_title);
        mFlAdContainer = (FrameLayout) view.findViewById(R.id.fl_loadpopu_ad);
        view.findViewById(R.id.tv_loadpopu_cancle).setOnClickListener(this);
    }

    public void setLoadPopupListener(LoadPopupListener loadPopupListener) {
        mLoadPopupListener = loadPopupListener;
    }

    /**
     * true while an ad is on show in the slot.
     */
    public boolean isShowingAd() {
        return isShowingAd;
    }

    /**
     * Work called on the main thread runs inline and synchronously; from any other thread it is
     * queued on mHandler in posting order.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    @Override
    public void show() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The check runs again on every retry, so a popup dismissed by destory or an
                // activity that is finishing stops the retry loop.
                if (isShowing() || mActivity == null || mActivity.isFinishing() || mParent == null) {
                    return;
                }
                if (mParent.getWindowToken() == null) {
                    // The parent's window is not attached yet; try again once it is.
                    mParent.post(this);
                    return;
                }
                showAtLocation(mParent, Gravity.CENTER, 0, 0);
            }
        });
    }

    @Override
    public void dismiss() {
        // Calls PopupWindow's own dismiss; from a worker thread it is posted to run on the main
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.dismiss();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LoadPopupWindow.super.dismiss();
                }
            });
        }
    }

    @Override
    public void setProgressTitle(final String title) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mTvTitle != null) {
                    mTvTitle.setText(title);
                }
            }
        });
    }

    @Override
    public void showAd() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // At most one ad view exists at a time: a second showAd before the ad ends is
                // ignored, and releaseAd nulls mAdView so the next call can load again.
                if (mAdView != null || mActivity == null || mFlAdContainer == null) {
                    return;
                }
                mAdView = new TxNativeExpressADView(mActivity);
                mFlAdContainer.addView(mAdView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mFlAdContainer.setVisibility(View.VISIBLE);
                mAdView.loadAd(mActivity, null, AdConstants.TX_GKAPP_ID,
                        AdConstants.TX_GKAD_ID_NativeExpressAD, mAdViewListener);
            }
        });
    }

    private final TxAdViewListener mAdViewListener = new TxAdViewListener() {
        @Override
        public void txAdToNext() {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Nothing checks isShowing here, so onAdClose also reaches the listener after
                    // the popup has been dismissed or cancelled.
                    isShowingAd = false;
                    releaseAd();
                    if (mLoadPopupListener != null) {
                        mLoadPopupListener.onAdClose();
                    }
                }
            });
        }

        @Override
        public void txAdTime(long millisUntilFinished) {
        }

        @Override
        public void txAdReadyShow() {
            isShowingAd = true;
        }
    };

    private void releaseAd() {
        if (mAdView != null) {
            // The ad view is told to tear down before it is detached and dropped; nulling it lets
            // showAd create a fresh one.
            mAdView.onDestory();
            if (mFlAdContainer != null) {
                mFlAdContainer.removeView(mAdView);
                mFlAdContainer.setVisibility(View.GONE);
            }
            mAdView = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_loadpopu_cancle) {
            // The popup is closed before the listener hears of the cancel, so the listener sees a
            // dismissed popup.
            dismiss();
            if (mLoadPopupListener != null) {
                mLoadPopupListener.onLoadPopupCancle();
            }
        }
    }

    /**
     * Dismisses, releases the ad and drops the references; not shown again afterwards.
     */
    public void destory() {
        // Drops title, show and ad callbacks still queued on mHandler so they cannot run after the
        // fields below are nulled.
        mHandler.removeCallbacksAndMessages(null);
        dismiss();
        isShowingAd = false;
        releaseAd();
        mLoadPopupListener = null;
        mTvTitle = null;
        mFlAdContainer = null;
        mParent = null;
        mActivity = null;
    }
}
