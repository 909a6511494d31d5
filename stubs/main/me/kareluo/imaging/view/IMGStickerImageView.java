// Part of the stand-in for the Imaging editor (me.kareluo.imaging) that the signature screen uses:
// an image sticker (a signature picture) on IMGView.
package me.kareluo.imaging.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class IMGStickerImageView extends IMGStickerView {

    public IMGStickerImageView(Context context) {
        super(context);
    }

    @Override
    protected View onCreateContentView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    public ImageView getImageView() {
        return (ImageView) getContentView();
    }
}
