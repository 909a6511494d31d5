/*
 * Tag manager list: each row shows a tag followed by the number of ImgProjDaoEntity records mapped
 * to it. Delete mode slides each row left to reveal a delete icon. mTagList holds the display
 * order and mTagMap holds the records for each tag; every tag in the list is expected to have a
 * map entry, since binding reads its size. Tapping a delete icon strips the tag from every mapped
 * record and saves each one through DaoDataOperateHelper. It then removes the tag from the DAO,
 * both collections and TagsManager, and reports the remaining list to DelBackListener.
 */
package com.teltedor.gkscan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.ui.view.GKImageView;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewAnimationUtils;
import com.teltedor.gkscan.view.taggroup.db.TagsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagManagerAdapter extends RecyclerView.Adapter<TagManagerAdapter.Holder> implements View.OnClickListener {
    private boolean isDelMode;
    private Set<TagManagerAdapter.Holder> mSetHolder;
    private Map<String,ArrayList<ImgProjDaoEntity>> mTagMap;
    private ArrayList<String> mTagList;
    /**
     * The delete-mode slide distance is 16 dp, applied as a negative X translation.
     */
    private int mMoveX = Utils.dip2px(16);
    private Context mContext;
    private DelBackListener mDelBackListener;

    public void setDelBackListener(DelBackListener l){
        this.mDelBackListener = l;
    }

    public TagManagerAdapter(Context context) {
        this.mContext = context;
        mSetHolder = new HashSet<>();
        mTagList = new ArrayList<>();
        mTagMap = new HashMap<>();
    }

    /**
     * Appends rather than replaces: the map's keys are added after any tags already listed, and
     * map entries overwrite existing keys.
     */
    public void setTagMap(Map<String,ArrayList<ImgProjDaoEntity>> tagMap){
        mTagList.addAll(tagMap.keySet());
        mTagMap.putAll(tagMap);
        notifyDataSetChanged();
    }

    public boolean isDelMode() {
        return isDelMode;
    }

    /**
     * Flipping the mode redraws every row, and onBindViewHolder then animates each visible row
     * into the new state.
     */
    public void toggleDelMode(){
        if(isDelMode){
            hideDel();
        }else{
            showDel();
        }
    }

    public void showDel() {
        this.isDelMode = true;
        notifyDataSetChanged();
    }

    public void hideDel() {
        this.isDelMode = false;
        notifyDataSetChanged();
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView mTvTag;
        GKImageView mIvDel;
        /**
         * Records what this row currently shows, so binding animates only when the mode differs
         * from that state.
         */
        boolean isShowDel = false;
        View mLayout;

        public Holder(View itemView) {
            super(itemView);
            mTvTag = (TextView) itemView.findViewById(R.id.tv_item_tag_title);
            mIvDel =(GKImageView) itemView.findViewById(R.id.iv_item_tag_del);

            mLayout = itemView.findViewById(R.id.layout_item_tag);
        }

        /**
         * The icon fades from 0 to 1 over 200 ms while the row layout slides left by mMoveX;
         * hideDel runs the reverse.
         */
        public void showDel(){
            isShowDel = true;
            mIvDel.setVisibility(View.VISIBLE);
            ViewAnimationUtils.alpha(mIvDel, 200, 0, 1);
            ViewAnimationUtils.translationX(mLayout, 200, 0, -mMoveX);
        }

        public void hideDel(){
            isShowDel = false;
            mIvDel.setVisibility(View.INVISIBLE);
            ViewAnimationUtils.alpha(mIvDel, 200, 1, 0);
            ViewAnimationUtils.translationX(mLayout, 200, -mMoveX, 0);
        }
    }

    @Override
    public TagManagerAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagManagerAdapter.Holder(LayoutInflater.from(mContext).inflate(R.layout.item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(TagManagerAdapter.Holder holder, int position) {
        mSetHolder.add(holder);
        // Rebinding a row already in the right state replays no animation; only holders whose
        // isShowDel disagrees with isDelMode are switched.
        if(isDelMode == true && holder.isShowDel == false){
            holder.showDel();
        }else if(isDelMode == false && holder.isShowDel == true){
            holder.hideDel();
        }
        String tag = mTagList.get(position);
        ArrayList<ImgProjDaoEntity> list = mTagMap.get(tag);
        // For example, the tag "work" with three records shows "work(3)", and a tag added through
        // addTag shows "(0)" because its list starts empty.
        holder.mTvTag.setText(tag + "("+list.size()+")");
        holder.mIvDel.setTag(tag);
        holder.mIvDel.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return mTagList != null ? mTagList.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // The records are saved first, and only then is the tag removed from the DAO, the map, the
        // list and TagsManager. The callback receives the adapter's own mTagList, not a copy.
        String tag = (String) v.getTag();
        List<ImgProjDaoEntity> list = mTagMap.get(tag);
        for(ImgProjDaoEntity entity:list){
            entity.getTagList().remove(tag);
            DaoDataOperateHelper.getInstance().updateImgProj(entity);
        }

        DaoDataOperateHelper.getInstance().removeTag(tag);
        mTagMap.remove(tag);
        mTagList.remove(tag);
        TagsManager.getInstance(mContext).removeTag(tag);
        notifyDataSetChanged();
        if(mDelBackListener != null){
            mDelBackListener.delBack(mTagList);
        }
    }

    /**
     * addTag does no duplicate check of its own, so this is the way to test for an existing tag
     * before adding one.
     */
    public boolean hasExist(String tag){
        return mTagList.contains(tag);
    }

    public void addTag(String tag) {
        // put replaces any existing mapping for the tag with an empty list, while add appends the
        // tag to the end of the display order.
        mTagMap.put(tag,new ArrayList<ImgProjDaoEntity>());
        mTagList.add(tag);
        notifyDataSetChanged();
    }

    public interface DelBackListener{
        void delBack(ArrayList<String> list);
    }
}
