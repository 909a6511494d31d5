/*
 * Sticker icon handler that acts only on finger moves, handing each move event to the sticker view
 * to zoom and rotate its current sticker; down and up do nothing.
 */
package com.teltedor.gkscan.view.sticker;

import android.view.MotionEvent;

/**
 * 缩放按钮：拖动时按手指到贴纸中心的距离缩放、按角度旋转当前贴纸。
 */
public class ZoomIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
    }
}
