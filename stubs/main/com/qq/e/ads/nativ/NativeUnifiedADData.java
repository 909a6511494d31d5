// Stand-in for the GDT (Tencent ads) SDK's NativeUnifiedADData: one loaded native ad. The stand-in
// NativeUnifiedAD never loads one, so this is only the type the app's code names.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public interface NativeUnifiedADData {

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                      List<View> clickableViews);

    int getAdPatternType();

    void setNativeAdEventListener(NativeADEventListener listener);

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    void resume();

    void destroy();
}
