package com.teltedor.gkscan.view.sticker;

import android.graphics.drawable.Drawable;

/**
 * 贴纸四角上的操作按钮。
 */
public class BitmapStickerIcon {
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTTOM = 3;

    final Drawable drawable;
    /**
     * Corner of the sticker the icon sits on: {@link #LEFT_TOP} ... {@link #RIGHT_BOTTOM}.
     */
    final int position;
    StickerIconEvent iconEvent;
    /**
     * Centre of the icon in the sticker view, set while it is drawn.
     */
    float x;
    float y;

    public BitmapStickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }
}
