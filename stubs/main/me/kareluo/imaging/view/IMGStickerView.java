// Part of the stand-in for the Imaging editor (me.kareluo.imaging) that the signature screen uses:
// the sticker frame around an image or text. A tap selects it (a frame and a remove button show),
// one finger moves it, two fingers scale it.
package me.kareluo.imaging.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.kareluo.imaging.core.sticker.IMGSticker;
import me.kareluo.imaging.core.sticker.IMGStickerPortrait;

public abstract class IMGStickerView extends FrameLayout implements IMGSticker {

    private static final float MIN_SCALE = 0.3f;
    private static final float MAX_SCALE = 5f;

    private final View mContentView;
    private final TextView mRemoveView;
    private final GradientDrawable mFrame;
    private final int mTouchSlop;

    private IMGStickerPortrait.Callback mCallback;
    private boolean mShowing;

    private float mDownRawX, mDownRawY, mLastRawX, mLastRawY;
    private float mStartDistance, mStartScale;
    private boolean mMoved;
    private boolean mReanchor;

    public IMGStickerView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int margin = dp(12);
        mContentView = onCreateContentView(context);
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(margin, margin, margin, margin);
        addView(mContentView, contentParams);

        mRemoveView = new TextView(context);
        mRemoveView.setText("×");
        mRemoveView.setTextColor(Color.WHITE);
        mRemoveView.setGravity(Gravity.CENTER);
        GradientDrawable removeBg = new GradientDrawable();
        removeBg.setShape(GradientDrawable.OVAL);
        removeBg.setColor(0xFFE53935);
        mRemoveView.setBackground(removeBg);
        mRemoveView.setVisibility(GONE);
        mRemoveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });
        addView(mRemoveView, new LayoutParams(dp(24), dp(24), Gravity.TOP | Gravity.START));

        mFrame = new GradientDrawable();
        mFrame.setStroke(dp(1), 0xFF2196F3, dp(4), dp(3));
    }

    /**
     * The view the sticker shows: what the editor composes into its bitmap.
     */
    protected abstract View onCreateContentView(Context context);

    View getContentView() {
        return mContentView;
    }

    void setContentSize(int width, int height) {
        LayoutParams params = (LayoutParams) mContentView.getLayoutParams();
        params.width = width;
        params.height = height;
        mContentView.setLayoutParams(params);
    }

    void setStickerCallback(IMGStickerPortrait.Callback callback) {
        mCallback = callback;
    }

    @Override
    public void show() {
        if (mShowing) {
            return;
        }
        mShowing = true;
        setBackground(mFrame);
        mRemoveView.setVisibility(VISIBLE);
        if (mCallback != null) {
            mCallback.onShowing(this);
        }
    }

    @Override
    public void dismiss() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        setBackground(null);
        mRemoveView.setVisibility(GONE);
        if (mCallback != null) {
            mCallback.onDismiss(this);
        }
    }

    @Override
    public void remove() {
        dismiss();
        if (mCallback != null) {
            mCallback.onRemove(this);
        }
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = mLastRawX = event.getRawX();
                mDownRawY = mLastRawY = event.getRawY();
                mMoved = false;
                mReanchor = false;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    mStartDistance = distance(event);
                    mStartScale = getScaleX();
                    mMoved = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    if (mStartDistance > 0) {
                        float scale = mStartScale * distance(event) / mStartDistance;
                        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
                        setScaleX(scale);
                        setScaleY(scale);
                    }
                } else {
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    if (mReanchor) {
                        mReanchor = false;
                        mLastRawX = rawX;
                        mLastRawY = rawY;
                    }
                    if (!mMoved && Math.hypot(rawX - mDownRawX, rawY - mDownRawY) > mTouchSlop) {
                        mMoved = true;
                    }
                    if (mMoved) {
                        setTranslationX(getTranslationX() + rawX - mLastRawX);
                        setTranslationY(getTranslationY() + rawY - mLastRawY);
                    }
                    mLastRawX = rawX;
                    mLastRawY = rawY;
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on moving the sticker from where it is at its next move.
                mReanchor = true;
                mStartDistance = 0;
                return true;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    show();
                }
                return true;
            default:
                return true;
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    int dp(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }
}
