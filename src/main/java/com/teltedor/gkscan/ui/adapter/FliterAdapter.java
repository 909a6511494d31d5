/*
 * Lists filter previews in a RecyclerView and tracks one selected filter, and each FliterEntity
 * holds a title, a preview bitmap, a mode and a selected flag. Every way of choosing a filter ends
 * in select: a tap on a preview, setSelect or setSelectFliter. select reports the mode to the
 * listener and moves the flag. Binding reads that flag for the row background, and reads a
 * position tag on the image to decide whether to fade it in. onDestroy hands each bitmap to
 * BitmapUtils and drops the list and listeners.
 */
package com.teltedor.gkscan.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.ui.view.GKImageView;
import com.teltedor.gkscan.utils.BitmapUtils;

import java.util.ArrayList;

public class FliterAdapter extends RecyclerView.Adapter<FliterAdapter.FliterViewHolder> implements View.OnClickListener {

    public static final String TAG="FliterAdapter";

    private FliterSelectListener mFliterSelectListener;
    private Context mContext;
    private RecyclerView mParentView;
    private ArrayList<FliterEntity> mFliterList;

    public FliterAdapter(Context context,RecyclerView recyclerView){
        this.mContext=context;
        this.mParentView=recyclerView;
        mFliterList=new ArrayList<>();
    }


    /**
     * A null list keeps the current one but still notifies. Otherwise the caller's first entity is
     * marked selected, so a fresh list shows filter 0 highlighted.
     */
    public void setFliterList(ArrayList<FliterEntity> fliterList) {
        if(fliterList!=null){
            if(fliterList.size()>0)
                fliterList.get(0).isSelected=true;
            mFliterList = fliterList;
        }
        notifyDataSetChanged();
    }

    public void setFliterSelectListener(FliterSelectListener fliterSelectListener) {
        mFliterSelectListener = fliterSelectListener;
    }

    @NonNull
    @Override
    public FliterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new FliterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_adapter_fliter,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull FliterViewHolder fliterViewHolder, int i) {
        FliterEntity fliter=mFliterList.get(i);
        fliterViewHolder.titleText.setText(fliter.title);


        // The tag is the position this image was last bound to. If it equals i, the row is being
        // rebound in place, as after notifyItemChanged from select, and the image loads without
        // animation. A holder recycled from another position cross-fades instead.
        Object tag= fliterViewHolder.resultImage.getTag(R.id.fliter_position);
        if (tag != null && (Integer)tag == i) {
            RequestOptions requestOptions=new RequestOptions().skipMemoryCache(true).dontAnimate().centerCrop();
            Glide.with(mContext).load(fliter.theBitmap).apply(requestOptions).into(fliterViewHolder.resultImage);
        }else {

            RequestOptions requestOptions = new RequestOptions().skipMemoryCache(true).centerCrop();
            Glide.with(mContext).load(fliter.theBitmap).transition(DrawableTransitionOptions.withCrossFade()).apply(requestOptions).into(fliterViewHolder.resultImage);

        }
        // The next bind reads this tag for that comparison, and onClick reads it to find the
        // tapped entry.
        fliterViewHolder.resultImage.setTag(R.id.fliter_position,i);
        fliterViewHolder.resultImage.setOnClickListener(this);

        if(fliter.isSelected)
            fliterViewHolder.bgLayout.setBackgroundColor(ContextCompat.getColor(mContext,R.color.bottomFliterSelectColor));
        else
            fliterViewHolder.bgLayout.setBackgroundColor(ContextCompat.getColor(mContext,R.color.black));
    }

    @Override
    public int getItemCount() {
        return mFliterList!=null? mFliterList.size():0;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.iv_item_adapter_result){
            Object tag=v.getTag(R.id.fliter_position);
            // Taps are ignored until a listener is set.
            if(mFliterSelectListener!=null && tag!=null){
                if(mFliterList.get((int)tag)!=null){
                    select((int)tag);
                }
            }
        }
    }



    /**
     * The listener hears the new mode first. Then only rows whose flag was on are rebound, and
     * then the chosen row; for example, moving from 0 to 3 notifies rows 0 and 3. Any exception,
     * such as an out-of-range position, is caught and dropped.
     */
    private void select(int pos){
        try {
            if (mFliterList == null)
                return;
            mFliterSelectListener.selectFliter(mFliterList.get(pos).mode);

            for (int i = 0; i < mFliterList.size(); i++) {
                if (mFliterList.get(i).isSelected) {
                    mFliterList.get(i).isSelected=false;
                    notifyItemChanged(i);
                }
            }
            mFliterList.get(pos).isSelected=true;
            notifyItemChanged(pos);
        }catch (Exception e){

        }
    }


    public void setSelect(int pos){
        select(pos);
    }


    /**
     * Selects the first entry with a matching mode; an unknown mode changes nothing.
     */
    public void setSelectFliter(int fliterMode){
        if(mFliterList==null)
            return;
        for (int i=0;i<mFliterList.size();i++){
            if(fliterMode==mFliterList.get(i).mode){
                setSelect(i);
                return;
            }
        }
    }

    /**
     * Bitmaps are passed on only when the list is non-empty; afterwards getItemCount returns 0.
     */
    public void onDestroy(){
        if(mFliterList!=null&&mFliterList.size()>0){
            for (FliterEntity entity:mFliterList) {
                BitmapUtils.destroyBitmap(entity.theBitmap);
            }
            mFliterList=null;
        }
        mContext=null;
        mFliterSelectListener=null;
        mParentView=null;
    }

    /**
     * 滤镜实体类
     */
    public static class FliterEntity{
        public FliterEntity(String title,Bitmap bitmap,int mode){
            this.title=title;
            this.theBitmap =bitmap;
            this.mode=mode;
        }
        public String title;
        public Bitmap theBitmap;
        /**
         * Starts false; only setFliterList and select set it.
         */
        public boolean isSelected=false;
        public int mode;
    }

    class FliterViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout bgLayout;
        GKImageView resultImage;
        TextView titleText;

        public FliterViewHolder(@NonNull View itemView) {
            super(itemView);
            bgLayout=itemView.findViewById(R.id.layout_item_adapter_bg);
            resultImage=itemView.findViewById(R.id.iv_item_adapter_result);
            titleText=itemView.findViewById(R.id.tv_item_adapter_title);
        }
    }


    public interface FliterSelectListener{
        void selectFliter(int mode);
    }

}
