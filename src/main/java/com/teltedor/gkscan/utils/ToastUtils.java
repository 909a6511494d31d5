/*
 * Shows a short Toasty toast with the application context from any thread.
 */
package com.teltedor.gkscan.utils;

import android.os.Looper;
import android.widget.Toast;

import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.view.toasty.Toasty;

public class ToastUtils {

    public static void showNormal(final String content) {
        try {
            // Off the main thread the toast is posted through the current activity; if there is
            // none, the message is dropped.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Toasty.normal(GKAppLication.getAppContext(), content, Toast.LENGTH_SHORT).show();
            } else {
                if(GKAppLication.mCurrentActivity != null){
                    GKAppLication.mCurrentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasty.normal(GKAppLication.getAppContext(), content, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }

        }catch (Exception e){

            // Any exception is logged with its message and not thrown.
            LogUtils.e("toastTag","tt:"+e.getMessage());

        }
    }

}
