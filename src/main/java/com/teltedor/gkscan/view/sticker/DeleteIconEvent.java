/*
 * Icon action that ignores press and drag and, on release, asks the sticker view to drop its
 * selected sticker.
 */
package com.teltedor.gkscan.view.sticker;

import android.view.MotionEvent;

/**
 * 删除按钮：松手时删除当前贴纸。
 */
public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
