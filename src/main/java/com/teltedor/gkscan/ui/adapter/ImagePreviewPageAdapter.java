/*
 * Pages through image records in a ViewPager, building a fresh read-only CropImageView for each
 * page from the record's source file, crop points and rotation. Each decoded bitmap is stored in a
 * map under its position, so destroyItem and onDestory can pass it to BitmapUtils.destroyBitmap.
 * getItemPosition always returns POSITION_NONE. Because of that, after setData and
 * notifyDataSetChanged the pager discards every page and builds them again from the new list.
 */
package com.teltedor.gkscan.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewAnimationUtils;
import com.teltedor.gkscan.view.cropImageView.CropImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePreviewPageAdapter extends PagerAdapter {

    public static final int SHOW_RESULT=1000;
    public static final int SHOW_EDIT=1001;

    private List<ImgDaoEntity> images=new ArrayList<>();
    private Activity mActivity;

    /**
     * Keyed by page position; a page rebuilt at the same position replaces the previous entry.
     */
    private Map<Integer, Bitmap> mMapBitmap;

    public PhotoViewClickListener listener;
    public View.OnLongClickListener longClickListener;
    public int height = 0;    //可显示图片空间的高度
    public int width = 0;    //可显示图片空间的宽度

    public ImagePreviewPageAdapter(Activity activity, List<ImgDaoEntity> images, int width, int height) {
        this.mActivity = activity;
        this.images = images;
        this.height = height;
        this.width = width;
        mMapBitmap=new HashMap<>();
    }

    //点击或点击后用到的回调函数
    public interface PhotoViewClickListener {
        void OnPhotoTapListener(View view, float v, float v1);
    }


    public void setData(List<ImgDaoEntity> images) {
        this.images = images;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Past the end of the list, no view is made and nothing is added to the container.
        if (position >= images.size()) return null;
        CropImageView photoView = new CropImageView(mActivity);
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int padding=Utils.dip2px(23);


        photoView.setPadding(padding,padding,padding,padding);


        ImgDaoEntity entity = images.get(position);

        // (rotation/90)%2 is nonzero for an odd number of quarter turns: 90 gives 1 and 270 gives
        // 3, while 180 gives 2 and skips the scale. For the odd cases the view also gets the ratio
        // width/height, for example 0.5625 for a 1080 by 1920 space. The float cast keeps that
        // ratio from truncating to 0.
        if (entity.getRotation() != 0){

            ViewAnimationUtils.rotation(photoView, 0, 0, entity.getRotation());
            if ((entity.getRotation()/90)%2!=0){
                ViewAnimationUtils.scale(photoView, 0, 1.0F, ((float)width)/height*1);
            }
        }

        // The source file is decoded at full size on each instantiation, and the result is kept
        // until this page is destroyed.
        Bitmap mBitmap = BitmapFactory.decodeFile(entity.getSrcPath());

        photoView.setCanTouchAble(false);

        photoView.setImageToCrop(mBitmap,entity.getPoints());
        photoView.setNotPaintPoint(true);

        mMapBitmap.put(position,mBitmap);





        container.addView(photoView);
        return photoView;
    }

    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

        // The bitmap is looked up by the same position key written in instantiateItem.
        BitmapUtils.destroyBitmap(mMapBitmap.get(position));

    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    /**
     * Releases every stored bitmap and drops the list and listeners; getCount returns 0
     * afterwards.
     */
    public void onDestory(){
        this.images = null;
        this.mActivity = null;
        this.listener = null;
        this.longClickListener = null;
        for (Bitmap bit:mMapBitmap.values()) {
            BitmapUtils.destroyBitmap(bit);
        }
    }

}
