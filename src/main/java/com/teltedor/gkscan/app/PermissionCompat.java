/*
 * Works out the storage permissions for the running SDK and checks or requests them through
 * RxPermissions. The three request methods add those permissions to any others given and report
 * the result as a Boolean, a combined Permission, or a PermissionCallBack.
 */
package com.teltedor.gkscan.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Storage permission across Android versions: from Android 13 reading images needs
 * READ_MEDIA_IMAGES, before it READ and WRITE_EXTERNAL_STORAGE.
 */
public final class PermissionCompat {

    /**
     * The only instance; the constructor is private.
     */
    public static final PermissionCompat INSTANCE = new PermissionCompat();

    private PermissionCompat() {
    }

    private String[] storePermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public boolean checkStorePermission(Context context) {
        // Treats a null context as not granted.
        if (context == null) {
            return false;
        }
        for (String permission : storePermissions()) {
            // Any single denied permission makes the whole check false.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the storage permission; the consumer gets whether all of it was granted.
     */
    public void requestStorePermission(Activity activity, Consumer<Boolean> consumer) {
        new RxPermissions(activity).request(storePermissions()).subscribe(consumer);
    }

    /**
     * Asks for the storage permission together with the others given. The consumer gets one
     * combined answer, granted only when every one of them is.
     */
    public void requestStorePermission(Activity activity, List<String> permissions, Consumer<Permission> consumer) {
        // requestEachCombined merges all answers into one Permission, which is granted only if
        // every one was granted.
        new RxPermissions(activity).requestEachCombined(withStore(permissions)).subscribe(consumer);
    }

    public void requestStorePermission(Activity activity, List<String> permissions, final PermissionCallBack callBack) {
        // request emits true only when all of them are granted; anything else goes to
        // permissionMiss.
        new RxPermissions(activity).request(withStore(permissions)).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    callBack.permissionSuccess();
                } else {
                    callBack.permissionMiss();
                }
            }
        });
    }

    /**
     * Keeps the caller's permissions first, in their order, then adds any storage permission not
     * already present; a null list yields only the storage ones.
     */
    private String[] withStore(List<String> permissions) {
        List<String> all = new ArrayList<>();
        if (permissions != null) {
            all.addAll(permissions);
        }
        for (String permission : storePermissions()) {
            if (!all.contains(permission)) {
                all.add(permission);
            }
        }
        return all.toArray(new String[0]);
    }

    public interface PermissionCallBack {
        void permissionSuccess();

        void permissionMiss();
    }
}
