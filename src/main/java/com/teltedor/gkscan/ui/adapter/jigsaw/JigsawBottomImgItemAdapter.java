/*
 * Shows a list of images, each given by a file path, as fixed-size square thumbnails. Tapping a
 * thumbnail removes it from the list, reports it to the DelImgClickListener and frees its bitmap.
 * Each bitmap is decoded from its path on first bind and then kept in the item's DelImgItemHolder.
 * After every add, clear or removal, an empty-state view is shown or hidden. That toggle only
 * takes effect once both setRecyclerView and setEmptyView have been called, so they should be set
 * before items arrive.
 */
package com.teltedor.gkscan.ui.adapter.jigsaw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class JigsawBottomImgItemAdapter extends RecyclerView.Adapter<JigsawBottomImgItemAdapter.Holder> implements View.OnClickListener {

    /**
     * Recomputed by showHideEmpty on each list change; it holds true until the first call.
     */
    private boolean     isEmpty = true ;

    private RecyclerView        mRecyclerView;
    private DelImgClickListener mDelImgClickListener;
    private View                mViewEmpty;
    /**
     * List order is adapter position order. The same holder objects are set as view tags, which is
     * how onClick finds the tapped item.
     */
    private List<DelImgItemHolder>  mDelItemList = new ArrayList<>();
    /**
     * Both sizes are dp values passed through Utils.dip2px, giving a square thumbnail with an
     * equal margin on all four sides.
     */
    private int                     imgSize      = Utils.dip2px(60);
    private int                     imgMargin =Utils.dip2px(10) ;

    /**
     * The new item goes to the end, so its position is size minus one after the add; with two
     * items present it lands at index 2. The delView is stored only so it can be handed back to
     * the listener on delete.
     */
    public void addImgItem(String path ,View delView){
        mDelItemList.add(new DelImgItemHolder(path,delView));
        notifyItemInserted(mDelItemList.size() - 1);
        showHideEmpty();
    }

    /**
     * Everything is removed at once, so the whole data set is invalidated instead of reporting
     * single removals.
     */
    public void clearList(){
        if(mDelItemList != null){
            mDelItemList.clear();
            notifyDataSetChanged();
            showHideEmpty();
        }
    }

    public void setEmptyView(View mViewEmpty) {
        this.mViewEmpty = mViewEmpty;
    }

    public void setRecyclerView(RecyclerView mRecyclerView) {
        this.mRecyclerView = mRecyclerView;
    }

    public void setDelImgClickListener(DelImgClickListener mDelImgClickListener) {
        this.mDelImgClickListener = mDelImgClickListener;
    }


    /**
     * Builds the ImageView in code rather than inflating a layout. CENTER_INSIDE only scales
     * images down, so no part of a large image is cropped.
     */
    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context context = parent.getContext();

        ImageView imageView = new ImageView(context);

        final ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(imgSize, imgSize);

        lp.leftMargin =  imgMargin;
        lp.topMargin =  imgMargin;
        lp.rightMargin =  imgMargin;
        lp.bottomMargin =  imgMargin;
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        return new Holder(imageView);
    }

    /**
     * The bitmap is decoded at most once per item and reused on later binds. If decodeFile cannot
     * read the path it yields null, the thumbnail stays blank, and decoding is retried on the next
     * bind.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DelImgItemHolder itemHolder = mDelItemList.get(position);
        Bitmap           bitmap     = itemHolder.bitmap ;
        if(bitmap == null){
            bitmap = BitmapFactory.decodeFile(itemHolder.path);
            itemHolder.bitmap = bitmap ;
        }

        holder.ivItem.setImageBitmap(bitmap);

        // Tagging the holder instead of the position keeps clicks correct after earlier items are
        // removed and positions shift.
        holder.ivItem.setTag(itemHolder);

    }

    @Override
    public int getItemCount() {
        return (mDelItemList == null ? 0 : mDelItemList.size());
    }

    /**
     * The index is read before removal because notifyItemRemoved needs the old position. The
     * listener is called while path, delView and bitmap are still set. The drawable is cleared
     * before the bitmap is recycled so the view does not draw a recycled bitmap.
     */
    @Override
    public void onClick(View v) {
        final Object tag = v.getTag();
        if (tag instanceof DelImgItemHolder) {
            final DelImgItemHolder itemHolder = (DelImgItemHolder) tag;

            int deleteIndex = mDelItemList.indexOf(itemHolder);
            mDelItemList.remove(itemHolder);
            notifyItemRemoved(deleteIndex);
            showHideEmpty();

            if(mDelImgClickListener != null){
                mDelImgClickListener.delImgClick(itemHolder);
            }

            if(itemHolder.bitmap != null) {
                if (v instanceof ImageView) ((ImageView) v).setImageDrawable(null);
                itemHolder.bitmap.recycle();
                itemHolder.bitmap = null ;
                itemHolder.delView = null ;
                itemHolder.path = null ;
            }
        }
    }

    /**
     * The empty view is visible only when the list is empty and the RecyclerView is visible. In
     * all other cases it is hidden. This method does nothing until both views are set.
     */
    public void showHideEmpty(){
        isEmpty = (getItemCount() == 0) ;

        if(mRecyclerView !=null && mViewEmpty !=null) {
            if (mRecyclerView.getVisibility() == View.VISIBLE) {

                if (isEmpty){
                    mViewEmpty.setVisibility(View.VISIBLE);
                }else{
                    mViewEmpty.setVisibility(View.GONE);
                }
            } else {
                mViewEmpty.setVisibility(View.GONE);
            }
        }
    }

    public interface DelImgClickListener{
        public void delImgClick(DelImgItemHolder holder);
    }

    /**
     * Each holder registers the adapter itself as the click listener, so every tap reaches
     * onClick.
     */
    public class Holder extends RecyclerView.ViewHolder {

        ImageView ivItem;

        public Holder(@NonNull View itemView) {
            super(itemView);
            ivItem = (ImageView) itemView;
            ivItem.setOnClickListener(JigsawBottomImgItemAdapter.this);
        }

    }

    /**
     * Non-static, so each instance keeps a reference to its adapter. The bitmap starts null and is
     * filled on first bind.
     */
    public class DelImgItemHolder{
        public String path ;
        public View   delView ;
        public Bitmap bitmap ;

        public  DelImgItemHolder(String path ,View delView){
            this.path = path ;
            this.delView = delView ;

        }
    }
}
