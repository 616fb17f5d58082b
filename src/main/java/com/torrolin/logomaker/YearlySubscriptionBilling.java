/*
 * Runs the purchase of one yearly subscription through IabHelper and records success in the
 * default SharedPreferences. onCreate must be called first: it loads preferences, creates YSHelper
 * and starts setup, which on success queries inventory. purchaseRemoveAds launches the
 * subscription flow on the UI thread, and the host activity has to forward onActivityResult so the
 * helper can finish it. mPurchaseFinishedListener then saves the flags and notifies
 * billingUpdateInterface. onDestroy disposes and nulls the helper, which the callbacks check
 * before acting.
 */
package com.torrolin.logomaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torrolin.logomaker.util.IabHelper;
import com.torrolin.logomaker.util.IabResult;
import com.torrolin.logomaker.util.Inventory;
import com.torrolin.logomaker.util.Purchase;

/**
 * Handles the yearly subscription purchase through IabHelper.
 */
public class YearlySubscriptionBilling
{
    String TAG = "Yearly Subs Logo Maker";
    /**
     * Product id shared by the purchase flow, the consume lookup and the SKU check in the purchase
     * listener.
     */
    String SKU_YEARLY_SUBS = "com.torrolin.logomaker.premium_yearlysubs";
    /**
     * Request code passed to the purchase flow; onActivityResult hands every incoming code to the
     * helper and uses its return value.
     */
    int RC_REQUEST = 10116;
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Set only by removeAds and never read back from preferences or inventory, so it is false in
     * each new instance until a purchase completes in that instance.
     */
    Boolean isYSPurchased = false;
    Activity activity;
    SharedPreferences preferences;
    BillingUpdateInterface billingUpdateInterface = null;

    public YearlySubscriptionBilling(Activity context, BillingUpdateInterface listener )
    {
        activity = context;
        billingUpdateInterface = listener;
    }

    public void onCreate()
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        Log.d( TAG, "Creating IAB helper." );

        YSHelper = new IabHelper( activity, base64EncodedPublicKey );

        YSHelper.enableDebugLogging( false );

