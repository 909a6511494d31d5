package com.teltedor.gkscan.view.loadPopupWindow;

public interface LoadPopupListener {
    /**
     * The user cancelled the running job from the popup.
     */
    void onLoadPopupCancle();

    /**
     * The ad shown in the popup has ended (closed, finished or none to show).
     */
    void onAdClose();
}
