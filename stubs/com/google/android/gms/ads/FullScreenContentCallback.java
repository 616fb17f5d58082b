/*
 * Stand-in for the Google Mobile Ads FullScreenContentCallback: the events of a full-screen ad
 * being played.
 */
package com.google.android.gms.ads;

import t0.l_2;

public abstract class FullScreenContentCallback {

    /** The ad was shown and the user closed it. */
    public void onAdDismissedFullScreenContent() {
    }

    /** The ad could not be shown. */
    public void onAdFailedToShowFullScreenContent(l_2 adError) {
    }
}
