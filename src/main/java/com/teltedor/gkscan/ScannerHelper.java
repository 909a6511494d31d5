/*
 * Wraps the native scanning calls in GscannerHelp behind instance methods that work on integer
 * handles. The engine is initialised first, an image handle comes from a file path or raw bytes,
 * and the other image methods take that handle to find the eight corner values, clip, filter, save
 * or export. recyclerImage releases it. Native error codes are remapped or normalised here, and
 * two array conversion helpers are included.
 */
package com.teltedor.gkscan;

import android.content.Context;
import android.graphics.Bitmap;

import com.teltedor.gkscan.controller.GKConfigController;

import java.io.File;
import java.io.FileInputStream;

public class ScannerHelper {

    /**
     * 初始化GK扫描器
     *
     * @param context
     */
    public ScannerHelper(Context context) {
        initGKScan(context);
    }

    /**
     * Remaps the negative init codes to positive status codes: -1 becomes 102, -2 becomes 205 and
     * -3 becomes 103. Any other value is returned unchanged.
     */
    public int initGKScan(Context context) {
        int temp = GscannerHelp.initGKScan(context, "");
        int ret = temp;
        if (temp == -1) {
            ret = 102;
        } else if (temp == -2) {
            ret = 205;
        } else if (temp == -3) {
            ret = 103;
        }
        return ret;
    }

    /**
     * 创建线程
     *
     * @return 线程句柄
     */
    public int createGKImgThread() {
        return GscannerHelp.createGKImgThread();
    }

    /**
     * 销毁线程
     *
     * @param libTHandle
     */
    public void destroyGKImageThread(int libTHandle) {
        GscannerHelp.destroyGKImageThread(libTHandle);
    }

    /**
     * 加载图片
     *
     * @param imagePathStr
     * @return 图像句柄
     */
    public int loadImg4Path(String imagePathStr) {
        // If the file cannot be read, getFileBytes returns null and that null goes straight to
        // loadImage4Data.
        byte[] imageBytes = getFileBytes(imagePathStr);
        int packHandle = GscannerHelp.loadImage4Data(imageBytes);
        // Collapses results from -4 through 0 into 0, so callers can treat 0 as a failed load.
        // Values of -5 and lower, and positive handles, pass through: -3 becomes 0 while -7 stays
        // -7.
        if (packHandle <= 0 && packHandle > -5) packHandle = 0;
        return packHandle;
    }

    /**
     * 旋转图片，然后放到内存
     *
     * @param packHandle
     * @param angle
     * @param maxWidth
     * @return 图片的opencv内的句柄
     */
    public int rotateAndScaleTheImg(int packHandle, int angle, float maxWidth) {
        return GscannerHelp.rotateAndScaleTheImg(packHandle, angle, maxWidth);
    }

    /**
     * 加载二进制数据
     *
     * @param imageBytes
     * @return 句柄
     */
    public int loadImage4Data(byte[] imageBytes) {
        int packHandle = GscannerHelp.loadImage4Data(imageBytes);
        if (packHandle <= 0 && packHandle > -5 ) packHandle = 0;
        return packHandle;
    }


    /**
     * 回收图片内存
     *
     * @param packHandle
     */
    public void recyclerImage(int packHandle) {
        GscannerHelp.recyclerImage(packHandle);
    }

    /**
     * 边缘查找
     *
     * @param packHandle
     * @param func
     * @return 八个坐标值，失败时为 null
     */
    public int[] findFromLoad(int packHandle, int func) {
        // The native call fills these eight ints in place, and the array is returned only when the
        // result code is non-negative.
        int[] retPoint = new int[8];
        int reuslt = GscannerHelp.findFromLoad(packHandle, func, retPoint, 0);

        return reuslt < 0 ? null : retPoint;
    }

    /**
     * 裁切图像
     *
     * @param packHandle
     * @return 是否成功
     */
    public boolean clipTheImg(int packHandle, int func, int[] retPoint, int format) {
        // The clip size is the height of the configured picture size, read from the config
        // singleton on each call.
        int picSize = GKConfigController.getInstance().getConfig().getPicSize().getHeight();
        int reuslt = GscannerHelp.clipTheImg(packHandle, func, retPoint, 0, picSize);

        return reuslt < 0 ? false : true;
    }

    /**
     * 滤镜模式为 -1 时不处理，直接返回成功
     */
    public boolean fliter2BitmapBool(int packHandle, Bitmap srcBitmap, int fliterMode) {
        if (fliterMode == -1) return true;
        return GscannerHelp.fliter2BitmapBool(packHandle, srcBitmap, fliterMode);
    }


    public int fliter2Bitmap(int packHandle, Bitmap srcBitmap, int fliterMode) {
        return GscannerHelp.fliter2Bitmap(packHandle, srcBitmap, fliterMode);
    }


    public boolean fliterLoadImg(int packHandle, int libTHandle, int fliterMode) {
        if (fliterMode == -1) return true;

        // 模式 17 表示自动选择最佳滤镜
        if (fliterMode == 17) {
            // The mode picked by findBetterFliterMode replaces 17 and is what fliterLoadImg
            // receives.
            fliterMode = GscannerHelp.findBetterFliterMode(packHandle, libTHandle);
        }

        int errorCode = GscannerHelp.fliterLoadImg(packHandle, libTHandle, fliterMode);

        return errorCode < 0 ? false : true;
    }

    /**
     * 保存操作结果到ｓｄ卡
     *
     * @param packHandle
     * @param filePath
     * @param asSuolue
     */
    public void saveImg2Path(int packHandle, String filePath, int asSuolue) {
        File file = new File(filePath);
        // Creates any missing parent directories first, so the native save has a directory to
        // write into.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        GscannerHelp.saveImg2Path(packHandle, filePath, asSuolue, false);
    }

    public byte[] saveImg2NativeBytes(int packHandle, int asSuolue) {
        return GscannerHelp.saveImg2NativeBytes(packHandle, asSuolue);
    }


    public static float[] intsToFloats(int[] input) {
        // The output has the same length as the input, and an empty input gives an empty array.
        float[] result = new float[input.length];
        for (int i = 0; i < input.length; i++) {
            result[i] = (float) input[i];
        }
        return result;
    }


    public static int[] floatsToInts(float[] input) {
        int[] result = new int[input.length];
        for (int i = 0; i < input.length; i++) {
            // The cast truncates toward zero, so 3.9f becomes 3 and -3.9f becomes -3.
            result[i] = (int) input[i];
        }
        return result;
    }

    /**
     * 根据文件路径获取文件字节数组
     *
     * @param filePath
     * @return 文件内容，读取失败时为 null
     */
    private static byte[] getFileBytes(String filePath) {
        try {
            File file = new File(filePath);
            // The whole file goes into one buffer sized from File.length() and is filled by a
            // single read call.
            byte[] buffer = new byte[(int) file.length()];
            FileInputStream fis = null;

            fis = new FileInputStream(file);
            try {
                fis.read(buffer);
            } finally {
                fis.close();
            }
            return buffer;
        } catch (Exception ef) {
            ef.printStackTrace();
            return null;
        }
    }
}
