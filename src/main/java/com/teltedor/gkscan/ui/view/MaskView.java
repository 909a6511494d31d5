package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.teltedor.gkscan.utils.Utils;

/**
 * Camera overlay for card-half (puzzle) shots: a dark mask with a clear frame of ID-card
 * proportions in the middle. The frame lies across the screen in portrait (orientation 0) and
 * upright when the phone is held sideways (orientation 1). getRectRatio reports the frame as
 * fractions of the view.
 */
public class MaskView extends View {

    /**
     * ID card, 85.6 x 54 mm.
     */
    private static final float CARD_RATIO = 85.6f / 54f;
    /**
     * The frame's long side takes this share of the room it has.
     */
    private static final float FRAME_SCALE = 0.85f;

    private int mOrientation = 0;
    private final RectF mFrame = new RectF();
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMaskPath = new Path();

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaskPaint.setColor(0x99000000);
        mMaskPaint.setStyle(Paint.Style.FILL);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(Utils.dip2px(2));
    }

    /**
     * orientation 0 portrait, 1 landscape.
     */
    public void setOritationAndrDraw(int orientation, boolean redraw) {
        mOrientation = orientation;
        computeFrame(getWidth(), getHeight());
        if (redraw) {
            invalidate();
        }
    }

    /**
     * The frame as fractions of the view, or null before the view has a size.
     */
    public RectRatio getRectRatio() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        computeFrame(width, height);
        RectRatio ratio = new RectRatio();
        ratio.leftRatio = mFrame.left / width;
        ratio.topRatio = mFrame.top / height;
        ratio.rightRatio = mFrame.right / width;
        ratio.bottomRatio = mFrame.bottom / height;
        return ratio;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeFrame(w, h);
    }

    private void computeFrame(int width, int height) {
        if (width <= 0 || height <= 0) {
            mFrame.setEmpty();
            return;
        }
        float frameWidth;
        float frameHeight;
        if (mOrientation == 1) {
            // Upright: the long side runs along the height.
            frameHeight = Math.min(height * FRAME_SCALE, width * FRAME_SCALE * CARD_RATIO);
            frameWidth = frameHeight / CARD_RATIO;
        } else {
            frameWidth = Math.min(width * FRAME_SCALE, height * FRAME_SCALE * CARD_RATIO);
            frameHeight = frameWidth / CARD_RATIO;
        }
        float left = (width - frameWidth) / 2f;
        float top = (height - frameHeight) / 2f;
        mFrame.set(left, top, left + frameWidth, top + frameHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFrame.isEmpty()) {
            return;
        }
        mMaskPath.reset();
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        mMaskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mMaskPath.addRect(mFrame, Path.Direction.CW);
        canvas.drawPath(mMaskPath, mMaskPaint);
        canvas.drawRect(mFrame, mFramePaint);
    }

    public static class RectRatio {
        public float leftRatio;
        public float topRatio;
        public float rightRatio;
        public float bottomRatio;

        public RectRatio() {
        }

        public float getWidthRatio() {
            return rightRatio - leftRatio;
        }

        public float getHeightRatio() {
            return bottomRatio - topRatio;
        }
    }
}
