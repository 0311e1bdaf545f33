/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdsManager (ad service, not
 * served). There is no ad service here: every loadAds is answered with onAdError(AdError.NO_FILL)
 * on the main thread, as a request that found no ad, and nextNativeAd has none to give.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final String placementId;
    private final int numAdsRequested;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.context = context;
        this.placementId = placementId;
        this.numAdsRequested = numAdsRequested;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds(NativeAd.MediaCacheFlag cacheFlag) {
        // This stub ignores cacheFlag, placementId and numAdsRequested: it makes no request and
        // caches no media.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(AdError.NO_FILL);
                }
            }
        });
    }

    /** The next loaded ad; none is ever loaded. */
    public NativeAd nextNativeAd() {
        return null;
    }
}
