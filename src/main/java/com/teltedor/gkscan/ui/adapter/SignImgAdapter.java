/*
 * Shows LocalSignEntity signature images in fixed-size cells with a white background, built in
 * code as GKImageView without a layout file. Each cell loads the entity's getSignSrcUrl through
 * Glide and keeps the entity under the url_sign_path tag key. Click and long click read that tag
 * and forward the entity to the SignImgClickListener given at construction.
 */
package com.teltedor.gkscan.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.model.entity.LocalSignEntity;
import com.teltedor.gkscan.ui.view.GKImageView;

import java.util.List;

public class SignImgAdapter extends RecyclerView.Adapter<SignImgAdapter.Holder> implements View.OnClickListener, View.OnLongClickListener {
    private List<LocalSignEntity> mSignList;
    private int viewHeight;
    private int viewWidth;
    private SignImgClickListener mSignImgClickListener;

    public interface SignImgClickListener {
        void clickSign(LocalSignEntity path);

        boolean longClick(LocalSignEntity path);
    }

    /**
     * The sizes are pixel values applied as layout params to every cell; note that height comes
     * before width in the parameter order.
     */
    public SignImgAdapter(int viewHeight, int viewWidth, SignImgClickListener signImgClickListener) {
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
        this.mSignImgClickListener = signImgClickListener;
    }

    /**
     * Replaces the list and redraws all cells. A null list gives zero cells.
     */
    public void setSignList(List<LocalSignEntity> signList) {
        mSignList = signList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        GKImageView iv = new GKImageView(parent.getContext());
        iv.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.white));
        // Every cell gets the same constructor-supplied width and height, so the grid stays
        // uniform whatever the image size.
        iv.setLayoutParams(new RecyclerView.LayoutParams(viewWidth, viewHeight));
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new Holder(iv);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LocalSignEntity localSignEntity = mSignList.get(position);
        String url = localSignEntity.getSignSrcUrl();

        // The image is decoded at no more than 200x200 and fitted inside the cell. The placeholder
        // shows while loading and on error, and the memory cache is skipped, so each bind reads
        // the source again.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.img_holer_hor)
                .error(R.mipmap.img_holer_hor)
                .override(200,200)
                .fitCenter()
                .skipMemoryCache(true);
        // Using the application context ties the request to the app rather than to an activity's
        // lifecycle.
        Glide.with(GKAppLication.getAppContext())
                .load(url)
                .apply(requestOptions)
                .into(holder.ivSign);

        // A keyed tag is used so the entity sits apart from the view's plain tag; onClick and
        // onLongClick read it back with the same key.
        holder.ivSign.setTag(R.id.url_sign_path, localSignEntity);
    }

    @Override
    public int getItemCount() {
        return mSignList == null ? 0 : mSignList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView ivSign;

        public Holder(View itemView) {
            super(itemView);
            ivSign = (ImageView) itemView;
            ivSign.setOnClickListener(SignImgAdapter.this);
            ivSign.setOnLongClickListener(SignImgAdapter.this);
        }
    }

    @Override
    public void onClick(View view) {
        LocalSignEntity localSignEntity = (LocalSignEntity) view.getTag(R.id.url_sign_path);
        if (mSignImgClickListener != null) {
            mSignImgClickListener.clickSign(localSignEntity);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        LocalSignEntity localSignEntity = (LocalSignEntity) view.getTag(R.id.url_sign_path);
        if (mSignImgClickListener != null) {
            // The listener's result tells Android whether the long press was consumed. With no
            // listener set, false lets normal handling continue.
            return mSignImgClickListener.longClick(localSignEntity);
        }
        return  false;
    }
}
