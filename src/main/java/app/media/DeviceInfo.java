/*
 * Static helpers for display and device details: one converts density-independent units to whole
 * pixels, the other builds a text report of the build properties. Each report line is a localized
 * label string followed by a Build value.
 */
package app.media;

import android.content.Context;
import android.os.Build;

public abstract class DeviceInfo {

    /**
     * Multiplies by the display density and truncates toward zero, with no rounding; for example,
     * 10dp at density 2.75 gives 27.5, returned as 27.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
    public static String getDeviceInfo(Context context) {

        // Lines are joined with "\n" and the last line has no trailing newline. The SDK and
        // release lines put a space between label and value; the other lines do not.
        String deviceInfo = context.getResources().getString(R.string.board) + Build.BOARD + "\n"
                + context.getResources().getString(R.string.device) + Build.DEVICE + "\n"
                + context.getResources().getString(R.string.display) + Build.DISPLAY + "\n"
                + context.getResources().getString(R.string.hardware) + Build.HARDWARE + "\n"
                + context.getResources().getString(R.string.host) + Build.HOST + "\n"
                + context.getResources().getString(R.string.id) + Build.ID + "\n"
                + context.getResources().getString(R.string.manufacturer) + Build.MANUFACTURER + "\n"
                + context.getResources().getString(R.string.model) + Build.MODEL + "\n"
                + context.getResources().getString(R.string.product) + Build.PRODUCT + "\n"
                + context.getResources().getString(R.string.tags) + Build.TAGS + "\n"
                + context.getResources().getString(R.string.type) + Build.TYPE + "\n"
                + context.getResources().getString(R.string.user) + Build.USER + "\n"
                + context.getResources().getString(R.string.cpu_abi) + Build.CPU_ABI + "\n"
                + context.getResources().getString(R.string.sdk) + " " + Build.VERSION.SDK + "\n"
                + context.getResources().getString(R.string.release) + " " + Build.VERSION.RELEASE;

        return deviceInfo;


    }
}
