package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import app.report.ErrorReporter;
import callback.InterstitialCallback;

/**
 * The in-house rewarded ad, keyed by the app's package name. It starts its own load when built,
 * as nothing else loads it. No in-house ad source is linked into this build, so the request ends
 * in "no fill" (normal, not reported) and no ad is ever ready.
 */
public class RewardedAdManager {

    private final String packageName;
    private final Handler mainHandler;
    private boolean loading = false;

    public RewardedAdManager(Context context, String packageName, ErrorReporter listener) {
        this.packageName = packageName;
        mainHandler = new Handler(context.getMainLooper());
        load();
    }

    private void load() {
        if (loading || packageName == null) return;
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
