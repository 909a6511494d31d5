/*
 * Builds jigsaw pages inside a LinearLayout. setItemList turns entities into page DataHolders
 * through JigsawHelper.changeData, then inflates one view per page and loads each image slot with
 * Glide. Every JigsawLayout created is kept in mAllJigsawLayouts. Only those reported visible
 * through window-visibility callbacks go into mShowJigsawLayouts, so checkJigsawLayout hit-tests
 * only pages currently on screen. Taps on filled slots are forwarded to the ImgClickListener, and
 * one watermark bitmap is shared by every page's watermark view. setItemList must run before
 * addEmptyPage, because createView inflates into the container it stores.
 */
package com.teltedor.gkscan.ui.adapter.jigsawAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.JigsawHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.view.IMGMoveSticker.JigsawLayout;
import com.teltedor.gkscan.view.SizeImageView;
import com.teltedor.gkscan.view.WindowVisibilityChangedImageView;

import java.util.ArrayList;
import java.util.List;

public class ItemFillAdapter implements JigsawResultAdapter
        , JigsawLayout.WindowVisibilityChangedListener,View.OnClickListener
        ,WindowVisibilityChangedImageView.ViewVisiableChangeListener{
    private final JigsawHelper mJigsawHelper;

    private LayoutInflater      mLayoutInflater;

    private LinearLayout        mItemContainer;
    /**
     * Filled and emptied only by change, according to each page's window visibility.
     */
    private List<JigsawLayout>  mShowJigsawLayouts;
    private List<JigsawLayout>  mAllJigsawLayouts ;   //展示的页面焦点变化，删除后会将list中删除 ，所以新建立个不删除 list保存所有jigsawLayout
    /**
     * One watermark view per page, kept so a new watermark can be applied to every page already
     * built.
     */
    private List<ImageView>     mShowImageViewList ;
    private List<JigsawHelper.DataHolder>   mItemList;

    private ImgClickListener    mImgClickListener ;
    private Bitmap waterMarkBitmap;
    /**
     * A value of 1 adds rounded corners to loaded images; any other value uses a plain fitCenter.
     */
    private int mType;


    public ItemFillAdapter(Context context) {

        mLayoutInflater = LayoutInflater.from(context);
        mShowJigsawLayouts = new ArrayList<>();
        mAllJigsawLayouts = new ArrayList<>();
        mShowImageViewList = new ArrayList<>();

        mJigsawHelper = new JigsawHelper();

    }

    @Override
    public List<JigsawLayout> getAllJigsawLayouts() {
        return mAllJigsawLayouts;
    }

    @Override
    public int getPageCount() {
        return (mItemList == null) ? 0 : mItemList.size();
    }

    /**
     * Clears the container and both tracking lists, then rebuilds every page. Page numbers start
     * at 1, so the first DataHolder's JigsawLayout gets tag 1.
     */
    @Override
    public void setItemList(List<ImgDaoEntity> data,int type, LinearLayout container) {
        this.mItemContainer = container;
        this.mType = type;
        mItemList = mJigsawHelper.changeData(data, type);

        mItemContainer.removeAllViews();
        mAllJigsawLayouts.clear();
        mShowImageViewList.clear();

        for (int i = 0; i < mItemList.size(); i++) {
            JigsawHelper.DataHolder dataHolder = mItemList.get(i);

            createView(i+1,dataHolder);
        }
    }

    /**
     * A layout id of 0 selects the empty preview layout. Every layout used must contain the
     * watermark view and jl_item_jigsawpre, and every child viewId must be a SizeImageView, or the
     * casts fail.
     */
    private void createView(int index,JigsawHelper.DataHolder dataHolder) {
        if (dataHolder == null)
            return;
        View itemView;
        if(dataHolder.getLayoutId() ==0) {
            itemView = mLayoutInflater.inflate(R.layout.item_img_preview_type_empty, mItemContainer,false);
        }else {
            itemView = mLayoutInflater.inflate(dataHolder.getLayoutId(), mItemContainer,false);
        }

        WindowVisibilityChangedImageView ivItem = (WindowVisibilityChangedImageView) itemView.findViewById(R.id.iv_item_jigsawpre_watermark);
        ivItem.setImageBitmap(waterMarkBitmap);
        mShowImageViewList.add(ivItem);

        JigsawLayout jigsawLayout = (JigsawLayout) itemView.findViewById(R.id.jl_item_jigsawpre);

        mAllJigsawLayouts.add(jigsawLayout);

        if (dataHolder.getChildList() !=null) {
            for (JigsawHelper.DataUrlAndViewHolder dataUrlAndViewHolder : dataHolder.getChildList()) {
                SizeImageView iv = (SizeImageView) itemView.findViewById(dataUrlAndViewHolder.viewId);
                String url = dataUrlAndViewHolder.imgDaoEntity.getUsefulImgWithThumb();
                imgLoader(iv, url, jigsawLayout);

                iv.setData(dataUrlAndViewHolder.imgDaoEntity);
            }
        }
        mItemContainer.addView(itemView);

        // The visibility listener is attached only after the view is added to the container.
        jigsawLayout.setWindowVisibilityChangedListener(this);
        jigsawLayout.setTag(index);
    }

    /**
     * Both branches set the parent JigsawLayout and path tags, so either can be read from any slot
     * later. An empty URL clears the image and removes the click listener, so blank slots never
     * reach imgClick.
     */
    private void imgLoader(ImageView imageView, String url, JigsawLayout jigsawLayout) {
        if (imageView == null)
            return;
        if (!TextUtils.isEmpty(url)) {

            // override bounds the decoded size to 1300 by 1300. The timestamp signature gives
            // every request a new cache key, so a file rewritten at the same path is shown fresh.
            RequestOptions requestOptions = new RequestOptions()
                    .override(1300,1300)
                    .skipMemoryCache(true) // 不使用内存缓存
                    // 每次都重新加载，避免同一路径显示旧图
                    .signature(new ObjectKey(System.currentTimeMillis()));


            if (mType == 1){
                // FitCenter 缩放后加 48 像素的圆角
                requestOptions.transforms(new FitCenter(), new RoundedCorners(48));
            } else {
                requestOptions.fitCenter();
            }

            Glide.with(imageView.getContext())
                    .load(url)
                    .apply(requestOptions)
                    .into(imageView);

            imageView.setTag(R.id.JigsawLayout_Parent, jigsawLayout);
            imageView.setTag(R.id.imageview_path, url);
            imageView.setOnClickListener(this);

        } else {
            imageView.setImageBitmap(null);
            imageView.setTag(R.id.JigsawLayout_Parent, jigsawLayout);
            imageView.setTag(R.id.imageview_path, url);
            imageView.setOnClickListener(null);
        }


    }


    /**
     * Returns the first visible page whose area contains the point, checked in the order pages
     * became visible, or null if none does.
     */
    @Override
    public JigsawLayout checkJigsawLayout(float x, float y) {
        for (JigsawLayout jigsawLayout : mShowJigsawLayouts){
            if (jigsawLayout.checkContain(x,y)){
                return jigsawLayout;
            }
        }
        return null;
    }

    @Override
    public void change(JigsawLayout jigsawLayout, boolean visibility) {
        if (visibility){
            mShowJigsawLayouts.add(jigsawLayout);
        }else {
            mShowJigsawLayouts.remove(jigsawLayout);
        }
    }

    /**
     * Nothing happens when no pages exist yet. Otherwise the new page's number is the new list
     * size; with two pages, the added one gets tag 3.
     */
    @Override
    public void addEmptyPage() {

        if (mItemList !=null && mItemList.size()>0) {

            JigsawHelper.DataHolder dataHolder = new JigsawHelper.DataHolder();
            mItemList.add(dataHolder);
            createView(mItemList.size(), dataHolder);
        }

    }

    @Override
    public void release() {

    }

    @Override
    public void setImgClickListener(ImgClickListener listener) {
        this.mImgClickListener = listener;
    }

    /**
     * Only SizeImageView sources are forwarded, and only once a listener is set.
     */
    @Override
    public void onClick(View v) {
        if(mImgClickListener != null && v instanceof  SizeImageView){
            mImgClickListener.imgClick((SizeImageView) v);
        }
    }

    /**
     * The previous watermark is passed to BitmapUtils.destroyBitmap before the new one is set, so
     * callers must not keep using the old bitmap. The new bitmap is applied to all existing pages,
     * and createView uses it for pages built later.
     */
    @Override
    public void setWaterMarkBitmap(Bitmap waterMarkBitmap) {
        BitmapUtils.destroyBitmap(this.waterMarkBitmap);

        this.waterMarkBitmap = waterMarkBitmap;

        for (ImageView showImageView : mShowImageViewList) {
            showImageView.setImageBitmap(waterMarkBitmap);
        }
    }

    public Bitmap getWaterMarkBitmap() {
        return waterMarkBitmap;
    }



    /**
     * Visibility changes of watermark views are ignored.
     */
    @Override
    public void visiableChangeListener(ImageView view, boolean visiable) {

    }
}
