package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.report.ErrorReporter;
import callback.InterstitialCallback;

/**
 * Interstitial ads of one ad unit, from the Mobile Ads SDK: one loaded ad is held until it is
 * shown. "No fill" is normal and not reported.
 */
public class InterstitialAdManager {

    private final Context context;
    private final String adUnitId;
    private InterstitialAd ad = null;
    private boolean loading = false;

    public InterstitialAdManager(Context context, String adUnitId, ErrorReporter listener) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    /**
     * Requests an ad unless a request is already on its way or one is held. The answer comes on
     * the main looper; after "no fill" the next load asks again.
     */
    public void load() {
        if (loading || ad != null || adUnitId == null) return;
        loading = true;
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new AdLoadCallback<InterstitialAd>() {
            @Override
            public void onAdLoaded(InterstitialAd loaded) {
                loading = false;
                ad = loaded;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loading = false;
            }
        });
    }

    /**
     * True when a loaded ad is held.
     */
    public boolean isReady() {
        return ad != null;
    }

    /**
     * Plays the held ad and answers exactly one of onAdClosed (ad shown and dismissed) or onFailed
     * (no ad shown); with no ad held it is onFailed, at once. An ad plays once, so the next one is
     * requested.
     */
    public void show(Activity activity, InterstitialCallback callback) {
        InterstitialAd shown = ad;
        ad = null;
        if (shown == null) {
            if (callback != null) callback.onFailed();
            return;
        }
        shown.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                if (callback != null) callback.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                if (callback != null) callback.onFailed();
            }
        });
        shown.show(activity);
        load();
    }
}
