/*
 * Fills a header with an inflated layout holding a back icon, a title, a right-hand text button
 * and a top view. An optional background color is read from styled attributes when the view is
 * built. Its setters forward text and click listeners to the matching child views. On detach the
 * child views are passed to ViewNullUtils before the superclass runs.
 */
package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.utils.ViewNullUtils;

public class TopTitleBackView extends FrameLayout {
    private LayoutInflater mLayoutInflater;

    public TopTitleBackView(Context context) {
        this(context, null);
    }

    public TopTitleBackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopTitleBackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView needs the inflater, so it is created first. The attribute read that follows
        // needs mView, which initView sets.
        mLayoutInflater = LayoutInflater.from(context);
        initView();

        // Index 0 is the first entry of the R.styleable.TopTitleBackView array.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TopTitleBackView);
        // When the attribute is not set, the layout's own background is left in place.
        int color = typedArray.getColor(0, -1);
        if (typedArray.hasValue(0)) {
            mView.setBackgroundColor(color);
        }
        typedArray.recycle();
    }

    private View mView;
    private View topView;
    private ImageView backView;
    private TextView titleView;
    private TextView mTvRight;

    private void initView() {
        // Inflating against this with attachToRoot false keeps the layout params of the layout's
        // root, which addView then uses.
        mView = mLayoutInflater.inflate(R.layout.view_toptitlebackview, this, false);
        addView(mView);
        topView = mView.findViewById(R.id.v_toptitleback_top);
        backView = mView.findViewById(R.id.iv_toptitleback_back);
        titleView = mView.findViewById(R.id.iv_toptitleback_title);
        mTvRight = mView.findViewById(R.id.tv_toptitleback_right);
    }

    /**
     * Hands out the top child view so callers can resize or style it themselves.
     */
    public View getTopFitView() {
        return topView;
    }

    public void setTitle(String title) {
        // These null checks let the setters be called at any time without throwing when a child
        // view was not found in the layout.
        if (titleView != null)
            titleView.setText(title);
    }

    public void setRight(String right) {
        if (mTvRight != null)
            mTvRight.setText(right);
    }

    public void setRightViewListener(OnClickListener onClickListener) {
        if (mTvRight != null)
            mTvRight.setOnClickListener(onClickListener);
    }

    public void setBackViewListener(OnClickListener onClickListener) {
        if (backView != null)
            backView.setOnClickListener(onClickListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the inflater reference. The child views are handed to ViewNullUtils before the
        // superclass detaches.
        mLayoutInflater = null;
        ViewNullUtils.nullView(topView);
        ViewNullUtils.nullView(backView);
        ViewNullUtils.nullView(titleView);
        ViewNullUtils.nullView(mTvRight);

        super.onDetachedFromWindow();
    }
}
