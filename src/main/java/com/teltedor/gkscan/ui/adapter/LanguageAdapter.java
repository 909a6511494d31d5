/*
 * Binds a list of LanguageEntity rows to item_language views, marks the row whose name matches the
 * selected language and passes a tapped row's entity to a LanguageItemClick. addDatas replaces
 * list and selection together and redraws all rows. The adapter is itself the click listener of
 * each bound row and finds the entity through the row's tag.
 */
package com.teltedor.gkscan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.model.entity.LanguageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 语言选择列表。Rows follow the given list's order (the section headers read the same list by
 * position); the row whose name equals the selected language is marked.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.Holder> implements View.OnClickListener {

    private Context mContext;
    private List<LanguageEntity> mList = new ArrayList<>();
    private String mSelectLanguage;
    private LanguageItemClick mLanguageItemClick;

    public LanguageAdapter(Context context) {
        mContext = context;
    }

    /**
     * @param selectLanguage name of the language chosen now
     */
    public void addDatas(List<LanguageEntity> list, String selectLanguage) {
        // The caller's list is kept, not copied, so changing it afterwards needs another addDatas
        // or a notify call; null becomes an empty list, showing no rows.
        mList = list != null ? list : new ArrayList<LanguageEntity>();
        mSelectLanguage = selectLanguage;
        notifyDataSetChanged();
    }

    public void setLanguageItemClick(LanguageItemClick languageItemClick) {
        mLanguageItemClick = languageItemClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LanguageEntity entity = mList.get(position);
        // A null name is never selected, and a null selection marks no row; with names "English"
        // and "French" and selection "French", only the second row is marked.
        boolean selected = entity.getName() != null && entity.getName().equals(mSelectLanguage);
        holder.tvName.setText(entity.getName());
        // Color and marker are set in both branches, so a recycled view never keeps the mark of a
        // row it showed earlier.
        holder.tvName.setTextColor(ContextCompat.getColor(mContext, selected ? R.color.colorPrimary : R.color.C333333));
        holder.tvSelect.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.itemView.setTag(entity);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onClick(View v) {
        // instanceof also rejects a null tag; clicks that come before a listener is set are
        // dropped.
        if (mLanguageItemClick != null && v.getTag() instanceof LanguageEntity) {
            mLanguageItemClick.selectLanguage((LanguageEntity) v.getTag());
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvSelect;

        Holder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_item_language_name);
            tvSelect = itemView.findViewById(R.id.tv_item_language_select);
        }
    }

    public interface LanguageItemClick {
        void selectLanguage(LanguageEntity entity);
    }
}
