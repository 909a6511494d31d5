package com.teltedor.gkscan.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 项目内通用的 ImageView。
 * Bitmaps are recycled by hand all over the app, so a view still holding a recycled bitmap skips
 * its draw instead of throwing.
 */
public class GKImageView extends AppCompatImageView {

    public GKImageView(Context context) {
        super(context);
    }

    public GKImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GKImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
    }
}
