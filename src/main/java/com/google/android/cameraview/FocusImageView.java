/*
 * Shows the camera focus indicator: an image placed at the touch point, scaled from 1.2 to 1 as it
 * appears, then swapped to a success or failure image and hidden after a delay. The public focus
 * calls move mFocusState between start, simulation, success and failed. A Handler runs the delayed
 * HIDE and SHOW_SUCCESS messages, and HIDE resets the state to 0. While the scale animation runs,
 * a requested result image is parked in mWaitingID and applied when the animation ends.
 */
package com.google.android.cameraview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FocusImageView extends ImageView {
    public final static int STATE_START = 10000;
    public final static int STATE_SUCCESS = 10001;
    public final static int STATE_FAILED = 10002;
    public final static int STATE_SIMULATION = 10003;
    private boolean isShowing;

    /**
     * 0 means idle; the STATE_ values are set by the focus methods and cleared back to 0 by the
     * HIDE message.
     */
    private int mFocusState = 0;

    private int size;
    public static final String TAG = "FocusImageView";
    private static final int NO_ID = -1;
    public static final int HIDE = 1000;
    public static final int SHOW_SUCCESS = 1001;

    /**
     * 绘制对焦的图片
     */
    private int mFocusImg = NO_ID;
    /**
     * 绘制对焦成功的图片
     */
    private int mFocusSucceedImg = NO_ID;
    private int mFocusFailedImg = NO_ID;

    private AnimatorSet mAnimatorSet = null;

    public FocusImageView(Context context) {
        this(context, null);
        // size is assigned only in this constructor; 80dp becomes 160px at density 2.0, and
        // startFocus uses it to center the view.
        size = dip2px(context, 80);
        setLayoutParams(new FrameLayout.LayoutParams(size, size));
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
        initHandle();
        mFocusImg = R.drawable.focus_focusing;
        mFocusSucceedImg = R.drawable.focus_focused;
        mFocusFailedImg = R.drawable.focus_focus_failed;
        //校验图片
        if (mFocusImg == NO_ID || mFocusSucceedImg == NO_ID || mFocusFailedImg == NO_ID) {
            throw new RuntimeException("mFocusImg,mFocusSucceedImg,mFocusFailedImg is null");
        }
        // Built once and reused: each start shows the view with the focusing image, and each end
        // applies any image that a result call parked while the animation ran.
        mAnimatorSet = scale(this, 500, 1.2f, 1f, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                setVisibility(VISIBLE);
                isShowing = true;
                setImageResource(mFocusImg);
                mAnimationing = true;

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mAnimationing = false;
                if (mWaitingID != NO_ID) {
                    setImageResource(mWaitingID);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

    }

    private void initHandle() {
        // Handler() binds to the looper of the thread running the constructor, so the delayed hide
        // and success messages run on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == HIDE) {
                    setVisibility(GONE);
                    mFocusState = 0;
                    isShowing = false;
                } else if (SHOW_SUCCESS == msg.what) {
                    onFocusSuccess();
                }
            }
        };
    }

    /**
     * 开始对焦动画,自动对焦中，电子快门转动
     */
    public void startFocus(int x, int y) {
        if (mFocusImg == NO_ID || mFocusSucceedImg == NO_ID || mFocusFailedImg == NO_ID) {
            throw new RuntimeException("focus image is null");
        }
        setImageResource(mFocusImg);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // The margins put the view's center on the touch point; with size 160, a touch at (300,
        // 400) gives leftMargin 220 and topMargin 320. The cast requires a FrameLayout parent.
        layoutParams.topMargin = y - size / 2;
        layoutParams.leftMargin = x - size / 2;
        setLayoutParams(layoutParams);
        // Once positioned, simulationFocus no longer re-centers the view on mRect.
        mHasPositon = true;
    }

    /**
     * 模拟对焦，OK 显示，并且消失
     */
    public synchronized void simulationFocus() {
        if (mFocusState == STATE_SIMULATION) {
            return;
        }
        mFocusState = STATE_SIMULATION;
        if (!mAnimationing) {
            mAnimatorSet.start();
        }
        if (!mHasPositon) {
            // With no touch position yet, the view is centered in the rect from setLimitRect,
            // which must already be set at this point.
            startFocus(mRect.centerX(), mRect.centerY());
        }
        mHandler.removeMessages(HIDE);
        // Hide is scheduled for 2000 ms, but the success message at 600 ms goes to onFocusSuccess,
        // which replaces the hide with one 1500 ms later, so the OK image stays until about 2100
        // ms.
        mHandler.sendEmptyMessageDelayed(HIDE, 2000);
        mHandler.sendEmptyMessageDelayed(SHOW_SUCCESS, 600);

    }

    /**
     * 自动对焦中 显示电子快门 疯狂转动
     */
    public synchronized void onFocuing() {
        if (mFocusState == STATE_START) {
            return;
        }
        mHandler.removeMessages(HIDE);
        mFocusState = STATE_START;
        if (!mAnimationing) {
            mAnimatorSet.start();
        }
        // Real focusing gets up to 4000 ms before the view hides if no result arrives.
        mHandler.sendEmptyMessageDelayed(HIDE, 4000);
        Log.e("kkmin", "onFocuing --------------- ");
    }

    /**
     * 自动对焦 测光 爆光完成，显示 OK 并且消失，需要真动作，不能假动作
     */
    public synchronized void onFocusSuccess() {
        // A result arriving while no focusing is under way falls back to the simulated sequence,
        // which calls back here after 600 ms with the state set to simulation.
        if (mFocusState != STATE_SIMULATION && mFocusState != STATE_START) {
            simulationFocus();
            return;
        }
        if (mFocusState == STATE_SUCCESS) {
            return;
        }
        mFocusState = STATE_SUCCESS;
        // During the scale animation the image change is deferred; onAnimationEnd applies
        // mWaitingID.
        if (mAnimationing) {
            mWaitingID = mFocusSucceedImg;
        } else {
            setImageResource(mFocusSucceedImg);
        }
        // Clears the pending simulated success so it cannot fire a second time, then restarts the
        // hide timer.
        mHandler.removeMessages(SHOW_SUCCESS);
        mHandler.removeMessages(HIDE);
        mHandler.sendEmptyMessageDelayed(HIDE, 1500);
        Log.e("kkmin", "onFocusSuccess --------------- ");
    }

    /**
     * 自动对焦过程 突然间断，显示 fail
     */
    public synchronized void onFocusFailed() {
        if (mFocusState == STATE_FAILED) {
            return;
        }
        // The failure image is shown only after onFocuing; from any other state a failure plays as
        // a simulated focus, which ends with the success image.
        if (mFocusState != STATE_START) {
            simulationFocus();
            return;
        }
        mFocusState = STATE_FAILED;
        if (mAnimationing) {
            mWaitingID = mFocusFailedImg;
        } else {
            setImageResource(mFocusFailedImg);
        }
        mHandler.removeMessages(HIDE);
        mHandler.sendEmptyMessageDelayed(HIDE, 2000);
        Log.e("kkmin", "onFocusFailed --------------- ");
    }

    private boolean mAnimationing;
    private int mWaitingID = NO_ID;
    private boolean mHasPositon;
    private Handler mHandler;

    /**
     * 缩放动画
     */
    public AnimatorSet scale(View view, int duration, float scale1, float scale2, Animator.AnimatorListener listener) {
        if (view == null)
            return null;

        // Both axes animate together from scale1 to scale2, so the image shrinks evenly.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleX", scale1, scale2);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", scale1, scale2);

        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setDuration(duration);
        mAnimatorSet.addListener(listener);
        mAnimatorSet.playTogether(animator, animator2);
        return mAnimatorSet;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Any direct image change clears a parked result image, so onAnimationEnd does not
        // overwrite it later.
        mWaitingID = NO_ID;
    }

    private Rect mRect;

    public void setLimitRect(Rect rect) {
        mRect = rect;
    }

    public void setFocusImg(int mFocusImg) {
        this.mFocusImg = mFocusImg;
    }

    public void setFocusSucceedImg(int mFocusSucceedImg) {
        this.mFocusSucceedImg = mFocusSucceedImg;
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 33dp at density 1.5 is 49.5,
        // which becomes 50.
        return (int) (dpValue * scale + 0.5f);
    }

    public boolean isShowing() {
        return isShowing;
    }
}
