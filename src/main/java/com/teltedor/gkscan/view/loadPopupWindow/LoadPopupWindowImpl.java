package com.teltedor.gkscan.view.loadPopupWindow;

/**
 * What a list adapter needs of the recognition progress popup.
 */
public interface LoadPopupWindowImpl {
    void show();

    void dismiss();

    void setProgressTitle(String title);

    /**
     * Fills the popup's ad slot.
     */
    void showAd();
}
