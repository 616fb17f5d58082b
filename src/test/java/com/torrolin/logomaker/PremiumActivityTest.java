/*
 * Drives PremiumActivity under Robolectric from its two callers: the home screen's premium button
 * and the share screen's remove-watermark button. It checks the paywall lines, the toast when a
 * purchase is refused, the reward offer shown on Back or Close from the share screen, and the
 * error dialog when the application is not MainApplication. Each flow ends in assertNoReward: the
 * screen finishes with RESULT_OK and isGetRewarded false. The caller's screen is then handed that
 * result to check what it does with it.
 */
package com.torrolin.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.inhouse.android_module_billing.BillingTestAccess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The premium screen: paywall, reward offer, error dialog, and what its callers get back. */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    @After
    public void tearDown() {
        // The billing paid flag is static, so it is put back to unpaid after every test.
        BillingTestAccess.setPaid(false);
    }

    @Test
    public void fromHomeThePaywallRefusesThePurchaseAndCloseReturnsNoReward() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.premium_btn).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(home.get()).getNextStartedActivityForResult();
        // Home is paused while the premium screen runs and resumed at 381 after its result
        // arrives, so the button label is checked after onResume.
        home.pause();
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, sent.intent).setup().get();
        View paywall = premium.findViewById(R.id.premiumViewContainer);
        for (String line : new String[]{"Remove the watermark", "Remove all ads", "Monthly", "Yearly"}) {
            assertTrue(line, find(paywall, line).isShown());
        }
        find(paywall, "Continue").performClick();
        // With no billing available, Continue only shows a toast and the screen stays open.
        assertEquals("Purchases are unavailable right now", ShadowToast.getTextOfLatestToast());
        assertFalse(premium.isFinishing());

        // Opened from home, Close finishes at once without any reward offer.
        find(paywall, "Close").performClick();
        assertNoReward(premium);
        shadowOf(home.get()).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(premium).getResultIntent());
        home.resume();
        // With no reward and no purchase, the home button keeps its unpaid label.
        assertEquals("Go premium", ((TextView) home.get().findViewById(R.id.premium_btn)).getText().toString());
    }

    @Test
    public void removeWatermarkBackOffersTheRewardAndNoReturnsWithoutIt() {
        ShareImageActivity share = shareScreen();
        ShadowActivity.IntentForResult sent = openPremium(share);
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, sent.intent).setup().get();
        // Back from the watermark flow hides the paywall and shows the reward offer instead of
        // finishing.
        premium.onBackPressed();
        assertEquals(View.GONE, premium.findViewById(R.id.premiumViewContainer).getVisibility());
        Dialog offer = ShadowDialog.getLatestDialog();
        View content = offer.getWindow().getDecorView();
        assertTrue(find(content, "Remove watermark").isShown());
        assertTrue(find(content, "Watch a short video").isShown());
        assertFalse(premium.isFinishing());

        find(content, "No, thanks").performClick();
        assertFalse(offer.isShowing());
        assertNoReward(premium);
        shadowOf(share).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(premium).getResultIntent());
        // Without a reward, the share screen keeps its watermark button visible.
        assertEquals(View.VISIBLE, share.findViewById(R.id.btn_remowatermark).getVisibility());
    }

    @Test
    public void watchAdWithoutFillReturnsWithoutReward() {
        ShadowActivity.IntentForResult sent = openPremium(shareScreen());
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, sent.intent).setup().get();
        // Close here shows the same offer as Back. With no ad available, Watch video dismisses it
        // and returns without a reward.
        find(premium.findViewById(R.id.premiumViewContainer), "Close").performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        find(offer.getWindow().getDecorView(), "Watch video").performClick();
        assertFalse(offer.isShowing());
        assertNoReward(premium);
    }

    @Test
    public void backOnTheRewardOfferCountsAsNo() {
        ShadowActivity.IntentForResult sent = openPremium(shareScreen());
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, sent.intent).setup().get();
        premium.onBackPressed();
        // Backing out of the offer dialog itself is treated like No, thanks.
        ShadowDialog.getLatestDialog().onBackPressed();
        // Runs work posted to the main looper so the finish that follows the dismissal has
        // happened before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNoReward(premium);
    }

    @Test
    @Config(application = Application.class)
    public void withoutMainApplicationTheErrorDialogReportsByMail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class);
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Something went wrong. Please try again.",
                ((TextView) error.findViewById(R.id.header_text)).getText().toString());
        // btn_no starts a mailto SENDTO for a result, addressed to support and carrying the device
        // model in its text.
        error.findViewById(R.id.btn_no).performClick();
        ShadowActivity.IntentForResult mail = shadowOf(premium).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());
        assertEquals("mailto:", mail.intent.getDataString());
        assertEquals("support@example.com", mail.intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.intent.getStringExtra(Intent.EXTRA_TEXT).contains("Model: " + Build.MODEL));
        // back from the mail app
        shadowOf(premium).receiveResult(mail.intent, Activity.RESULT_CANCELED, null);
        assertNoReward(premium);

        PremiumActivity other = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
        // btn_yes on a fresh instance also finishes without a reward.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertNoReward(other);
    }

    /** The share screen as the editor opens it (no saved file needed here). */
    private static ShareImageActivity shareScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImageActivity.class)
                .putExtra("way", "editor");
        // The screen is built with the editor's way extra and no data Uri.
        return Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
    }

    private static ShadowActivity.IntentForResult openPremium(ShareImageActivity share) {
        share.findViewById(R.id.btn_remowatermark).performClick();
        return shadowOf(share).getNextStartedActivityForResult();
    }

    private static void assertNoReward(PremiumActivity premium) {
        assertTrue(premium.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
        // The default true means a missing extra fails too, so the extra must be present and
        // false.
        assertFalse(shadowOf(premium).getResultIntent().getBooleanExtra("isGetRewarded", true));
    }

    /** The first shown view whose text or description contains the given words. */
    private static View find(View root, String words) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitively on text and content descriptions. The first
        // match in tree order is returned, and when nothing matches an AssertionError names the
        // words.
        root.findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (found.isEmpty()) throw new AssertionError("no view shows \"" + words + "\"");
        return found.get(0);
    }
}
