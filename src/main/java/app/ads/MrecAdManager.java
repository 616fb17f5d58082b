package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.report.ErrorReporter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * A 300x250 (MREC) ad in a given container, loaded as BannerAd loads the banner. The container
 * hides when ads are removed, no unit id is set, or the ad does not load (always, with the ad
 * stand-ins).
 */
public class MrecAdManager {

    private final String adUnitId;

    public MrecAdManager(Context context, String mrecAdUnitId, ErrorReporter listener) {
        this.adUnitId = mrecAdUnitId;
    }

    /**
     * showAlways: request a new ad on every call (the only caller's case; each call builds a new
     * view here anyway).
     */
    public void show(ViewGroup container, boolean adsRemoved, boolean showAlways) {
        if (container == null) return;
        if (adsRemoved || adUnitId == null) {
            container.setVisibility(View.GONE);
            return;
        }
        // The view lives in the container's window, so it takes the container's context.
        AdView adView = new AdView(container.getContext());
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(new AdSize(300, 250));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                container.setVisibility(View.GONE);
            }
        });
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
