/*
 * Counts tasks and banner uses in static counters on GKAppLication and, for non-VIP users, opens
 * GetOrRenewVipActivity on the current activity once a limit from UserInfoController is passed.
 * isShowvip and isShowVip both advance the same taskCount.
 */
package com.teltedor.gkscan.utils;

import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.ui.activity.leftDrawer.GetOrRenewVipActivity;

/**
 * 对任务数量进行计数，如果超过当前用户设定的上限，就跳出获取会员的界面
 */
public class TaskVipShowControlUtil {

    /**
     * 		超过一定的数量跳转到 会员购买界面
     */
    public static void isShowvip() {
        GKAppLication.taskCount+=1;
        // Strict greater-than: with a limit of 3 the fourth call opens the screen, and the counter
        // then restarts at 0.
        if(!UserInfoController.getInstance().isVip() && GKAppLication.taskCount > UserInfoController.getInstance().getTaskCount() ){
            GetOrRenewVipActivity.launch(GKAppLication.mCurrentActivity,7);
            GKAppLication.taskCount = 0;
        }
    }

    public static boolean isShowVip() {
        GKAppLication.taskCount+=1;
        boolean corl = true;
        if(!UserInfoController.getInstance().isVip()){
            // A non-VIP call within the limit adds a second increment and the counter is never
            // reset: with a limit of 3 and a start at 0, calls return true, true, then false.
            if(GKAppLication.taskCount <= UserInfoController.getInstance().getTaskCount()){
                GKAppLication.taskCount+=1;
            }else {
                corl = false;
            }
        }
        return corl;
    }


    public static void isShowBannerVip(){
        GKAppLication.freeCount+=1;
        if(UserInfoController.getInstance().isVip()){
            return ;
        }else {
            // freeCount grows even for VIPs; with >= and a limit of 3 the third call opens the
            // screen.
            if(GKAppLication.freeCount >= UserInfoController.getInstance().getBannerFreeTimeCount() ){
                GetOrRenewVipActivity.launch(GKAppLication.mCurrentActivity,8);
                GKAppLication.freeCount = 0;
            }
        }
    }

    public static boolean isShowFreeBannerVip()
    {
        UserInfoController.getInstance().isVip();
        return false;
    }
}
