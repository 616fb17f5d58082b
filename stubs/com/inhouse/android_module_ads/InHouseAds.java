/*
 * Stand-in for the maker's in-house ad service, which no registry serves: asked with the app's
 * package name, it serves a rewarded ad and a native "more apps" card. Every request answers
 * "no fill" on the main looper, so no ad is ever handed over.
 */
package com.inhouse.android_module_ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.ads.NativeAdManager;

public final class InHouseAds {

    private InHouseAds() {
    }

    /** The answer to a request: the ad, or "no fill". */
    public interface LoadListener<T> {
        void onLoaded(T ad);

        void onNoFill();
    }

    /** A rewarded ad. It plays once. */
    public static final class RewardedAd {

        private RewardedAd() {
        }

        /**
         * Plays the ad: onDismissed once it was shown and closed, onNotShown if it could not be
         * shown (always here, as none is ever loaded).
         */
        public void show(Activity activity, Runnable onDismissed, Runnable onNotShown) {
            onNotShown.run();
        }
    }

    /** Requests the app's rewarded ad. */
    public static void loadRewarded(Context context, String packageName, LoadListener<RewardedAd> listener) {
        noFill(listener);
    }

    /** Requests the app's native card, built in the given colours and fonts, as a view. */
    public static void loadNative(Activity activity, String packageName, NativeAdManager.NativeAdCallback style,
            LoadListener<View> listener) {
        noFill(listener);
    }

    private static void noFill(LoadListener<?> listener) {
        new Handler(Looper.getMainLooper()).post(listener::onNoFill);
    }
}
