/*
 * Compresses pictures, from a file or from a bitmap, into JPEG files. Every public entry point
 * ends in compress, which hands one source file to Compressor with the size bounds, quality and
 * destination directory and name. A bitmap is first written to a temp file, because compress reads
 * only files. The rotating overload compresses first, then decodes, turns and re-saves the
 * destination, so that file is written twice. Temp files go in CompressorTempDir, named by the
 * current time in milliseconds.
 */
package com.teltedor.gkscan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.teltedor.gkscan.controller.GKConfigController;

import java.io.File;
import java.io.IOException;

import id.zelory.compressor.Compressor;

/**
 * 图片压缩，基于 Compressor：输出 JPEG，尺寸不超过设置里的拍摄尺寸。
 * Compressor turns the picture by its EXIF orientation, but the callers turn it themselves
 * (getSystemRotate, cameraOrientation), so a source that carries an orientation is compressed
 * from a copy whose orientation tag is reset.
 */
public class CompressorUtils {
    /**
     * Used for the compression and for the re-save after a rotation.
     */
    public static final int QUALITY = 77;

    /**
     * 压缩用的临时目录，以分隔符结尾
     */
    public static String CompressorTempDir = FileUtils.Path_Temp + "compressor" + File.separator;

    public static void compressJPG_destPath(Context context, String srcPath, String destPath) {
        compressJPG_destPath(context, 0, srcPath, destPath);
    }

    /**
     * 压缩后再顺时针旋转 rotate 度
     */
    public static void compressJPG_destPath(Context context, int rotate, String srcPath, String destPath) {
        // The same bound is passed as both the width and the height limit.
        int size = maxSize();
        compress(context, srcPath, destPath, size, size, QUALITY);
        // 0, 360 and -360 skip the rotation; 450 gives 90 and -90 stays -90, so both rotate.
        if (rotate % 360 != 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(destPath);
            Bitmap rotated = BitmapRotateUtils.adjustBitmapRotation(bitmap, rotate);
            // When the rotation gives null, the compressed file stays unrotated.
            if (rotated != null) {
                FileUtils.saveImgBitmapToPath(rotated, destPath, QUALITY);
            }
            BitmapUtils.destroyBitmap(bitmap);
            BitmapUtils.destroyBitmap(rotated);
        }
    }

    public static void compressJPG_destPath(Context context, String srcPath, String destPath, int maxWidth, int maxHeight, int quality) {
        compress(context, srcPath, destPath, maxWidth, maxHeight, quality);
    }

    public static void compressor_srcPath2destPath_jpg(Context context, String srcPath, String destPath) {
        compressJPG_destPath(context, 0, srcPath, destPath);
    }

    /**
     * 图片压缩保存到 destPath，返回 destPath，失败时返回 null
     */
    public static String compressor_bitmap2destFile_jpg(Context context, Bitmap bitmap, String destPath) {
        // The temp file is deleted whether or not compression succeeded.
        String tempPath = CompressorTempDir + System.currentTimeMillis() + "_bitmap.jpg";
        String result = compressor_bitmap2destFile_jpg(context, bitmap, destPath, tempPath);
        FileUtils.deleteFile(tempPath);
        return result;
    }

    /**
     * 图片先原样存到 tempPath，再压缩到 destPath；tempPath 由调用方删除
     */
    public static String compressor_bitmap2destFile_jpg(Context context, Bitmap bitmap, String destPath, String tempPath) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // Written at quality 100 before compress reads it back.
        FileUtils.saveImgBitmapToPath(bitmap, tempPath, 100);
        int size = maxSize();
        // destPath comes back only when compress found a non-empty destination file.
        return compress(context, tempPath, destPath, size, size, QUALITY) ? destPath : null;
    }

    public static void compressToFileFromBitmap(Context context, Bitmap bitmap, String destPath) {
        compressor_bitmap2destFile_jpg(context, bitmap, destPath);
    }

    /**
     * Compressor halves the picture while both halves stay above the limits, so the short side of
     * the configured picture size bounds both directions.
     */
    private static int maxSize() {
        return GKConfigController.getInstance().getConfig().getPicSize().getHeight();
    }

    private static boolean compress(Context context, String srcPath, String destPath, int maxWidth, int maxHeight, int quality) {
        if (srcPath == null || destPath == null || !new File(srcPath).exists()) {
            return false;
        }
        // Compressor is given the destination as a parent directory plus a file name.
        File dest = new File(destPath);
        String tempCopy = null;
        try {
            File src = new File(srcPath);
            // A copy is also made when source and destination are the same file, so Compressor
            // never reads the file it is writing.
            if (BitmapUtils.getSystemRotate(srcPath) != 0 || src.getAbsolutePath().equals(dest.getAbsolutePath())) {
                tempCopy = CompressorTempDir + System.currentTimeMillis() + "_" + src.getName();
                FileUtils.copyFile(srcPath, tempCopy);
                ExifInterface exif = new ExifInterface(tempCopy);
                // Only the copy's orientation tag changes; the caller's file keeps its EXIF.
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                exif.saveAttributes();
                src = new File(tempCopy);
            }
            new Compressor(context)
                    .setMaxWidth(maxWidth)
                    .setMaxHeight(maxHeight)
                    .setQuality(quality)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(dest.getParent())
                    .compressToFile(src, dest.getName());
            // Success is judged by the file on disk, not by the call returning.
            return dest.exists() && dest.length() > 0;
        } catch (IOException | RuntimeException e) {
            LogUtils.e("CompressorUtils", "compress " + srcPath + " -> " + destPath + " : " + e);
            return false;
        } finally {
            if (tempCopy != null) {
                FileUtils.deleteFile(tempCopy);
            }
        }
    }
}
