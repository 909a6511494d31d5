/*
 * Reorderable list of SortHelper.SortEntity rows from item_main_sort, in which the user drags a
 * row by its move handle. bindItemTouchHelper must be called with the RecyclerView before any
 * drag, because onTouch starts drags through the ItemTouchHelper created there. As a dragged row
 * passes others, SimpItemTouchHelper swaps the matching entries in mList, so getList returns the
 * new order. Long-press drag is off, so a finger down on a handle is the only way to start a drag.
 * A swipe toward END only rebinds the row.
 */
package com.teltedor.gkscan.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.SortHelper;
import com.teltedor.gkscan.utils.Utils;

import java.util.Collections;
import java.util.List;

public class SortAdapter extends RecyclerView.Adapter<SortAdapter.Holder> implements View.OnTouchListener {

    /**
     * Poster size in pixels (48x36 dp), passed to Glide as the decode size for image rows.
     */
    private int mPosterHeight = Utils.dip2px(36);
    private int mPosterWidth = Utils.dip2px(48);
    private List<SortHelper.SortEntity> mList;
    private ItemTouchHelper mItemTouchHelper;
    private SimpItemTouchHelper mSimpItemTouchHelper;

    public void setList(List<SortHelper.SortEntity> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public List<SortHelper.SortEntity> getList() {
        return mList;
    }

    /**
     * The callback is created lazily, and the same instance is reused on later calls.
     */
    public SimpItemTouchHelper getItemTouchHelper() {
        if (mSimpItemTouchHelper == null) {
            mSimpItemTouchHelper = new SimpItemTouchHelper();
        }
        return mSimpItemTouchHelper;
    }

    /**
     * onTouch depends on the ItemTouchHelper created here, so this must run before the user
     * touches any handle.
     */
    public void bindItemTouchHelper(RecyclerView recyclerView) {
        ItemTouchHelper.Callback callback = getItemTouchHelper();
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public class SimpItemTouchHelper extends ItemTouchHelper.Callback {
        RecyclerView.ViewHolder mViewHolder;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // GridLayoutManager extends LinearLayoutManager, so the second check excludes grids.
            // Linear lists drag only up and down, while grids and other managers drag in all four
            // directions; swiping is allowed toward END in both cases.
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager
                    && !(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        ItemTouchHelper.END);
            } else {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                        ItemTouchHelper.END);

            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // A swipe removes nothing here: the row is bound again so it slides back.
            notifyItemChanged(viewHolder.getAdapterPosition());
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Each step of a drag swaps the source and target entries in mList, then reports the
            // move. For example, a step from position 2 to 3 swaps those two entries, so the data
            // order follows the screen.
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            Collections.swap(mList, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        //是否开启长按拖拽
        @Override
        public boolean isLongPressDragEnabled() {
            // Returning false means drags begin only when onTouch calls startDrag from the handle.
            return false;
        }

        /**
         * Item被选中开始拖拽时调用
         *
         * @param viewHolder
         * @param actionState
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // On idle, the view holder passed in can be null, hence the check. An active drag or
            // swipe paints the row light gray and records its holder.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                mViewHolder = viewHolder;
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Runs when the drag or swipe ends and restores the white background, undoing the gray
            // set in onSelectedChanged.
            viewHolder.itemView.setBackgroundColor(Color.WHITE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a finger-down on the handle starts a drag. The tag set during bind holds the row's
        // holder, and a negative layout position means the row is not laid out, so no drag starts.
        // Returning false leaves the touch unconsumed.
        if (MotionEvent.ACTION_DOWN == event.getActionMasked()) {
            Object tag = v.getTag();
            if (tag instanceof SortAdapter.Holder) {
                SortAdapter.Holder h = (SortAdapter.Holder) tag;
                if (h.getLayoutPosition() >= 0) {
                    mItemTouchHelper.startDrag(h);
                }
            }
        }
        return false;
    }

    public class Holder extends RecyclerView.ViewHolder {
        LinearLayout rootview;
        ImageView ivSortMove;
        ImageView ivItemPoster;
        TextView tvItemTags;
        TextView tvItemTitle;
        TextView tvItemData;
        TextView tvItemContentNum;
        View vSortlock;

        public Holder(@NonNull View itemView) {
            super(itemView);
            rootview = (LinearLayout) itemView.findViewById(R.id.layout_item_sort_rootview);
            ivSortMove = (ImageView) itemView.findViewById(R.id.iv_item_sort_move);
            ivItemPoster = (ImageView) itemView.findViewById(R.id.iv_item_sort_itemPoster);
            vSortlock = itemView.findViewById(R.id.layout_item_sort_lock);
            tvItemTitle = (TextView) itemView.findViewById(R.id.tv_item_sort_itemTitle);
            tvItemData = (TextView) itemView.findViewById(R.id.tv_item_sort_itemData);
            tvItemContentNum = (TextView) itemView.findViewById(R.id.tv_item_sort_itemContentNum);
            tvItemTags = (TextView) itemView.findViewById(R.id.tv_item_sort_itemTags);
            ivSortMove.setOnTouchListener(SortAdapter.this);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Out-of-range positions and null entries bind nothing, so the recycled row keeps whatever
        // it showed before.
        if (position >= mList.size() || position < 0) {
            return;
        }
        SortHelper.SortEntity entity = mList.get(position);
        if (entity == null) {
            return;
        }
        if (!TextUtils.isEmpty(entity.tags)) {
            holder.tvItemTags.setText(entity.tags);
            holder.tvItemTags.setVisibility(View.VISIBLE);
        } else {
            holder.tvItemTags.setVisibility(View.GONE);
        }
        holder.tvItemTitle.setText(entity.title);

        // Image entries load imgUrl through Glide, cropped to the poster size with a placeholder.
        // Folder entries show the fixed drawable in imgRes instead.
        if (!entity.isFloder) {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.mipmap.img_holer_hor)
                    .error(R.mipmap.img_holer_hor)
                    .override(mPosterWidth, mPosterHeight)
                    .centerCrop();
            Glide.with(holder.ivItemPoster.getContext())
                    .load(entity.imgUrl)
                    .apply(requestOptions)
                    .into(holder.ivItemPoster);

        } else {
            holder.ivItemPoster.setImageResource(entity.imgRes);
        }
        // A negative childCount hides the count; zero or more is shown as a number.
        if (entity.childCount < 0) {
            holder.tvItemContentNum.setVisibility(View.GONE);
        } else {
            holder.tvItemContentNum.setVisibility(View.VISIBLE);
            holder.tvItemContentNum.setText(entity.childCount + "");
        }
        holder.tvItemData.setText(entity.date);
        if(entity.isLock){
            holder.vSortlock.setVisibility(View.VISIBLE);
        }else{
            holder.vSortlock.setVisibility(View.GONE);
        }

        // Storing the holder on the handle lets onTouch find which row to drag.
        holder.ivSortMove.setTag(holder);
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }
}
