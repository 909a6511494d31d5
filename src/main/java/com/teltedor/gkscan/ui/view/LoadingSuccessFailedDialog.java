/*
 * Shows one modal dialog that moves between a loading spinner and a success or failure mark, with
 * a text line under it. The constructor stores the first state and text, onCreate inflates the
 * views, and refreshView paints whatever state is current, so setState works before or after
 * creation. A success or failure state schedules mEndRunnable on a main-looper handler;
 * hideWithAlpha reaches the same runnable after a fade. Because setCancelable(false) blocks back
 * and outside taps, the dialog ends only through these two paths or a direct dismiss.
 */
package com.teltedor.gkscan.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltedor.gkscan.R;

/**
 * 加载 / 成功 / 失败 提示框。
 * State 1000 shows a spinner and stays until it is dismissed. 1001 (success) and 1002 (failure)
 * show their mark, close by themselves after a short delay and then call PromptEnd.finish with
 * the state.
 */
public class LoadingSuccessFailedDialog extends Dialog {

    public static final int STATE_LOADING = 1000;
    public static final int STATE_SUCCESS = 1001;
    public static final int STATE_FAILED = 1002;
    private static final long AUTO_CLOSE_DELAY = 1200;
    private static final long ALPHA_DURATION = 300;

    private int mState;
    private String mContent;
    private PromptEnd mPromptEnd;
    private View mRootView;
    private ProgressBar mPbLoading;
    private TextView mTvState;
    private TextView mTvContent;
    /**
     * Bound to the main looper, so the auto close and its callback run on the UI thread whichever
     * thread called setState.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mEndRunnable = new Runnable() {
        @Override
        public void run() {
            // The callback is taken and cleared before anything else, so it fires at most once
            // even when the runnable runs again, for example from hideWithAlpha after the auto
            // close.
            PromptEnd promptEnd = mPromptEnd;
            mPromptEnd = null;
            if (isShowing()) {
                dismiss();
            }
            if (promptEnd != null) {
                // Reports mState, which is the state from setState or the type passed to
                // hideWithAlpha.
                promptEnd.finish(mState);
            }
        }
    };

    public LoadingSuccessFailedDialog(Context context, int state, String content) {
        super(context);
        mState = state;
        mContent = content;
        // Must come before any content is set, which holds because onCreate's setContentView runs
        // later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // Transparent window background, so only the inflated layout's own shape is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_loadingsuccessfailed, null);
        setContentView(mRootView);
        mPbLoading = (ProgressBar) mRootView.findViewById(R.id.pb_loadingdialog_loading);
        mTvState = (TextView) mRootView.findViewById(R.id.tv_loadingdialog_state);
        mTvContent = (TextView) mRootView.findViewById(R.id.tv_loadingdialog_content);
        refreshView();
    }

    @Override
    public void show() {
        super.show();
        if (mRootView != null) {
            // hideWithAlpha leaves the root at alpha 0; without this reset a dialog shown again
            // would be invisible.
            mRootView.setAlpha(1f);
        }
    }

    /**
     * A new state replaces any pending auto close. The views follow once created, so this may be
     * called before the first show.
     */
    public void setState(int state, String content, PromptEnd promptEnd) {
        mState = state;
        mContent = content;
        mPromptEnd = promptEnd;
        // Drops an earlier timer: success at 0 s, then loading at 0.5 s, and the dialog no longer
        // closes at 1.2 s.
        mHandler.removeCallbacks(mEndRunnable);
        refreshView();
        if (state == STATE_SUCCESS || state == STATE_FAILED) {
            // Fires 1200 ms later unless setState, hideWithAlpha or onDestroy removes it first.
            mHandler.postDelayed(mEndRunnable, AUTO_CLOSE_DELAY);
        }
    }

    public void setTitleText(String content) {
        mContent = content;
        if (mTvContent != null) {
            mTvContent.setText(content);
        }
    }

    /**
     * Fades the dialog out, dismisses it and ends it with the given state.
     */
    public void hideWithAlpha(final int type) {
        mHandler.removeCallbacks(mEndRunnable);
        // Not created or not showing means nothing to fade, so the dialog ends at once with the
        // given state.
        if (mRootView == null || !isShowing()) {
            mState = type;
            mEndRunnable.run();
            return;
        }
        mRootView.animate().alpha(0f).setDuration(ALPHA_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mRootView != null) {
                    // A view's animator keeps its listener, so it is cleared here or a later
                    // animate() on the same root would end the dialog again.
                    mRootView.animate().setListener(null);
                }
                mState = type;
                mEndRunnable.run();
            }
        });
    }

    private void refreshView() {
        // The views exist only after onCreate, which calls this again, so state set earlier is
        // applied there.
        if (mTvContent == null) {
            return;
        }
        mTvContent.setText(mContent);
        if (mState == STATE_SUCCESS || mState == STATE_FAILED) {
            mPbLoading.setVisibility(View.GONE);
            mTvState.setVisibility(View.VISIBLE);
            boolean success = mState == STATE_SUCCESS;
            mTvState.setText(success ? R.string.loadingdialog_mark_success : R.string.loadingdialog_mark_failed);
            mTvState.setTextColor(ContextCompat.getColor(getContext(),
                    success ? R.color.comm_green_color : R.color.Cfe5b44));
        } else {
            mPbLoading.setVisibility(View.VISIBLE);
            mTvState.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the pending auto close and the callback; after this the dialog is not shown again.
     */
    public void onDestroy() {
        if (mHandler != null) {
            // Removes every queued message, including a pending auto close, so no callback
            // follows.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mRootView != null) {
            mRootView.animate().cancel();
        }
        mPromptEnd = null;
    }

    public interface PromptEnd {
        void finish(int state);
    }
}
