/*
 * Reserves a header band above each group's first row in getItemOffsets and paints the headers in
 * onDrawOver, after the rows, so they lie on top of them. Both passes call initSize first, which
 * fixes the header height, text inset and text size from the screen density once. isFirstInGroup
 * finds where groups start by comparing getHeaderName of a row with that of the row before. The
 * top visible child gets its group's header pinned at the top, moved up when the row below it
 * starts a new group and pushes in.
 */
package com.teltedor.gkscan.view.IndexLayout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 分组标题装饰：每组第一行上方留出标题栏并画出组名，列表顶部的标题吸顶，下一组标题到来时被推上去。
 * Rows belong to the same group while {@link #getHeaderName} gives the same name.
 */
public abstract class NormalDecoration extends RecyclerView.ItemDecoration {

    private static final int HEADER_COLOR = 0xFFF2F2F2;
    private static final int TEXT_COLOR = 0xFF666666;

    private final Paint mHeaderPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 marks sizes not yet computed; initSize works only while this is negative, so sizes come
     * from the first RecyclerView passed in and are kept after.
     */
    private int mHeaderHeight = -1;
    private int mTextLeft;

    public NormalDecoration() {
        mHeaderPaint.setColor(HEADER_COLOR);
        mTextPaint.setColor(TEXT_COLOR);
    }

    /**
     * Group name of the row at this adapter position.
     */
    public abstract String getHeaderName(int position);

    /**
     * Position 0 starts a group. Null names form a group too: two null neighbours share one, and a
     * null after a named row starts a new one. Each call asks getHeaderName twice.
     */
    private boolean isFirstInGroup(int position) {
        if (position == 0) {
            return true;
        }
        String name = getHeaderName(position);
        return name == null ? getHeaderName(position - 1) != null : !name.equals(getHeaderName(position - 1));
    }

    private void initSize(RecyclerView parent) {
        if (mHeaderHeight < 0) {
            float density = parent.getResources().getDisplayMetrics().density;
            // At density 3, for example, the header is 84 px high and the text inset 45 px; the
            // text size uses scaledDensity, so it follows the user's font scale.
            mHeaderHeight = (int) (28 * density);
            mTextLeft = (int) (15 * density);
            mTextPaint.setTextSize(14 * parent.getResources().getDisplayMetrics().scaledDensity);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        initSize(parent);
        int position = parent.getChildAdapterPosition(view);
        // A view whose position is NO_POSITION gets no offset.
        if (position != RecyclerView.NO_POSITION && isFirstInGroup(position)) {
            outRect.top = mHeaderHeight;
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        initSize(parent);
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (i == 0) {
                // Sticky header of the top row's group, pushed up by the next group's header.
                int bottom = mHeaderHeight;
                // The next row starts a group and the top child's bottom has risen above the
                // header height, so the pinned header's bottom follows that child. With a header
                // of 84 and a child bottom of 50, the header is drawn at top -34, partly off
                // screen.
                if (position + 1 < state.getItemCount() && isFirstInGroup(position + 1)
                        && child.getBottom() < mHeaderHeight) {
                    bottom = child.getBottom();
                }
                drawHeader(c, parent, getHeaderName(position), bottom - mHeaderHeight);
            } else if (isFirstInGroup(position)) {
                // Drawn directly above the child, in the band getItemOffsets reserved for it.
                drawHeader(c, parent, getHeaderName(position), child.getTop() - mHeaderHeight);
            }
        }
    }

    private void drawHeader(Canvas c, RecyclerView parent, String name, int top) {
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mHeaderHeight, mHeaderPaint);
        if (name != null) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Ascent is negative, so subtracting the mean of ascent and descent puts the middle of
            // the glyph box on the middle of the band.
            float baseline = top + mHeaderHeight / 2f - (fm.ascent + fm.descent) / 2;
            c.drawText(name, parent.getPaddingLeft() + mTextLeft, baseline, mTextPaint);
        }
    }
}
