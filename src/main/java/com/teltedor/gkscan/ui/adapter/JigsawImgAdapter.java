/*
 * Shows a list of bitmaps in a RecyclerView, with one image per row inflated from the card layout.
 * setList replaces the held list with the caller's own list and rebinds everything. getList hands
 * back that same list. A null list gives zero rows.
 */
package com.teltedor.gkscan.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;

import java.util.ArrayList;
import java.util.List;

public class JigsawImgAdapter extends RecyclerView.Adapter<JigsawImgAdapter.ViewHolder> {

    private List<Bitmap> mList;
    private LayoutInflater mLayoutInflater;

    public JigsawImgAdapter(Context context){
        mList = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(context);

    }

    public void setList(List<Bitmap> list){
        mList = list;
        notifyDataSetChanged();
    }
    public List<Bitmap> getList(){
        return mList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=mLayoutInflater.inflate(R.layout.item_img_preview_type_card,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Binding only sets the bitmap. The adapter never loads, scales or releases it, so whoever
        // owns the list decides when the bitmaps go away.
        Bitmap bitmap=mList.get(position);
        holder.ivImg.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return mList==null?0:mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView ivImg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ivImg = itemView.findViewById(R.id.iv_item_jigsawpre_img_1);
        }
    }
}
