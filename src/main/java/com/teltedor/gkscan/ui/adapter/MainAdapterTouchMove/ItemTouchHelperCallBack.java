/*
 * Connects RecyclerView's ItemTouchHelper to two host callbacks: ItemTouchMoveListener decides
 * whether rows may be dragged and performs each reorder, and MoveToFloderListener says whether the
 * dragged row is over a folder right now. Each onMove asks the folder question first, so swaps
 * stop while a folder is under the finger, and getAnimationDuration asks it again on release to
 * drop the settle animation. startMove and stopMove bracket a drag: the first when the drag state
 * begins, the second from clearView after the helper has restored the row.
 */
package com.teltedor.gkscan.ui.adapter.MainAdapterTouchMove;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.ui.adapter.MainItemAdapter;

/**
 * 主列表文档的拖动排序：只有文档格子（不是头部）可拖，方向上下左右，不可侧滑。拖到文件夹上方时不交换位置，
 * 松手后由宿主把文档放进文件夹，格子不飞回原处。
 */
public class ItemTouchHelperCallBack extends ItemTouchHelper.Callback {

    private final ItemTouchMoveListener mItemTouchMoveListener;
    /**
     * May be null; isOverFloder then treats every drag as never over a folder.
     */
    private final MoveToFloderListener mMoveToFloderListener;

    public ItemTouchHelperCallBack(ItemTouchMoveListener itemTouchMoveListener, MoveToFloderListener moveToFloderListener) {
        mItemTouchMoveListener = itemTouchMoveListener;
        mMoveToFloderListener = moveToFloderListener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Header rows and other holder types get no flags, and neither does any row while the
        // host's canMove is false, so the helper neither drags nor swipes them.
        if (!(viewHolder instanceof MainItemAdapter.MainItemViewHolder) || !mItemTouchMoveListener.canMove()) {
            return makeMovementFlags(0, 0);
        }
        // All four directions, as the rows sit in a grid where a drag moves sideways as well as up
        // and down.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Asked by the helper, so the host can switch long-press dragging on or off while the list
        // is shown.
        return mItemTouchMoveListener.canLongPress();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // False leaves the adapter as it is, so the dragged row follows the finger without
        // swapping with the target.
        if (!(target instanceof MainItemAdapter.MainItemViewHolder) || isOverFloder()) {
            return false;
        }
        // The host's return value tells the helper whether the move actually took place.
        return mItemTouchMoveListener.onItemMove(viewHolder, target, viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        mItemTouchMoveListener.onItemRemove(viewHolder, viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // viewHolder is null when the state returns to idle, so only the start of a drag reaches
        // startMove.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            mItemTouchMoveListener.startMove(viewHolder);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // super lets the helper restore the row's view before the host is told the drag has ended.
        super.clearView(recyclerView, viewHolder);
        mItemTouchMoveListener.stopMove(viewHolder);
    }

    @Override
    public long getAnimationDuration(@NonNull RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        // Dropped on a folder, the document leaves the list: no fly-back to its place.
        if (isOverFloder()) {
            return 0;
        }
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    private boolean isOverFloder() {
        // A missing folder listener counts as not over a folder.
        return mMoveToFloderListener != null && mMoveToFloderListener.moveToFloder();
    }
}
