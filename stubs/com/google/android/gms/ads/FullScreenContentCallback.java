/*
 * Stand-in for the Google Mobile Ads FullScreenContentCallback: the events of a full-screen ad
 * being played.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    /** The ad was shown and the user closed it. */
    public void onAdDismissedFullScreenContent() {
    }

    /** The ad could not be shown. */
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
