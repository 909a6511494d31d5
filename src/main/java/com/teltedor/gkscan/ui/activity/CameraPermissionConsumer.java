/*
 * Handles one camera permission result for a CameraActivity by setting that activity's
 * package-visible fields directly.
 */
package com.teltedor.gkscan.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.tbruyelle.rxpermissions2.Permission;

import io.reactivex.functions.Consumer;

/**
 * Starts the camera once permission is granted, otherwise opens the app's settings page.
 */
class CameraPermissionConsumer implements Consumer<Permission> {

    final CameraActivity activity;

    CameraPermissionConsumer(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Permission permission) throws Exception {
        if (permission.granted) {
            activity.hasPermission = true;
            // The camera view may not exist yet; in that case the grant is only recorded in
            // hasPermission.
            if (activity.mCameraView != null) {
                activity.mCameraView.start();
            }
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
            // Records on the activity that the app's system settings page was opened.
            activity.toSettingPage = true;
        }
    }
}
