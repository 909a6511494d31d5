/*
 * Lists the jigsaw template types returned by JigsawHelper.getTypeHolderList, each shown as an
 * image and a title. At most one row is highlighted with a border. The selection is stored as a
 * list index, and setSelectType maps a type value to that index. Tapping a row's image selects it
 * and reports the row's type and position to the TypeSelectListener.
 */
package com.teltedor.gkscan.ui.adapter.jigsaw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.JigsawHelper;
import com.teltedor.gkscan.helper.TypeHolder;

import java.util.List;

public class JigsawBottomTemplateItemAdapter extends RecyclerView.Adapter<JigsawBottomTemplateItemAdapter.Holder>  implements View.OnClickListener {
    /**
     * -1 means nothing is selected, since no position equals it.
     */
    private int mSelectIndex = -1;

    private List<TypeHolder> imgTypeList;
    private LayoutInflater          mLayoutInflater;
    private TypeSelectListener      mTypeSelectListener;

    public JigsawBottomTemplateItemAdapter(Context context,boolean classifyPdf) {
        mLayoutInflater = LayoutInflater.from(context);
        imgTypeList = JigsawHelper.getTypeHolderList(classifyPdf);
    }

    /**
     * Both rows are rebound so the border moves from one to the other. For example, changing from
     * 2 to 5 rebinds row 2 without the border and row 5 with it.
     */
    public void setSelectIndex(int selectIndex){
        int oldSelectIndex = mSelectIndex ;
        mSelectIndex = selectIndex;
        notifyItemChanged(oldSelectIndex);
        notifyItemChanged(selectIndex);
    }

    /**
     * Scans for the first entry whose type matches, then selects it and returns its index. When
     * nothing matches it returns 0 and leaves the selection unchanged, so a return of 0 can mean
     * either a match at index 0 or no match.
     */
    public int  setSelectType(int type){
        for (int i = 0; i < imgTypeList.size(); i++) {
            TypeHolder dataHolder = imgTypeList.get(i);
            if(type == dataHolder.getType()){
                setSelectIndex(i);
                return i ;
            }
        }
        return 0 ;
    }

    public void setTypeSelectListener(TypeSelectListener mTypeSelectListener) {
        this.mTypeSelectListener = mTypeSelectListener;
    }


    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(mLayoutInflater.inflate(R.layout.item_jigsaw_type,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TypeHolder dataHolder = imgTypeList.get(position);

        holder.tvItem.setText(dataHolder.getTitle());
        holder.ivItem.setImageResource(dataHolder.getTypeImgRes());

        // Holders are reused, so the background must be reset explicitly in both branches.
        // Otherwise a recycled row could keep an old border.
        if (position == mSelectIndex) {
            holder.ivItem.setBackgroundResource(R.drawable.shape_jigsawtype_border);
        } else {

            holder.ivItem.setBackgroundColor(ContextCompat.getColor(holder.ivItem.getContext(), R.color.transparent));
        }


        // onClick reads this position back. The value is the position at bind time.
        holder.ivItem.setTag(position);

    }

    @Override
    public int getItemCount() {
        return (imgTypeList == null) ? 0 : imgTypeList.size();
    }

    /**
     * The row is selected first and the listener is told afterwards. Only Integer tags are
     * handled.
     */
    @Override
    public void onClick(View v) {

        final Object tag = v.getTag();
        if(tag instanceof Integer){
            int position = (int)tag;
            TypeHolder item = imgTypeList.get(position);
            setSelectIndex(position);

            if(mTypeSelectListener !=null){
                mTypeSelectListener.selectType(item.getType(),position);
            }
        }
    }

    /**
     * Only the image view takes clicks; the title text does not.
     */
    public  class Holder extends RecyclerView.ViewHolder {

        ImageView ivItem;
        TextView  tvItem ;

        public Holder(@NonNull View itemView) {
            super(itemView);
            ivItem = itemView.findViewById(R.id.iv_item_jigsaw_type);
            tvItem = itemView.findViewById(R.id.iv_item_jigsaw_text);

            ivItem.setOnClickListener(JigsawBottomTemplateItemAdapter.this);
        }

    }
    public static interface TypeSelectListener{
        void selectType(int type,int position);
    }


}
