/*
 * Shows editable OCR card rows, each a pair of text fields for a NormalCardItemEntity plus a
 * delete button. setData supplies the list, and onBindViewHolder fills each row and tags its views
 * with the row position. A single shared TextWatcher writes edits straight back into the entities.
 * onClick removes a row by its tagged position and refreshes the list. onDestroy drops the
 * inflater, list and RecyclerView, and afterwards getItemCount returns 0.
 */
package com.teltedor.gkscan.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.netNew.youtu.cardOcrEntity.NormalCardItemEntity;

import java.util.List;

/**
 * 通用结果card 的 RecyclerViewAdapter
 */
public class OcrCardAdapter extends RecyclerView.Adapter<OcrCardAdapter.CardHolder> implements
        View.OnClickListener, TextWatcher {

    /**
     * The list passed to setData is held by reference, so row edits and deletions change the
     * caller's list as well.
     */
    private List<NormalCardItemEntity> mList;

    private LayoutInflater mInflater;

    /**
     * Searched in onTextChanged to find which EditText currently has focus.
     */
    private RecyclerView mRvView;

    public OcrCardAdapter(Context mContext, RecyclerView recyclerView) {
        mInflater = LayoutInflater.from(mContext);
        this.mRvView = recyclerView;
    }

    public void setData(List<NormalCardItemEntity> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = mInflater.inflate(R.layout.item_ocrcard, parent, false);
        return new CardHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, final int position) {
        NormalCardItemEntity entity = mList.get(position);
        // The watcher is detached while the text is set, so filling a recycled row does not run
        // onTextChanged. It is attached again right after.
        holder.etItem.removeTextChangedListener(this);
        holder.etItemStr.removeTextChangedListener(this);
        holder.etItem.setText(entity.getItem());
        holder.etItemStr.setText(entity.getItemstring());
        holder.etItem.addTextChangedListener(this);
        holder.etItemStr.addTextChangedListener(this);
        holder.btnDel.setOnClickListener(this);
        // Every view in the row carries its adapter position as a tag, and onClick and
        // onTextChanged read that tag back to index mList.
        holder.btnDel.setTag(position);
        holder.etItem.setTag(position);
        holder.etItemStr.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_ocrcardact_del) {
            int position = (int) view.getTag();
            // Removes by index (the int overload), then a full refresh rebinds every row so the
            // position tags shift to match.
            mList.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // One watcher serves every EditText and its callback does not say which view changed, so
        // the focused view inside the RecyclerView is taken as the source and its tag gives the
        // row.
        View focus = mRvView.findFocus();
        if (!(focus instanceof EditText))//获取焦点的是否是EditText，不是直接返回
            return;
        EditText editText = (EditText) focus;
        String s1 = editText.getText().toString();
        int position = (int) editText.getTag();
        // The view id decides which field of the entity receives the text.
        if (R.id.et_ocrcardact_item == editText.getId()) {
            mList.get(position).setItem(s1);
        } else if (R.id.et_ocrcardact_itemStr == editText.getId()) {
            mList.get(position).setItemstring(s1);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void onDestroy() {
        mInflater = null;
        mList = null;
        mRvView = null;
    }

    public class CardHolder extends RecyclerView.ViewHolder {

        EditText etItem;
        EditText etItemStr;
        View btnDel;

        public CardHolder(View itemView) {
            super(itemView);
            etItem = itemView.findViewById(R.id.et_ocrcardact_item);
            etItemStr = itemView.findViewById(R.id.et_ocrcardact_itemStr);
            btnDel = itemView.findViewById(R.id.btn_ocrcardact_del);
        }
    }

}
