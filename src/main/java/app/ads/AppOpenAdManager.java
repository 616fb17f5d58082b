package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import app.report.ErrorReporter;
import callback.AdCallback;

/**
 * The app-open ad, the one the premium screen's "watch ad" offer plays: a watched ad answers
 * onRewardEarned then onCompleted, anything else onFailed. No app-open source is linked into
 * this build, so every request ends in "no fill" (normal, not reported) and no ad is ever held.
 */
public class AppOpenAdManager {

    private final String adUnitId;
    private final Handler mainHandler;
    private boolean loading = false;

    public AppOpenAdManager(Context context, String adUnitId, ErrorReporter listener) {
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
     * With no ad held the callback (if any) gets onFailed at once. isWarmStart: the app is
     * already running (the only caller's case).
     */
    public void show(Activity activity, boolean isWarmStart, AdCallback callback) {
        if (callback != null) callback.onFailed();
    }
}
