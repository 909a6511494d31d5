package com.teltedor.gkscan.view.RecyclerViewLayoutManager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.utils.LogUtils;

/**
 * GridLayoutManager with the same guard as {@link WrapContentLinearLayoutManager}: an
 * inconsistent adapter drops one layout pass instead of crashing the list.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e("WrapContentGridLayoutManager", "onLayoutChildren: " + e.getMessage());
        }
    }
}
