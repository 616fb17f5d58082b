/*
 * Wraps the consent SDK state in one process-wide instance and routes its request, form and
 * privacy-options flows into a single callback. requestConsent refreshes consent information and,
 * on success, shows the consent form only when the SDK requires it. Either outcome, including an
 * update error, ends in one onConsentUpdate call. canRequestAds and isPrivacyOptionsRequired read
 * the state these flows leave behind.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentManager {

    private static ConsentManager instance;

    public interface ConsentCallback {
        void onConsentUpdate(@Nullable FormError error);
    }

    @NonNull
    private final ConsentInformation consentInformation;

    private ConsentManager(@NonNull Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * The first caller's context is the one used; contexts passed later are ignored.
     */
    public static ConsentManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    private void invokeCallback(@Nullable ConsentCallback callback, @Nullable FormError error) {
        consentInformation.getConsentStatus();
        if (callback != null) callback.onConsentUpdate(error);
    }

    private void loadConsentForm(@NonNull Activity activity, ConsentCallback callback) {
        // The form listener fires after the form closes, or at once when no form is needed,
        // carrying an error or null.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, (error) -> invokeCallback(callback, error));
    }

    private static void notifyListenerFromUpdate(@Nullable ConsentCallback callback, @Nullable FormError error) {
        if (callback != null) callback.onConsentUpdate(error);
    }

    private static void notifyListenerFromShow(@Nullable ConsentCallback callback, @Nullable FormError error) {
        if (callback != null) callback.onConsentUpdate(error);
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public void requestConsent(@NonNull Activity activity,
                               @Nullable final ConsentCallback listener) {

        new ConsentDebugSettings.Builder(activity)
                .setDebugGeography(1)
                .addTestDeviceHashedId("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        final ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .build();

        // Success chains into loadConsentForm, while a failure skips the form and reports the
        // error straight to the listener.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> loadConsentForm(activity, listener),
                (error) -> notifyListenerFromUpdate(listener, error)
        );
    }

    public boolean isPrivacyOptionsRequired() {
        // Only REQUIRED counts; any other status, including unknown, reads as not required.
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptionsForm(@NonNull Activity activity,
                                       @Nullable final ConsentCallback listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, (error) -> notifyListenerFromShow(listener, error));
    }

}
