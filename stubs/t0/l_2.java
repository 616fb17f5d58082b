/*
 * Stand-in for the Google Mobile Ads LoadAdError (obfuscated name t0.l_2): code and message.
 */
package t0;

public class l_2 {

    private final int code;
    private final String message;

    public l_2(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
