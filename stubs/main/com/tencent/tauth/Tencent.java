// Stand-in for the QQ connect SDK's Tencent. QQ and its SDK are not part of this build, so login()
// reports QQ as not installed through the listener's onError, posted on the main looper as the
// SDK delivers its callbacks; there is never a QQ result to hand on.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * @return 0 when the login started; here it never does
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ not installed", "未安装QQ"));
                }
            }
        });
        return ERROR_QQ_NOT_INSTALLED;
    }

    /**
     * Hands a QQ activity result on to the listener; none ever comes here.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
