/*
 * Small helpers for the soft keyboard: set the window to pan mode, toggle the keyboard, and hide
 * it for a given view.
 */
package com.teltedor.gkscan.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardUtils {

    /**
     * 软键盘弹出时页面整体平移，而不是重新调整布局大小
     * @param window 需要设置的窗口
     */
    public static void setAdjustPan(Window window){
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    public static void showSoftKeyboard(InputMethodManager imm){

        // toggleSoftInput toggles, so a call while the keyboard is already showing hides it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }



    public static void hideSoftKeyboard(InputMethodManager imm, View view){
        // Does nothing when either argument is null or no input method is active.
        if(imm!=null&&view!=null){
            if(imm.isActive()){
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),0);
            }
        }
    }



}
