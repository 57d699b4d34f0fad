/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAd): a loaded native
 * ad. The stand-in AdLoader never delivers one.
 */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
