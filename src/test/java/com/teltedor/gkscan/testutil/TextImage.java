/*
 * Draws the given lines one under another in black, anti-aliased 56-pixel text on a white bitmap
 * 900 pixels wide, and writes it as a PNG into the app's files directory.
 */
package com.teltedor.gkscan.testutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A page photo stand-in: black printed lines on white, saved as PNG. Needs
 * GraphicsMode(NATIVE) so that the text is really drawn.
 */
public final class TextImage {

    private TextImage() {
    }

    public static File write(String name, String... lines) throws Exception {
        // The height grows by 90 per line on top of 120: three lines give 390 pixels.
        Bitmap bitmap = Bitmap.createBitmap(900, 120 + 90 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(56);
        for (int i = 0; i < lines.length; i++) {
            // Baselines sit at 110, 200, 290, …, each 90 below the last, with a left margin of 60.
            canvas.drawText(lines[i], 60, 110 + 90 * i, paint);
        }
        // An existing file of the same name is overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
