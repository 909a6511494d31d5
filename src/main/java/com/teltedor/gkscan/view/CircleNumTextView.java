/*
 * Text view that paints a circle behind its centred white text, either a white ring over a
 * translucent dark disk or a solid disk in the accent colour, chosen by setType.
 */
package com.teltedor.gkscan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.teltedor.gkscan.R;

/**
 * Round number badge. Type 1 draws an empty ring (an unselected page), type 2 a filled circle
 * behind the text (the selection order, or a count).
 */
public class CircleNumTextView extends AppCompatTextView {

    public static final int TYPE_RING = 1;
    public static final int TYPE_FILL = 2;

    private int mType = TYPE_FILL;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRingWidth;

    public CircleNumTextView(Context context) {
        this(context, null);
    }

    public CircleNumTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleNumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The ring stroke is 1.5 dp in pixels, e.g. 3 px at density 2.
        mRingWidth = 1.5f * getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setType(int type) {
        // Redraws only on a real change; any value other than TYPE_RING draws as filled.
        if (mType != type) {
            mType = type;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Largest circle that fits, so a non-square view still gets a round badge.
        float radius = Math.min(cx, cy);
        if (mType == TYPE_RING) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0x33000000);
            canvas.drawCircle(cx, cy, radius - mRingWidth, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mRingWidth);
            mPaint.setColor(Color.WHITE);
            // A stroke straddles its path, so placing it half a width inside keeps the ring within
            // the view: a 40 px view with a 3 px ring strokes radius 18.5, covering 17 to 20,
            // where the dark disk ends.
            canvas.drawCircle(cx, cy, radius - mRingWidth / 2f, mPaint);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(ContextCompat.getColor(getContext(), R.color.Cfe5b44));
            canvas.drawCircle(cx, cy, radius, mPaint);
        }
        // Called last so the number is drawn on top of the circle.
        super.onDraw(canvas);
    }
}
