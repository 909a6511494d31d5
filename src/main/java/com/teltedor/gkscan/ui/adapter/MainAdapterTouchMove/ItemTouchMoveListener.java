package com.teltedor.gkscan.ui.adapter.MainAdapterTouchMove;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The host's side of {@link ItemTouchHelperCallBack}. Positions are the list's adapter positions,
 * header rows included.
 */
public interface ItemTouchMoveListener {
    boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder, int srcPosition, int targetPosition);

    boolean onItemRemove(RecyclerView.ViewHolder holder, int position);

    /**
     * A drag starts.
     */
    void startMove(RecyclerView.ViewHolder holder);

    /**
     * The dragged row was let go.
     */
    void stopMove(RecyclerView.ViewHolder holder);

    boolean canMove();

    boolean canLongPress();
}
