package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.report.ErrorReporter;

import t0.c_2;
import t0.f_2;
import t0.g_2;
import t0.h_2;
import t0.l_2;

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
        h_2 adView = new h_2(container.getContext());
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(new g_2(300, 250));
        adView.setAdListener(new c_2() {
            @Override
            public void e(l_2 loadAdError) {
                super.e(loadAdError);
                container.setVisibility(View.GONE);
            }
        });
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
        adView.b(new f_2.a_2().c());
    }
}
