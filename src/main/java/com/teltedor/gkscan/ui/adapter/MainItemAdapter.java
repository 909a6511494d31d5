/*
 * Shows scan projects as grid cells or list rows in a RecyclerView, keeping a display list (mList)
 * that is rebuilt from a source list (mSrcList) by search filtering or by sorting. setList,
 * onItemMove and the selection actions (tagging, deleting, locking) write their changes through
 * DaoDataOperateHelper. A selection mode keeps the chosen projects in mSelectSet, together with
 * counters of locked and unlocked picks that isSelectAllLock and isSelectHasLock read, so every
 * change to the set must also update those counters. Clicks and long clicks come back to the
 * adapter itself, which reads the entity and holder that onBindViewHolder stored as view tags.
 * setList or setSearchKey must fill the lists before binding, and setHeaderCount must match the
 * rows placed above the list so partial refreshes reach the right adapter positions.
 */
package com.teltedor.gkscan.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.ui.adapter.MainAdapterTouchMove.OnStartDragListener;
import com.teltedor.gkscan.utils.DeviceUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.StringUtils;
import com.teltedor.gkscan.utils.TimeUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every bound row uses this adapter as its click and long-click listener, so onClick and
 * onLongClick tell rows apart by view id.
 */
public class MainItemAdapter extends RecyclerView.Adapter<MainItemAdapter.MainItemViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {
    public static final String TAG = "MainItemAdapter";
    //操作类型
    public static final int OperableMode_CanOpera = 1;//正常可操作状态
    public static final int OperableMode_CannotOperae = 2;//不可操作
    public static final int OperableMode_JusetSelect = 3;//只可选中

    /**
     * Grid content height is mImgWidth times this value: a width of 200 px gives 288 px, and the
     * root cell is then 200 + mImgPadding wide and 288 + mImgPadding tall.
     */
    public static final float WHrate = 1.44f;//宽高比例

    /**
     * getItemViewType returns the same one of these for every position, depending on isGrid, so a
     * grid/list switch needs the full refresh that setGrid performs.
     */
    private static final int VIEWTYPE_GRID = 100; //vivewType：grid
    private static final int VIEWTYPE_LIST = 101; // viewType:list

