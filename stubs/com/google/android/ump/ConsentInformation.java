/*
 * Stand-in for the User Messaging Platform ConsentInformation. Consent is not required: ads may
 * be requested and no privacy options are needed. Only tests switch "required" on
 * (package-private); ads may then be requested once the consent form was answered.
 */
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /** Consent required; set by test code only. */
    static boolean required = false;

    /** The consent form was answered (only counts while required). */
    boolean gathered = false;

    ConsentInformation() {
    }

    /** Consent status: 1 not required, 2 required, 3 obtained. */
    public int getConsentStatus() {
        if (!required) return 1;
        return gathered ? 3 : 2;
    }

    public boolean canRequestAds() {
        return !required || gathered;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return required ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    /** Requests a consent information update; succeeds at once. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }
}
