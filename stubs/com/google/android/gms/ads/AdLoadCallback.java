/*
 * Stand-in for the Google Mobile Ads AdLoadCallback, the answer to a full-screen ad request: the
 * loaded ad, or the load error (t0.l_2).
 */
package com.google.android.gms.ads;

import t0.l_2;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(l_2 loadAdError) {
    }
}
