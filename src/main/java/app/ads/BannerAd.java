/*
 * Places an adaptive banner in a host container and loads it only once the container has been laid
 * out, so the ad width follows the container. The constructor swaps the container's children for a
 * new AdView, or hides the container when ads are removed. The layout listener then calls
 * loadBanner, which sizes the ad through getAdSize and sets the container height to match. Load
 * failures hide the container, and the pause, resume, destroy and detach methods forward the
 * host's lifecycle to the view.
 */
package app.ads;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.report.ErrorReporter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class BannerAd {

    private AdView bannerView = null;
    private boolean bannerLoaded = false;

    public BannerAd(ViewGroup adContainerView, String bannerAdUnitId, boolean adsRemoved, ErrorReporter listener, boolean canRequestAds) {
        // A null container throws; every other problem is reported to the listener and leaves the
        // banner empty.
        if (adContainerView == null) throw new RuntimeException("Banner ad container must be not null.");
        if (!adsRemoved) {
            // Without consent no AdView is made, so the branch below reports it and the container
            // is left unchanged.
            if(canRequestAds)
                bannerView = new AdView(adContainerView.getContext());
            if (bannerView != null) {
                adContainerView.removeAllViews();
                adContainerView.addView(bannerView);
                adContainerView.setVisibility(View.VISIBLE);
                // Loading waits for layout because getAdSize reads the container width, which is 0
                // before then. The listener stays registered, so bannerLoaded keeps it to a single
                // load.
                adContainerView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Ensure we only call it once
                                if (!bannerLoaded) {
                                    bannerLoaded = true;
                                    loadBanner(adContainerView, bannerAdUnitId, listener);
                                }
                            }
                        });
                bannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Collapsing the container on failure leaves no empty slot on screen.
                        adContainerView.setVisibility(View.GONE);
                    }
                });
            } else if (listener != null) {
                listener.report(new Exception("adView is null"), "adView is null: " + (bannerView == null) + " adContainerView.getContext() is null: " + (adContainerView.getContext() == null));
            }
        } else adContainerView.setVisibility(View.GONE);
    }

    /**
     * Converts the available width from pixels to dp for the adaptive size: a container 1080 px
     * wide at density 2.75 gives 392 dp. A null container or any exception yields the fixed
     * AdSize.BANNER.
     */
    private AdSize getAdSize(ViewGroup adContainerView, ErrorReporter listener) {
        try {
            if(adContainerView != null) {
                // Determine the screen width (less decorations) to use for the ad width.
                // If the ad hasn't been laid out, default to the full screen width.
                // Get the screen's density scale.
                DisplayMetrics displayMetrics = adContainerView.getContext().getResources().getDisplayMetrics();
                float density = displayMetrics.density;
                float adWidthPixels = adContainerView.getWidth();
                if (adWidthPixels == 0f) {
                    adWidthPixels = displayMetrics.widthPixels;
                }
                int adWidth = (int) (adWidthPixels / density);

                // Get adaptive ad size and return for setting on the ad view.
                return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(adContainerView.getContext(), adWidth);
            }
            if (listener != null)
                listener.report(new Exception("adContainerView is null"), "In getAdSize method adContainerView is null.");
        } catch(Exception e) {
            if (listener != null) listener.report(e, "Exception in getAdSize method.");
        }
        return AdSize.BANNER;
    }

    private void loadBanner(ViewGroup adContainerView, String bannerAdUnitId, ErrorReporter listener) {
        // Exceptions from any step are reported instead of propagating into the layout pass that
        // triggered the load.
        try {
            if(bannerView != null) {
                // Set the ad size and ad unit ID and initiate an ad request.
                if (bannerAdUnitId != null)
                    bannerView.setAdUnitId(bannerAdUnitId);
                AdSize adSize = getAdSize(adContainerView, listener);
                if (adSize != null) {
                    // The size is set before loadAd. Example: a 50 dp high ad at density 2.75
                    // makes the container 137 px high, so it fits the ad without a gap.
                    bannerView.setAdSize(adSize);
                    // Get the screen's density scale.
                    float density = adContainerView.getContext().getResources().getDisplayMetrics().density;
                    // Sets the container height in pixels as adSize.getHeight() times density, truncated
                    // to an int.
                    adContainerView.getLayoutParams().height = (int) (adSize.getHeight() * density);
                } else if (listener != null)
                    listener.report(new Exception("adSize is null in loadBanner"), "In loadBanner method adSize is null.");
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerView.loadAd(adRequest);
            } else if(listener != null)
                listener.report(new Exception("adView is null in loadBanner"), "In loadBanner method adView is null.");
        } catch(Exception e) {
            if (listener != null) listener.report(e, "Exception in loadBanner method.");
        }
    }

    /**
     * These null checks let the methods be called when consent prevented the AdView or after
     * detachBanner.
     */
    public void pauseBanner() {
        if (bannerView != null) bannerView.pause();
    }

    public void resumeBanner() {
        if (bannerView != null) bannerView.resume();
    }

    public void destroyBanner() {
        if (bannerView != null) bannerView.destroy();
    }

    /**
     * Also hides the former parent, so a detached banner leaves no empty slot; showing a banner
     * there again needs a new BannerAd.
     */
    public void detachBanner() {
        if(bannerView != null) {
            if(bannerView.getParent() != null && bannerView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) bannerView.getParent();
                parent.removeView(bannerView);
                parent.setVisibility(View.GONE);
            }
            // The dropped view is destroyed; setting the field to null turns later pause, resume
            // and destroy calls into no-ops.
            bannerView.destroy();
            bannerView = null;
        }
    }
}
