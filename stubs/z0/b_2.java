/*
 * Stand-in for the Google Mobile Ads InitializationStatus (obfuscated name z0.b_2).
 */
package z0;

public class b_2 {
}
