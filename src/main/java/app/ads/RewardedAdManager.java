package app.ads;

import android.app.Activity;
import android.content.Context;

import com.inhouse.android_module_ads.InHouseAds;

import app.report.ErrorReporter;
import callback.InterstitialCallback;

/**
 * The in-house rewarded ad, keyed by the app's package name: one loaded ad is held until it is
 * shown. It starts its own load when built, as nothing else loads it. "No fill" is normal and not
 * reported.
 */
public class RewardedAdManager {

    private final Context context;
    private final String packageName;
    private InHouseAds.RewardedAd ad = null;
    private boolean loading = false;

    public RewardedAdManager(Context context, String packageName, ErrorReporter listener) {
        this.context = context;
        this.packageName = packageName;
        load();
    }

    private void load() {
        if (loading || ad != null || packageName == null) return;
        loading = true;
        InHouseAds.loadRewarded(context, packageName, new InHouseAds.LoadListener<InHouseAds.RewardedAd>() {
            @Override
            public void onLoaded(InHouseAds.RewardedAd loaded) {
                loading = false;
                ad = loaded;
            }

            @Override
            public void onNoFill() {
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
        InHouseAds.RewardedAd shown = ad;
        ad = null;
        if (shown == null) {
            if (callback != null) callback.onFailed();
            return;
        }
        shown.show(activity, () -> {
            if (callback != null) callback.onAdClosed();
        }, () -> {
            if (callback != null) callback.onFailed();
        });
        load();
    }
}
