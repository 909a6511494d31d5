/*
 * Shows image paths as rows with a check box and tracks which paths the user has unchecked for
 * sharing. Selection is kept as an exclusion list, mRemoveList, so every new path starts checked.
 * getSelectList derives the chosen paths as mList minus that list. Each tap toggles one path and
 * reports the new selected count through the listener, as setList also does.
 */
package com.teltedor.gkscan.bottomMenu.bottomShareMenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltedor.gkscan.R;

import java.util.ArrayList;
import java.util.List;

public class BottomShareMenuImgAdapter extends RecyclerView.Adapter<BottomShareMenuImgAdapter.Holder> {
    /**
     * Shown paths in display order. setList replaces the whole list, and getItemCount treats null
     * as empty.
     */
    private List<String> mList = new ArrayList<>();
    /**
     * Paths the user unchecked, matched by equals, so duplicate paths in mList toggle together and
     * are unchecked together.
     */
    private List<String> mRemoveList = new ArrayList<>();

    /**
     * Only later setList calls and taps report a count, so a listener set after setList gets
     * nothing for the list already shown.
     */
    public void setBottomShareMenuImgAdapterListener(BottomShareMenuImgAdapterListener listener) {
        bottomShareMenuImgAdapterListener = listener;
    }

    private BottomShareMenuImgAdapterListener bottomShareMenuImgAdapterListener;

    /**
     * Keeps mRemoveList, so a path unchecked earlier stays unchecked. The count passed back is
     * the number of mList entries not unchecked: 5 paths with 2 unchecked reports 3.
     */
    public void setList(List<String> list) {
        mList = list;
        notifyDataSetChanged();
        if (bottomShareMenuImgAdapterListener != null) {
            bottomShareMenuImgAdapterListener.bottomShareMenuImgSelectBack(getSelectList().size());
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottomsharemenuimg_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final String imgPath = mList.get(position);
        if (imgPath == null) {
            return;
        }
        holder.bindData(imgPath, position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView ivImg;
        AppCompatCheckBox cbImg;
        View itemView;
        int position;
        String imgPath;

        public Holder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivImg = itemView.findViewById(R.id.iv_img);
            cbImg = itemView.findViewById(R.id.cb_check);
            this.itemView.setOnClickListener(this);
        }

        public void bindData(String imgPath, int position) {
            this.position = position;
            this.imgPath = imgPath;
            // The check state is rebuilt from mRemoveList on every bind, because a recycled holder
            // still carries the state of the row it showed before.
            if (mRemoveList.contains(imgPath)) {
                cbImg.setChecked(false);
            } else {
                cbImg.setChecked(true);
            }
            // override(300) has Glide load the image at a 300-pixel target size instead of its
            // full size, which keeps row thumbnails small.
            RequestOptions options = new RequestOptions().override(300);
            Glide.with(ivImg.getContext()).load(imgPath).apply(options).into(ivImg);
        }

        @Override
        public void onClick(View v) {
            // A tap on an unchecked row takes its path out of the exclusion list and checks it
            // again; a tap on a checked row adds the path and unchecks it.
            if (mRemoveList.contains(imgPath)) {
                mRemoveList.remove(imgPath);
                cbImg.setChecked(true);
            } else {
                mRemoveList.add(imgPath);
                cbImg.setChecked(false);
            }

            if (bottomShareMenuImgAdapterListener != null) {
                bottomShareMenuImgAdapterListener.bottomShareMenuImgSelectBack(getSelectList().size());
            }
        }
    }

    public List<String> getSelectList() {
        // Copies mList so removeAll never changes the shown list. removeAll drops every equal
        // entry, so ["a","b","a"] with "a" unchecked yields ["b"].
        List<String> list = new ArrayList<>(mList);
        list.removeAll(mRemoveList);
        return list;
    }

    /**
     * Receives the current selected count after setList and after every toggle.
     */
    public interface BottomShareMenuImgAdapterListener {
        void bottomShareMenuImgSelectBack(int num);
    }
}
