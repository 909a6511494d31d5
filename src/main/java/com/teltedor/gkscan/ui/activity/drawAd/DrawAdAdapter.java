/*
 * Turns the shared list of DrawAdItem entries into full-screen pages for the draw ad feed. Each
 * bind fills the page's video area with either the ad's express view or a VideoView for a bundled
 * video, and records the holder by position in viewHolderMap so the activity can reach the page on
 * screen. A single CountDownTimer owned by the adapter counts down on a page's notice text and
 * calls the DrawAdListener's nextAd when it ends; tapping that text calls nextAd as well.
 */
package com.teltedor.gkscan.ui.activity.drawAd;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawAdAdapter extends RecyclerView.Adapter<DrawAdAdapter.ViewHolder> implements View.OnClickListener{
    private Context mContext;
    //把ViewHolder的点击事件通过接口回调到外部activity
    private DrawAdListener drawAdListener;
    //缓存每个位置对应的holder
    private Map<Integer,DrawAdAdapter.ViewHolder>viewHolderMap=new HashMap<>();
    /**
     * Same list instance as the activity's, so getItemCount reflects items appended there once
     * they are notified.
     */
    private List<DrawAdItem>datas;
    /**
     * At most one countdown runs at a time, because startCunterTimer cancels the previous one
     * before replacing it.
     */
    private CountDownTimer mTimer;

    public DrawAdAdapter(Context mContext, List<DrawAdItem>datas) {
        this.mContext = mContext;
        this.datas=datas;
    }

    public interface DrawAdListener{
        void nextAd();
    }

    public void setDrawAdListener(DrawAdListener drawAdListener){
        this.drawAdListener=drawAdListener;
    }

    /**
     * Returns the live map, so the activity sees every later bind.
     */
    public Map<Integer, ViewHolder> getViewHolderMap() {
        return viewHolderMap;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout rootView;
        FrameLayout videoLayout;
        ImageView img_thumb,img_play;
        ProgressBar progressBar;
        TextView tvNext;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView=itemView.findViewById(R.id.root_view);
            videoLayout=itemView.findViewById(R.id.video_layout);
            img_thumb=itemView.findViewById(R.id.img_thumb);
            img_play=itemView.findViewById(R.id.img_play);
            progressBar=itemView.findViewById(R.id.pb_progress);
            tvNext=itemView.findViewById(R.id.tv_next);
        }

        public void setProgress(long progress,long second){
        }

        /**
         * Sets the starting text, routes clicks on the notice to the adapter's onClick, and starts
         * the countdown for sec seconds.
         */
        public void complete(final int sec){
            tvNext.setVisibility(View.VISIBLE);
            tvNext.setOnClickListener(DrawAdAdapter.this);
            tvNext.setText(String.format("奖励已发放，滑动或者等待%d秒后自动切换到下一条",sec));
            startCunterTimer(tvNext,sec);
        }

        /**
         * Hides the notice first, since a recycled holder may still be showing it from an earlier
         * page.
         */
        public void loadData(int postion){
            tvNext.setVisibility(View.GONE);
            // Placeholder that is kept when the type matches neither case or the ad is null, so
            // addView always receives a view.
            View view=new View(mContext);
            DrawAdItem dType=null;
            if(datas!=null){
                // postion must be a valid index into datas; no bounds check is made.
                dType=datas.get(postion);
                switch (dType.type){//不同广告素材，有不同的显示
                    case DrawAdItem.TYPE_COMMON_ITEM:
                        img_thumb.setImageResource(dType.ImgId);
                        view=getView();
                        ((VideoView)view).setVideoURI(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + dType.videoId));
                        break;
                    case DrawAdItem.TYPE_AD_ITEM:
                        if(dType.ad!=null){
                            view=dType.ad.getExpressAdView();
                        }
                        break;
                }
            }

            videoLayout.removeAllViews();
            // A View can have only one parent, and the ad's express view may still sit in another
            // holder's layout, so it is detached first; addView would otherwise throw.
            if(view.getParent()!=null){
                ((ViewGroup)view.getParent()).removeView(view);
            }
            videoLayout.addView(view);
            if(dType!=null){
                changeUIVisibility(this,dType.type);
            }

        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_pager_drawad,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.loadData(position);
        // Recorded after loadData and keyed by adapter position.
        viewHolderMap.put(position,holder);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Types are reported, but onCreateViewHolder inflates the same layout for all of them.
        return datas.get(position).type;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * 广告条目隐藏播放按钮和缩略图，其他条目显示
     *
     * @param holder 界面容器，持有video、图片以及恢复按钮
     * @param type   条目类型（广告或普通视图）
     */
    private void changeUIVisibility(DrawAdAdapter.ViewHolder holder, int type) {
        // Any type other than the ad type leaves isNotAd true, so the play icon and thumbnail are
        // shown.
        boolean isNotAd = true;
        switch (type) {
            case DrawAdItem.TYPE_AD_ITEM:
                isNotAd = false;
                break;
            case DrawAdItem.TYPE_COMMON_ITEM:
                isNotAd = true;
                break;
        }
        holder.img_play.setVisibility(isNotAd ? View.VISIBLE : View.GONE);
        holder.img_thumb.setVisibility(isNotAd ? View.VISIBLE : View.GONE);
    }

    /**
     * 新建一个铺满容器的全屏VideoView
     */
    private View getView(){
        VideoView vv=new FullScreenVideoView(mContext);
        vv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        return vv;
    }

    @Override
    public void onClick(View v) {
        if(drawAdListener!=null){
            drawAdListener.nextAd();
        }
    }

    public void releaseTimer(){
        if(mTimer!=null){
            mTimer.cancel();
        }
    }

    private void startCunterTimer(final TextView tvNext, int sec){
        releaseTimer();
        // Runs for sec seconds with one-second ticks; the remaining time is shown by integer
        // division, so 4999 ms left shows 4.
        mTimer=new CountDownTimer(sec*1000,1000){
            @Override
            public void onTick(long millisUntilFinished) {
                tvNext.setText(String.format("奖励已发放，滑动或者等待%d秒后自动切换到下一条",(int)(millisUntilFinished/1000)));
            }

            @Override
            public void onFinish() {
                // When the time runs out the listener advances the feed; nothing happens if no
                // listener is set.
                if(drawAdListener!=null){
                    drawAdListener.nextAd();
                }
            }
        }.start();
    }

}
