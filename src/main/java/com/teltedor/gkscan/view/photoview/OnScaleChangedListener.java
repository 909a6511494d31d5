package com.teltedor.gkscan.view.photoview;

/**
 * Each zoom step of a {@link PhotoView}: pinch, double tap or setScale.
 */
public interface OnScaleChangedListener {

    /**
     * @param scaleFactor factor of this step (above 1 zooms in)
     * @param focusX      focus of the step in view pixels
     * @param focusY      focus of the step in view pixels
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
