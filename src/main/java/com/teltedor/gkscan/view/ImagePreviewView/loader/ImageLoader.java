package com.teltedor.gkscan.view.ImagePreviewView.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * 预览图片加载器，由 {@link com.teltedor.gkscan.view.ImagePreviewView.ImagePreviewConfig#setImageLoader} 设置。
 */
public interface ImageLoader {

    /**
     * Loads the image at path into imageView, decoded at most width x height.
     *
     * @param type the caller's display mode (1 for the preview pager)
     */
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height, int type);
}
