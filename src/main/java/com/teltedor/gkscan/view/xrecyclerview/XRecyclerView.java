/*
 * Wraps the caller's adapter in WrapAdapter, which puts a pull-to-refresh header at position 0,
 * the added header views after it and a load-more footer at the end, and maps the other positions
 * back to the caller's items. onTouchEvent grows the refresh header as the finger drags down at
 * the top of the list and, on release past 60 dp, calls onRefresh; onScrollStateChanged calls
 * onLoadMore when scrolling stops with the last position visible. The caller ends each load with
 * refreshComplete, loadMoreComplete or setNoMore, because the refreshing state and mIsLoadingData
 * block further loads until then.
 */
package com.teltedor.gkscan.view.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带下拉刷新头、自定义头部和加载更多尾部的 RecyclerView。
 * Adapter positions: 0 is the pull-to-refresh header (zero high until pulled), then the views of
 * {@link #addHeaderView}, then the items, then the load-more footer while loading more is enabled.
 * {@link #getHeaderCount()} is the offset of the first item. The items are bound with the offset
 * taken off, while the item adapter's change notifications are passed on as they come: the
 * adapters of these lists notify in list positions that already include the headers.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * View types of the special rows; the added header at index i gets TYPE_HEADER_START + i, e.g.
     * 300003 for the second, and onCreateViewHolder checks these before the caller's types, so
     * item view types must avoid these values.
     */
    private static final int TYPE_REFRESH_HEADER = 300000;
    private static final int TYPE_FOOTER = 300001;
    private static final int TYPE_HEADER_START = 300002;

    private final List<View> mHeaderViews = new ArrayList<>();
    private ArrowRefreshHeader mRefreshHeader;
    private LoadingMoreFooter mFootView;
    private WrapAdapter mWrapAdapter;
    /**
     * The caller's adapter as given, kept so the data observer can be unregistered when the
     * adapter is replaced.
     */
    private Adapter mInnerAdapter;
    private LoadingListener mLoadingListener;

    private boolean mPullRefreshEnabled = true;
    private boolean mLoadingMoreEnabled = true;
    /**
     * mIsLoadingData is set when onLoadMore fires and cleared by loadMoreComplete or setNoMore;
     * mIsNoMore stops further load-more triggers until setNoMore(false).
     */
    private boolean mIsLoadingData = false;
    private boolean mIsNoMore = false;
    /**
     * Style ids of the animated indicator library the callers name; one plain spinner stands for
     * every style.
     */
    private int mRefreshProgressStyle;
    private int mLoadingMoreProgressStyle;
    /**
     * Raw Y of the previous touch event, or -1 when no gesture is being tracked.
     */
    private float mLastY = -1;

    /**
     * Passes every change of the caller's adapter on to the wrapper so the list redraws.
     */
    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mWrapAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Adapters report moves through notifyItemMoved, which carries a count of one, so
            // forwarding a single move covers them.
            mWrapAdapter.notifyItemMoved(fromPosition, toPosition);
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeader = new ArrowRefreshHeader(context);
        mFootView = new LoadingMoreFooter(context);
        // The footer starts hidden; setState shows it only while loading or when there is no more.
        mFootView.setVisibility(GONE);
    }

    // ==================================== headers and footer

    public void addHeaderView(View view) {
        // A header added after the adapter shifts every item position, hence the full data change;
        // before setAdapter the view is only stored.
        mHeaderViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter position of the first item: the refresh header plus the added headers.
     */
    public int getHeaderCount() {
        // E.g. with two added headers this is 3, so the caller's item 0 sits at position 3.
        return mHeaderViews.size() + 1;
    }

    public LoadingMoreFooter getDefaultFootView() {
        return mFootView;
    }

    public void setArrowImageView(int resId) {
        // The arrow shows no image until this is called.
        mRefreshHeader.mIvArrow.setImageResource(resId);
    }

    public void setRefreshProgressStyle(int style) {
        mRefreshProgressStyle = style;
    }

    public void setLoadingMoreProgressStyle(int style) {
        mLoadingMoreProgressStyle = style;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
        if (!enabled) {
            // Disabling hides the footer, and the data change below drops its row, since
            // getItemCount counts it only while enabled.
            mFootView.setState(LoadingMoreFooter.STATE_COMPLETE);
        }
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void setNoMore(boolean noMore) {
        // Also ends a running load; true shows the no-more text and keeps onScrollStateChanged
        // from loading again, false hides the footer.
        mIsLoadingData = false;
        mIsNoMore = noMore;
        mFootView.setState(noMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void refreshComplete() {
        // Collapses the header to zero height and returns it to the normal state; until then
        // load-more is not triggered.
        mRefreshHeader.refreshComplete();
    }

    public void loadMoreComplete() {
        mIsLoadingData = false;
        mFootView.setState(mIsNoMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    // ==================================== adapter and layout

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter stops reporting to this view before the new one is wrapped; null clears
        // both adapters.
        if (mInnerAdapter != null) {
            mInnerAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mInnerAdapter = adapter;
        if (adapter == null) {
            mWrapAdapter = null;
            super.setAdapter(null);
            return;
        }
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        // Registered once the wrapper is set, so every forwarded notification finds a wrapper.
        adapter.registerAdapterDataObserver(mDataObserver);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // The lookup reads mWrapAdapter on each call, so the adapter may be set before or after
        // the layout manager; a span lookup set later on the same manager replaces this one.
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layout;
            // The headers and the footer take a whole row.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return mWrapAdapter != null && mWrapAdapter.isSpecial(position) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    // ==================================== pull to refresh, load more

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A gesture whose ACTION_DOWN was not seen here still gets a starting point from its first
        // event.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                // deltaY is the movement since the previous event, positive when dragging down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (canPull()) {
                    // The header grows by half the finger travel: a 240 px drag adds 120 px.
                    mRefreshHeader.onMove(deltaY / 2);
                    // While the header is showing and not yet refreshing, the move skips super, so
                    // the list does not scroll under the pulling finger.
                    if (mRefreshHeader.getVisibleHeight() > 0 && mRefreshHeader.mState < ArrowRefreshHeader.STATE_REFRESHING) {
                        return false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // releaseAction returns true only on the release that moves the header into
                // refreshing, so onRefresh fires once per pull.
                if (mRefreshHeader.releaseAction() && mLoadingListener != null) {
                    mLoadingListener.onRefresh();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean canPull() {
        // The refresh header is attached only while the list is scrolled to its top.
        return mPullRefreshEnabled && mLoadingListener != null && mRefreshHeader.getParent() != null;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more needs the scroll to have stopped, a listener, load-more enabled, no load
        // running, more data to come and no refresh in progress.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || !mLoadingMoreEnabled
                || mIsLoadingData || mIsNoMore || mRefreshHeader.mState == ArrowRefreshHeader.STATE_REFRESHING) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // GridLayoutManager passes this check, being a LinearLayoutManager.
        if (!(layoutManager instanceof LinearLayoutManager) || mWrapAdapter == null) {
            return;
        }
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // The last position is the footer, visible once the end is reached; the size test needs at
        // least one item, e.g. with one added header the count is 2 headers plus 1 footer plus
        // items, so loading starts only above 3.
        if (last >= mWrapAdapter.getItemCount() - 1 && mWrapAdapter.getItemCount() > getHeaderCount() + 1) {
            // The flag is set before the callback, so later idle scrolls do not call onLoadMore
            // again until the load is marked done.
            mIsLoadingData = true;
            mFootView.setState(LoadingMoreFooter.STATE_LOADING);
            mLoadingListener.onLoadMore();
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    // ==================================== wrapping adapter

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter mAdapter;

        WrapAdapter(Adapter adapter) {
            mAdapter = adapter;
            // Stable ids are chosen here, before the wrapper is attached, because RecyclerView
            // rejects changing them once an adapter has observers.
            setHasStableIds(adapter.hasStableIds());
        }

        boolean isSpecial(int position) {
            // E.g. two header positions, five items and load-more enabled give a count of 8, with
            // positions 0, 1 and 7 special.
            return position < getHeaderCount() || (mLoadingMoreEnabled && position == getItemCount() - 1);
        }

        @Override
        public int getItemCount() {
            return getHeaderCount() + mAdapter.getItemCount() + (mLoadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < getHeaderCount()) {
                // Position 1 is the first added header, giving TYPE_HEADER_START.
                return TYPE_HEADER_START + position - 1;
            }
            if (mLoadingMoreEnabled && position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            // Item positions lose the header offset: position 3 with a header count of 3 asks the
            // caller for item 0.
            return mAdapter.getItemViewType(position - getHeaderCount());
        }

        @Override
        public long getItemId(int position) {
            if (isSpecial(position)) {
                // The special rows have no ids of their own.
                return NO_ID;
            }
            return mAdapter.getItemId(position - getHeaderCount());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // Each special row is one shared view, so a new holder first takes it out of any
                // parent it had.
                return new SimpleViewHolder(detach(mRefreshHeader));
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(detach(mFootView));
            }
            int headerIndex = viewType - TYPE_HEADER_START;
            if (headerIndex >= 0 && headerIndex < mHeaderViews.size()) {
                return new SimpleViewHolder(detach(mHeaderViews.get(headerIndex)));
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Special rows are complete in their own views; only item positions are bound, with
            // the header offset removed.
            if (!isSpecial(position)) {
                mAdapter.onBindViewHolder(holder, position - getHeaderCount());
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (!isSpecial(position)) {
                mAdapter.onBindViewHolder(holder, position - getHeaderCount(), payloads);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            // The caller's adapter hears only about holders it created; SimpleViewHolder marks
            // every special row.
            if (!(holder instanceof SimpleViewHolder)) {
                mAdapter.onViewAttachedToWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (!(holder instanceof SimpleViewHolder)) {
                mAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (!(holder instanceof SimpleViewHolder)) {
                mAdapter.onViewRecycled(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // Both attach callbacks pass through unchanged, so the caller's adapter sees the
            // RecyclerView it is shown in.
            mAdapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            mAdapter.onDetachedFromRecyclerView(recyclerView);
        }

        /**
         * A header view is held once; a new holder for it takes it from its old parent.
         */
        private View detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // The view's layout params are replaced by full-width RecyclerView params that keep
            // the old height; for the refresh header this keeps its current pulled height, which
            // getVisibleHeight reads from the params.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return view;
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
            // Not recyclable, so these holders never go into the recycled pool for reuse.
            setIsRecyclable(false);
        }
    }

    // ==================================== refresh header, footer

    /**
     * 下拉刷新头：箭头 + 进度 + 提示文字，高度随下拉变化。
     */
    private static class ArrowRefreshHeader extends LinearLayout {
        /**
         * Normal means pulled less than 60 dp, release-to-refresh pulled further, refreshing held
         * open until refreshComplete; the order matters because the code compares states with <
         * and <=.
         */
        static final int STATE_NORMAL = 0;
        static final int STATE_RELEASE_TO_REFRESH = 1;
        static final int STATE_REFRESHING = 2;

        final ImageView mIvArrow;
        private final ProgressBar mProgressBar;
        private final TextView mTvStatus;
        private final int mMeasuredHeight;
        int mState = STATE_NORMAL;

        ArrowRefreshHeader(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            // 60 dp is both the pull needed to start a refresh and the height held while
            // refreshing, e.g. 180 px at density 3; the spinner is half of it and the text margin
            // a quarter.
            mMeasuredHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
            mIvArrow = new ImageView(context);
            addView(mIvArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mProgressBar = new ProgressBar(context);
            int size = mMeasuredHeight / 2;
            addView(mProgressBar, new LayoutParams(size, size));
            mProgressBar.setVisibility(GONE);
            mTvStatus = new TextView(context);
            mTvStatus.setText(R.string.xrecyclerview_pull_refresh);
            LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.leftMargin = size / 2;
            addView(mTvStatus, textParams);
            // Starting at height 0 keeps the header invisible at position 0 until it is pulled.
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        }

        int getVisibleHeight() {
            ViewGroup.LayoutParams lp = getLayoutParams();
            // The visible height is the layout params height; before params exist it counts as 0.
            return lp == null ? 0 : lp.height;
        }

        void setVisibleHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Negative heights clamp to 0, and an unchanged height skips setLayoutParams and the
            // relayout it requests.
            if (lp.height != Math.max(0, height)) {
                lp.height = Math.max(0, height);
                setLayoutParams(lp);
            }
        }

        void onMove(float delta) {
            // A hidden header only opens on a downward move; once open, upward moves shrink it.
            if (getVisibleHeight() > 0 || delta > 0) {
                setVisibleHeight((int) (getVisibleHeight() + delta));
                // The state follows the height only before a refresh starts: at density 2 a height
                // of 130 px is past 120 and shows release-to-refresh, and dropping back to 110
                // returns it to normal.
                if (mState <= STATE_RELEASE_TO_REFRESH) {
                    setState(getVisibleHeight() > mMeasuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
                }
            }
        }

        /**
         * Finger lifted: starts the refresh when pulled far enough.
         *
         * @return whether a refresh starts now
         */
        boolean releaseAction() {
            boolean start = false;
            if (mState == STATE_RELEASE_TO_REFRESH) {
                setState(STATE_REFRESHING);
                start = true;
            }
            // A header already refreshing snaps back to 60 dp without starting again; any other
            // state collapses to 0.
            setVisibleHeight(mState == STATE_REFRESHING ? mMeasuredHeight : 0);
            return start;
        }

        void refreshComplete() {
            setState(STATE_NORMAL);
            setVisibleHeight(0);
        }

        private void setState(int state) {
            mState = state;
            mProgressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
            mIvArrow.setVisibility(state == STATE_REFRESHING ? GONE : VISIBLE);
            // The arrow flips 180 degrees once a release would start a refresh.
            mIvArrow.setRotation(state == STATE_RELEASE_TO_REFRESH ? 180 : 0);
            if (state == STATE_REFRESHING) {
                mTvStatus.setText(R.string.xrecyclerview_refreshing);
            } else if (state == STATE_RELEASE_TO_REFRESH) {
                mTvStatus.setText(R.string.xrecyclerview_release_refresh);
            } else {
                mTvStatus.setText(R.string.xrecyclerview_pull_refresh);
            }
        }
    }

    /**
     * 加载更多尾部：加载中显示进度与 loading 提示，没有更多时显示 noMore 提示。
     */
    public static class LoadingMoreFooter extends LinearLayout {
        static final int STATE_LOADING = 0;
        static final int STATE_COMPLETE = 1;
        static final int STATE_NOMORE = 2;

        private final ProgressBar mProgressBar;
        private final TextView mTvText;
        private String mLoadingHint;
        private String mNoMoreHint;

        public LoadingMoreFooter(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
            mLoadingHint = context.getString(R.string.xrecyclerview_loading);
            mNoMoreHint = context.getString(R.string.xrecyclerview_nomore);
            mProgressBar = new ProgressBar(context);
            // The spinner is 30 dp square, twice the vertical padding.
            addView(mProgressBar, new LayoutParams(padding * 2, padding * 2));
            mTvText = new TextView(context);
            addView(mTvText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        /**
         * A new hint shows from the next setState call on.
         */
        public void setLoadingHint(String hint) {
            mLoadingHint = hint;
        }

        public void setNoMoreHint(String hint) {
            mNoMoreHint = hint;
        }

        void setState(int state) {
            switch (state) {
                case STATE_LOADING:
                    mProgressBar.setVisibility(VISIBLE);
                    mTvText.setText(mLoadingHint);
                    setVisibility(VISIBLE);
                    break;
                case STATE_NOMORE:
                    mProgressBar.setVisibility(GONE);
                    mTvText.setText(mNoMoreHint);
                    setVisibility(VISIBLE);
                    break;
                // STATE_COMPLETE and any other value hide the whole footer.
                default:
                    setVisibility(GONE);
                    break;
            }
        }
    }
}
