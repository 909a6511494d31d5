/*
 * Makes a card photo landscape and centre-crops it to the card's shape, returning a new bitmap
 * that the caller owns. A portrait source is first turned a quarter turn, so only landscape
 * bitmaps reach the crop.
 */
package com.teltedor.gkscan.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;

/**
 * 证件图片处理：把拍到的证件裁成该证件的宽高比，横向放置
 */
public class CardTypeHelper {
    // 身份证 85.6mm x 54mm
    private static final float RATE_IDCARD = 85.6f / 54f;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile CardTypeHelper instance;

    private CardTypeHelper() {
    }

    public static CardTypeHelper getInstance() {
        if (instance == null) {
            synchronized (CardTypeHelper.class) {
                if (instance == null) {
                    instance = new CardTypeHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 竖拍的证件先逆时针转正，再从中间裁出证件的宽高比，返回新图。
     * needRecycle 为 true 时回收原图。
     */
    public Bitmap getCardBitmap(Context context, int type, Bitmap src, boolean needRecycle) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        Bitmap landscape = src.getHeight() > src.getWidth() ? BitmapRotateUtils.adjustBitmapRotation(src, -90) : src;
        int w = landscape.getWidth();
        int h = landscape.getHeight();
        if (type == ImgDaoEntity.TYPE_IDCard) {
            // Example: 4000x3000 gives 3000 * 1.585 = 4755.6, which is not below 4000, so h =
            // round(4000 / 1.585) = 2523 and the y offset is (3000 - 2523) / 2 = 238.
            if (w > h * RATE_IDCARD) {
                w = Math.round(h * RATE_IDCARD);
            } else {
                h = Math.round(w / RATE_IDCARD);
            }
        }
        Bitmap result = Bitmap.createBitmap(landscape, (landscape.getWidth() - w) / 2, (landscape.getHeight() - h) / 2, w, h);
        // createBitmap may return its source when the crop is the whole bitmap, as with any type
        // other than the ID card. The copy stops a recycled src from taking the result with it.
        if (result == landscape && landscape == src) {
            result = src.copy(src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888, true);
        }
        // Frees the rotated intermediate unless the result is that bitmap itself.
        if (landscape != src && landscape != result) {
            BitmapUtils.destroyBitmap(landscape);
        }
        if (needRecycle) {
            BitmapUtils.destroyBitmap(src);
        }
        return result;
    }

    /**
     * Drops the shared instance; the next getInstance builds a new one.
     */
    public void onDestory() {
        instance = null;
    }
}
