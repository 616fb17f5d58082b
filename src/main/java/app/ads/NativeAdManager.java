package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import app.report.ErrorReporter;

/**
 * The in-house native "more apps" card, keyed by the app's package name. A filled ad would be
 * added to the given container, styled by a {@link NativeAdCallback}; the container's
 * visibility stays with the screen. No in-house ad source is linked into this build, so every
 * request ends in "no fill" (normal, not reported) and the container is left as it is.
 */
public class NativeAdManager {

    /**
     * Colours and asset font names for the card.
     */
    public static class NativeAdCallback {
        public int primaryColor;
        public int backgroundColor;
        public int titleColor;
        public int bodyColor;
        public String titleFont;
        public String bodyFont;
    }

    public NativeAdManager(Context context, String packageName, ErrorReporter listener) {
    }

    /**
     * Nothing is requested when ads are removed. Otherwise the card is requested; here the
     * request does not fill, so nothing is added and the container is left to the screen.
     */
    public void show(Activity activity, ViewGroup container, boolean adsRemoved, NativeAdCallback style) {
    }
}