    /**
     * Codes for mHandler; msg.obj must be the View whose visibility is changed.
     */
    public static final int MSG_SHOW_SELECTVIEW = 1000;
    public static final int MSG_HIDE_SELECTVIEW = 1001;
    //集合
    private List<ImgProjDaoEntity> mList;//显示的list
    /**
     * Set by setList to the caller's list object itself, so sort type 2 and an empty search key
     * can rebuild mList in its original order.
     */
    private List<ImgProjDaoEntity> mSrcList;//原始的list 防止因过滤修改了原list
    /**
     * Membership goes through ImgProjDaoEntity equals/hashCode; the two counters below must always
     * add up to the set size and split it by getIsLock.
     */
    private HashSet<ImgProjDaoEntity> mSelectSet = new HashSet<>();//选中的item list
    private int mSelectNum_lock = 0;//选择的item中有多少已经加锁了（需要解锁）
    private int mSelectNum_unLock = 0;//选择的item中有多少没有加锁了（需要加锁）
    //上下文
    private Context mContext;
    //onclick
    private ItemClickListener mItemClickListener;
    //onLongClick
    private ItemLongClickListener mItemLongClickListener;
    //时间排序
    SortCreateTime mSortCreateTime = new SortCreateTime();
    /**
     * Both comparators order newest first.
     */
    SortUpdateTime mSortUpdateTime = new SortUpdateTime();
    //当前标签
    private String mTag;
    //全选或者反选
    private SelectListener mSelectListener;
    private SelectModeChangeListener mSelectModeChangeListener;
    //圆角
    private int mCornerValue = Utils.dip2px(3f);//圆角
    //是否是长按操作
    private boolean isLongClick = false;
    //搜索关键字
    private String mSearchKey = null;
    /**
     * The constructor sets this to false; onLongClick starts a grid drag only while it is false.
     */
    private boolean isSearchAdapter = false;
    //当前是否是grid
    private boolean isGrid = false;
    private int mImgWidth;
    private int mImgPadding;
    //当前是否是平板
    private boolean isTabletDevice = false;
    //绑定过的holder
    private Set<MainItemViewHolder> mSetHolder = new HashSet<>();
    private OnStartDragListener mOnStartDragListener;
    private boolean isSelectMode = false;
    //选中icon
    private int mSize21dp;
    private int mSize9dp;
    /**
     * Used by myNotifyItemChanged only when the attached RecyclerView has no LinearLayoutManager.
     */
    private LinearLayoutManager mLayoutManager;
    /**
     * Captured in onAttachedToRecyclerView.
     */
    private RecyclerView mRecyclerView;
    //异步：显示或隐藏选中icon
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            View selectView = (View) msg.obj;
            switch (msg.what) {
                case MSG_SHOW_SELECTVIEW:
                    selectView.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDE_SELECTVIEW:
                    selectView.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private int mHeight = Utils.dip2px(94);
    /**
     * Together with mPosterWidth, this is the 48 x 36 dp size that Glide decodes poster thumbnails
     * to.
     */
    private int mPosterHeight = Utils.dip2px(48 - 12);
    private int mPosterWidth = Utils.dip2px(48);
    private int mOperableMode = OperableMode_CanOpera;
    /**
     * Ad views placed by onBindViewHolder, where a row at position p uses element p / 3.
     */
    private List<View> mAdViewList = new ArrayList<>();
    private List<TTNativeExpressAd> mAdList = new ArrayList<>();
    /**
     * Added to an mList index to turn it into an adapter position for single-row refreshes; for
     * example, with one header, list index 4 is adapter position 5.
     */
    private int mHeaderCount;

    //操作类型监听
    public interface SelectModeChangeListener {
        public void selectMode(boolean isSelectMode);
    }

    /**
     * The folder whose ordered project id list onItemMove swaps and persists alongside mList.
     */
    private FloderDaoEntity mFloderDaoEntity;

    /**
     * Converts the dp sizes once and checks the device type once; the tablet flag chooses the list
     * layout in onCreateViewHolder.
     */
    public MainItemAdapter(Context context, int imgWidth, int imgPadding,
                           LinearLayoutManager layoutManager, OnStartDragListener onStartDragListener) {
        isSearchAdapter = false;
        mLayoutManager = layoutManager;
        mContext = context;
        mOnStartDragListener = onStartDragListener;
        isTabletDevice = DeviceUtils.isTabletDevice(context);
        mSize21dp = Utils.dip2px(21);
        mSize9dp = Utils.dip2px(9);
        mImgWidth = imgWidth;
        mImgPadding = imgPadding;
    }

    /**
     * This drops selected projects that are no longer shown, for example after a search filter.
     * The lock counters are adjusted for each dropped project.
     */
    public void reloadSelectSet() {
        Iterator<ImgProjDaoEntity> iterator = mSelectSet.iterator();
        while (iterator.hasNext()) {
            ImgProjDaoEntity imgProjDaoEntity = iterator.next();
            if (!mList.contains(imgProjDaoEntity)) {
                iterator.remove();
                if (imgProjDaoEntity.getIsLock()) {
                    mSelectNum_lock--;
                } else {
                    mSelectNum_unLock--;
                }
            }
        }
    }

    /**
     * Returns the live set rather than a copy, so callers that change it also change what the lock
     * counters describe.
     */
    public HashSet<ImgProjDaoEntity> getSelectSet() {
        return mSelectSet;
    }

    /**
     * Created on demand so callers never get null, even after onDestroy has cleared mList.
     */
    public List<ImgProjDaoEntity> getShowList() {
        if (mList == null) mList = new ArrayList<>();
        return mList;
    }

    public List<ImgProjDaoEntity> getSrcList() {
        if (mSrcList == null) mSrcList = new ArrayList<>();
        return mSrcList;
    }

    /**
     * Removes null projects and projects with a null or empty image list from the passed list
     * itself, then makes that list the source and copies it into the display list.
     */
    public void setList(List<ImgProjDaoEntity> list, FloderDaoEntity floderDaoEntity) {
        if (list != null && list.size() > 0) {
            Iterator<ImgProjDaoEntity> iterator = list.iterator();
            boolean isFloderChange = false;
            // Collects the ids of the projects that are kept, in list order.
            List<Long> needDelId = new ArrayList<>();
            while (iterator.hasNext()) {
                ImgProjDaoEntity entity = iterator.next();
                if (entity == null) {
                    iterator.remove();
                    isFloderChange = true;
                } else if (entity.getImgList() == null || entity.getImgList().size() <= 0) {
                    iterator.remove();
                    isFloderChange = true;
                } else {
                    needDelId.add(entity.getId());
                }
            }
            if (isFloderChange && list.size() != needDelId.size()) {
                floderDaoEntity.setImgProjList(needDelId);
                DaoDataOperateHelper.getInstance().updateFloder(floderDaoEntity);
            }
        }
        // Stored even when the list is null or empty, for onItemMove to use.
        mFloderDaoEntity = floderDaoEntity;

        mSrcList = list;
        // mList is cleared and refilled rather than replaced, so it never shares storage with
        // mSrcList, and sorting or filtering it leaves the source order intact.
        if (mList == null) {
            mList = new ArrayList<>();
        } else {
            mList.clear();
        }
        if (mSrcList != null) {
            mList.addAll(mSrcList);
        }
        notifyData();
    }

    /**
     * Positions are adapter positions, so headerCount is subtracted to get list indexes: with one
     * header, a drag from 3 to 4 swaps mList[2] and mList[3]. The folder's id list is swapped at
     * the same indexes and saved, so its order must match mList. Always returns false.
     */
    public boolean onItemMove(int fromPosition, int toPosition, int headerCount) {
        Collections.swap(mList, fromPosition - headerCount, toPosition - headerCount);
        if (mFloderDaoEntity != null) {
            Collections.swap(mFloderDaoEntity.getImgProjList(), fromPosition - headerCount, toPosition - headerCount);
            DaoDataOperateHelper.getInstance().updateFloder(mFloderDaoEntity);
        }
        notifyItemMoved(fromPosition, toPosition);
        return false;
    }

    /**
     * Removes by list index but notifies at the holder's current adapter position; mSrcList and
     * the selection are not touched.
     */
    public boolean onItemRemove(RecyclerView.ViewHolder viewHolder, int position, int headerCount) {
        mList.remove(position - headerCount);
        notifyItemRemoved(viewHolder.getAdapterPosition());
        return false;
    }

    /**
     * data must be in mList: indexOf gives -1 otherwise, and List.remove(-1) throws
     * IndexOutOfBoundsException.
     */
    public boolean onItemRemove(RecyclerView.ViewHolder viewHolder, ImgProjDaoEntity data, int headerCount) {

        int i = mList.indexOf(data);
        mList.remove(i);
        notifyItemRemoved(viewHolder.getAdapterPosition());
        return false;
    }

    //开启长按编辑模式
    public void openSelect() {
        // Turning the mode on notifies the mode listener; the rebind that follows enlarges every
        // select icon to 21 dp.
        toggleSelectMode(true);
        notifyData();
    }

    public void closeSelect() {
        // The mode goes off first, then clearSelectSet resets the counters and reports an empty
        // selection, then all rows rebind with small icons.
        toggleSelectMode(false);
        clearSelectSet();
        notifyData();
    }

    /**
     * Only place where isSelectMode changes and the listener is told; it does not rebind rows.
     */
    private void toggleSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
        if (mSelectModeChangeListener != null) {
            mSelectModeChangeListener.selectMode(isSelectMode);
        }
    }

