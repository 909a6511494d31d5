/*
 * Opens a support chat in an external chat app when its package is installed, and otherwise shows
 * a toast; checkApkExist performs the install check.
 */
package com.teltedor.gkscan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.teltedor.gkscan.R;

public class KefuUtils {
    public final static String KEFU_QQ = "123456789";

    public static void startKefu(Context context) {

        try {
            if (checkApkExist(context, "com.tencent.mobileqq")) {
                // Builds a view intent on a custom-scheme URI that carries KEFU_QQ as the uin. Any
                // exception while starting it, such as no activity handling the scheme, shows the
                // second toast instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse
                        ("mqqwpa://im/chat?chat_type=wpa&uin=" + KEFU_QQ
                                + "&version=1"));

                context.startActivity(intent);

            } else {
                Toast.makeText(context, context.getString(R.string.not_install_QQ),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.not_find_QQ),
                    Toast.LENGTH_SHORT)
                    .show();
        }


    }

    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept, so such
            // an app counts as present; NameNotFoundException means it is absent.
            context.getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
