/*
 * Rotation uses a Matrix with filtering, so the new bitmap takes the rotated bounds: 90 degrees
 * turns 400x300 into 300x400. A recycled input also returns null.
 */
package com.teltedor.gkscan.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片旋转
 */
public class BitmapRotateUtils {

    /**
     * 顺时针旋转 degrees 度（可为负数或超过 360），返回新图，原图不回收；
     * null 返回 null，整圈时返回原图。
     */
    public static Bitmap adjustBitmapRotation(Bitmap bitmap, int degrees) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
