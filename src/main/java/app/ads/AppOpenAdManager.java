package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.report.ErrorReporter;
import callback.AdCallback;

/**
 * The app-open ad, the one the premium screen's "watch ad" offer plays, from the Mobile Ads SDK:
 * one loaded ad is held until it is shown. "No fill" is normal and not reported.
 */
public class AppOpenAdManager {

    private final Context context;
    private final String adUnitId;
    private AppOpenAd ad = null;
    private boolean loading = false;

    public AppOpenAdManager(Context context, String adUnitId, ErrorReporter listener) {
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
        AppOpenAd.load(context, adUnitId, new AdRequest.Builder().build(), new AdLoadCallback<AppOpenAd>() {
            @Override
            public void onAdLoaded(AppOpenAd loaded) {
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
     * Plays the held ad: watched and dismissed, the callback (if any) gets onRewardEarned then
     * onCompleted; not shown, or no ad held (at once), onFailed. An ad plays once, so the next
     * one is requested. isWarmStart: the app is already running (the only caller's case).
     */
    public void show(Activity activity, boolean isWarmStart, AdCallback callback) {
        AppOpenAd shown = ad;
        ad = null;
        if (shown == null) {
            if (callback != null) callback.onFailed();
            return;
        }
        shown.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                if (callback == null) return;
                callback.onRewardEarned();
                callback.onCompleted();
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
