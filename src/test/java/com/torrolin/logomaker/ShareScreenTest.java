/*
 * Opens ShareImageActivity under Robolectric on a red 40 px PNG saved fresh for each test with
 * ImageStoreTest's helpers. The way extra switches between gallery and editor behaviour. The tests
 * cover the preview drawing, the saved dialog, the share chooser, home and back, the rating panel,
 * the developer page and watermark removal after a purchase. reset clears the static paid flag and
 * StickerEditorActivity.lastLayoutBitmap so no test sees another's state.
 */
package com.torrolin.logomaker;

import static com.torrolin.logomaker.ImageStoreTest.bytes;
import static com.torrolin.logomaker.ImageStoreTest.read;
import static com.torrolin.logomaker.ImageStoreTest.save;
import static com.torrolin.logomaker.ImageStoreTest.solid;
import static com.torrolin.logomaker.ImageStoreTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.inhouse.android_module_billing.BillingTestAccess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The share screen: preview, saved dialog, share, navigation, rating panel and watermark removal. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {

    /**
     * The app's own store listing, expected both at the end of the share text and as the Excellent
     * rating's target.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.torrolin.logomaker";

    /**
     * JUnit builds a new instance for each test method, so each test saves and opens its own file.
     */
    private final Uri uri = save(Color.RED, 40);

    @After
    public void reset() {
        BillingTestAccess.setPaid(false);
        StickerEditorActivity.lastLayoutBitmap = null;
    }

    private static ShareImageActivity open(Uri uri, String way) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImageActivity.class)
                .setData(uri).putExtra("way", way);
        ShareImageActivity screen = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        // Runs work posted during startup, such as showing the saved dialog, before the test
        // looks.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Returns null when the click started nothing, which the Back check at 598 relies on.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void fromTheGalleryThePreviewShowsTheImageWithoutDialogOrWatermarkButton() throws Exception {
        ShareImageActivity screen = open(uri, "gallery");
        SubsamplingScaleImageView preview = screen.findViewById(R.id.image);

        Bitmap shown = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        // The preview decodes off the main thread. It is redrawn into a bitmap of its own size
        // until the centre pixel shows the saved red.
        waitUntil(() -> {
            preview.draw(new Canvas(shown));
            return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.RED;
        });
        // From the gallery there is no saved dialog and no watermark button.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, shown(screen, R.id.btn_remowatermark));
    }

    @Test
    public void fromTheEditorTheSavedDialogShows() {
        ShareImageActivity screen = open(uri, "editor");

        Dialog saved = ShadowDialog.getLatestDialog();
        assertTrue(saved.isShowing());
        // The saved dialog names the folder, not the full path.
        assertEquals("LogoMaker", ((TextView) saved.findViewById(R.id.txt_path)).getText().toString());
        saved.findViewById(R.id.btn_ok).performClick();
        assertTrue(!saved.isShowing());
        assertEquals(View.VISIBLE, shown(screen, R.id.btn_remowatermark));
    }

    @Test
    public void shareSendsAChooserWithTheFileProviderStreamAndTheStoreLinkOnce() throws Exception {
        ShareImageActivity screen = open(uri, "gallery");

        screen.findViewById(R.id.btn_share).performClick();
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns the chooser once the worker's posted start has run.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is served through the app's FileProvider and must carry the same bytes as the
        // saved item.
        assertEquals("com.torrolin.logomaker.provider", stream.getAuthority());
        assertArrayEquals(bytes(uri), bytes(stream));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith("\n\n" + STORE));
        // indexOf equal to lastIndexOf shows the store link occurs once, and only after a blank
        // line.
        assertEquals(text.indexOf(STORE), text.lastIndexOf(STORE));
    }

    @Test
    public void homeReturnsToTheHomeScreenAndBackCloses() {
        ShareImageActivity screen = open(uri, "gallery");
        Intent home = click(screen, R.id.btn_home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masking checks that both flags are set, whatever other flags the intent has.
        assertEquals(flags, home.getFlags() & flags);
        assertTrue(screen.isFinishing());

        ShareImageActivity other = open(uri, "gallery");
        assertNull(click(other, R.id.btn_back));
        assertTrue(other.isFinishing());
    }

    @Test
    public void badRatingSendsAFeedbackMailThenThePanelGivesWayForGood() {
        ShareImageActivity screen = open(uri, "gallery");
        screen.findViewById(R.id.lay_bad).performClick();
        assertEquals(View.VISIBLE, shown(screen, R.id.lay_UseBad));
        // Choosing bad swaps the instructions for the bad-rating panel.
        assertEquals(View.GONE, shown(screen, R.id.lay_instructions));

        Intent mail = click(screen, R.id.lay_TabBad);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:support@example.com?"));

        // Even a cancelled mail hides the feedback panel and shows the more-apps area.
        shadowOf(screen).receiveResult(mail, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, shown(screen, R.id.lay_helpFeedback));
        assertEquals(View.VISIBLE, shown(screen, R.id.moreAppAd_rel));
        // A newly opened screen also keeps the panel hidden, so the choice outlives this instance.
        assertEquals(View.GONE, shown(open(uri, "gallery"), R.id.lay_helpFeedback));
    }

    @Test
    public void excellentRatingOpensTheStorePage() {
        ShareImageActivity screen = open(uri, "gallery");
        screen.findViewById(R.id.lay_excellent).performClick();
        assertEquals(View.VISIBLE, shown(screen, R.id.lay_UseExcellent));

        Intent store = click(screen, R.id.lay_TabExcelent);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        Intent page = click(open(uri, "gallery"), R.id.btn_more);

        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Torrolin", page.getDataString());
    }

    @Test
    public void removeWatermarkAfterAPurchaseSavesTheCleanImageOverTheSavedOne() throws Exception {
        // The clean layout image is blue, against the red saved file, so the final pixel tells
        // which one was written.
        StickerEditorActivity.lastLayoutBitmap = solid(Color.BLUE, 40);
        ShareImageActivity screen = open(uri, "editor");

        Intent premium = click(screen, R.id.btn_remowatermark);
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals(PremiumActivity.RewardDialogType.WATERMARK, premium.getSerializableExtra("rewardVideoDialogType"));
        // Paid is set before the result arrives and isGetRewarded is false, so the removal here
        // comes from the purchase rather than a reward.
        BillingTestAccess.setPaid(true);
        shadowOf(screen).receiveResult(premium, Activity.RESULT_OK, new Intent()
                .putExtra("isGetRewarded", false)
                .putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.WATERMARK));

        assertEquals(View.GONE, shown(screen, R.id.btn_remowatermark));
        // String.valueOf turns a missing toast into "null", so polling before any toast does not
        // throw.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved to "));
        // Pixel (39, 39) is the bottom-right corner of the 40 px image. Blue there shows the clean
        // image replaced the saved one under the same Uri.
        assertEquals(Color.BLUE, read(uri).getPixel(39, 39));
    }
}
