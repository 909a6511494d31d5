// Part of the RxPermissions stand-in (com.tbruyelle.rxpermissions2): a headless fragment that asks
// the system for permissions on behalf of its activity and hands each result to the waiting request.
package com.tbruyelle.rxpermissions2;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.util.SparseArray;

public class RxPermissionsFragment extends Fragment {

    interface ResultCallback {
        void onResult(String[] permissions, boolean[] granted);
    }

    private final SparseArray<ResultCallback> mWaiting = new SparseArray<>();
    private int mNextRequestCode = 1;

    void request(String[] permissions, ResultCallback callback) {
        int requestCode = mNextRequestCode++;
        mWaiting.put(requestCode, callback);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ResultCallback callback = mWaiting.get(requestCode);
        if (callback == null) {
            return;
        }
        mWaiting.remove(requestCode);
        // An interrupted request comes back with empty arrays: nothing was granted.
        boolean[] granted = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            granted[i] = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        callback.onResult(permissions, granted);
    }
}
