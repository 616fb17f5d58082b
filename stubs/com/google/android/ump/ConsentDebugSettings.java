/*
 * Stand-in for the User Messaging Platform ConsentDebugSettings and its Builder.
 */
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {

    private ConsentDebugSettings() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            return this;
        }

        /** Builds the settings. */
        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
