/*
 * Binds a list of ImgProjDaoEntity records into rows built from item_main_itemimgprojlayout. Each
 * row shows the title, the joined tags, the image count, a lock marker, the update time and a
 * poster loaded from the first image's file path. The list is passed in through setList and used
 * as given. Tapping a row's main view sends the entity stored in that view's tag to the registered
 * ClickListener. onDestroy drops the list, the context and the listener, after which getItemCount
 * returns 0.
 */
package com.teltedor.gkscan.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.utils.TimeUtils;
import com.teltedor.gkscan.utils.Utils;

import java.util.List;

public class SelectFloderImgItemAdapter extends RecyclerView.Adapter<SelectFloderImgItemAdapter.ViewHolder> implements View.OnClickListener {
    public static final String TAG = "SelectFloderImgItemAdapter";
    private Context mContext;
    private int mHeight = Utils.dip2px(94);
    private List<ImgProjDaoEntity> mList;

    public static final int TYPE_FLODER = 1000;
    public static final int TYPE_IMG = 1001;
    /**
     * Set only in the constructor, so every row of one adapter gets the same treatment; only
     * TYPE_FLODER changes how rows look.
     */
    private int mType;

    public List<ImgProjDaoEntity> getList() {
        return mList;
    }

    public void setList(List<ImgProjDaoEntity> list) {
        // Stores the reference without notifying RecyclerView, so the caller must trigger a
        // refresh after swapping lists.
        this.mList = list;
    }

    public void setClickListener(ClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    private ClickListener mClickListener;

    public SelectFloderImgItemAdapter(Context context, int type) {
        this.mContext = context;
        this.mType = type;
    }

    public interface ClickListener {
        void click(ImgProjDaoEntity imgProjDaoEntity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_main_itemimgprojlayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int positon) {
        ImgProjDaoEntity entity = mList.get(positon);
        // Folder mode dims every row to half opacity. mType never changes after construction, so
        // recycled rows never need their alpha reset.
        if (mType == TYPE_FLODER) {
            holder.mainView.setAlpha(0.5f);
        }
        // Each tag gets two trailing spaces, so ["a","b"] becomes "a  b  ". A null or empty tag
        // list leaves the builder empty, and the tags view is then hidden.
        StringBuilder tgsb = new StringBuilder("");
        if (entity.getTagList() != null) {
            for (String tag : entity.getTagList()) {
                tgsb.append(tag + "  ");
            }
        }
        holder.title.setText(entity.getTitle());
        if (TextUtils.isEmpty(tgsb)) {
            holder.tags.setVisibility(View.GONE);
        } else {
            holder.tags.setText(tgsb);
            holder.tags.setVisibility(View.VISIBLE);
        }

        if (entity.getImgList() != null && entity.getImgList().size() > 0) {
            String url = "file://" + DaoDataOperateHelper.getInstance().querryImgByID(new Long(entity.getImgList().get(0))).getUsefulImg();
            RequestOptions options = new RequestOptions().skipMemoryCache(true);
            Glide.with(mContext).load(url).apply(options).into(holder.ivPoster);
        } else {
            // Clearing any pending Glide request on a recycled holder stops an earlier poster load
            // from replacing the placeholder set next.
            Glide.with(mContext).clear(holder.ivPoster);
            holder.ivPoster.setImageResource(R.mipmap.img_holer_hor);
        }
        // A null image list shows "0" rather than failing on size().
        if (entity.getImgList() == null) {
            holder.contentNum.setText("0");
        } else {
            holder.contentNum.setText(entity.getImgList().size() + "");
        }
        if (entity.getLock()) {
            holder.lockView.setVisibility(View.VISIBLE);
        } else {
            holder.lockView.setVisibility(View.GONE);
        }
        holder.data.setText(TimeUtils.stampToStr(entity.getUpdateDate()));
        // The entity is stored on the view so that the shared onClick can recover which record was
        // tapped without tracking positions.
        holder.mainView.setTag(entity);
        holder.mainView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ViewGroup mainView;
        ImageView ivPoster;
        TextView data;
        TextView contentNum;
        TextView title;
        TextView tags;
        View selectView;
        View lockView;
        int dur = Utils.dip2px(43);

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mainView = (ViewGroup) itemView.findViewById(R.id.layout_main_item);
            ivPoster = (ImageView) itemView.findViewById(R.id.iv_main_itemPoster);
            data = (TextView) itemView.findViewById(R.id.tv_main_itemData);
            contentNum = (TextView) itemView.findViewById(R.id.tv_main_itemContentNum);
            title = (TextView) itemView.findViewById(R.id.tv_main_itemTitle);
            tags = (TextView) itemView.findViewById(R.id.tv_main_itemTags);
            lockView = itemView.findViewById(R.id.layout_main_lock);
            selectView = itemView.findViewById(R.id.tv_main_select);
            // This adapter never uses the selection marker, so it is hidden once when the holder
            // is created.
            selectView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        if (mClickListener != null) {
            // Only mainView registers this listener, and onBindViewHolder always tags it with an
            // ImgProjDaoEntity, so the cast matches. With no listener set, the tap is ignored.
            mClickListener.click((ImgProjDaoEntity) view.getTag());
        }
    }

    /**
     * After this call, getItemCount reports 0 rows and clicks are ignored because the listener is
     * null.
     */
    public void onDestroy() {
        mList = null;
        mContext = null;
        mClickListener = null;
    }
}
