// Stand-in for the GDT (Tencent ads) SDK's NativeExpressADView. The stand-in NativeExpressAD never
// loads one, so this view only exists as the type the app's listener names.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public void destroy() {
        removeAllViews();
    }
}
