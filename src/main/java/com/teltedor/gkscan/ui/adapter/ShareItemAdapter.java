/*
 * Shows ShareItemHolder entries as rows from item_share, each with an icon drawable and a title. A
 * single adapter-wide click handler is attached to each row layout once, when its holder is
 * created. The ShareItemHolder bound to the row travels in the layout's tag, and onClick hands it
 * to ShareItemClickListener.shareItem.
 */
package com.teltedor.gkscan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.view.sharepopuwindow.ShareItemHolder;

import java.util.List;

public class ShareItemAdapter extends RecyclerView.Adapter<ShareItemAdapter.Holder> implements View.OnClickListener {
    private LayoutInflater mLayoutInflater;
    private List<ShareItemHolder> mList;
    private ShareItemClickListener mShareItemClickListener;

    /**
     * Replaces the list and redraws every row. A null list is allowed and yields zero rows.
     */
    public void setList(List<ShareItemHolder> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setShareItemClickListener(ShareItemClickListener shareItemClickListener) {
        mShareItemClickListener = shareItemClickListener;
    }

    public ShareItemAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(mLayoutInflater.inflate(R.layout.item_share, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ShareItemHolder h = mList.get(position);
        // The tag is reset on every bind because holders are recycled across positions; onClick
        // reads whatever entry the row currently shows.
        holder.layout.setTag(h);
        holder.ivIcon.setImageDrawable(h.drawable);
        holder.tvTitle.setText(h.title);
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // Only the row layout registers this listener, and only layout_item_share is handled; any
        // other id falls through and does nothing.
        int id = v.getId();
        switch (id) {
            case R.id.layout_item_share:
                // Without a registered listener the tap is dropped.
                if (mShareItemClickListener == null) {
                    return;
                }
                Object t = v.getTag();
                // The instanceof check skips views whose tag has not yet been set by a bind.
                if (t instanceof ShareItemHolder) {
                    ShareItemHolder holder = (ShareItemHolder) t;
                    mShareItemClickListener.shareItem(holder);
                }
                break;
        }
    }

    public class Holder extends RecyclerView.ViewHolder {
        View layout;
        ImageView ivIcon;
        TextView tvTitle;

        public Holder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout_item_share);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_item_share_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_item_share_title);
            // The listener is attached once per holder rather than on every bind, since the
            // adapter itself reads the row data from the tag.
            layout.setOnClickListener(ShareItemAdapter.this);
        }
    }

    public interface ShareItemClickListener {
        void shareItem(ShareItemHolder shareItemHolder);
    }

}
