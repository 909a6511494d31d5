/*
 * Backs a ViewPager whose pages are ImageViews showing ImgDaoEntity images. instantiateItem takes
 * a view from a pool, or builds one, loads the image with Glide and adds the view to the
 * container. destroyItem puts the view back in the pool. setPrimaryItem records the visible view
 * and entity, and getCurrentImageView, getCurrentImgDaoEntity and delCurrentItem act on them.
 * Because getItemPosition always returns POSITION_NONE, every notifyDataSetChanged rebuilds all
 * pages from mList.
 */
package com.teltedor.gkscan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewNullUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PuzzlePreAdapter extends PagerAdapter {

    /**
     * 当前显示页的数据、视图和位置
     */
    ImgDaoEntity mCurrentImgDaoEntity;
    ImageView mCurrentImageView;
    /**
     * Position of the primary page, updated in setPrimaryItem.
     */
    int mCurrentCropPosition;

    /**
     * 外部传入的数据、上下文和页面容器
     */
    List<ImgDaoEntity> mList;
    Context mContext;
    ViewGroup mViewContainer;

    private ExecutorService mFixedThreadPool;


    /**
     * Pool of ImageViews removed by destroyItem. instantiateItem takes views from it, so pages
     * reuse views instead of creating new ones.
     */
    List<ImageView> mRecyclerViewList;
    /**
     * Every ImageView currently in the container is recorded here.
     */
    List<ImageView> mShowingViewList;

    public PuzzlePreAdapter(Context context) {
        this.mContext = context;
        mRecyclerViewList = new ArrayList<>();
        mShowingViewList = new ArrayList<>();
        mFixedThreadPool = Executors.newFixedThreadPool(3);
    }

    public void setList(List<ImgDaoEntity> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public ImageView getCurrentImageView() {
        return mCurrentImageView;
    }

    public ImgDaoEntity getCurrentImgDaoEntity() {
        return mCurrentImgDaoEntity;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The container is remembered so onDestroy can pass it to ViewNullUtils.
        mViewContainer = container;
        // Past the end of the list, nothing is added and null is returned.
        if (position >= mList.size()) {
            return null;
        }
        ImageView imageView = null;
        if (mRecyclerViewList.size() > 0) {
            imageView = mRecyclerViewList.remove(0);
        }
        // New views fill the pager and get 23dp of padding on each side, converted to pixels by
        // Utils.dip2px.
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int padding = Utils.dip2px(23);
            imageView.setPadding(padding, padding, padding, padding);
        }

        ImgDaoEntity entity = mList.get(position);
        // tempPoint is seeded from getPoints only while it is null. A value already set, for
        // example by an earlier page, is kept.
        if (entity.tempPoint == null) {
            entity.tempPoint = entity.getPoints();
        }
        loadGlide(System.currentTimeMillis(), imageView, entity);
        container.addView(imageView);
        mShowingViewList.add(imageView);
        return imageView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        mShowingViewList.remove(object);
        // The view goes back to the pool, and its old image stays until loadGlide loads a new one
        // into it.
        mRecyclerViewList.add((ImageView) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mList.get(position).getName();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as gone after notifyDataSetChanged,
        // so all pages are destroyed and rebuilt. That is how setList and delCurrentItem update
        // the shown pages.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mCurrentCropPosition = position;
        // The current view changes only when the new primary object is a different ImageView.
        if (object != mCurrentImageView) {
            if (object instanceof ImageView) {
                mCurrentImageView = (ImageView) object;
            }
        }
        mCurrentImgDaoEntity = mList.get(position);
    }


    public void onDestroy() {
        if (mFixedThreadPool != null) {
            mFixedThreadPool.shutdown();
            mFixedThreadPool = null;
        }
        mList = null;
        mContext = null;
        if (mCurrentImageView != null) {
            ViewNullUtils.nullView(mCurrentImageView);
        }
        ViewNullUtils.nullView(mViewContainer);
        mRecyclerViewList = null;
        mShowingViewList = null;
    }

    public void delCurrentItem() {
        // Removes the current entity by object, then the full refresh rebuilds the pages.
        mList.remove(getCurrentImgDaoEntity());
        notifyDataSetChanged();
    }

    /**
     * 展现图片，依次使用裁剪缩略图、原图缩略图、原图中存在的那一个
     */
    private void loadGlide(long time, final ImageView imageView, ImgDaoEntity entity) {
        // The cropped thumbnail is tried first, then the source thumbnail. For example, if the
        // crop thumbnail is missing but the source thumbnail exists, the source thumbnail is
        // shown. If neither exists, the source path is used without an existence check.
        String cropPath = entity.getThumbCropPath();
        if (!FileUtils.exists(cropPath)) {
            cropPath = entity.getThumbSrcPath();
        }
        if (!FileUtils.exists(cropPath)) {
            cropPath = entity.getSrcPath();
        }
        String finalCropPath = cropPath;
        // skipMemoryCache makes each load bypass Glide's in-memory cache, and fitCenter scales the
        // whole image inside the padded view.
        RequestOptions requestOptions = new RequestOptions()
                .skipMemoryCache(true)
                .fitCenter();
        Glide.with(mContext)
                .load(finalCropPath)
                .apply(requestOptions)
                .into(imageView);
    }

}
