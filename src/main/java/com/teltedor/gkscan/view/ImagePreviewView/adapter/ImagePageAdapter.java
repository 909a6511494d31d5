/*
 * Pages a ViewPager through ImgDaoEntity records; each page is an inflated layout holding a
 * PhotoView that Glide loads from the entity's image path. Views released by destroyItem go to a
 * recycle list that instantiateItem reuses, while mShowingViewList tracks attached pages so
 * notifyShowViewDataSetChanged can reload those showing a changed entity. setPrimaryItem keeps the
 * current entity and view, which refeshCurrentItemData and refeshCurrentPhotoView act on. Loads
 * skip Glide's memory cache and are keyed by the entity's update date, so a new date is not served
 * under an old cache key.
 */
package com.teltedor.gkscan.view.ImagePreviewView.adapter;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.view.photoview.OnPhotoTapListener;
import com.teltedor.gkscan.view.photoview.OnScaleChangedListener;
import com.teltedor.gkscan.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 图片预览主九宫格+裁剪时的图片预览，这里需要注意图片缓存问题，这里会出现预览图片不同步更改的问题
 *
 * 1，在编辑图片时会自动触发预览图片的更新，在多个预览图片编辑时，需要注意：仅仅有当前显示View是自动更新的，其他View需要触发则会进行更新
 * 2，如果有图片显示逻辑修改本Adapter需要做一些处理
 */
public class ImagePageAdapter extends PagerAdapter implements OnPhotoTapListener {
    public static final int SHOW_RESULT = 1000;
    public static final int SHOW_EDIT = 1001;

    private final LayoutInflater mLayoutInflater;
    private int mode = SHOW_RESULT;

    public PhotoViewClickListener photoViewClickListener;
    public OnScaleChangedListener mOnScaleChangedListener;
    public View.OnLongClickListener longClickListener;
    private ArrayList<ImgDaoEntity> mImages;
    private BaseActivity mActivity;

    /**
     * Pages detached by destroyItem and waiting for reuse; instantiateItem takes the first one
     * before inflating anything new.
     */
    private List<View> mRecyclerViewList;
    /**
     * Pages currently attached to the container: added in instantiateItem and removed in
     * destroyItem.
     */
    private List<View> mShowingViewList;
    /**
     * Every PhotoView handed out. It is a set, so a recycled view is recorded once, and onDestroy
     * calls onDestroy on each.
     */
    private Set<PhotoView> mCreatePhotoViewSet;
    private int screenWidth;
    private int screenHeight;
    /**
     * These start as the first page built and then follow setPrimaryItem. They stay set after the
     * data changes until the next setPrimaryItem call.
     */
    private PhotoView mCurrentPhotoView;
    private ImgDaoEntity mCurrentImgDaoEntity;

    public ImagePageAdapter(BaseActivity mActivity, ArrayList<ImgDaoEntity> mImages,
                            int mode) {
        this.mActivity = mActivity;
        this.mImages = mImages;
        this.mode = mode;
        DisplayMetrics dm = Utils.getScreenPix(mActivity);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        mLayoutInflater = LayoutInflater.from(mActivity);

        mRecyclerViewList = new ArrayList<>();
        mShowingViewList = new ArrayList<>();
        mCreatePhotoViewSet = new HashSet<>();
    }

    public void setOnScaleChangedListener(OnScaleChangedListener mOnScaleChangedListener) {
        this.mOnScaleChangedListener = mOnScaleChangedListener;
    }

    public void setData(ArrayList<ImgDaoEntity> beans) {
        this.mImages = beans;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.photoViewClickListener = listener;
    }

    public PhotoView getCurrentPhotoView() {
        return mCurrentPhotoView;
    }

    public ImgDaoEntity getCurrentImgDaoEntity() {
        return mCurrentImgDaoEntity;
    }

