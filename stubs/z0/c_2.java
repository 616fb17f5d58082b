/*
 * Stand-in for the Google Mobile Ads OnInitializationCompleteListener (obfuscated name z0.c_2).
 */
package z0;

public interface c_2 {

    void a(b_2 initializationStatus);
}
