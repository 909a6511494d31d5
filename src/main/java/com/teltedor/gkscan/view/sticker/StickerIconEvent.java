package com.teltedor.gkscan.view.sticker;

import android.view.MotionEvent;

/**
 * What a {@link BitmapStickerIcon} does while it is pressed, dragged and released.
 */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
