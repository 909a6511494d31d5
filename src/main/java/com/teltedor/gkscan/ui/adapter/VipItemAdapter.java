/*
 * Binds ProductEntity objects to product cards and reports the tapped product through
 * VipItemClick. Each bind fills the name, formatted price, description and average text from the
 * entity, hides the average line when its text is empty, and shows the sale badge only for flagged
 * products. The entity is stored as the card's tag, so one shared click listener knows which
 * product was tapped. setItemList swaps in the whole list and redraws every card.
 */
package com.teltedor.gkscan.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.netNew.entity.ProductEntity;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 会员商品卡片：名称、价格、说明、折合价，促销商品带角标；点击回调所选商品。
 */
public class VipItemAdapter extends RecyclerView.Adapter<VipItemAdapter.Holder> implements View.OnClickListener {

    private Context mContext;
    private List<ProductEntity> mItemList;
    private VipItemClick mVipItemClick;
    /**
     * The pattern keeps at most two decimals and drops trailing zeros: a price of 30.0 shows as
     * 30, 12.5 as 12.5 and 9.999 as 10.
     */
    private final DecimalFormat mPriceFormat = new DecimalFormat("0.##");

    public VipItemAdapter(Context context) {
        mContext = context;
    }

    public void setVipItemClick(VipItemClick vipItemClick) {
        mVipItemClick = vipItemClick;
    }

    public void setItemList(List<ProductEntity> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_vip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ProductEntity product = mItemList.get(position);
        holder.tvName.setText(product.getPro_name());
        // The formatted number fills the placeholder of the vip_item_price string resource.
        holder.tvPrice.setText(mContext.getString(R.string.vip_item_price, mPriceFormat.format(product.getPro_price())));
        holder.tvDesc.setText(product.getPro_desc());
        holder.tvAverage.setText(product.getAverage_desc());
        // TextUtils.isEmpty treats null like "", and GONE rather than INVISIBLE means an empty
        // average line takes no room in the card.
        holder.tvAverage.setVisibility(TextUtils.isEmpty(product.getAverage_desc()) ? View.GONE : View.VISIBLE);
        // issale is a text flag; "1" marks a product on sale.
        holder.tvSale.setVisibility("1".equals(product.getIssale()) ? View.VISIBLE : View.GONE);
        // Set on every bind, so a recycled card reports the product it shows now.
        holder.itemView.setTag(product);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // A list not yet set counts as empty.
        return mItemList != null ? mItemList.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // Without a listener a tap is ignored; the instanceof check also rules out a null tag.
        if (mVipItemClick != null && v.getTag() instanceof ProductEntity) {
            mVipItemClick.vipItemClick((ProductEntity) v.getTag());
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvPrice;
        TextView tvDesc;
        TextView tvAverage;
        TextView tvSale;

        Holder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_item_vip_name);
            tvPrice = itemView.findViewById(R.id.tv_item_vip_price);
            tvDesc = itemView.findViewById(R.id.tv_item_vip_desc);
            tvAverage = itemView.findViewById(R.id.tv_item_vip_average);
            tvSale = itemView.findViewById(R.id.tv_item_vip_sale);
        }
    }

    public interface VipItemClick {
        void vipItemClick(ProductEntity product);
    }
}
