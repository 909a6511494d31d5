/*
 * Builds a slash-separated error report from the user's token, the device brand and model, the app
 * version name and code, and the error message, then hands it to BasicSubscribe.uploadErr together
 * with the user id and token.
 */
package com.teltedor.gkscan.helper;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.utils.PackageAndDeviceUtils;

public class ErrHelper {
    /**
     * When the user entity is null or has an empty user id, the report starts with an extra "/"
     * and both userId and token stay "0". The result then looks like
     * "/0/BRAND/MODEL/verName/verCode/errMsg". Otherwise it looks like "token/BRAND/MODEL/...".
     */
    public static void uploadErrLog(Activity activity , UserInfoCoreEntity userInfoCoreEntity, String errMsg){
        StringBuilder builder = new StringBuilder();
        String userId = "0", token = "0";
        if(userInfoCoreEntity == null || TextUtils.isEmpty(userInfoCoreEntity.getUserId())) {
            builder.append("/");
        }else{
            userId = userInfoCoreEntity.getUserId();
            token = userInfoCoreEntity.getToken();
        }

        builder.append(token)
                .append("/")
                .append(Build.BRAND)
                .append("/")
                .append(Build.MODEL)
                .append("/")
                .append(PackageAndDeviceUtils.getVerName())
                .append("/")
                .append(PackageAndDeviceUtils.getVersionCode())
                .append("/")
                .append(errMsg);

        // The token travels twice: as its own argument and as the first segment of the report
        // text.
        BasicSubscribe.uploadErr(userId, token, builder.toString(), new OnSuccessAndFaultSub(1000, null, String.class));
        return;
    }
}
