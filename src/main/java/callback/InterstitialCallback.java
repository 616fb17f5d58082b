package callback;

import android.content.Context;

/**
 * Steps after an interstitial. Each show call answers with exactly one of onAdClosed (the ad
 * was shown and dismissed) or onFailed (no ad shown); both lead on to the screen's next step,
 * so a screen overrides only the step it takes.
 */
public interface InterstitialCallback {

    default void onAdClosed() {
        openShareScreen();
    }

    default void onFailed() {
        onAdClosed();
    }

    default void openShareScreen() {
    }

    default byte[] getResBytes(Context context, String resName) {
        return new byte[0];
    }
}
