// Stand-in for the MSA OAID SDK's MdidSdk. The vendor OAID services are not part of this build, so
// InitSdk answers "device not supported" (1008612) and never calls the listener.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdk {

    public int InitSdk(Context context, IIdentifierListener listener) {
        return MdidSdkHelper.INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
