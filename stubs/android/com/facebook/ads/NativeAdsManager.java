/*
 * Stand-in for Facebook Audience Network (com.facebook.ads.NativeAdsManager): it loads no ad and
 * reports that to its listener as an ad error.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        if (listener != null) {
            listener.onAdError(new AdError(1001, "No Fill"));
        }
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
