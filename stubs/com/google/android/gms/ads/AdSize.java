/*
 * Stand-in for the Google Mobile Ads AdSize: width and height in dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    /** The standard 320x50 banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Anchored adaptive banner size for the given width in dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp, 50);
    }

    /** Height in dp. */
    public int getHeight() {
        return height;
    }
}
