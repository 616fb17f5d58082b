/*
 * Stand-in for the Google Mobile Ads AdListener (obfuscated name t0.c_2).
 */
package t0;

public class c_2 {

    public c_2() {
    }

    /** The ad failed to load. */
    public void e(l_2 loadAdError) {
    }
}
