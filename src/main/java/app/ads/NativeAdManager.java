package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.inhouse.android_module_ads.InHouseAds;

import app.report.ErrorReporter;

/**
 * The in-house native "more apps" card, keyed by the app's package name and styled by a
 * {@link NativeAdCallback}. A filled card is put into the given container; the container's
 * visibility stays with the screen. "No fill" is normal and not reported.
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

    private final String packageName;

    public NativeAdManager(Context context, String packageName, ErrorReporter listener) {
        this.packageName = packageName;
    }

    /**
     * Nothing is requested when ads are removed. Otherwise the card is requested; a filled card
     * replaces what the container holds, and with no fill the container is left to the screen.
     */
    public void show(Activity activity, ViewGroup container, boolean adsRemoved, NativeAdCallback style) {
        if (adsRemoved) return;
        InHouseAds.loadNative(activity, packageName, style, new InHouseAds.LoadListener<View>() {
            @Override
            public void onLoaded(View card) {
                container.removeAllViews();
                container.addView(card);
            }

            @Override
            public void onNoFill() {
            }
        });
    }
}
