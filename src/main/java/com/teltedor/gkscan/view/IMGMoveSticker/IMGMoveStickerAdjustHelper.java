/*
 * Touch listener for the sticker's adjust handle that scales and turns the sticker about its
 * screen centre. At down it records the finger's distance and angle from that centre plus the
 * sticker's scale and rotation. Each move sets the scale from the ratio of distances and the
 * rotation from the change of angle, then has the sticker report new handle points.
 */
package com.teltedor.gkscan.view.IMGMoveSticker;

import android.view.MotionEvent;
import android.view.View;

/**
 * 贴纸的调整手柄：拖动手柄时，按手指到贴纸中心的距离缩放、按转过的角度旋转贴纸。
 */
public class IMGMoveStickerAdjustHelper implements View.OnTouchListener {

    private final IMGMoveStickerView mStickerView;
    private float mDownDistance;
    private float mDownAngle;
    private float mDownScale;
    private float mDownRotation;

    public IMGMoveStickerAdjustHelper(IMGMoveStickerView stickerView) {
        mStickerView = stickerView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float[] center = mStickerView.getScreenCenter();
        float dx = event.getRawX() - center[0];
        float dy = event.getRawY() - center[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownDistance = (float) Math.hypot(dx, dy);
                mDownAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
                mDownScale = mStickerView.getScaleX();
                mDownRotation = mStickerView.getRotation();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDownDistance > 0) {
                    // E.g. a down 100 px from the centre at scale 1, now 150 px away, gives 1.5;
                    // the guard above keeps a down exactly on the centre from dividing by zero.
                    float scale = mDownScale * (float) Math.hypot(dx, dy) / mDownDistance;
                    mStickerView.setScaleX(scale);
                    mStickerView.setScaleY(scale);
                    mStickerView.setRotation(mDownRotation + (float) Math.toDegrees(Math.atan2(dy, dx)) - mDownAngle);
                    mStickerView.notifyPoints();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Where the two handles belong, in screen coordinates.
     */
    public interface PointListener {
        void point(int adjustX, int adjustY, int removeX, int removeY);
    }
}
