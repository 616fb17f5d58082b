/*
 * Stand-in for the Google Mobile Ads LoadAdError: the AdError of a load request.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
