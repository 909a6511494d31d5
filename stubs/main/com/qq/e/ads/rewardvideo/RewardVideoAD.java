// Stand-in for the GDT (Tencent ads) SDK's RewardVideoAD: it loads no ad; a load or a show reports
// onError to the listener, posted on the main looper as the SDK delivers its callbacks.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {

    private final RewardVideoADListener mListener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        reportNoAd();
    }

    /**
     * Nothing was loaded, so there is nothing to show.
     */
    public void showAD() {
        reportNoAd();
    }

    public boolean hasShown() {
        return false;
    }

    private void reportNoAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(new AdError(AdError.NO_AD, AdError.NO_AD_MSG));
                }
            }
        });
    }
}
