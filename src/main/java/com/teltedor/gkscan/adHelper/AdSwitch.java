/*
 * Reports whether the main page shows ads; as written it always returns false.
 */
package com.teltedor.gkscan.adHelper;

public class AdSwitch {

    //主页面是否展示广告
    public static final boolean isMainShowAd(){
        boolean isShow = false;

        return isShow;
    }


}
