package com.teltedor.gkscan.view.photoview;

import android.widget.ImageView;

/**
 * A single tap on a {@link PhotoView}.
 */
public interface OnPhotoTapListener {

    /**
     * @param view the PhotoView tapped
     * @param x    tap position as a fraction of the shown image's width (0 left edge, 1 right edge)
     * @param y    tap position as a fraction of the shown image's height
     */
    void onPhotoTap(ImageView view, float x, float y);
}
