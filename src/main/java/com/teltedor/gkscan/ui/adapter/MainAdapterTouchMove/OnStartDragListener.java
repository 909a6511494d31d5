package com.teltedor.gkscan.ui.adapter.MainAdapterTouchMove;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter asks its host to start dragging a row (long press in the grid).
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
