/*
 * Binds a list of TagEntity to one-line text rows and reports a tapped row's entity through
 * TagSelectListener. The entity is stored as the text view's tag, so one shared click listener can
 * tell which tag was chosen without tracking positions. setList replaces the whole list and
 * redraws every row; onDestroy drops the context, list and listener, after which the list counts
 * as empty and taps report nothing.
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
import com.teltedor.gkscan.app.Constants;
import com.teltedor.gkscan.model.entity.TagEntity;

import java.util.List;

/**
 * 主页标题下拉的标签列表：每行“标签名(数量)”，数量为负（“全部”）时不显示数量；点击回调所选标签。
 */
public class TitleTagAdapter extends RecyclerView.Adapter<TitleTagAdapter.Holder> implements View.OnClickListener {

    private Context mContext;
    private List<TagEntity> mList;
    private TagSelectListener mTagSelectListener;

    public TitleTagAdapter(Context context) {
        mContext = context;
    }

    public void setTagSelectListener(TagSelectListener tagSelectListener) {
        mTagSelectListener = tagSelectListener;
    }

    public void setList(List<TagEntity> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_titletag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TagEntity tag = mList.get(position);
        // Only a negative count hides the number: count -1 shows the name alone, while count 0
        // still shows the name followed by 0 in brackets.
        if (tag.count < 0) {
            holder.tvTitle.setText(tag.tagName);
        } else {
            holder.tvTitle.setText(tag.tagName + Constants.Left_BRACKET + tag.count + Constants.Right_BRACKET);
        }
        // Set on every bind, so a recycled row reports the entity it shows now rather than the one
        // it was first bound to.
        holder.tvTitle.setTag(tag);
        holder.tvTitle.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // A list not yet set, or dropped by onDestroy, counts as empty.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // The instanceof check also rules out a null tag.
        if (mTagSelectListener != null && v.getTag() instanceof TagEntity) {
            mTagSelectListener.tagSelect((TagEntity) v.getTag());
        }
    }

    /**
     * Drops the listener, list and context; after this the adapter reports no rows.
     */
    public void onDestroy() {
        mTagSelectListener = null;
        mList = null;
        mContext = null;
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        Holder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_item_titletag);
        }
    }

    public interface TagSelectListener {
        void tagSelect(TagEntity tag);
    }
}
