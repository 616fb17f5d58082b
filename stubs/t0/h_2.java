/*
 * Stand-in for the Google Mobile Ads AdView (obfuscated name t0.h_2), which is not served by
 * Maven Central. A plain FrameLayout: a load request never fills, it posts "no fill" to the
 * listener on the main looper.
 */
package t0;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class h_2 extends FrameLayout {

    private c_2 adListener;
    private String adUnitId;
    private g_2 adSize;
    private boolean paused = false;
    private boolean destroyed = false;

    public h_2(Context context) {
        super(context);
    }

    public void setAdListener(c_2 listener) {
        adListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(g_2 adSize) {
        this.adSize = adSize;
    }

    /** Loads an ad: answers "no fill" (code 3) on the main looper, unless destroyed by then. */
    public void b(f_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && adListener != null) {
                adListener.e(new l_2(3, "No fill"));
            }
        });
    }

    /** Pause. */
    public void a() {
        paused = true;
    }

    /** Resume. */
    public void c() {
        paused = false;
    }

    /** Destroy. */
    public void d() {
        destroyed = true;
    }
}
