/*
 * Vertical index strip that splits its height evenly among the index strings, draws each centred
 * in its slot with the selected one highlighted, and maps a touch's y to a slot. A down always
 * reports its slot to the listener, a move only when the slot changes, and the strip is tinted
 * while touched.
 */
package com.teltedor.gkscan.view.IndexLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖排索引条：均分高度绘制各索引，按下或滑过某一索引时回调 {@link IndexChangeListener}。
 */
public class IndexBar extends View {

    private static final int TEXT_COLOR = 0xFF666666;
    private static final int SELECT_COLOR = 0xFF1E88E5;

    /**
     * Filled by copying the caller's list, so later changes to that list do not affect the bar.
     */
    private final List<String> mIndexs = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no selection; reset whenever the list is replaced.
     */
    private int mSelectIndex = -1;
    private IndexChangeListener mIndexChangeListener;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndexsList(List<String> indexs) {
        mIndexs.clear();
        if (indexs != null) {
            mIndexs.addAll(indexs);
        }
        mSelectIndex = -1;
        invalidate();
    }

    public void setIndexChangeListener(IndexChangeListener listener) {
        mIndexChangeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndexs.isEmpty()) {
            return;
        }
        float itemHeight = getHeight() * 1f / mIndexs.size();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Centres the glyphs in the slot: ascent is negative and descent positive, so subtracting
        // their mean from half the slot height gives the baseline.
        float baselineOffset = itemHeight / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < mIndexs.size(); i++) {
            mPaint.setColor(i == mSelectIndex ? SELECT_COLOR : TEXT_COLOR);
            canvas.drawText(mIndexs.get(i), getWidth() / 2f, i * itemHeight + baselineOffset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIndexs.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                // E.g. a 260 px bar with 26 indexes and a touch at y 135 gives slot 13; the clamp
                // below holds the slot in range when the finger slides past either end.
                int index = (int) (event.getY() / getHeight() * mIndexs.size());
                index = Math.max(0, Math.min(mIndexs.size() - 1, index));
                if (index != mSelectIndex || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mSelectIndex = index;
                    invalidate();
                    if (mIndexChangeListener != null) {
                        mIndexChangeListener.indexChanged(mIndexs.get(index));
                    }
                }
                setBackgroundColor(0x22000000);
                return true;
            }
            default:
                // Up, cancel and other actions drop the touch tint.
                setBackgroundColor(Color.TRANSPARENT);
                return true;
        }
    }

    public interface IndexChangeListener {
        void indexChanged(String index);
    }
}