        Log.d( TAG, "Starting setup." );
        YSHelper.startSetup( new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished( IabResult result )
            {
                Log.d( TAG, "Setup finished." );

                // A failed setup ends here without querying inventory.
                if (!result.isSuccess())
                {
                    return;
                }

                // The helper may have been disposed by onDestroy while setup was still running.
                if (YSHelper == null)
                {
                    return;
                }
                Log.d( TAG, "Setup successful. Querying inventory." );
                try
                {
                    YSHelper.queryInventoryAsync( mGotInventoryListener );
                }
                catch ( IabHelper.IabAsyncInProgressException e )
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Developer payload sent with each purchase; verifyDeveloperPayload does not compare against
     * it.
     */
    String payload = "ANY_PAYLOAD_STRING";

    /**
     * YSHelper must already exist, so onCreate has to come first. The outer catch sees only errors
     * from posting the Runnable; inside run only IabAsyncInProgressException is caught, and it is
     * just printed.
     */
    public void purchaseRemoveAds()
    {
        try
        {
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        YSHelper.launchSubscriptionPurchaseFlow(activity, SKU_YEARLY_SUBS, RC_REQUEST, mPurchaseFinishedListener, payload);
                    }
                    catch ( IabHelper.IabAsyncInProgressException e )
                    {
                        e.printStackTrace();
                    }
                }
            } );
        }
        catch( Exception e )
        {
            e.printStackTrace();

            alert( e.getMessage().toString() );
        }
    }

    /**
     * Queries inventory again and, if a purchase of the SKU exists and passes
     * verifyDeveloperPayload, consumes it; the result is only logged, and no flag or preference
     * changes. If an async operation is already running, the query or consume throws, which is
     * logged, and for the consume an alert is also shown.
     */
    public void consume()
    {
        try
        {
            YSHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener()
            {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv)
                {
                    Purchase gasPurchase = inv.getPurchase( SKU_YEARLY_SUBS );
                    if (gasPurchase != null && verifyDeveloperPayload(gasPurchase))
                    {
                        Log.d( TAG, "We have gas. Consuming it." );
                        try
                        {
                            YSHelper.consumeAsync( inv.getPurchase( SKU_YEARLY_SUBS ), new IabHelper.OnConsumeFinishedListener()
                            {
                                @Override
                                public void onConsumeFinished(Purchase purchase, IabResult result)
                                {
                                    Log.e( "Consume", "Comsumed: " + result );
                                }
                            } );
                        }
                        catch ( IabHelper.IabAsyncInProgressException e )
                        {
                            complain( "Error consuming gas. Another async operation in progress." );
                            Log.e( "Consume", " Consume Error: " + e );
                        }
                        // This return only ends the callback.
                        return;
                    }
                }
            });
        }
        catch ( IabHelper.IabAsyncInProgressException e )
        {
            e.printStackTrace();
            Log.e( "Consume", "Error: " + e );
        }
    }

    /**
     * Only logs; the inventory is not read, so a subscription bought earlier does not set
     * isYSPurchased here.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            Log.d( TAG, "Query inventory finished." );

            if (YSHelper == null) return;

            if (result.isFailure())
            {
                return;
            }

            Log.d( TAG, "Query inventory was successful." );

            Log.d( TAG, "Initial inventory query finished; enabling main UI." );
        }
    };
    /**
     * On failure the listener is still notified, so the host can refresh either way; on success it
     * is notified only when the SKU matches, after removeAds has stored the flags.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d( TAG, "Purchase finished: " + result + ", purchase: " + purchase );

            if (YSHelper == null) return;

            if (result.isFailure())
            {
                complain( "Error purchasing: " + result );
                billingUpdateInterface.onUpdateBilling( "YearlySub" );
                return;
            }
            if (!verifyDeveloperPayload(purchase))
            {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d( TAG, "Purchase successful." );

            if (purchase.getSku().equals( SKU_YEARLY_SUBS ))
            {
                removeAds();
                billingUpdateInterface.onUpdateBilling( "YearlySub" );
            }
        }
    };
    /**
     * Reads the payload but returns true for every purchase, so both callers always proceed past
     * this check.
     */
    boolean verifyDeveloperPayload(Purchase p)
    {
        p.getDeveloperPayload();
        return true;
    }

    /**
     * Returns false only when the helper exists and does not handle the result, leaving the result
     * to the caller; with no helper it returns true.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (YSHelper == null) return true;

        if (!YSHelper.handleActivityResult( requestCode, resultCode, data ))
        {
            return false;
        }
        else
        {
            Log.d( TAG, "onActivityResult handled by IABUtil." );
        }
        return true;
    }

    /**
     * commit writes both flags synchronously; preferences is null until onCreate runs.
     */
    private void removeAds()
    {
        isYSPurchased = true;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isYSPurchased", true);
        editor.putBoolean("isAdsDisabled", true);
        editor.commit();
    }

    /**
     * Null before onCreate and after onDestroy; the listeners test for null before using it.
     */
    IabHelper YSHelper;

    public void onDestroy() throws IabHelper.IabAsyncInProgressException
    {
        Log.d(TAG, "Destroying helper.");
        try
        {
            if (YSHelper != null)
            {
                YSHelper.dispose();
                // Nulling after dispose makes late callbacks return early.
                YSHelper = null;
            }
        }
        catch ( IabHelper.IabAsyncInProgressException e )
        {
            e.printStackTrace();
        }
    }

    void complain(String message)
    {
        Log.e( TAG, "**** TrivialDrive Error: " + message);
        alert( message );
    }

    /**
     * runOnUiThread lets the purchase and consume callbacks show the dialog from any thread; the
     * neutral button has no listener, so tapping it only dismisses the dialog.
     */
    void alert(final String message)
    {
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
                AlertDialog.Builder bld = new AlertDialog.Builder(activity);
                bld.setMessage( message );
                bld.setNeutralButton( "OK", null);
                Log.d(TAG, "Showing alert dialog: " + message);
                bld.create().show();
            }
        } );
    }
}
