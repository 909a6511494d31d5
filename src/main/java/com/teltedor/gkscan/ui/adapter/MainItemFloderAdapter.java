/*
 * Shows folder entities in a RecyclerView, either as a grid or as a list, with a separate list row
 * layout on tablets, and reports taps on a cell and on its edit icon to two listeners. setList and
 * addNewFloder replace or grow mList and rebind every row. onBindViewHolder fills the title, the
 * item count and the position tags, and in grid mode records each bound cell in mViewHolderSet,
 * which every full refresh empties. The edit icon of the last tapped cell is kept in mIvSelect and
 * shows the selected drawable until another cell is selected or that view is bound to a different
 * position. Grid sizing is applied only when a holder is constructed while isGrid is true, so
 * setGrid should come before holders are created.
 */
package com.teltedor.gkscan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.ui.adapter.MainAdapterTouchMove.FloderItemInfoHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MainItemFloderAdapter extends RecyclerView.Adapter<MainItemFloderAdapter.ViewHolder> implements View.OnClickListener {
    public final static String TAG = "MainItemFloderAdapter";
    private Context mContext;
    private int mItemLineCount;
    private ArrayList<FloderDaoEntity> mList;
    private FloderClickListener mItemClickListener;
    private FloderEditClickListener mFloderEditClickListener;
    /**
     * Adapter position of the cell whose edit area was last tapped; onClick sets it and
     * onBindViewHolder compares against it.
     */
    private int mSelectIndex;
    private boolean isTabletDevice = false;

    /**
     * Pixel width of a grid cell's folder view; its height is this times WHrate, and mImgPadding
     * is added to both sides of the root view.
     */
    private int mImgWidth;
    private int mImgPadding;

    /**
     * Grid-mode record of bound cells paired with their folder entity; it stays null until the
     * first grid bind, and every full refresh empties it.
     */
    private Set<FloderItemInfoHolder> mViewHolderSet;
    private boolean isGrid = false;

    private final static int VIEWTYPE_GRID = 100;
    private final static int VIEWTYPE_LIST = 101;

    public Set<FloderItemInfoHolder> getViewHolderSet() {
        return mViewHolderSet;
    }

    public boolean isGrid() {
        return isGrid;
    }

    /**
     * Only changes the flag without notifying, so rows switch type on their next bind and holders
     * built earlier keep the sizing they were created with.
     */
    public void setGrid(boolean grid) {
        isGrid = grid;
    }

    /**
     * Null entries are removed from the passed list in place, so the caller's list changes too; if
     * any were removed, the parent folder of the first remaining entry is passed to checkFloder. A
     * null list is stored as is and getItemCount reports 0.
     */
    public void setList(ArrayList<FloderDaoEntity> list) {
        if (list != null && list.size() > 0) {
            boolean needCheck = false;
            // Iterator.remove is used because removing through the ArrayList while iterating would
            // throw ConcurrentModificationException.
            Iterator<FloderDaoEntity> it = list.iterator();
            while (it.hasNext()) {
                FloderDaoEntity item = it.next();
                if (item == null) {
                    it.remove();
                    needCheck = true;
                }
            }
            // The isEmpty check covers a list made only of nulls, where get(0) would throw.
            if (needCheck && !list.isEmpty()) {
                DaoDataOperateHelper.getInstance().checkFloder(list.get(0).getParentFloderId());
            }
        }
        mList = list;
        notifyDataSetChanged();
        // Recorded cells no longer match their positions after a full refresh, so the set is
        // emptied and the coming binds refill it.
        if (mViewHolderSet != null) {
            mViewHolderSet.clear();
        }
    }

    /**
     * Appends to the current list, so setList must already have been given a non-null list; every
     * row is rebound, not only the new one.
     */
    public void addNewFloder(FloderDaoEntity entity) {
        mList.add(entity);
        notifyDataSetChanged();
        if (mViewHolderSet != null) {
            mViewHolderSet.clear();
        }
    }

    //设置条目点击监听
    public void setItemClickListener(FloderClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setFloderLongClickListener(FloderEditClickListener listener) {
        this.mFloderEditClickListener = listener;
    }

    /**
     * width and padding are pixel sizes used for grid cells; lineCount is only stored.
     */
    public MainItemFloderAdapter(Context ctx, int lineCount, int width, int padding, boolean isTabletDevice) {
        this.mContext = ctx;
        this.isTabletDevice = isTabletDevice;
        this.mImgWidth = width;
        this.mImgPadding = padding;
        this.mItemLineCount = lineCount;
    }

    /**
     * Height-to-width ratio of a grid cell: a width of 200 gives a height of (int)(200 * 1.24) =
     * 248.
     */
    public static final float WHrate = 1.24f;

    /**
     * Edit icon view currently showing the selected drawable, or null when no cell is selected.
     */
    private ImageView mIvSelect = null;
    /**
     * When false, every bound cell hides its edit area with INVISIBLE, so the cell keeps its
     * space.
     */
    private boolean mOperable = true;

    public void setOperable(boolean operable) {
        // All rows are rebound only when the flag actually changes.
        if (mOperable != operable) {
            mOperable = operable;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, so all cells change layout together.
        if (isGrid) {
            return VIEWTYPE_GRID;
        } else {
            return VIEWTYPE_LIST;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Grid cells use one layout on every device; list cells use the tablet layout when
        // isTabletDevice is set, and the default branch falls back to the phone list layout.
        switch (viewType) {
            case VIEWTYPE_GRID:
                View view2 = LayoutInflater.from(mContext).inflate(R.layout.item_main_itemfloderlayout_grid, parent, false);
                ViewHolder viewHolder2 = new ViewHolder(view2);
                return viewHolder2;
            case VIEWTYPE_LIST:
                if (isTabletDevice) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_main_itemfloderlayout_table, parent, false);
                    ViewHolder viewHolder = new ViewHolder(view);
                    return viewHolder;
                } else {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_main_itemfloderlayout, parent, false);
                    ViewHolder viewHolder = new ViewHolder(view);
                    return viewHolder;
                }
            default:
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_main_itemfloderlayout, parent, false);
                ViewHolder viewHolder = new ViewHolder(view);
                return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FloderDaoEntity itemManager = mList.get(position);
        // A null entry returns early and leaves the holder's views as they were last bound.
        if (itemManager == null) return;
        holder.getFloderTitle().setText(itemManager.getTitle());
        // The shown count is images plus child folders, a null list counting as 0: 3 images and 2
        // subfolders show 5.
        int count = 0;
        if (itemManager.getImgProjList() != null) {
            count += itemManager.getImgProjList().size();
        }
        if (itemManager.getChildFloderList() != null) {
            count += itemManager.getChildFloderList().size();
        }
        holder.tvContentNum.setText("" + count);
        // Position tags let the single onClick handler find the row; the edit area also carries
        // its icon view under mainFloderAdapter_iv_tag so onClick can mark it selected.
        holder.mainFloderRootView.setTag(position);
        holder.mainFloderRootView.setOnClickListener(this);

        holder.vEditLayout.setTag(position);
        holder.vEditLayout.setTag(R.id.mainFloderAdapter_iv_tag, holder.ivEditView);
        holder.vEditLayout.setOnClickListener(this);
        if (isGrid) {
            if (mViewHolderSet == null) mViewHolderSet = new HashSet<>();
            FloderItemInfoHolder mainImgHolder = new FloderItemInfoHolder(holder, itemManager, null);
            // A re-bound cell replaces its entry, so no entry keeps a folder the cell no longer shows.
            mViewHolderSet.remove(mainImgHolder);
            mViewHolderSet.add(mainImgHolder);
        }

        // A recycled view can carry the selected icon to another row; when this view holds the
        // selected icon but now shows a different position, the selection is cleared and the icon
        // reset.
        if (holder.ivEditView == mIvSelect && position != mSelectIndex) {
            clearSelectFloderView();
        }
        if (!mOperable) {
            holder.vEditLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.vEditLayout.setVisibility(View.VISIBLE);
        }

        // The poster always shows the generic folder icon.
        holder.ivPoster.setImageResource(R.mipmap.ic_floder);
    }

    /**
     * item条目viewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ViewGroup mainFloderView;
        ViewGroup mainFloderRootView;
        ViewGroup vEditLayout;
        ImageView ivEditView;
        TextView floderTitle;
        ImageView ivPoster;
        TextView tvContentNum;

        /**
         * Reads the adapter's isGrid at creation time; in grid mode the folder view is sized
         * mImgWidth by mImgWidth * WHrate and the root gets the padding added, so width 200 and
         * padding 16 give 200x248 inside 216x264.
         */
        public ViewHolder(View view) {
            super(view);
            mainFloderRootView = (ViewGroup) view.findViewById(R.id.layout_mainact_item_floder_root);
            mainFloderView = (ViewGroup) view.findViewById(R.id.layout_mainact_item_floder);
            vEditLayout = (ViewGroup) view.findViewById(R.id.layout_mainact_item_floder_edit);
            ivEditView = (ImageView) view.findViewById(R.id.iv_mainact_item_floder_edit);
            floderTitle = (TextView) view.findViewById(R.id.tv_mainact_item_floder_title);
            tvContentNum = (TextView) view.findViewById(R.id.tv__mainact_item_floder_itemContentNum);
            ivPoster = (ImageView) view.findViewById(R.id.iv_main_itemPoster);
            if (isGrid) {
                // The cast expects the folder view's parent in the grid layout to be a
                // RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainFloderView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new RelativeLayout.LayoutParams(mImgWidth, (int) (mImgWidth * WHrate));
                } else {
                    layoutParams.width = mImgWidth;
                    layoutParams.height = (int) (mImgWidth * WHrate);
                }
                mainFloderView.setLayoutParams(layoutParams);
                mainFloderRootView.setLayoutParams(new ViewGroup.LayoutParams(layoutParams.width + mImgPadding, layoutParams.height + mImgPadding));
            }
        }

        /**
         * Returns the root view, not mainFloderView.
         */
        public ViewGroup getMainFloderView() {
            return mainFloderRootView;
        }

        public TextView getFloderTitle() {
            return floderTitle;
        }

        public ViewGroup getvEditLayout() {
            return vEditLayout;
        }

        public ImageView getIvEditView() {
            return ivEditView;
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // Both the row root and the edit area send clicks here; the view id tells them apart and
        // the tag holds the adapter position set at bind time.
        if (v.getId() == R.id.layout_mainact_item_floder_root) {
            // The tag is checked against the current size because the list may have changed since
            // the view was bound.
            if (v.getTag() != null && (int) v.getTag() < mList.size()) {
                if (mItemClickListener != null) {
                    mItemClickListener.floderItemClick((int) v.getTag(), mList.get((int) v.getTag()));
                }
            }
        } else if (v.getId() == R.id.layout_mainact_item_floder_edit) {
            if (v.getTag() != null) {
                // The tapped position is remembered so onBindViewHolder can tell when the
                // highlighted icon has moved to another row.
                mSelectIndex = (int) v.getTag();
                if (mSelectIndex < mList.size()) {
                    Object selectIvView = v.getTag(R.id.mainFloderAdapter_iv_tag);
                    if (selectIvView instanceof ImageView) {
                        // The icon is highlighted before the listener runs, so the listener sees
                        // it already selected.
                        selectFloderView((ImageView) selectIvView);
                    }
                    if (mFloderEditClickListener != null) {
                        mFloderEditClickListener.floderItemEditClick((int) v.getTag(), mList.get((int) v.getTag()), v);
                    }
                }
            }
        }
    }

    /**
     * @param floderItemInfoHolder 刷新该holder对应的条目
     */
    public void notifyHolderChanged(RecyclerView.LayoutManager layoutManager, FloderItemInfoHolder floderItemInfoHolder) {
        // Drops the record first so the rebind adds a fresh one, then finds the row through
        // indexOf on the entity, which matches by equals rather than by the holder's stored
        // position.
        if (mViewHolderSet != null) {
            mViewHolderSet.remove(floderItemInfoHolder);
        }
        myNotifyItemChanged(layoutManager, mList.indexOf(floderItemInfoHolder.getFloderDaoEntity()));
    }

    /**
     * @param index 条目位置，仅在可视区域内时刷新
     */
    private void myNotifyItemChanged(RecyclerView.LayoutManager layoutManager, int index) {
        // Only LinearLayoutManager and its subclasses such as GridLayoutManager give a visible
        // range; a null or other manager means no refresh. Rows outside the range are left alone
        // because they are rebound when scrolled in: with 4..9 visible, index 7 is refreshed and
        // 12 is not.
        if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
            int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (index >= firstVisibleItemPosition && index <= lastVisibleItemPosition)
                notifyItemChanged(index);
        }
    }

    /**
     * 清除选中的文件夹
     */
    public void clearSelectFloderView() {
        // Restores the normal edit icon on the highlighted view and forgets it.
        if (mIvSelect != null) {
            mIvSelect.setImageResource(R.mipmap.ic_editor);
            mIvSelect = null;
        }
    }

    public void selectFloderView(ImageView imageView) {
        // Clearing first keeps at most one icon highlighted.
        clearSelectFloderView();
        if (imageView != null) {
            mIvSelect = imageView;
            imageView.setImageResource(R.mipmap.ic_editor_select);
        }
    }

    /**
     * 条目点击事件接口
     */
    public interface FloderClickListener {
        void floderItemClick(int postion, FloderDaoEntity entity);
    }

    /**
     * 条目编辑点击事件接口
     */
    public interface FloderEditClickListener {
        void floderItemEditClick(int postion, FloderDaoEntity entity, View editView);
    }

    /**
     * Drops the list, context and item-click listener; getItemCount then reports 0, and setList
     * must be called again before the adapter is used.
     */
    public void onDestroy() {
        mList = null;
        mContext = null;
        mItemClickListener = null;
    }
}
