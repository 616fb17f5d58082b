/*
 * Sets up billing and ads once per process: first a BillingDataSource for one in-app product and
 * two subscriptions, then an AdManager told whether a purchase already exists. Activities read the
 * public billing and adManager fields and call hasPurchase to decide whether to show ads.
 */
package com.torrolin.logomaker;

import android.app.Application;
import android.content.Context;

import com.inhouse.android_module_billing.BillingDataSource;

import app.ads.AdManager;
import app.sticker.ErrorLogger;

public class MainApplication extends Application {

    public BillingDataSource billing;
    public AdManager adManager;
    /**
     * True if any of the three product ids is purchased; billing must already be assigned, so this
     * cannot run before onCreate has created it.
     */
    public boolean hasPurchase() {
        return billing.isPurchased(getResources().getString(R.string.monthly_subs)) ||
                billing.isPurchased(getResources().getString(R.string.yearly_subs)) ||
                billing.isPurchased(getResources().getString(R.string.in_app)) ;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // billing initialization
        String[] itemList = new String[]{
                getResources().getString(R.string.in_app)
        };

        String[] subsList = new String[]{
                getResources().getString(R.string.monthly_subs),
                getResources().getString(R.string.yearly_subs)
        };

        billing = BillingDataSource.getInstance(
                this,
                itemList,
                subsList,
                null,
                getResources().getString(R.string.base64EncodedPublicKey)
        );

        // Built after billing is assigned because hasPurchase() reads billing; the flag passed
        // here is whatever purchase state billing reports at this moment.
        adManager = AdManager
                .builder(this, hasPurchase(), getPackageName())
                .setBannerAdUnitId(getString(R.string.banner_ad_unit_id))
                .setInterstitialAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id))
                .setMrecAdUnitId(getResources().getString(R.string.video_ad_unit_id))
                .setNativeAdUnitId(getResources().getString(R.string.native_ad_unit_id))
                .setListener(new ErrorLogger())
                .build();
    }
}