    /**
     * Type 0 sorts by update date and type 1 by create date, newest first; type 2 copies mSrcList
     * back in full, which also drops any search filter. Only lists with more than two items are
     * changed, but every call still refreshes all rows.
     */
    public void sort(int type) {
        if (mList != null && mList.size() > 2) {
            switch (type) {
                case 0:
                    Collections.sort(mList, mSortUpdateTime);
                    break;
                case 1:
                    Collections.sort(mList, mSortCreateTime);
                    break;
                case 2:
                    mList.clear();
                    mList.addAll(mSrcList);
                    break;
            }
        }
        notifyData();
    }

    //当前是否是grid
    public boolean isGrid() {
        return isGrid;
    }

    /**
     * After the refresh, getItemViewType returns the new type, so RecyclerView creates new
     * holders, whose constructor sizes grid cells from isGrid.
     */
    public void setGrid(boolean tag) {
        isGrid = tag;
        notifyData();
    }


    public interface DataSizeListener {
        void size(int size);
    }

    public interface DaoDataOperateFinishBack {
        void finish();
    }

    /**
     * Called from getItemCount, which RecyclerView calls often, so the listener can receive the
     * same size many times.
     */
    private DataSizeListener mDataSizeListener;

    public void setEmptyListener(DataSizeListener listener) {
        mDataSizeListener = listener;
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    /**
     * Rebinds only when the mode actually changes.
     */
    public void setOperable(int operableMode) {
        if (mOperableMode != operableMode) {
            mOperableMode = operableMode;
            notifyData();
        }
    }

    /**
     * An empty key rebuilds mList from mSrcList and ignores srcList. Otherwise mList is filled
     * from srcList and keeps only projects whose title plus image OCR text contains the key; each
     * match stores a snippet in searchStr. A null srcList returns before notifying, leaving mList
     * empty.
     */
    public void setSearchKey(List<ImgProjDaoEntity> srcList, String searchKey) {
        mSearchKey = searchKey;
        if (mList == null) {
            mList = new ArrayList<ImgProjDaoEntity>();
        } else {
            mList.clear();
        }
        if (TextUtils.isEmpty(mSearchKey)) {
            if (mSrcList == null) {
                mSrcList = new ArrayList<ImgProjDaoEntity>();
            }
            mList.addAll(mSrcList);
        } else {
            if (srcList == null) return;
            mList.addAll(srcList);
            Iterator<ImgProjDaoEntity> iterator = mList.iterator();
            while (iterator.hasNext()) {
                ImgProjDaoEntity imgProjDaoEntity = iterator.next();
                if (imgProjDaoEntity == null) {
                    iterator.remove();
                    continue;
                }
                // The text searched is the title (or "" when it is empty) followed by each image's
                // OCR string, each preceded by three spaces.
                StringBuilder sb = new StringBuilder(
                        TextUtils.isEmpty(imgProjDaoEntity.getTitle()) ? "" : imgProjDaoEntity.getTitle());
                List<ImgDaoEntity> imgDaoEntities = DaoDataOperateHelper.getInstance().getProjImg(imgProjDaoEntity);
                for (ImgDaoEntity imgDaoEntity : imgDaoEntities) {
                    if (imgDaoEntity != null) {
                        sb.append("   " + imgDaoEntity.getOcrStr());
                    }
                }
                // Plain indexOf, so matching is case-sensitive and finds the first occurrence
                // only.
                int startIndex = sb.indexOf(mSearchKey);
                if (startIndex < 0) {
                    iterator.remove();
                    continue;
                }
                // The snippet starts up to five characters before the key: a key at index 12
                // starts it at 7, and a key at index 3 starts it at 0.
                int start0 = 0;
                if (startIndex <= 5) {
                    start0 = 0;
                } else {
                    start0 = startIndex - 5;
                }
                int start1 = 0;
                // A match near the end: length 30 and key "abcd" at 20 leave 6 characters after
                // the key, so the snippet runs to the end of the text.
                if (sb.length() - startIndex - mSearchKey.length() <= 15) {
                    start1 = sb.length();
                } else {
                    // Otherwise it ends 15 characters after the key: text of length 100 with
                    // "abcd" at 20 has 76 characters left over, so the snippet is [15, 39).
                    start1 = startIndex + mSearchKey.length() + 15;
                }
                // When the bounds fail this check, searchStr keeps whatever value it had before.
                if (start0 >= 0 && start1 >= start0 && start1 <= sb.length()) {
                    imgProjDaoEntity.searchStr = sb.substring(start0, start1);
                }
            }
        }
        notifyData();
    }

    /**
     * Same count as getItemCount, but the size listener is not called.
     */
    public int getSearchItemCount() {
        if (mList == null) return 0;
        return mList.size();
    }

    /**
     * Prepends to both lists without notifying, so the caller must refresh; mSrcList must already
     * exist, which setList or getSrcList ensures.
     */
    public void addToList(ImgProjDaoEntity imgProjDaoEntity) {
        mList.add(0, imgProjDaoEntity);
        mSrcList.add(0, imgProjDaoEntity);
    }

    public void removeFromList(ImgProjDaoEntity imgProjDaoEntity) {
        mList.remove(imgProjDaoEntity);
        mSrcList.remove(imgProjDaoEntity);
    }

    public interface SelectListener {
        /**
         * isAllSelect is true when the selection size equals the size of the shown list passed as
         * showNums.
         */
        public void select(boolean isAllSelect, Set<ImgProjDaoEntity> selectList, List showNums);
    }


    public void setSelectListener(SelectListener listener) {
        mSelectListener = listener;
    }

    public void setSelectModeChangeListener(SelectModeChangeListener listener) {
        mSelectModeChangeListener = listener;
    }

    /**
     * 将选中的item的tag换为另外的tag
     */
    public void tagChangeToSelectItem(List<String> tagRemove, List<String> tagAdd) {
        Iterator<ImgProjDaoEntity> iterator1 = mSelectSet.iterator();
        while (iterator1 != null && iterator1.hasNext()) {
            ImgProjDaoEntity item = iterator1.next();
            if (tagRemove != null) {
                item.getTagList().removeAll(tagRemove);
            }
            if (tagAdd != null) {
                item.getTagList().addAll(new HashSet<>(tagAdd));
            }
            DaoDataOperateHelper.getInstance().updateImgProj(item);
        }
        notifyDataSetChanged();
    }

    /**
     * 删除选中item的tag
     */
    public void delTagToSelectItem(ArrayList<String> dialogItemSelectIndex) {
        Iterator<ImgProjDaoEntity> iterator1 = mSelectSet.iterator();
        while (iterator1 != null && iterator1.hasNext()) {
            ImgProjDaoEntity item = iterator1.next();
            for (int index = 0; index < dialogItemSelectIndex.size(); index++) {
                if (item.getTagList().contains(dialogItemSelectIndex.get(index))) {
                    item.getTagList().remove(dialogItemSelectIndex.get(index));
                }
            }
            DaoDataOperateHelper.getInstance().updateImgProj(item);
        }
        notifyDataSetChanged();
    }

    /**
     * 删除选中的item
     */
    public void delSelectItem() {
        // Each project is deleted from the database and its tag records are updated before the set
        // is used to prune mList; clearSelectSet then resets the counters and reports an empty
        // selection.
        Iterator<ImgProjDaoEntity> iterator = mSelectSet.iterator();
        while (iterator != null && iterator.hasNext()) {

            ImgProjDaoEntity imgProjDaoEntity = iterator.next();

            //删除数据库数据并更新标签
            DaoDataOperateHelper.getInstance().delImgProj(imgProjDaoEntity);
            DaoDataOperateHelper.getInstance().reviewTag(true, imgProjDaoEntity);
        }
        mList.removeAll(mSelectSet);
        clearSelectSet();
        notifyDataSetChanged();
    }


    /**
     * 保存选中的bitmap至gallery
     */
    public void saveBmp2Gallery(DaoDataOperateFinishBack saveFinishBack) {
        // An empty selection only shows a toast.
        if (mSelectSet.size() <= 0) {

            ToastUtils.showNormal(mContext.getString(R.string.str_basemainlist_noSelected));
            return;
        }
        //遍历根据保存的根节点list筛选出具体的bmp集合
        final ArrayList<ImgDaoEntity> saveList = new ArrayList<>();
        Iterator<ImgProjDaoEntity> iterator = mSelectSet.iterator();
        while (iterator != null && iterator.hasNext()) {
            ImgProjDaoEntity item = iterator.next();
            List<Long> imgIdList = item.getImgList();
            for (Long imgId : imgIdList) {
                ImgDaoEntity imgDaoEntity = DaoDataOperateHelper.getInstance().querryImgByID(imgId);
                if (imgDaoEntity != null) saveList.add(imgDaoEntity);
            }
        }
        //保存图片到gallery
        new Thread(new Runnable() {
            @Override
            public void run() {
                //保存图片
                for (ImgDaoEntity imgDaoEntity : saveList) {
                    // The gallery file name is the image name, or else the formatted creation time
                    // plus "_" plus the image id.
                    if (!TextUtils.isEmpty(imgDaoEntity.getName())) {
                        FileUtils.saveImageToGallery(mContext, FileUtils.getBitmapFromPath(imgDaoEntity.getUsefulImg()), imgDaoEntity.getName());
                    } else {
                        FileUtils.saveImageToGallery(mContext, FileUtils.getBitmapFromPath(imgDaoEntity.getUsefulImg()), TimeUtils.stampToStr(imgDaoEntity.getCreateDate()) + "_" + imgDaoEntity.getId());
                    }
                }
                // Runs on the worker thread, so UI work in the callback must be posted to the main
                // thread.
                if (saveFinishBack != null) saveFinishBack.finish();

                saveList.clear();
            }
        }).start();
        //清空掉集合
        clearSelectSet();

    }


    public interface ItemClickListener {

        public void itemClick(View view, ImgProjDaoEntity entity);
    }

    public interface ItemLongClickListener {
        public void itemLongClick(ImgProjDaoEntity entity, View view);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }


    /**
     * Grid uses one layout; list uses the tablet layout on tablets and the phone layout otherwise,
     * which is also used for any unknown view type.
     */
    @Override
    public MainItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = null;
        switch (viewType) {
            case VIEWTYPE_GRID:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_main_itemimgprojlayout_grid, viewGroup, false);
                break;
            case VIEWTYPE_LIST:
                if (isTabletDevice) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_main_itemimgprojlayout_table, viewGroup, false);
                } else {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_main_itemimgprojlayout, viewGroup, false);
                }
                break;
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_main_itemimgprojlayout, viewGroup, false);
                break;
        }

        return new MainItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return isGrid ? VIEWTYPE_GRID : VIEWTYPE_LIST;
    }

    /**
     * Every full refresh in this adapter goes through here.
     */
    public void notifyData() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MainItemViewHolder holder, int position) {
        // Holders are recorded before the guards below, so a holder that returns early is still
        // recorded.
        mSetHolder.add(holder);
        if (position > mList.size() || position < 0) return;
        ImgProjDaoEntity entity = mList.get(position);
        if (entity == null) return;
        //取出tag
        StringBuilder tagSb = new StringBuilder("");
        if (entity != null) {
            List<String> tags = entity.getTagList();
            if (tags != null) {
                if (tags.size() == 1) {
                    tagSb.append(tags.get(0));
                } else
                    for (int index = 0; index < tags.size(); index++) {
                        tagSb.append(tags.get(index));
                        if (index < tags.size() - 1) tagSb.append(" | ");
                    }
            }

        }
        // While a search key is set, the select area and tags are hidden and the stored snippet is
        // shown instead.
        if (!TextUtils.isEmpty(mSearchKey)) {
            //数据库搜索
            holder.selectLayout.setVisibility(View.GONE);
            holder.title.setText(entity.getTitle());
            holder.tags.setVisibility(View.GONE);
            holder.searchKey.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(entity.searchStr)) {

            } else {
                String showStr;
                int searchIndex = entity.searchStr.indexOf(mSearchKey);
                // A key at index 3 or later in the snippet is shown as "..." plus the text from
                // the key on: in "hello world" with key "world" (index 6) this gives "...world",
                // where the key now starts at 3 and is coloured over its length.
                if (searchIndex < 3) {
                    showStr = TextUtils.isEmpty(entity.searchStr) ? "" : entity.searchStr;
                } else {
                    showStr = "..." + entity.searchStr.substring(searchIndex);
                }
                int keyIndex = showStr.indexOf(mSearchKey);
                SpannableString sp = StringUtils.getColorString(
                        showStr,
                        keyIndex,
                        mSearchKey.length(), ContextCompat.getColor(mContext, R.color.searchKeyColor));
                holder.searchKey.setText(sp);
            }
        } else {
            holder.tags.setVisibility(View.VISIBLE);
            holder.searchKey.setVisibility(View.GONE);
            // Each case checks alpha first, so clickable and enabled change only when a recycled
            // holder was last bound in a different mode.
            switch (mOperableMode) {
                case OperableMode_CanOpera:
                    holder.selectLayout.setVisibility(View.VISIBLE);
                    if (holder.rootView.getAlpha() != 1f) {
                        holder.rootView.setAlpha(1f);
                        holder.rootView.setClickable(true);
                        holder.rootView.setEnabled(true);
                    }
                    break;
                case OperableMode_CannotOperae:
                    holder.selectLayout.setVisibility(View.GONE);
                    if (holder.rootView.getAlpha() != 0.6f) {
                        holder.rootView.setAlpha(0.6f);
                        holder.rootView.setClickable(false);
                        holder.rootView.setEnabled(false);
                    }
                    break;
                case OperableMode_JusetSelect:
                    holder.selectLayout.setVisibility(View.GONE);
                    if (holder.rootView.getAlpha() != 1f) {
                        holder.rootView.setAlpha(1f);
                        holder.rootView.setClickable(true);
                        holder.rootView.setEnabled(true);
                    }
                    break;
            }
            if (entity != null) {
                holder.title.setText(entity.getTitle());
            }

            if (TextUtils.isEmpty(tagSb)) {
                holder.tags.setVisibility(View.GONE);
            } else {
                holder.tags.setText(tagSb);
                holder.tags.setVisibility(View.VISIBLE);
            }
        }

        // The poster is the thumbnail of the first image id; the path stays empty when there are
        // no images or no record is found.
        String secondImgPath = "";
        if (entity != null && entity.getImgList() != null && entity.getImgList().size() > 0) {
            ImgDaoEntity daoEntity = DaoDataOperateHelper.getInstance().querryImgByID(new Long(entity.getImgList().get(0)));
            if (daoEntity != null) {
                secondImgPath = daoEntity.getUsefulImgWithThumb();
            }
        }

        // Using the update date as the signature gives Glide a new cache key whenever the project
        // changes, so an edited poster reloads instead of coming from cache.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.img_holer_hor)
                .error(R.mipmap.img_holer_hor).override(mPosterWidth, mPosterHeight).signature(new ObjectKey(entity.getUpdateDate())).centerCrop();
        //load
        Glide.with(mContext).load(secondImgPath).apply(options).into(holder.ivPoster);

        //设置个数 时间
        if (entity.getImgList() == null) {
            holder.contentNum.setText("0");
        } else {
            holder.contentNum.setText(entity.getImgList().size() + "");
        }
        holder.data.setText(TimeUtils.stampToStr_Second(entity.getUpdateDate()));
        //        每一个item设置两个点击事件（点击此item及其中的小的选中区域）需要各自设置状态 并且初始值需要保证是统一的 无论holder怎么复用
        //        根布局与选中区域都以实体类为tag 点击回调的实体类保持一致
        holder.rootView.setTag(entity);
        // The holder tag lets selectView reach the select icon of the row that was clicked.
        holder.rootView.setTag(R.id.imagepage_position_tag, new Integer(position));
        holder.rootView.setTag(R.id.mainitemadapter_position_tag, holder);

        // The select area gets the same entity and holder tags as the root, so selectView works
        // from either view.
        holder.selectLayout.setOnClickListener(this);
        holder.selectLayout.setTag(entity);
        holder.selectLayout.setTag(R.id.mainitemadapter_position_tag, holder);

        holder.rootView.setOnClickListener(this);
        holder.rootView.setOnLongClickListener(this);

        //选中图标的设置
        if (isSelectMode) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.selectView.getLayoutParams();
            if (lp == null) {
                lp = new RelativeLayout.LayoutParams(mSize21dp, mSize21dp);
            } else {
                lp.height = lp.width = mSize21dp;
            }
            holder.selectView.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.selectView.getLayoutParams();
            if (lp == null) {
                lp = new RelativeLayout.LayoutParams(mSize9dp, mSize9dp);
            } else {
                lp.height = lp.width = mSize9dp;
            }
            holder.selectView.setLayoutParams(lp);
        }

        //加锁
        if (entity.getLock()) {
            holder.lockView.setVisibility(View.VISIBLE);
        } else {
            holder.lockView.setVisibility(View.GONE);
        }
        //选中
        if (mSelectSet.contains(entity)) {
            holder.selectView.setBackgroundResource(R.mipmap.select_ok);
        } else {
            holder.selectView.setBackgroundResource(R.mipmap.select_big);
        }
        holder.setImgProjDaoEntity(entity);
        //广告条的显示
        if (holder.adContainer == null) return;
        // With fewer than 3 items the ad follows the last item; with 3 to 5 it is on position 2;
        // with 6 or more it is on every position divisible by 3, using ad p / 3. Ten items put ads
        // 0 to 3 on positions 0, 3, 6 and 9, when that many ads exist.
        if (mAdViewList != null && mAdViewList.size() > 0) {
            if (mList.size() < 3 && mList.size() > 0) {
                if (position == mList.size() - 1) {
                    //最后一条
                    holder.adContainer.setVisibility(View.VISIBLE);
                    holder.adLineView.setVisibility(View.VISIBLE);
                    int index = position / 3;
                    if (index < mAdViewList.size()) {

                        showAd(holder.adContainer, holder.adLineView, mAdViewList.get(index));
                    }
                } else {
                    //清除
                    holder.adContainer.setVisibility(View.GONE);
                    holder.adLineView.setVisibility(View.GONE);
                }
            } else if (mList.size() >= 3 && mList.size() < 6) {
                if (position == 2) {
                    //第三条
                    holder.adContainer.setVisibility(View.VISIBLE);
                    holder.adLineView.setVisibility(View.VISIBLE);
                    int index = position / 3;
                    if (index < mAdViewList.size()) {
                        showAd(holder.adContainer, holder.adLineView, mAdViewList.get(index));
                    }
                } else {
                    //清除
                    holder.adContainer.setVisibility(View.GONE);
                    holder.adLineView.setVisibility(View.GONE);
                }
            } else {
                if (position % 3 == 0) {
                    holder.adContainer.setVisibility(View.VISIBLE);
                    holder.adLineView.setVisibility(View.VISIBLE);
                    int index = position / 3;
                    if (index < mAdViewList.size()) {
                        showAd(holder.adContainer, holder.adLineView, mAdViewList.get(index));
                    }
                } else {
                    //清除
                    holder.adContainer.setVisibility(View.GONE);
                    holder.adLineView.setVisibility(View.GONE);
                }
            }
        } else {
            //清除
            holder.adContainer.setVisibility(View.GONE);
            holder.adLineView.setVisibility(View.GONE);
        }
    }

    /**
     * A missing or GONE ad view empties and hides the container and its line.
     */
    private void showAd(FrameLayout adContainer, View adLineView, View ttNativeExpressAd) {
        if (adContainer == null) return;
        if (ttNativeExpressAd == null || ttNativeExpressAd.getVisibility() == View.GONE) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
            adLineView.setVisibility(View.GONE);
            return;
        }
        // A View can have only one parent, so the ad is taken out of its current parent (assumed
        // to be a FrameLayout) before being added at index 0, centred at 344 x 94 dp.
        if (ttNativeExpressAd.getParent() != null) {
            ((FrameLayout) ttNativeExpressAd.getParent()).removeAllViews();
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.dip2px(344), Utils.dip2px(94));
        lp.gravity = Gravity.CENTER;
        adContainer.addView(ttNativeExpressAd, 0, lp);
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (mList != null) {
            size = mList.size();
        }
        if (mDataSizeListener != null) {
            mDataSizeListener.size(size);
        }
        return size;
    }



    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Mode 2 ignores every click; root clicks toggle selection in selection mode and otherwise
        // go to the item click listener with the bound entity.
        if (mOperableMode == OperableMode_CannotOperae) {

            return;
        }
        if (v.getId() == R.id.layout_main_item_rootview) {
            //编辑模式 点击根布局选中或者反选  非编辑模式 点击跳转到相册
            if (isSelectMode) {
                selectView(v);
            } else {
                if (v.getTag() != null) {
                    ImgProjDaoEntity imgProjDaoEntity = (ImgProjDaoEntity) v.getTag();
                    if (mItemClickListener != null) {
                        mItemClickListener.itemClick(v, imgProjDaoEntity);
                    }
                }
            }
        } else if (v.getId() == R.id.layout_main_select) {
            // The select area records an analytics event, turns selection mode on and toggles this
            // row; other rows are not rebound here.
            Map<String, Object> map = new HashMap<>();
            map.put("type", "DOC-11");
            MobclickAgent.onEventObject(mContext, "DOC", map);
            //开启编辑模式 且选中此item
            toggleSelectMode(true);

            selectView(v);
        }
    }


    //选中或者反选
    private void selectView(View v) {
        // v must carry the entity tag and the holder tag set in onBindViewHolder. The icon is
        // updated directly instead of rebinding, and exactly one counter moves by the lock state:
        // selecting a locked project raises mSelectNum_lock. With 5 rows shown and 5 selected, the
        // listener gets isAllSelect true.
        if (isSelectMode) {
            ImgProjDaoEntity imgProjDaoEntity = (ImgProjDaoEntity) v.getTag();
            MainItemViewHolder holder = (MainItemViewHolder) v.getTag(R.id.mainitemadapter_position_tag);
            View view = holder.selectView;


            if (mSelectSet.contains(imgProjDaoEntity))//已经包含
            {
                //已经选中了此item  则取消选中
                mSelectSet.remove(imgProjDaoEntity);
                view.setBackgroundResource(R.mipmap.select_big);
                if (imgProjDaoEntity.getIsLock())//已经加锁的
                {
                    mSelectNum_lock--;
                } else {
                    mSelectNum_unLock--;
                }

            } else {
                mSelectSet.add(imgProjDaoEntity);

                view.setBackgroundResource(R.mipmap.select_ok);
                if (imgProjDaoEntity.getIsLock())//已经加锁的
                {
                    mSelectNum_lock++;
                } else {
                    mSelectNum_unLock++;
                }
            }

            if (mSelectListener != null) {
                mSelectListener.select(mSelectSet.size() == mList.size(), mSelectSet, mList);
            }
        }
    }


    /**
     * 长按事件
     */
    @Override
    public boolean onLongClick(View v) {
        //编辑模式不可长按
        if (isSelectMode) return true;
        if (v.getId() == R.id.layout_main_item_rootview) {
            if (v.getTag() != null) {
                ImgProjDaoEntity imgProjDaoEntity = (ImgProjDaoEntity) v.getTag();
                // A grid starts a drag through the listener and a list calls the long-click
                // listener; in the other cases, including a grid while isSearchAdapter is set, it
                // returns false.
                if (isGrid) {
                    //进入拖放
                    if (!isSearchAdapter) {
                        if (mOnStartDragListener != null) {
                            MainItemViewHolder holder = (MainItemViewHolder) v.getTag(R.id.mainitemadapter_position_tag);
                            mOnStartDragListener.onStartDrag(holder);
                            return true;
                        } else {
                            return false;
                        }
                    }
                } else {
                    if (mItemLongClickListener != null) {
                        mItemLongClickListener.itemLongClick(imgProjDaoEntity, v);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Must match the rows placed above mList, or single-row refreshes land on the wrong positions.
     */
    public void setHeaderCount(int headerCount) {
        this.mHeaderCount = headerCount;
    }

    public void notifyItemChanged(ImgProjDaoEntity imgProjDaoEntity2) {
        // indexOf uses equals; a project not in the shown list gives -1 and nothing is refreshed.
        int index = mList.indexOf(imgProjDaoEntity2);
        if (index >= 0 && index < mList.size()) {
            myNotifyItemChanged(index + mHeaderCount);
        }
    }

    public void notifyItemChanged(ImgDaoEntity imgDaoEntity) {
        // The parent project is queried by id, so it matches a list entry only when
        // ImgProjDaoEntity.equals treats the two objects as equal.
        ImgProjDaoEntity imgProjDaoEntity2 = DaoDataOperateHelper.getInstance().querryImgProjByID(imgDaoEntity.getParentProjId());
        int index = mList.indexOf(imgProjDaoEntity2);
        if (index >= 0 && index < mList.size()) {
            myNotifyItemChanged(index + mHeaderCount);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    //只刷新当前可见的item
    private void myNotifyItemChanged(int index) {
        // The list's current manager: the one given to the constructor may still have been null
        // then, and a grid/list switch replaces it.
        LinearLayoutManager layoutManager = mRecyclerView != null && mRecyclerView.getLayoutManager() instanceof LinearLayoutManager
                ? (LinearLayoutManager) mRecyclerView.getLayoutManager() : mLayoutManager;
        // Rows off screen are skipped here and rebind when they scroll into view; with no visible
        // rows both bounds are -1, so nothing matches.
        if (layoutManager == null) return;
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (index >= firstItem && index <= lastItem) {
            notifyItemChanged(index);
        }
    }

    /**
     * 对所有选中的item加锁 并且notify单个itemchanged
     */
    public void lockSelect() {

        // Counters move only for projects that were unlocked before: 3 selected with 1 locked end
        // as lock 3, unlock 0, and a second call leaves them unchanged.
        Iterator<ImgProjDaoEntity> iterator = mSelectSet.iterator();
        while (iterator != null && iterator.hasNext()) {
            ImgProjDaoEntity imgProjDaoEntity = iterator.next();
            //加锁
            boolean wasLocked = imgProjDaoEntity.getIsLock();
            imgProjDaoEntity.setIsLock(true);
            DaoDataOperateHelper.getInstance().updateImgProj(imgProjDaoEntity);
            int index = mList.indexOf(imgProjDaoEntity);
            if (index >= 0 && index < mList.size()) {
                myNotifyItemChanged(index + mHeaderCount);
            }

            //无锁数量减一
            if (!wasLocked) {
                mSelectNum_unLock--;
                mSelectNum_lock++;
            }
        }
    }

    public void unlockSelect() {
        // Every selected project moves one count from locked to unlocked: 3 selected, all locked,
        // end as lock 0, unlock 3.
        Iterator<ImgProjDaoEntity> iterator = mSelectSet.iterator();
        while (iterator != null && iterator.hasNext()) {
            ImgProjDaoEntity imgProjDaoEntity = iterator.next();
            //解锁
            imgProjDaoEntity.setIsLock(false);
            DaoDataOperateHelper.getInstance().updateImgProj(imgProjDaoEntity);
            int index = mList.indexOf(imgProjDaoEntity);
            myNotifyItemChanged(index + mHeaderCount);

            //无锁数量加一
            mSelectNum_unLock++;
            mSelectNum_lock--;
        }
    }

    //是否已经全部上锁
    public boolean isSelectAllLock() {
        // An empty selection gives 0 == 0, so this returns true.
        return mSelectNum_lock == mSelectSet.size();
    }

    //判断当前选中的是否有锁
    public boolean isSelectHasLock() {
        return mSelectNum_lock > 0;
    }

    /**
     * o2 compares against o1 for descending order; a null project compares as equal to anything.
     */
    class SortUpdateTime implements Comparator<ImgProjDaoEntity> {

        @Override
        public int compare(ImgProjDaoEntity o1, ImgProjDaoEntity o2) {
            if (o2 == null || o1 == null) return 0;
            return o2.getUpdateDate().compareTo(o1.getUpdateDate());
        }
    }

    class SortCreateTime implements Comparator<ImgProjDaoEntity> {

        @Override
        public int compare(ImgProjDaoEntity o1, ImgProjDaoEntity o2) {
            if (o2 == null || o1 == null) return 0;
            return o2.getCreateDate().compareTo(o1.getCreateDate());
        }
    }

    /**
     * Stores the tag and refreshes all rows.
     */
    public void setTag(String tag) {
        mTag = tag;
        //刷新
        notifyData();
    }

    /**
     * 全选或者反选
     */
    public void selectAllOrCancle() {

        // A selection at least as large as the shown list is cleared; otherwise it is replaced by
        // every shown project. For example, 4 shown and 2 selected becomes all 4, and with 1 of
        // them locked the counters become lock 1, unlock 3.
        if (mSelectSet.size() >= mList.size()) {
            //已经全选 点击则清空选中
            clearSelect();
        } else {
            mSelectSet.clear();
            mSelectSet.addAll(mList);
            // The lock counters follow the new selection, so the password gate sees locked items.
            mSelectNum_lock = 0;
            for (ImgProjDaoEntity entity : mSelectSet) {
                if (entity.getIsLock()) mSelectNum_lock++;
            }
            mSelectNum_unLock = mSelectSet.size() - mSelectNum_lock;
        }
        if (mSelectListener != null) {
            mSelectListener.select(mSelectSet != null && mList != null && mSelectSet.size() == mList.size(), mSelectSet, mList);
        }
        notifyData();
    }

    /**
     * clearSelectSet plus a rebind so every icon shows as unselected.
     */
    public void clearSelect() {
        clearSelectSet();
        notifyData();
    }

    /**
     * The set and both counters are reset together so the lock queries stay consistent; the
     * listener is told the selection is empty, but no row is rebound.
     */
    private void clearSelectSet() {
        if (mSelectSet != null) mSelectSet.clear();
        mSelectNum_unLock = 0;
        mSelectNum_lock = 0;
        if (mSelectListener != null) {
            mSelectListener.select(false, mSelectSet, mList);
        }
    }

    /**
     * After this, mList and mContext are null: getItemCount reports 0, and getShowList creates a
     * new empty list. removeCallbacksAndMessages(null) drops every pending message and callback.
     */
    public void onDestroy() {
        mLayoutManager = null;
        mList = null;
        mContext = null;
        mItemClickListener = null;
        mItemLongClickListener = null;
        mSelectListener = null;
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SHOW_SELECTVIEW);
            mHandler.removeMessages(MSG_HIDE_SELECTVIEW);
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Looks up its views once at creation; in grid mode it also sizes the cell from the adapter's
     * isGrid, mImgWidth and WHrate, which are read only here, so a later grid/list switch relies
     * on new holders being created.
     */
    public class MainItemViewHolder extends RecyclerView.ViewHolder {
        //view
        ViewGroup rootView;
        ViewGroup contentView;
        ImageView ivPoster;
        TextView data;
        TextView contentNum;
        TextView title;
        TextView tags;
        TextView searchKey;
        View lockView;
        View selectLayout;
        View selectView;
        boolean isHeader = false;
        FrameLayout adContainer;
        View adLineView;

        //每个holde只会保存一个特定的实体类 记得设置
        ImgProjDaoEntity imgProjDaoEntity;
        boolean isShowSelect = false;

        public MainItemViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.layout_main_item_rootview);
            contentView = view.findViewById(R.id.layout_main_item_contentview);
            ivPoster = view.findViewById(R.id.iv_main_itemPoster);
            data = view.findViewById(R.id.tv_main_itemData);
            contentNum = view.findViewById(R.id.tv_main_itemContentNum);
            title = view.findViewById(R.id.tv_main_itemTitle);
            tags = view.findViewById(R.id.tv_main_itemTags);
            searchKey = view.findViewById(R.id.tv_main_searchKey);
            lockView = view.findViewById(R.id.layout_main_lock);
            selectLayout = view.findViewById(R.id.layout_main_select);
            selectView = view.findViewById(R.id.tv_main_select);
            adContainer = view.findViewById(R.id.layout_main_item_adcontainer);
            adLineView = view.findViewById(R.id.layout_main_item_adline);
            //宽度重置
            if (isGrid) {

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                if (lp == null) {
                    lp = new RelativeLayout.LayoutParams(mImgWidth, (int) (mImgWidth * WHrate));
                } else {
                    lp.width = mImgWidth;
                    lp.height = (int) (mImgWidth * WHrate);
                }
                contentView.setLayoutParams(lp);
                // The root gets plain ViewGroup params one padding wider and taller than the
                // content: a 200 x 288 content with 10 px padding gives a 210 x 298 root.
                ViewGroup.LayoutParams viewParam = new ViewGroup.LayoutParams(lp.width + mImgPadding, lp.height + mImgPadding);
                rootView.setLayoutParams(viewParam);
            }
        }


        public boolean isHeader() {
            return isHeader;
        }

        public ImgProjDaoEntity getImgProjDaoEntity() {
            return imgProjDaoEntity;
        }

        public void setImgProjDaoEntity(ImgProjDaoEntity imgProjDaoEntity) {
            this.imgProjDaoEntity = imgProjDaoEntity;
        }

        public ViewGroup getRootView() {
            return rootView;
        }


        public ImageView getPoster() {
            return ivPoster;
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getData() {
            return data;
        }


        public TextView getContentNum() {
            return contentNum;
        }

        public TextView getTags() {
            return tags;
        }

        public View getSelectLayout() {
            return selectLayout;
        }

        public View getSelectView() {
            return selectView;
        }

        public boolean isShowSelect() {
            return isShowSelect;
        }
    }
}
