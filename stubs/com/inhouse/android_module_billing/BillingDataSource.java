/*
 * Stand-in for the in-house billing module's BillingDataSource (Google Play Billing behind it),
 * which no registry serves. It answers as a store where nothing was bought: no purchase, no
 * price, no purchase flow. Only test code sets the paid state (the package-private field).
 */
package com.inhouse.android_module_billing;

import android.app.Activity;
import android.app.Application;

public class BillingDataSource {

    /** Paid state; test code alone sets it (see BillingTestAccess in the tests). */
    static boolean paid = false;

    private static BillingDataSource instance;

    private BillingDataSource() {
    }

    public static synchronized BillingDataSource getInstance(Application application, String[] inAppSkus,
            String[] subscriptionSkus, String[] autoConsumeSkus, String base64PublicKey) {
        if (instance == null) {
            instance = new BillingDataSource();
        }
        return instance;
    }

    /** Whether the sku is owned: never, unless a test made the stand-in paid. */
    public boolean isPurchased(String sku) {
        return paid;
    }

    /** The formatted price of the sku, or null while unknown (always here). */
    public String getSkuPrice(String sku) {
        return null;
    }

    /** Starts the purchase flow; returns false when it cannot be started (always here). */
    public boolean launchBillingFlow(Activity activity, String sku) {
        return false;
    }
}
