/*
 * Shows message entities in a RecyclerView, one inflated row per entity with its creation time,
 * response and message text. setList replaces the whole list and rebinds every row, and a null
 * list shows no rows.
 */
package com.teltedor.gkscan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.netNew.entity.MsgEntity;

import java.util.List;

public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.Holder> {
    private Context mContext;
    private List<MsgEntity> mList;

    public MsgAdapter(Context context) {
        this.mContext = context;
    }

    public void setList(List<MsgEntity> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_adapter_msg, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The holder reads the entity directly, so list entries are expected to be non-null.
        holder.bindData(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }


    /**
     * Looks up the three text views once at creation so binding only sets text.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView mTvTime;
        TextView mTvTitle;
        TextView mTvContent;

        public Holder(@NonNull View itemView) {
            super(itemView);
            mTvTime = itemView.findViewById(R.id.tv_item_msgadapter_time);
            mTvTitle = itemView.findViewById(R.id.tv_item_msgadapter_title);
            mTvContent = itemView.findViewById(R.id.tv_item_msgadapter_content);
        }

        public void bindData(MsgEntity msgEntity) {
            mTvTime.setText(msgEntity.getCreatetime());
            // The title view shows the response field.
            mTvTitle.setText(msgEntity.getResponse());
            mTvContent.setText(msgEntity.getMessage());
        }
    }
}
