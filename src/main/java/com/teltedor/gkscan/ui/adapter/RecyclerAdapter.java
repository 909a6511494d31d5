/*
 * Shows recycle-bin images with a thumbnail, a title, an update date and a deletion countdown, and
 * lets the user multi-select rows by tapping. mSelectList holds the selected entities across
 * rebinds. Each Holder adds or removes its entity there and posts a RxBus event saying whether
 * anything is selected. delSelectFromRecycler deletes the selection through RecyclerHelper, and
 * clear empties the whole bin. After either, the local lists and selection are reset and the view
 * refreshed.
 */
package com.teltedor.gkscan.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.RecyclerHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.model.rxHolder.RxRecyclerListSelectHolder;
import com.teltedor.gkscan.utils.TimeUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.view.picker.utils.RxBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 回收站的适配器
 */

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.Holder> implements
        View.OnClickListener {


    /**
     * Durations in milliseconds used to grade the deletion countdown.
     */
    public static final long day5 = 5 * 24 * 60 * 60 * 1000L;
    public static final long day1 = 24 * 60 * 60 * 1000L;

    /**
     * 3 * 31 = 93 days after getDelDate is taken as the item's deletion time.
     */
    public static final long month3 = 3 * 31 * 24 * 60 * 60 * 1000L;

    /**
     * Captured once when the adapter is created, so countdowns are measured from that moment, not
     * from each bind.
     */
    private long nowTime = System.currentTimeMillis();

    /**
     * Thumbnail size of 48x36dp in pixels, passed to Glide as an override.
     */
    private int mPosterHeight;
    private int mPosterWidth;

    public RecyclerAdapter() {
        mPosterHeight = Utils.dip2px(36);
        mPosterWidth = Utils.dip2px(48);
    }

    private LayoutInflater mLayoutInflater;

    private List<ImgDaoEntity> mList;

    public void setList(List<ImgDaoEntity> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public List<ImgDaoEntity> getList() {
        return mList;
    }

    public List<ImgDaoEntity> getSelectList() {
        return mSelectList;
    }

    /**
     * Selected entities, shared by all holders, so a selection survives scrolling and rebinding.
     */
    private List<ImgDaoEntity> mSelectList = new ArrayList<>();

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mLayoutInflater == null) mLayoutInflater = LayoutInflater.from(parent.getContext());
        View view = mLayoutInflater.inflate(R.layout.item_recycler, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bindData(position, mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public void onClick(View view) {
        // The tag is the Holder set in its constructor, so the tap toggles that holder's
        // selection.
        if (view.getId() == R.id.layout_recycler_rootview) {
            Object tag = view.getTag();
            if (tag instanceof Holder) {
                Holder holder = (Holder) tag;
                holder.setSelect(!holder.isSelect);
            }
        }
    }

    /**
     * 删除现在选择的对象
     */
    public void delSelectFromRecycler() {
        // getSelectList returns mSelectList itself, so it is cleared only after the helper and
        // removeAll have used it.
        RecyclerHelper.delAllFromRecycler(getSelectList());
        mList.removeAll(getSelectList());
        mSelectList.clear();
        notifyDataSetChanged();
    }

    /**
     * 清空回收站
     */
    public void clear() {
        // Empties the bin through RecyclerHelper, then resets the local list and selection.
        RecyclerHelper.clear();
        mList.clear();
        mSelectList.clear();
        notifyDataSetChanged();
    }

    /**
     * 回收站item的设置。
     */
    public class Holder extends RecyclerView.ViewHolder {

        View mLayoutMain;

        ImageView ivPoster;
        TextView tvTitle;
        TextView tvDate;
        TextView tvDeadline;
        View vSelect;

        /**
         * Bound position, used to build a title when the entity has no name.
         */
        int position;
        ImgDaoEntity mImgDaoEntity;

        boolean isSelect;

        public Holder(View mView) {
            super(mView);
            mLayoutMain = mView.findViewById(R.id.layout_recycler_rootview);
            mLayoutMain.setTag(this);
            mLayoutMain.setOnClickListener(RecyclerAdapter.this);

            ivPoster = mView.findViewById(R.id.iv_recycler_Poster);
            tvTitle = mView.findViewById(R.id.tv_recycler_title);
            tvDate = mView.findViewById(R.id.tv_recycler_data);
            tvDeadline = mView.findViewById(R.id.tv_recycler_deadline);
            vSelect = mView.findViewById(R.id.tv_recycler_select);
        }

        public void bindData(int position, ImgDaoEntity daoEntity) {
            this.position = position;
            mImgDaoEntity = daoEntity;

            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.img_holer_hor)
                    .error(R.mipmap.img_holer_hor)
                    .override(mPosterWidth, mPosterHeight)
                    .centerCrop();
            Glide.with(ivPoster.getContext()).load(mImgDaoEntity.getResultPath()).apply(options).into(ivPoster);
            if (!TextUtils.isEmpty(mImgDaoEntity.getName())) {
                tvTitle.setText(mImgDaoEntity.getName());
            } else {
                // Fallback titles are 1-based and padded to two digits: position 0 shows "01", 8
                // shows "09" and 9 shows "10".
                if (this.position + 1 < 10) {
                    tvTitle.setText("0" + (this.position + 1));
                } else {
                    tvTitle.setText((this.position + 1) + "");
                }
            }

            tvDate.setText(TimeUtils.stampToStr_Second(mImgDaoEntity.getUpdateDate()));

            // For example, with 4.5 days left, day becomes 4 and "将在4天后删除" is shown. With 2.7
            // days, day is 2. With 1.9 days, or a negative leftTime once the deadline has passed,
            // day is 1 or less and "即将删除" is shown.
            long leftTime = mImgDaoEntity.getDelDate() + month3 - nowTime;
            long deadTime = mImgDaoEntity.getDelDate() + month3;

            // More than five days left shows the actual deletion date instead of a day count.
            if (leftTime > day5) {// 大于5天的显示
                tvDeadline.setText("将于：" + TimeUtils.stampToStr(deadTime) + " 删除");
                tvDeadline.setTextColor(ContextCompat.getColor(tvDeadline.getContext(), R.color.cropLineColor));
            } else {
                int day = (int) (leftTime / day1);
                if (day > 2) {// 5天至3天显示
                    tvDeadline.setText("将在" + day + "天后删除");
                    tvDeadline.setTextColor(ContextCompat.getColor(tvDeadline.getContext(), R.color.sortSelectColor));
                } else if (day == 2) {// 2天显示
                    tvDeadline.setText("将在2天后删除");
                    tvDeadline.setTextColor(ContextCompat.getColor(tvDeadline.getContext(), R.color.vipTextColor));
                } else {// 不足2天显示
                    tvDeadline.setText("即将删除");
                    tvDeadline.setTextColor(ContextCompat.getColor(tvDeadline.getContext(), R.color.Cfe5b44));
                }
            }
            // Holders are reused, so the check mark is restored from mSelectList on every bind.
            setSelect(mSelectList.contains(daoEntity));
        }

        public ImgDaoEntity getImgDaoEntity() {
            return mImgDaoEntity;
        }

        public void setSelect(boolean select) {
            isSelect = select;
            if (isSelect) {
                // 重新绑定时避免重复加入
                if (!mSelectList.contains(mImgDaoEntity)) {
                    mSelectList.add(mImgDaoEntity);
                }
                vSelect.setBackgroundResource(R.mipmap.select_ok);
            } else {
                mSelectList.remove(mImgDaoEntity);
                vSelect.setBackgroundResource(R.mipmap.select_big);
            }
            // Every call, including each bind, posts 1 when at least one item is selected and 0
            // otherwise.
            if (mSelectList != null && mSelectList.size() > 0) {
                RxBus.singleton().post(new RxRecyclerListSelectHolder(1));
            } else {
                RxBus.singleton().post(new RxRecyclerListSelectHolder(0));
            }
        }
    }

}
