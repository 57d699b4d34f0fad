/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener): ad events, doing
 * nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
