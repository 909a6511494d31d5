/*
 * Static helpers for the app's bitmaps: recycling, JPEG bytes under a size cap, header-only size
 * reads, scaling, EXIF rotation, clamping detected corner points and turning a signature photo
 * into ink on a transparent background. No method keeps state. The scaling and signature helpers
 * return null for a null or recycled bitmap, while bmpToByteArray returns an empty array for one.
 */
package com.teltedor.gkscan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class BitmapUtils {

    /**
     * 回收图片，null 或已回收的图片直接跳过
     */
    public static void destroyBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 清空控件后回收其显示的图片
     */
    public static void destroyBitmapFromView(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // The view is cleared before recycling, so it never draws the recycled bitmap.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            destroyBitmap(((BitmapDrawable) drawable).getBitmap());
        }
    }

    /**
     * 转为 JPEG 数据，微信缩略图不能超过 32K，超出时降低质量、缩小尺寸
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        final int maxBytes = 32 * 1024;
        Bitmap current = bitmap;
        // Stays empty when the input is null or recycled, since the loop then never runs.
        byte[] result = new byte[0];
        int quality = 90;
        while (current != null && !current.isRecycled()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            result = out.toByteArray();
            // Stops at 32 KB or once a side is 16 px or less, so a very small image ends the loop
            // even above the cap.
            if (result.length <= maxBytes || current.getWidth() <= 16 || current.getHeight() <= 16) {
                break;
            }
            // Quality goes 90, 70, 50; after that each round halves both sides at quality 50, e.g.
            // 800x600, then 400x300, then 200x150.
            if (quality > 50) {
                quality -= 20;
            } else {
                Bitmap smaller = Bitmap.createScaledBitmap(current, current.getWidth() / 2, current.getHeight() / 2, true);
                // Only the scaled copies made here are recycled; the caller's bitmap is left to
                // needRecycle.
                if (current != bitmap) {
                    destroyBitmap(current);
                }
                current = smaller;
            }
        }
        if (current != bitmap) {
            destroyBitmap(current);
        }
        if (needRecycle) {
            destroyBitmap(bitmap);
        }
        return result;
    }

    /**
     * 读取图片宽高 {宽, 高}，读不出时为 {0, 0}
     */
    public static int[] getImageSizeBound(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        }
        // A failed decode leaves a negative size, which is clamped to 0.
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }

    public static int[] getImageSizeBound(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (data != null && data.length > 0) {
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }

    /**
     * 校正识别出的四个角点：坐标限制在图片内；没有点或四边形过小时返回整张图的四角
     * 左上(0,0)、右上(w,0)、右下(w,h)、左下(0,h)。
     */
    public static int[] getScanBoundF(int[] sizeWH, int[] points) {
        int w = sizeWH != null && sizeWH.length >= 2 ? Math.max(0, sizeWH[0]) : 0;
        int h = sizeWH != null && sizeWH.length >= 2 ? Math.max(0, sizeWH[1]) : 0;
        int[] full = new int[]{0, 0, w, 0, w, h, 0, h};
        if (points == null || points.length < 8) {
            return full;
        }
        int[] bound = new int[8];
        // Each x is clamped to 0..w and each y to 0..h; only the first eight values are read.
        for (int i = 0; i < 4; i++) {
            bound[i * 2] = Math.min(w, Math.max(0, points[i * 2]));
            bound[i * 2 + 1] = Math.min(h, Math.max(0, points[i * 2 + 1]));
        }
        double area = 0;
        // Shoelace formula; half the absolute sum is the quad's area. With w=1000, h=800 the floor
        // is 8000 px², so a 50x100 quad (5000) falls back to the full image.
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            area += (double) bound[i * 2] * bound[j * 2 + 1] - (double) bound[j * 2] * bound[i * 2 + 1];
        }
        if (Math.abs(area) / 2 < (double) w * h * 0.01) {
            return full;
        }
        return bound;
    }

    /**
     * 读取 EXIF 中的拍摄方向，返回 0/90/180/270
     */
    public static int getSystemRotate(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal, and mirrored or transposed orientations also give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * 等比缩放到 maxWidth x maxHeight 以内（小图放大到刚好填满），返回新图
     */
    public static Bitmap getZoomImage(Bitmap bitmap, double maxWidth, double maxHeight) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // The smaller ratio wins: 2000x1000 into 1000x1000 gives 0.5, so 1000x500; 100x50 gives
        // 10, so 1000x500.
        float scale = (float) Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
        return scaleCopy(bitmap, scale);
    }

    /**
     * 超过 maxWidth x maxHeight 时等比缩小，否则原样复制，返回新图
     */
    public static Bitmap getZoomImageMaxSize(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // Capped at 1 so images are never enlarged: 4000x3000 into 2000x2000 gives 0.5, so
        // 2000x1500, while 800x600 is copied as it is.
        float scale = Math.min(1f, Math.min(maxWidth * 1f / bitmap.getWidth(), maxHeight * 1f / bitmap.getHeight()));
        return scaleCopy(bitmap, scale);
    }

    private static Bitmap scaleCopy(Bitmap bitmap, float scale) {
        // A scale of exactly 1 makes a mutable copy, using ARGB_8888 when the bitmap reports no
        // config.
        if (scale == 1f) {
            return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 把签名照片变成透明底的签名：比阈值暗的像素保留原色作为笔迹，其余透明。
     * level 0~10 越大阈值越高，笔迹越粗。
     */
    public static Bitmap getImageToAlpha(Bitmap src, int level) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        // Level is clamped to 0..10, so the threshold runs from 60 to 210.
        int threshold = 60 + Math.max(0, Math.min(10, level)) * 15;
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Weighted luminance 0.299 R + 0.587 G + 0.114 B; mid gray 128 is below level 5's
            // threshold of 135 and is kept.
            int lum = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
            // Kept pixels keep their colour but get full alpha, so semi-transparent ink becomes
            // opaque.
            pixels[i] = lum < threshold ? (c | 0xFF000000) : 0x00000000;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
