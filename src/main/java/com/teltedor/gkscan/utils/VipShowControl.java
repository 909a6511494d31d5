/*
 * Decides whether the OCR or ID-card feature should prompt for recharge. Each check reads that
 * feature's flag from the active config held by UserInfoController. It returns true only when the
 * flag equals 1 and the user is not VIP, and it logs both inputs.
 */
package com.teltedor.gkscan.utils;

import com.teltedor.gkscan.controller.UserInfoController;

public class VipShowControl {
    //ocr是否开启充值模式 true ： 开启  false：关闭
    public static boolean ocrIsOpenRecharge(){
        int vip = UserInfoController.getInstance().activeconf().getData().getOpen_vip_ocr();
        boolean show = !UserInfoController.getInstance().isVip() && vip == 1;
        LogUtils.e("1111","ocrIsOpenRecharge isvip:"+UserInfoController.getInstance().isVip()+" vip:"+vip);
        return  show;
    }

    //身份证是否开启充值模式 true ： 开启  false：关闭
    public static boolean cardIsOpenRecharge(){
        int vip = UserInfoController.getInstance().activeconf().getData().getOpen_vip_id();
        boolean show = !UserInfoController.getInstance().isVip() && vip == 1;
        LogUtils.e("1111","cardIsOpenRecharge isvip:"+UserInfoController.getInstance().isVip()+" vip:"+vip);

        return  show;
    }
}
