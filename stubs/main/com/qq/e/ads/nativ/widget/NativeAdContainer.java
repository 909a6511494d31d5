// Stand-in for the GDT (Tencent ads) SDK's NativeAdContainer: the layout container a native ad is
// bound into (used in view_nativeunifiedad), a plain FrameLayout here.
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {

    public NativeAdContainer(Context context) {
        super(context);
    }

    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
