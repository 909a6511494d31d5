/*
 * Keeps one process-wide selection of image items, the listeners told about changes to it, and the
 * ImageLoader that preview adapters fetch from it. getInstance creates the single object lazily.
 * addSelectedImageItem changes the shared list and then notifies each registered listener. clear
 * empties the selection and drops the listener registry.
 */
package com.teltedor.gkscan.view.ImagePreviewView;

import com.teltedor.gkscan.view.ImagePreviewView.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewConfig {
    public static final String TAG = ImagePreviewConfig.class.getSimpleName();

    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";

    private static ImagePreviewConfig mInstance;

    private ImageLoader imageLoader;

    private List<OnImageSelectedListener> mImageSelectedListeners;

    private ArrayList<String> mSelectedImages;


    private ImagePreviewConfig() {
        mSelectedImages = new ArrayList<>();
    }

    /**
     * The second null check inside the class lock stops a thread that waited on the lock from
     * replacing an instance another thread has just created.
     */
    public static ImagePreviewConfig getInstance() {
        if (mInstance == null) {
            synchronized (ImagePreviewConfig.class) {
                if (mInstance == null) mInstance = new ImagePreviewConfig();
            }
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isSelect(String item) {
        return mSelectedImages.contains(item);
    }


    public int getSelectImageCount() {
        if (mSelectedImages == null) {
            return 0;
        }
        return mSelectedImages.size();
    }

    /**
     * Returns the live list, not a copy, so a caller that edits it changes the shared selection
     * without any listener being told.
     */
    public ArrayList<String> getSelectedImages() {
        return mSelectedImages;
    }

    public void clearSelectedImages() {
        if (mSelectedImages != null) mSelectedImages.clear();
    }


    /**
     * Drops the listener list entirely, so the next addOnImageSelectedListener starts a fresh one.
     * The selection list is only emptied, so it stays the same object that getSelectedImages may
     * have handed out.
     */
    public void clear() {

        if (mImageSelectedListeners != null) {
            mImageSelectedListeners.clear();
            mImageSelectedListeners = null;
        }

        if (mSelectedImages != null) {
            mSelectedImages.clear();
        }
    }


    public void addOnImageSelectedListener(OnImageSelectedListener l) {
        if (mImageSelectedListeners == null) mImageSelectedListeners = new ArrayList<>();
        mImageSelectedListeners.add(l);
    }


    public void removeOnImageSelectedListener(OnImageSelectedListener l) {
        if (mImageSelectedListeners == null) return;
        mImageSelectedListeners.remove(l);
    }


    /**
     * There is no duplicate check: adding the same item twice stores it twice, and removing it
     * drops only one copy, so isSelect stays true until all copies are gone. Listeners are told in
     * both cases, even when remove found nothing.
     */
    public void addSelectedImageItem(int position, String item, boolean isAdd) {
        if (isAdd) mSelectedImages.add(item);
        else mSelectedImages.remove(item);
        notifyImageSelectedChanged(position, item, isAdd);
    }


    /**
     * Listeners run in registration order on the caller's thread. A listener must not add or
     * remove listeners during the callback, because the for-each over the ArrayList would then
     * throw ConcurrentModificationException.
     */
    private void notifyImageSelectedChanged(int position, String item, boolean isAdd) {
        if (mImageSelectedListeners == null) return;
        for (OnImageSelectedListener l : mImageSelectedListeners) {
            l.onImageSelected(position, item, isAdd);
        }
    }

    public interface OnImageSelectedListener {
        void onImageSelected(int position, String item, boolean isAdd);
    }
}
