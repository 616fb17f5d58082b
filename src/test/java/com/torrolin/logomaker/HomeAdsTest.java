/*
 * Tests app start and the home screen's ad, consent and purchase paths under Robolectric.
 * BillingTestAccess and ConsentTestAccess set whether a purchase exists and whether consent is
 * required; both are static switches, so tearDown clears them after every test. Ad load results
 * and config fetch failures are handled on the main looper, so the checks after each load idle it
 * first.
 */
package com.torrolin.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentTestAccess;
import com.inhouse.android_module_billing.BillingTestAccess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdManager;

/** App start and the home screen's ad, consent and purchase steps. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdsTest {

    @After
    public void tearDown() {
        // Static state outlives a test; clearing it here keeps a paid or consent-required state
        // from reaching the next test.
        BillingTestAccess.setPaid(false);
        ConsentTestAccess.setRequired(false);
    }

    @Test
    public void appStartsUnpaidRetriesTheConfigAndShowsHome() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertFalse(app.hasPurchase());
        assertNotNull(app.adManager);
        // The first fetch went to the server picked at random; each failure is answered on the
        // main looper, which runs only now.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String first = prefs.getString("Server_Config", null);
        assertTrue("free".equals(first) || "cool".equals(first));
        List<String> servers = new ArrayList<>();
        // Records the new value of every changed key, in order; writes made before this line are
        // missed, which is why the first server is read from the preferences just above.
        prefs.registerOnSharedPreferenceChangeListener((p, key) -> servers.add(p.getString(key, null)));
        // Polls for up to 10 seconds of wall time: idle runs failure callbacks already posted to
        // the main looper, and the sleep gives fetches off that thread time to fail and post
        // theirs, until "aegis" has been written.
        long end = System.currentTimeMillis() + 10000;
        while (!servers.contains("aegis") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(300); // time for the fallback's own failure, which must not try again
        shadowOf(Looper.getMainLooper()).idle();
        // the other server, then the fallback, then no more tries
        assertEquals("free".equals(first) ? "cool" : "free", servers.get(0));
        assertEquals("aegis", servers.get(servers.size() - 1));
        assertEquals(2, servers.stream().distinct().count());
        // With every fetch failed, no server config is kept.
        assertNull(AdManager.serverConfig);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen still comes up even though no config was fetched.
        assertTrue(home.findViewById(R.id.btn_start).isShown());
        assertEquals("Go premium", text(home, R.id.premium_btn));
    }

    @Test
    public void bannerIsSetUpAndHidesWithoutFill() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup banner = home.findViewById(R.id.bannerAdContainer);
        // The banner's AdView is already in its container once setup returns; only after the
        // looper runs does the load failure hide the container.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void privacyOpensThePolicyPage() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_privacy_polilcy).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://policy.example", page.getDataString());
    }

    @Test
    public void privacyOpensTheOptionsFormWhenConsentRequiresIt() {
        ConsentTestAccess.setRequired(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // When consent is required the privacy button changes its label.
        assertEquals("Privacy settings", text(home, R.id.btn_privacy_polilcy));
        home.findViewById(R.id.btn_privacy_polilcy).performClick();
        // No browser intent is started; the options form appears as an alert dialog instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Privacy options", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void backShowsTheExitDialogWithItsMrecAttempt() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        ViewGroup mrec = exit.findViewById(R.id.frameLayout);
        // As with the banner, the AdView is in place at once and the container is hidden after the
        // looper reports no fill.
        assertTrue(mrec.getChildAt(0) instanceof AdView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, mrec.getVisibility());
        // never Yes: it ends the process
        exit.findViewById(R.id.btn_no).performClick();
        // No closes only the dialog; the home activity keeps running, so it can be backed out of
        // again below.
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        // Without consent no MREC is requested, and its place stays hidden.
        ConsentTestAccess.setRequired(true);
        // The same activity, after the switch, shows a new exit dialog whose ad slot has no child
        // at all.
        home.onBackPressed();
        ViewGroup none = ShadowDialog.getLatestDialog().findViewById(R.id.frameLayout);
        assertEquals(0, none.getChildCount());
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void afterAPurchasePremiumReadsManagePurchaseAndTheBannerIsDropped() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        home.findViewById(R.id.premium_btn).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
        // The premium screen is opened for a result with request code 1018.
        assertEquals(1018, sent.requestCode);
        controller.pause();
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, sent.intent).setup().get();
        // The purchase is set before leaving PremiumActivity, so whatever result it sets on back
        // is made with the purchase already in place.
        BillingTestAccess.setPaid(true);
        premium.onBackPressed();
        // The two activities are built separately, so premium's result code and data are handed
        // back to home by hand while home is paused.
        shadowOf(home).receiveResult(sent.intent, shadowOf(premium).getResultCode(), shadowOf(premium).getResultIntent());
        // Resuming after the result is delivered lets home read the purchase, switch the label and
        // remove the banner's AdView.
        controller.resume();
        assertEquals("Manage purchase", text(home, R.id.premium_btn));
        ViewGroup banner = home.findViewById(R.id.bannerAdContainer);
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
