/*
 * Stand-in for the Google Mobile Ads AdListener.
 */
package com.google.android.gms.ads;

public class AdListener {

    public AdListener() {
    }

    /** The ad failed to load. */
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
