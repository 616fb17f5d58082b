/*
 * Stand-in for the Google Mobile Ads AdSize (obfuscated name t0.g_2): width and height in dp.
 */
package t0;

import android.content.Context;

public class g_2 {

    /** The standard 320x50 banner. */
    public static final g_2 i = new g_2(320, 50);

    private final int width;
    private final int height;

    public g_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Anchored adaptive banner size for the given width in dp. */
    public static g_2 a(Context context, int widthDp) {
        return new g_2(widthDp, 50);
    }

    /** Height in dp. */
    public int b() {
        return height;
    }
}
