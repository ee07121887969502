/*
 * Stand-in for the Facebook Audience Network's native ads manager, which no registry serves
 * here. No ad ever comes: loadAds reports no fill to the listener on the main thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final String mPlacementId;
    private final int mCount;
    private Listener mListener;

    public NativeAdsManager(Context context, String placementId, int count) {
        mPlacementId = placementId;
        mCount = count;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Always reports no fill, posted to the main looper; the SDK fetches ads instead.
     */
    public void loadAds() {
        Log.i("NativeAdsManager", mCount + " native ads asked for at " + mPlacementId + ": no fill");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdError(AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public int getUniqueNativeAdCount() {
        return 0;
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
