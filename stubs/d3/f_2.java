/*
 * Stand-in for the User Messaging Platform entry point UserMessagingPlatform (obfuscated name
 * d3.f_2), which is not served by Maven Central. Consent is not required unless a test switches
 * it on (c_2.required); then loading the consent form counts as the user's answer.
 */
package d3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class f_2 {

    private static final c_2 consentInformation = new c_2();

    private f_2() {
    }

    /** The shared ConsentInformation. */
    public static c_2 a(Context context) {
        return consentInformation;
    }

    /** Loads and shows the consent form if required, then calls the listener (no error). */
    public static void b(Activity activity, b_2 listener) {
        if (c_2.required) {
            consentInformation.gathered = true;
        }
        listener.a(null);
    }

    /** Shows the privacy options form; the listener is called (no error) when it is closed. */
    public static void c(Activity activity, b_2 listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy options")
                .setMessage("Consent choices for ads")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> listener.a(null))
                .show();
    }
}
