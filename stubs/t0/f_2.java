/*
 * Stand-in for the Google Mobile Ads AdRequest (obfuscated name t0.f_2) and its builder a_2.
 */
package t0;

public class f_2 {

    private f_2() {
    }

    public static class a_2 {

        /** Builds the request. */
        public f_2 c() {
            return new f_2();
        }
    }
}
