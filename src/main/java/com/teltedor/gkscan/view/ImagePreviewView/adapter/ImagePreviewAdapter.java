/*
 * Pages a ViewPager through image paths, showing each one in a PhotoView whose loading goes
 * through the ImageLoader held by ImagePreviewConfig. Taps on any page are forwarded to a single
 * PhotoViewClickListener that is read at tap time, so it can be set after construction.
 */
package com.teltedor.gkscan.view.ImagePreviewView.adapter;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.view.ImagePreviewView.ImagePreviewConfig;
import com.teltedor.gkscan.view.photoview.OnPhotoTapListener;
import com.teltedor.gkscan.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * One PhotoView per path is built and loaded up front by setData, which the constructor calls.
 * Pages are never inflated later, so memory grows with the number of paths.
 */
public class ImagePreviewAdapter extends PagerAdapter {

    public View.OnLongClickListener longClickListener;
    private ArrayList<String> images = new ArrayList<>();
    private AppCompatActivity mActivity;
    private ImagePreviewConfig imagePicker;
    private List<PhotoView> mViewList;
    private int screenWidth;
    private int screenHeight;

    public PhotoViewClickListener listener;

    public ImagePreviewAdapter(AppCompatActivity activity, ArrayList<String> images) {
        this.mActivity = activity;
        this.images = images;
        DisplayMetrics dm = Utils.getScreenPix(activity);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The ImageLoader must be set on the shared config before this constructor runs, because
        // setData calls it straight away.
        imagePicker = ImagePreviewConfig.getInstance();
        setData(images);
    }

    /**
     * The path list changes, and getCount follows it. The views are rebuilt and loaded for the
     * new paths.
     */
    public void setData(ArrayList<String> list) {
        images = list;
        mViewList = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            PhotoView item = new PhotoView(mActivity);
            imagePicker.getImageLoader().displayImage(mActivity, images.get(i), item, screenWidth, screenHeight,1);
            // Each view gets its own tap listener, which reads the listener field only when a tap
            // happens.
            item.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    if (listener != null) {
                        listener.OnPhotoTapListener(view, x, y);
                    }
                }
            });
            mViewList.add(item);
        }
    }


    public void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (position >= mViewList.size()) {
            return null;
        }
        // Reuses the view prebuilt for this position; nothing is created here.
        PhotoView view = mViewList.get(position);
        container.addView(mViewList.get(position));
        return view;
    }

    /**
     * Resets the zoom of every built page, including pages that are not attached right now.
     */
    public void resetAllPhotoViewSize() {
        for (PhotoView view : mViewList) {
            view.setScale(1);
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    /**
     * Only detaches the view. It stays in mViewList, so instantiateItem can add it back at the
     * same position with its image already loaded.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Makes the ViewPager rebuild every page on notifyDataSetChanged instead of keeping existing
     * ones.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    public interface PhotoViewClickListener {
        void OnPhotoTapListener(View view, float v, float v1);
    }
}
