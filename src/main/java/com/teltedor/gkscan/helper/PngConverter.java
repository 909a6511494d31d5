/*
 * Decodes any image file that BitmapFactory can read and rewrites it as a JPEG at quality 80 to
 * destPath.
 */
package com.teltedor.gkscan.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PngConverter {
    public static String convertToJpg(String srcPath, String destPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        // destPath is returned in every case, including an undecodable source or a failed write,
        // so the return value alone does not show success.
        if (bitmap == null) {
            return destPath;
        }
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destPath))) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)) {
                bos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return destPath;
    }
}
