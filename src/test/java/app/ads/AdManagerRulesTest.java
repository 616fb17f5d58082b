/*
 * Drives AdManager under Robolectric through four rules: its config-server retries, the parsing of
 * a config body, the interstitial and rewarded counters, and the consent gate. adManager stores
 * the starting server and swaps in a fetcher that only records hosts and keeps the callback in
 * last. Each test then answers that callback by hand and reads the stored server or the static
 * AdManager.serverConfig. That static config and the consent flag outlive a test, so tearDown
 * resets them.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.preference.PreferenceManager;

import com.google.android.ump.ConsentTestAccess;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import callback.InterstitialCallback;
import service.ServerConfigFetcher;

/**
 * The rules the ad steps rest on: config servers and retries, interstitial counters, consent.
 * A plain Application, so that no other AdManager fetches in the background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdManagerRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /** Hosts asked after the first (real, failing) fetch, and the callback of the last one. */
    private final List<String> hosts = new ArrayList<>();
    /**
     * Each onFailure or onSuccess a test calls on it makes the manager take its next step, which
     * is recorded here in turn.
     */
    private ServerConfigFetcher.ConfigCallback last;

    @After
    public void tearDown() {
        AdManager.serverConfig = null;
        ConsentTestAccess.setRequired(false);
    }

    @Test
    public void failuresSwitchServersThenFallBackThenStop() throws Exception {
        adManager("cool");
        assertEquals("config-a.example", hosts.get(0));
        assertEquals("free", server());
        last.onFailure();
        assertEquals("config-c.example", hosts.get(1));
        assertEquals("aegis", server());
        last.onFailure();
        assertEquals(2, hosts.size());

        hosts.clear();
        adManager("aegis"); // to "free" without counting a try, then "cool", then the fallback
        assertEquals("free", server());
        last.onFailure();
        assertEquals("cool", server());
        assertEquals("config-b.example", hosts.get(1));
        last.onFailure();
        assertEquals("aegis", server());
        assertEquals("config-c.example", hosts.get(2));
        last.onFailure();
        assertEquals(3, hosts.size());
    }

    @Test
    public void aConfigBodyGivesTheAppConfigAndRenewsTheRetries() throws Exception {
        adManager("cool");
        // With two data entries of 4 and 1, the config is expected to give a showIha of 1 and a
        // max count of 4.
        last.onSuccess("{\"response\":\"success\",\"data\":[{\"showIHA\":4},{\"showIHA\":1}]}");
        assertEquals(1, AdManager.serverConfig.getShowIha());
        assertEquals(4, AdManager.serverConfig.getMaxCount());
        // A body whose response is failed does not replace the stored config, so showIha stays 1.
        last.onSuccess("{\"response\":\"failed\",\"data\":[{\"showIHA\":2}]}");
        assertEquals(1, AdManager.serverConfig.getShowIha());
        // Back to the first try: "free" switches to "cool" instead of the fallback.
        last.onFailure();
        assertEquals("cool", server());
    }

    @Test
    public void interstitialCountersFollowShowIha() throws Exception {
        AdManager manager = adManager("cool");
        int[] failed = {0};
        InterstitialCallback callback = new InterstitialCallback() {
            @Override
            public void onFailed() {
                failed[0]++;
            }
        };
        // counters (interstitial, rewarded) after each call
        assertCounters(manager, callback, 0, "0,0", "0,0");
        assertCounters(manager, callback, 4, "0,0", "0,0");
        assertCounters(manager, callback, 2, "1,0", "0,0", "1,0");
        assertCounters(manager, callback, 1, "1,0", "2,0", "3,0", "3,1", "1,0", "2,0");
        assertCounters(manager, callback, 3, "1,0", "1,1", "1,2", "1,3", "1,0");
        manager.setAdsRemoved(true);
        assertCounters(manager, callback, 2, "0,0");
        // no ad ever fills here, so every call went on through onFailed
        assertEquals(19, failed[0]);
    }

    @Test
    public void requiredConsentHoldsAdRequestsUntilTheFormIsAnswered() throws Exception {
        ConsentTestAccess.setRequired(true);
        AdManager manager = adManager("cool");
        assertTrue(manager.isPrivacyOptionsRequired());
        FrameLayout container = new FrameLayout(activity);
        // Before the consent form is answered, the banner request is held, so the container gets
        // no child.
        manager.createBannerAd(container);
        assertEquals(0, container.getChildCount());
        manager.requestConsent(activity);
        manager.createBannerAd(container);
        assertEquals(1, container.getChildCount());
    }

    private void assertCounters(AdManager manager, InterstitialCallback callback, int showIha, String... after)
            throws Exception {
        // A fresh config for each sequence starts both counters anew; the showIHA label names the
        // sequence that failed.
        AdManager.serverConfig = new AppConfig(new JSONObject().put("showIHA", showIha));
        for (String expected : after) {
            manager.showInterstitialAd(activity, callback);
            assertEquals("showIHA " + showIha, expected, AdManager.serverConfig.getInterstitialCount()
                    + "," + AdManager.serverConfig.getRewardedCount());
        }
    }

    /**
     * An AdManager that starts on the given server. Its first fetch is real and fails (the config
     * hosts do not resolve); the retries it makes go to a recording fetcher.
     */
    private AdManager adManager(String server) throws Exception {
        // commit writes at once, so the starting server is stored before the manager is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Server_Config", server).commit();
        AdManager manager = AdManager.builder(app, false, "pkg").setInterstitialAdUnitId("unit").build();
        // The swap comes after build, so the fetch started there still uses the real fetcher; only
        // the retries its failure triggers reach the recorder.
        Field fetcher = AdManager.class.getDeclaredField("configFetcher");
        fetcher.setAccessible(true);
        fetcher.set(manager, new ServerConfigFetcher() {
            @Override
            public void fetch(Context context, String url, ConfigCallback callback) {
                // Never answers the callback, so the chain halts until a test calls last.
                hosts.add(Uri.parse(url).getHost());
                last = callback;
            }
        });
        // The real fetch fails on a background thread and posts its answer to the main looper,
        // which here runs only when idled; the sleep gives that thread time. If 10 s pass, hosts
        // may still be empty.
        long end = System.currentTimeMillis() + 10000;
        while (hosts.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return manager;
    }

    private String server() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("Server_Config", null);
    }
}
