/*
 * Shows a prompt saying the action needs login, with a positive login button and a negative
 * button.
 */
package com.teltedor.gkscan.utils;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.ui.activity.leftDrawer.LoginActivity;

public class LoginDialogUtils {


    public static void toLogin(Activity activity) {
        MaterialDialogUtils.showBasicDialog(activity, activity.getString(R.string.prompt), activity.getString(R.string.limit_need_login))
                .positiveText(R.string.login)
                .negativeText(R.string.zanbu)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The login screen is started from GKAppLication.mCurrentActivity, not
                        // from the activity passed to toLogin.
                        LoginActivity.startLoginActivity(GKAppLication.mCurrentActivity);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    // The negative callback is empty, so pressing that button runs no code of its
                    // own.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .show();
    }

}
