package app.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import d3.c_2;
import d3.d_2;
import d3.e_2;
import d3.f_2;

/**
 * One instance per process. The context passed on the first getInstance call is the one used;
 * contexts from later calls are ignored.
 */
public final class ConsentManager {

    private static ConsentManager instance;

    public interface ConsentCallback {
        void onConsentUpdate(@Nullable e_2 error);
    }

    @NonNull
    private final c_2 consentInformation;

    private ConsentManager(@NonNull Context context) {
        consentInformation = f_2.a(context);
    }

    public static ConsentManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    /**
     * The listener gets the error as is, and it may be null.
     */
    private void invokeCallback(@Nullable ConsentCallback callback, @Nullable e_2 error) {
        consentInformation.a();
        if (callback != null) callback.onConsentUpdate(error);
    }

    private void loadConsentForm(@NonNull Activity activity, ConsentCallback callback) {
        f_2.b(activity, (error) -> invokeCallback(callback, error));
    }

    private static void notifyListenerFromUpdate(@Nullable ConsentCallback callback, @Nullable e_2 error) {
        if (callback != null) callback.onConsentUpdate(error);
    }

    private static void notifyListenerFromShow(@Nullable ConsentCallback callback, @Nullable e_2 error) {
        if (callback != null) callback.onConsentUpdate(error);
    }

    public boolean canRequestAds() {
        return consentInformation.c();
    }

    public void requestConsent(@NonNull Activity activity,
                               @Nullable final ConsentCallback listener) {

        new d3.a_2.a_3(activity)
                .c(1)
                .a("B3EEABB8EE11C2BE770B684D95219ECB")
                .b();

        final d_2 params = new d_2.a_2()
                .a();

        // The success path goes on to the form. The error path hands the error to the listener
        // without loading a form.
        consentInformation.d(
                activity,
                params,
                () -> loadConsentForm(activity, listener),
                (error) -> notifyListenerFromUpdate(listener, error)
        );
    }

    public boolean isPrivacyOptionsRequired() {
        // True only for REQUIRED; every other status returns false.
        return consentInformation.b() == c_2.c_3.REQUIRED;
    }

    public void showPrivacyOptionsForm(@NonNull Activity activity,
                                       @Nullable final ConsentCallback listener) {
        f_2.c(activity, (error) -> notifyListenerFromShow(listener, error));
    }

}
