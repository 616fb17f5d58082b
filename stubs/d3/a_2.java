/*
 * Stand-in for the User Messaging Platform ConsentDebugSettings (d3.a_2) and its builder a_3.
 */
package d3;

import android.content.Context;

public class a_2 {

    private a_2() {
    }

    public static class a_3 {

        public a_3(Context context) {
        }

        /** Debug geography. */
        public a_3 c(int debugGeography) {
            return this;
        }

        /** Adds a test device hashed id. */
        public a_3 a(String hashedId) {
            return this;
        }

        /** Builds the settings. */
        public a_2 b() {
            return new a_2();
        }
    }
}
