// Stand-in for the app-update library's SharePreUtil (com.azhon.appupdate): strings kept in the
// app's SharedPreferences.
package com.azhon.appupdate.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreUtil {

    private static final String SP_NAME = "app_update_sp";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }
}
