/*
 * Lists PDF page sizes with a checkbox and keeps a single selection among them. setList marks the
 * caller's current size as selected if it is in the list. Each row's clickable layout carries its
 * entity as a tag. onClick moves the selection and reports it through SelectPdfSizeListener.
 * onLongClick passes the pressed entity to the same listener.
 */
package com.teltedor.gkscan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.model.entity.PdfSizeEntity;

import java.util.List;

/**
 * 用于PDF文件尺寸设置的。
 */
public class PdfSizeAdapter extends RecyclerView.Adapter<PdfSizeAdapter.Holder> implements
        View.OnClickListener, View.OnLongClickListener {

    /**
     * Optional. Both callbacks are skipped while it is null.
     */
    private SelectPdfSizeListener mSelectPdfSizeListener;

    public void setSelectPdfSizeListener(SelectPdfSizeListener selectPdfSizeListener) {
        this.mSelectPdfSizeListener = selectPdfSizeListener;
    }

    private LayoutInflater mLayoutInflater;

    private List<PdfSizeEntity> mList;

    /**
     * 外部设置数据，同时传入当前选中的尺寸。
     *
     * @param current 外部当前选中的尺寸
     * @param list    外部数据集合。
     */
    public void setList(List<PdfSizeEntity> list, PdfSizeEntity current) {
        mList = list;
        // The lookup relies on PdfSizeEntity.equals. If current is not found, nothing is marked
        // and mSelectPdfSizeEntity keeps its previous value. Select flags already set in the new
        // list are not cleared.
        int indexOf = mList.indexOf(current);
        if (indexOf >= 0) {
            mList.get(indexOf).setSelect(true);
            mSelectPdfSizeEntity = current;
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mLayoutInflater == null) mLayoutInflater = LayoutInflater.from(parent.getContext());
        View view = mLayoutInflater.inflate(R.layout.item_pdfsize, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PdfSizeEntity entity = mList.get(position);
        holder.tvTitle.setText(entity.getPdfName() + "");
        holder.tvInfo.setText(entity.getWidth() + "cm x " + entity.getHeight() + "cm");
        holder.cbSelect.setChecked(entity.isSelect());
        // The entity is stored on the clickable layout, so the click handlers get the item without
        // needing a position.
        holder.mView.setTag(entity);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    private PdfSizeEntity mSelectPdfSizeEntity;// 当前选择

    @Override
    public void onClick(View view) {
        PdfSizeEntity entity = (PdfSizeEntity) view.getTag();
        if (entity == null) return;

        // Clears only the first selected entry found, relying on at most one being selected. Each
        // change is redrawn with notifyItemChanged rather than a full refresh.
        for (int i = 0; i < mList.size(); i++) {
            PdfSizeEntity pdfSizeEntity = mList.get(i);
            if (!pdfSizeEntity.isSelect()) continue;
            pdfSizeEntity.setSelect(false);
            notifyItemChanged(i);
            break;
        }
        // Clicking the entry that is already selected unselects it in the loop and then selects it
        // again here, and the listener is still called.
        entity.setSelect(true);
        notifyItemChanged(mList.indexOf(entity));
        mSelectPdfSizeEntity = entity;
        if (mSelectPdfSizeListener != null) {
            mSelectPdfSizeListener.selectSize(mSelectPdfSizeEntity);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        PdfSizeEntity entity = (PdfSizeEntity) view.getTag();
        if (entity == null) {
            return false;
        }
        if (mSelectPdfSizeListener != null) {
            mSelectPdfSizeListener.longClick(entity);
        }
        // Returning true consumes the long press, so the click listener does not also fire for it.
        return true;
    }

    public interface SelectPdfSizeListener {

        void selectSize(PdfSizeEntity entity);

        void longClick(PdfSizeEntity entity);
    }

    public class Holder extends RecyclerView.ViewHolder {
        View mView;
        TextView tvTitle;
        TextView tvInfo;

        AppCompatCheckBox cbSelect;

        public Holder(View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.layout_pdfsize);
            tvTitle = itemView.findViewById(R.id.tv_pdfsize_title);
            tvInfo = itemView.findViewById(R.id.tv_pdfsize_info);
            cbSelect = itemView.findViewById(R.id.cb_pdfsize_select);

            // The single adapter instance handles clicks and long presses for every row.
            mView.setOnClickListener(PdfSizeAdapter.this);
            mView.setOnLongClickListener(PdfSizeAdapter.this);
        }
    }
}
