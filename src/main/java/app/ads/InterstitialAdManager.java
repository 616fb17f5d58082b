package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import app.report.ErrorReporter;
import callback.InterstitialCallback;

/**
 * Interstitial ads of one ad unit. No interstitial source is linked into this build, so every
 * request ends in "no fill", which is normal and not reported: no ad is ever held, and show
 * answers onFailed at once so the caller goes on to its next step.
 */
public class InterstitialAdManager {

    private final String adUnitId;
    private final Handler mainHandler;
    private boolean loading = false;

    public InterstitialAdManager(Context context, String adUnitId, ErrorReporter listener) {
        this.adUnitId = adUnitId;
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Requests an ad unless a request is already on its way. The answer comes on the main looper;
     * here it is always "no fill", and the next load asks again.
     */
    public void load() {
        if (loading || adUnitId == null) return;
        loading = true;
        mainHandler.post(() -> loading = false);
    }

    /**
     * True when a loaded ad is held; never, as no request fills.
     */
    public boolean isReady() {
        return false;
    }

    /**
     * Answers exactly one of onAdClosed (ad shown and dismissed) or onFailed (no ad shown). With
     * no ad held it is onFailed, at once.
     */
    public void show(Activity activity, InterstitialCallback callback) {
        if (callback != null) callback.onFailed();
    }
}
