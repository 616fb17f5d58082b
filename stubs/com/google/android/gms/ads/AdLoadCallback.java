/*
 * Stand-in for the Google Mobile Ads AdLoadCallback, the answer to a full-screen ad request: the
 * loaded ad, or the load error.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
