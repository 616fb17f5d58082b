package com.google.android.ump;

/**
 * Lets tests make the consent stand-in require consent (privacy options required, ads allowed
 * once the consent form was answered). Reset it to false in the test's @After.
 */
public final class ConsentTestAccess {

    private ConsentTestAccess() {
    }

    public static void setRequired(boolean required) {
        ConsentInformation.required = required;
        UserMessagingPlatform.getConsentInformation(null).gathered = false;
    }
}
