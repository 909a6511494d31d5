/*
 * Frame that holds a 24 dp wide IndexBar at its right edge, centred vertically, and sizes the
 * bar's height as a share of its own measured height.
 */
package com.teltedor.gkscan.view.IndexLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * 放在列表上层的索引区：右侧垂直居中放一个 {@link IndexBar}，其高度为本 View 高度乘以比例。
 */
public class IndexLayout extends FrameLayout {

    private final IndexBar mIndexBar;
    private float mHeightRatio = 1f;

    public IndexLayout(Context context) {
        this(context, null);
    }

    public IndexLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIndexBar = new IndexBar(context);
        int width = (int) (24 * context.getResources().getDisplayMetrics().density);
        addView(mIndexBar, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public IndexBar getIndexBar() {
        return mIndexBar;
    }

    /**
     * Share of this view's height the index bar takes, e.g. 0.7.
     */
    public void setIndexBarHeightRatio(float ratio) {
        mHeightRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LayoutParams params = (LayoutParams) mIndexBar.getLayoutParams();
        // E.g. 1000 px with ratio 0.7 gives 700 px; the params change before super.onMeasure so
        // the bar is measured at the new height in the same pass.
        int barHeight = (int) (height * mHeightRatio);
        // A measured height of 0 leaves the bar's height as it was.
        if (params.height != barHeight && height > 0) {
            params.height = barHeight;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
