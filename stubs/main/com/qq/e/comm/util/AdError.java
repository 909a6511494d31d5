// Stand-in for the GDT (Tencent ads) SDK's AdError: the error that the stand-in ad classes of
// com.qq.e report, since they load no ad.
package com.qq.e.comm.util;

public class AdError {

    /**
     * Code and message of the "no ad" answer that every stand-in ad request gives.
     */
    public static final int NO_AD = 5004;
    public static final String NO_AD_MSG = "no ad: the ad SDK is not part of this build";

    private final int mErrorCode;
    private final String mErrorMsg;

    public AdError(int errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