    /**
     * The ViewPager calls this with the page it treats as current. The object is the view returned
     * by instantiateItem, so it becomes the current PhotoView only when it is one. The size check
     * keeps a stale position from throwing after the list has shrunk.
     */
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof PhotoView) {
            mCurrentPhotoView = (PhotoView) object;
        }
        if (position < mImages.size()) {
            mCurrentImgDaoEntity = mImages.get(position);
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImgDaoEntity bean = mImages.get(position);
        if (bean == null) {
            return container;
        }
        View recyclerConvertView;
        // A recycled view already has its PhotoView in a tag and its tap listener set, so only the
        // inflate branch does that wiring. A recycled view that still has a parent is detached
        // first, since addView throws on a view that already has one.
        if (mRecyclerViewList.size() > 0) {
            recyclerConvertView = mRecyclerViewList.remove(0);
            ViewGroup p = (ViewGroup) recyclerConvertView.getParent();
            if (p != null) {
                p.removeView(recyclerConvertView);
            }
        } else {
            recyclerConvertView = mLayoutInflater.inflate(R.layout.item_vp_imgpre, container, false);
            PhotoView itemVppre = recyclerConvertView.findViewById(R.id.pv_itme_vppre);
            itemVppre.setOnPhotoTapListener(this);
            recyclerConvertView.setTag(R.id.imagepaggeadapter_photoview, itemVppre);
        }
        PhotoView photoView = (PhotoView) recyclerConvertView.getTag(R.id.imagepaggeadapter_photoview);

        // Unfinished entities show the thumbnail path and finished ones the full image, while the
        // refresh methods below always load getUsefulImg.
        if (bean.getIsFinished()) {//如果加工完成，显示大图
            loadGlide(bean.getUpdateDate(), bean.getUsefulImg(),photoView);
        } else {
            loadGlide(bean.getUpdateDate(), bean.getUsefulImgWithThumb(),photoView);
        }
        mCreatePhotoViewSet.add(photoView);

        // Only the first page built seeds these, so current values exist before the first
        // setPrimaryItem call.
        if (mCurrentPhotoView == null) {
            mCurrentPhotoView = photoView;
        }
        if (mCurrentImgDaoEntity == null) {
            mCurrentImgDaoEntity = bean;
        }
        container.addView(recyclerConvertView);
        // The entity tag lets notifyShowViewDataSetChanged find which attached page shows a given
        // entity.
        recyclerConvertView.setTag(R.id.imagepaggeadapter_imgdaoentity, bean);
        mShowingViewList.add(recyclerConvertView);

        // This is set on every instantiate, so a listener given later through
        // setOnScaleChangedListener reaches recycled views too, but only once they are
        // instantiated again.
        photoView.setOnScaleChangeListener(mOnScaleChangedListener);
        return recyclerConvertView;
    }

    @Override
    public int getCount() {
        return mImages != null ? mImages.size() : 0;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page is kept for reuse rather than dropped, and it is taken out of the showing list
        // so later refreshes skip it.
        mRecyclerViewList.add((View) object);
        mShowingViewList.remove(object);
        container.removeView((View) object);

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * POSITION_NONE makes the ViewPager destroy and rebuild every page on each
     * notifyDataSetChanged, so setData and delImgDaoEntity always redraw from the current list.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public void onPhotoTap(ImageView view, float x, float y) {
        if (photoViewClickListener != null) {
            photoViewClickListener.OnPhotoTap(view, x, y);
        }
    }

    public interface PhotoViewClickListener {
        void onPhotoSingleTap(View view, float x, float y);

        void OnPhotoTap(View view, float x, float y);
    }

    /**
     * Queries the record by the current entity's id and passes it to updata on the same object
     * rather than replacing it, so mImages and the view tags keep pointing at this instance.
     */
    public void refeshCurrentItemData() {
        if (mCurrentImgDaoEntity != null) {
            ImgDaoEntity cimg = DaoDataOperateHelper.getInstance().querryImgByID(mCurrentImgDaoEntity.getId());
            mCurrentImgDaoEntity.updata(cimg);
        }


    }

    /**
     * The Glide signature comes from the entity's update date, so this reload bypasses cached data
     * only when that date has changed, for example after refeshCurrentItemData. It expects
     * mCurrentImgDaoEntity to be set whenever the current view is.
     */
    public void refeshCurrentPhotoView() {
        if (mCurrentPhotoView != null) {
            ImgDaoEntity newE = mCurrentImgDaoEntity;
            loadGlide(newE.getUpdateDate(), newE.getUsefulImg(),mCurrentPhotoView);
        }
    }

    /**
     * Only attached pages are reloaded; a recycled or not yet built page picks up the change the
     * next time instantiateItem loads it. Matching uses the tag's equals, so it depends on how
     * ImgDaoEntity defines equality.
     */
    public void notifyShowViewDataSetChanged(ImgDaoEntity imgDaoEntity) {
        if (imgDaoEntity == null) {
            return;
        }
        for (int i = 0; i < mShowingViewList.size(); i++) {
            View item = mShowingViewList.get(i);
            if (item.getTag(R.id.imagepaggeadapter_imgdaoentity).equals(imgDaoEntity)) {
                PhotoView itemVppre = (PhotoView) item.getTag(R.id.imagepaggeadapter_photoview);
                if (itemVppre != null) {
                    loadGlide(imgDaoEntity.getUpdateDate(), imgDaoEntity.getUsefulImg(),itemVppre);
                }
            }
        }
    }

    private void loadGlide(long updateDate, final String path, PhotoView itemVppre) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (itemVppre == null) {
            return;
        }
        // inJustDecodeBounds reads only the image header, which gives the width and height without
        // allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int w = options.outWidth;
        int h = options.outHeight;
        // Picks a square bound from the longer side in 500-pixel steps. For example, 1200x900
        // gives 1200/500 = 2 and loads at up to 800x800, while 3100x2000 gives 6 and hits the 2500
        // cap. A longer side under 500 keeps the real size.
        int type = Math.max(w, h) / 500;
        switch (type) {
            //图片大小小于500直接原尺寸显示
            case 0:
                break;
            case 1:
                h = w = 500;
                break;
            case 2:
                h = w = 800;
                break;
            case 3:
                h = w = 1000;
                break;
            case 4:
                h = w = 1500;
                break;
            case 5:
                h = w = 2000;
                break;
            //最大2500
            default:
                h = w = 2500;
                break;
        }

        // fitCenter keeps the aspect ratio inside the square override. skipMemoryCache and the
        // update-date signature make an edited file reload instead of showing a cached bitmap.
        RequestOptions options1 = new RequestOptions().override(w, h)
                .signature(new ObjectKey(updateDate))
                .skipMemoryCache(true)
                .dontAnimate()
                .fitCenter();
        Glide.with(mActivity)
                .load(path)
                .apply(options1)
                .into(itemVppre);
    }


    /**
     * Removal uses the entity's equals and drops the first match; the notify that follows rebuilds
     * all pages through getItemPosition.
     */
    public void delImgDaoEntity(ImgDaoEntity bean) {
        mImages.remove(bean);
        notifyDataSetChanged();
    }

    /**
     * Afterwards getCount returns 0 and mActivity, which every load needs, is null, so the adapter
     * is not meant to be used again.
     */
    public void onDestroy() {
        if (mCreatePhotoViewSet != null && mCreatePhotoViewSet.size() > 0) {
            for (PhotoView photoView : mCreatePhotoViewSet) {
                photoView.onDestroy();
            }
        }
        mActivity = null;
        photoViewClickListener = null;
        longClickListener = null;
        mImages = null;
    }
}
