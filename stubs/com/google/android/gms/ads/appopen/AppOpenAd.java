/*
 * Stand-in for the Google Mobile Ads AppOpenAd, which is not served by Maven Central. A
 * request never fills: it answers "no fill" (code 3) on the main looper, so no ad is handed over.
 */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.FullScreenContentCallback;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {

    private FullScreenContentCallback contentCallback;

    private AppOpenAd() {
    }

    /** Requests an app-open ad for the ad unit. */
    public static void load(Context context, String adUnitId, AdRequest request, AdLoadCallback<AppOpenAd> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill")));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    /** Plays the ad; none can be played here, so the callback hears that it was not shown. */
    public void show(Activity activity) {
        if (contentCallback != null) contentCallback.onAdFailedToShowFullScreenContent(new AdError(0, "Not shown"));
    }
}
