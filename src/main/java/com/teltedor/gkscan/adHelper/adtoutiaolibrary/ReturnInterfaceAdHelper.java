/*
 * Decides whether an ad should be shown when the app returns to the foreground, and launches it.
 * needShow checks, in order, the global ad switch, a one-shot skip flag, the current activity's
 * type, and whether the time since lastShowAdTime has reached getTimeLimit. showAd opens
 * SplashAdContainerActivity in HotStart mode. The interval check only works if callers record each
 * display with setLastShowAdTime. One shared instance is created lazily by getInstance.
 */
package com.teltedor.gkscan.adHelper.adtoutiaolibrary;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.teltedor.gkscan.adHelper.AdSwitch;
import com.teltedor.gkscan.adHelper.JumpAdMark;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.ui.activity.SplashAdContainerActivity;
import com.teltedor.gkscan.ui.activity.leftDrawer.LoginActivity;

/**
 * <p>回到前台时调用 needShow() 传入当前页面，判断是否需要展示广告</p>
 * <p>调用 jumpThisTime() 可跳过下一次判断，resetJump() 取消跳过</p>
 */
public class ReturnInterfaceAdHelper {
    private static ReturnInterfaceAdHelper instance;

    /**
     * Default minimum gap of 15000 ms, used when the configured limit is missing, throws, or is
     * not positive.
     */
    public final static int INTERVAL = 1000 * 15;

    /**
     * Epoch milliseconds of the last display; at 0, the first check passes because the difference
     * from 0 is far above any limit.
     */
    private long lastShowAdTime = 0;

    private boolean listenning = false;
    /**
     * One-shot skip flag that needShow consumes.
     */
    private boolean jumpThisTime = false;

    private FrameLayout mAdContainerView;
    private WindowManager.LayoutParams mLayoutParams;

    private AppCompatActivity mActivity;

    private ReturnInterfaceAdHelper(){}

    public static ReturnInterfaceAdHelper getInstance(){
        if(instance==null){
            instance = new ReturnInterfaceAdHelper();
        }

        return instance;
    }

    public boolean needShow(Activity activity){
        // 全局开关
        if(!AdSwitch.isMainShowAd()){
            return false;
        }

        // The flag is cleared on the call that returns false, so only one check is skipped; when
        // the global switch is off, the flag is left set.
        if(jumpThisTime){ // 这次跳过
            jumpThisTime = false;
            return false;
        }

        // Example: last shown at 100000, limit 15000, now 110000, giving 10000 < 15000, so timeOut
        // is false and no ad is shown.
        boolean timeOut = System.currentTimeMillis()-lastShowAdTime >= getTimeLimit();

        // Login screens and activities marked with JumpAdMark never get the ad, whatever the
        // elapsed time.
        if(activity instanceof LoginActivity || activity instanceof JumpAdMark || !timeOut) {
            return false;
        }else {
            return true;
        }
    }

    /**
     * 在 needShow() 之前调用，跳过下一次广告
     */
    public void jumpThisTime(){
        jumpThisTime = true; // 预跳过
    }

    public void resetJump(){
        jumpThisTime = false;
    }

    public void startListenning(){
        listenning = true;
    }


    /**
     * 记录广告展示时间
     */
    public void setLastShowAdTime(){
        lastShowAdTime = System.currentTimeMillis();
    }

    public void setLastShowAdTime(long s){
        lastShowAdTime = s;
    }

    public void showAd(Activity activity){
        if(!AdSwitch.isMainShowAd()){
            return;
        }

        SplashAdContainerActivity.launch(activity, SplashAdContainerActivity.SplashAdMode.HotStart);
    }

    /**
     * Reads the configured limit and compares it directly with millisecond differences. Any
     * exception while reading the config falls back to INTERVAL.
     */
    private int getTimeLimit(){//时间间隔
        int backTimeLimit;

        try{
            if(UserInfoController.getInstance().activeconf()==null || UserInfoController.getInstance().activeconf().getData()==null){
                backTimeLimit = INTERVAL;
            }else {
                backTimeLimit = UserInfoController.getInstance().activeconf().getData().getBackTimeLimit();
            }
        }catch (Exception e){
            backTimeLimit = INTERVAL;
        }

        // Zero or negative config values, for example 0, become 15000.
        if(backTimeLimit<=0){
            return INTERVAL;
        }else {
            return backTimeLimit;
        }
    }
}
