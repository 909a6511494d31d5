package com.teltedor.gkscan.ui.activity.drawAd;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener;

/**
 * LinearLayoutManager that turns its RecyclerView into a pager: a PagerSnapHelper settles one full
 * page at a time, and the page changes are reported to an OnViewPagerListener.
 */
public class AdLayoutManager extends LinearLayoutManager {

    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mOnViewPagerListener;
    private boolean mInitReported;
    private int mCurrentPosition = RecyclerView.NO_POSITION;
    private RecyclerView mRecyclerView;

    public AdLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mOnViewPagerListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
        if (view.getOnFlingListener() == null) {
            mSnapHelper.attachToRecyclerView(view);
        }
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        mRecyclerView = null;
    }

    /**
     * The first layout with a page reports onInitComplete; that page counts as the current one.
     * Later layouts settle the page that scrollToPosition jumped to.
     */
    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (getChildCount() <= 0) {
            return;
        }
        if (!mInitReported) {
            mInitReported = true;
            mCurrentPosition = getPosition(getChildAt(0));
            if (mOnViewPagerListener != null) {
                mOnViewPagerListener.onInitComplete();
            }
            return;
        }
        if (mRecyclerView != null && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            checkPage();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            checkPage();
        }
    }

    /**
     * Reports the page that now fills the screen if it is another one than before.
     */
    private void checkPage() {
        View snapView = mSnapHelper.findSnapView(this);
        if (snapView == null) {
            return;
        }
        int position = getPosition(snapView);
        if (position == mCurrentPosition) {
            return;
        }
        int released = mCurrentPosition;
        mCurrentPosition = position;
        if (mOnViewPagerListener == null) {
            return;
        }
        mOnViewPagerListener.onPageRelease(position > released, released);
        mOnViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
    }
}
