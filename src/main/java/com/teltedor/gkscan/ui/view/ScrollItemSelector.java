/*
 * Builds a horizontal strip of TextViews, one per string, where a tap or a call selects an item
 * and scrolls the strip so the item's centre lines up with the selector's centre. Scrolling runs
 * through a Scroller driven frame by frame from computeScroll. A map from item text to view lets
 * selectItem find items by string and lets selection reset the other items' alpha. While
 * lockedItemAlpha is not 1, selecting only dims the other items and neither scrolls nor notifies.
 * addItem must run before selectItem can find anything.
 */
package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.teltedor.gkscan.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 滚动的Item选择
 * <p>自带滚动动画</p>
 */

public class ScrollItemSelector extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private Scroller mScroller;
    private TextView mCurrentTextView;
    /**
     * isLockedItem returns true only while this is exactly 1, and that is also the only state in
     * which selectView scrolls and calls the callback.
     */
    private float lockedItemAlpha = 1;
    private int PADDING_LEFT_RIGHT = 40;
    private String mSelectItemStr;
    private Map<String, TextView> mViewMap;
    private ItemSelect mItemSelect;

    public ScrollItemSelector(Context context) {
        this(context, null);
    }

    public ScrollItemSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollItemSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;
        mScroller = new Scroller(context);

        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * 选择回调
     *
     * @param itemSelect
     */
    public void setItemSelect(ItemSelect itemSelect) {
        mItemSelect = itemSelect;
    }

    /**
     * 添加Item
     *
     * @param itemsStr
     */
    public void addItem(String[] itemsStr) {
        mLayoutInflater = LayoutInflater.from(mContext);
        TextView view;
        for (String item : itemsStr) {
            view = (TextView) mLayoutInflater.inflate(R.layout.view_scrollitemselector_text, this, false);
            view.setText(item);
            view.setOnClickListener(this);
            addView(view);
            // Keyed by text: a repeated string replaces the earlier view in the map, so the
            // earlier view stays in the strip but is no longer found by selectItem or touched by
            // the alpha loops.
            theViewMap().put(item, view);
        }
    }


    /**
     * 选择
     *
     * @param chooseStr
     */
    public void selectItem(String chooseStr) {
        // The string is stored before lookup. An unknown string gives a null view, selectView
        // returns at once, and getSelectItemStr still returns the unknown string.
        mSelectItemStr = chooseStr;
        selectView(theViewMap().get(mSelectItemStr));
    }

    /**
     * 获取选择的Item值
     *
     * @return
     */
    public String getSelectItemStr() {
        return mSelectItemStr;
    }

    /**
     * Item的锁定状态
     *
     * @return
     */
    public boolean isLockedItem() {
        return lockedItemAlpha == 1;
    }


    /**
     * 设置锁定状态
     *
     * @param alpha Item透明值 0 - 1
     */
    public void setLockedItem(float alpha) {
        lockedItemAlpha = alpha;
        // This reapplies the new alpha to the current item, and does nothing if no item has been
        // selected yet.
        selectView(mCurrentTextView);
    }

    private void selectView(TextView view) {
        if (view == null) return;
        // This is set even in the dimming branch below, where mCurrentTextView does not change, so
        // the two can then disagree.
        mSelectItemStr = view.getText().toString();
        if (lockedItemAlpha != 1) {
            Set<Map.Entry<String, TextView>> entries = theViewMap().entrySet();
            for (Map.Entry<String, TextView> entry : entries) {
                TextView textView = entry.getValue();
                if (mCurrentTextView != textView) textView.setAlpha(lockedItemAlpha);
            }
            return;
        }

        Set<Map.Entry<String, TextView>> entries = theViewMap().entrySet();
        for (Map.Entry<String, TextView> entry : entries) {
            TextView textView = entry.getValue();
            // mCurrentTextView still holds the previous selection here, so every item except the
            // previous one is reset to alpha 1.
            if (mCurrentTextView != textView) textView.setAlpha(lockedItemAlpha);
        }
        if (view == null) return;

        int left = view.getLeft();
        int width = view.getWidth();
        int center = left + width / 2;
        int width_2 = getWidth();
        // Example: selector width 1000, item left 700 and width 100 give centre 750 and defX =
        // -(500-750) = 250. Scrolling to x=250 puts the item's centre at the selector's middle.
        int defX = -(width_2 / 2 - center);

        // 滚动
        smoothScrollTo(defX, 0);

        // Set only after the scroll and the alpha pass, so the loop above compared against the
        // previous selection.
        mCurrentTextView = view;
        if (mItemSelect != null)
            mItemSelect.item(theViewMap(), mCurrentTextView, mCurrentTextView.getText().toString());

    }

    /**
     * 指定到上一个Item
     */
    public void previousItem() {
        // With no current item indexOfChild returns -1, so previousItem does nothing and nextItem
        // selects child 0. Both go through onClick, the same path a tap takes.
        int index = indexOfChild(mCurrentTextView);
        int startIndex = index - 1;
        if (startIndex >= 0) {
            onClick(getChildAt(startIndex));
        }
    }

    /**
     * 指定到下一个Item
     */
    public void nextItem() {
        int index = indexOfChild(mCurrentTextView);

        int startIndex = index + 1;
        int itemCount = getChildCount();

        if (startIndex < itemCount) {
            onClick(getChildAt(startIndex));
        }
    }


    /**
     * 平滑滚动
     *
     * @param x
     * @param y
     */
    public void smoothScrollTo(int x, int y) {
        //设置mScroller的滚动偏移量
        int scrollX = mScroller.getFinalX();
        // Offsets are measured from the Scroller's final position rather than getScrollX, so a new
        // target during a running scroll is computed from where that scroll would end.
        int scrollY = mScroller.getFinalY();
        int dx = x - scrollX;
        int dy = y - scrollY;
        smoothScrollBy(dx, dy);
    }

    /**
     * 平滑滚动
     *
     * @param dx
     * @param dy
     */
    public void smoothScrollBy(int dx, int dy) {
        //设置mScroller的滚动偏移量
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
        // The new animation starts at the previous target, so an unfinished scroll jumps to its
        // end before the new one animates. invalidate triggers the draw pass that calls
        // computeScroll.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while the animation runs. Each frame applies the
        // position and posts another invalidate until it finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * Created lazily. After detach nulls it, the next call makes a fresh empty map, while the
     * Scroller is only ever created in the constructor.
     */
    private Map<String, TextView> theViewMap() {
        if (mViewMap == null) mViewMap = new HashMap<>();
        return mViewMap;
    }

    @Override
    protected void onDetachedFromWindow() {
        mContext = null;
        mItemSelect = null;
        mViewMap = null;
        mScroller = null;
        mCurrentTextView = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Only TextView children trigger selection.
        if (v != null && v instanceof TextView) {
            selectView((TextView) v);
        }
    }

    public interface ItemSelect {
        /**
         * Called only from the unscrolling-free path, that is when lockedItemAlpha is 1, with the
         * whole map, the newly selected view and its text.
         */
        void item(Map<String, TextView> mViewMaps, TextView selView, String selectStr);
    }
}
