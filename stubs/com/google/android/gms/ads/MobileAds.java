/*
 * Stand-in for the Google Mobile Ads MobileAds entry point, which is not served by Maven
 * Central. Initialisation completes at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

import z0.b_2;
import z0.c_2;

public class MobileAds {

    private MobileAds() {
    }

    /** Initialises the SDK and calls the listener when done. */
    public static void a(Context context, c_2 listener) {
        listener.a(new b_2());
    }
}
