/*
 * Renders a view tree into an ARGB bitmap at its own size and writes it as a full-quality PNG. The
 * Activity overload goes through the View overload with the window's decor view.
 */
package com.teltedor.gkscan.testutil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what an activity shows as a PNG under target/screens/ (the test class needs
 * GraphicsMode NATIVE for real pixels).
 */
public final class Screens {

    private Screens() {
    }

    public static File save(Activity activity, String name) throws IOException {
        return save(activity.getWindow().getDecorView(), name);
    }

    /** Saves a view's window, for instance a popup's root view. */
    public static File save(View decor, String name) throws IOException {
        // A view that was never laid out reports 0, so phone size 1080×1920 is used instead.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1920;
        // Measure and layout run only when the view has no width yet; a view already laid out is
        // drawn as it stands.
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Any existing directory is kept; the same name overwrites an earlier file.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // The finally block closes the stream even when compress throws.
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
