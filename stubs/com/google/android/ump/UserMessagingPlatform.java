/*
 * Stand-in for the User Messaging Platform entry point UserMessagingPlatform, which is not served
 * by Maven Central. Consent is not required unless a test switches it on
 * (ConsentInformation.required); then loading the consent form counts as the user's answer.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class UserMessagingPlatform {

    private static final ConsentInformation consentInformation = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    /** The shared ConsentInformation. */
    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    /** Loads and shows the consent form if required, then calls the listener (no error). */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (ConsentInformation.required) {
            consentInformation.gathered = true;
        }
        listener.onConsentFormDismissed(null);
    }

    /** Shows the privacy options form; the listener is called (no error) when it is closed. */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy options")
                .setMessage("Consent choices for ads")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> listener.onConsentFormDismissed(null))
                .show();
    }
}
