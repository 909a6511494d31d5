// Stand-in for Umeng share's UMImage: an image to share, with its thumbnail. The stand-in share
// sends nothing, so the image is not kept.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, Bitmap bitmap) {
    }

    public void setThumb(UMImage thumb) {
    }
}
