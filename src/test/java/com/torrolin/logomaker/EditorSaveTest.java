/*
 * Covers saving and leaving the editor. A save with the image permission runs off the main thread,
 * writes a PNG, and starts ShareImageActivity with its content URI; sharedImage polls for that
 * start and decodes the file. The logo check looks for a single colour in the lower right box,
 * present for unpaid users and absent once BillingTestAccess says paid. Without the permission,
 * the request comes first and the save runs only from onRequestPermissionsResult.
 */
package com.torrolin.logomaker;

import static com.torrolin.logomaker.EditorScreen.near;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import com.inhouse.android_module_billing.BillingTestAccess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

/**
 * Save: with the image permission the canvas is saved as a PNG, with the logo in its lower right
 * corner for users without a purchase, and the share screen opens after the ad step. Without the
 * permission it is asked for first. Leaving asks first.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorSaveTest {

    /**
     * Sticker 1 draws in this blue at the canvas centre.
     */
    private static final int BLUE = Color.parseColor("#1E88E5");
    /** The app icon in the logo is a square of this colour. */
    private static final int LOGO = Color.parseColor("#FFB300");

    private final EditorScreen s = new EditorScreen();

    @After
    public void unpaid() {
        // The paid flag is static, so it is reset after each test to keep it from reaching the
        // next.
        BillingTestAccess.setPaid(false);
    }

    /** Waits for the save worker, then returns the screen it opened, as a PNG it saved. */
    private Bitmap sharedImage() throws Exception {
        Intent share = null;
        // Polls at most 100 times at 50 ms, about 5 s; each round idles the main looper so the
        // save worker's posted start can run. If nothing starts, share stays null and the next
        // line throws.
        for (int i = 0; i < 100 && share == null; i++) {
            Thread.sleep(50);
            EditorScreen.idle();
            share = shadowOf(s.activity).getNextStartedActivity();
        }
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("editor", share.getStringExtra("way"));
        // The URI is read back through the content resolver; try-with-resources closes the stream
        // even if decoding fails.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(share.getData())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static boolean hasLogo(Bitmap image, int left, int top, int right, int bottom) {
        // left and top are inclusive, right and bottom exclusive, and the search stops at the
        // first pixel near the logo colour.
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (near(image.getPixel(x, y), LOGO)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void savesTheCanvasWatermarkedUnlessPaidAndOpensTheShareScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        s.pickSticker(1);
        s.click(R.id.btn_save);
        Bitmap saved = sharedImage();
        assertEquals(320, saved.getWidth());
        assertTrue(near(saved.getPixel(160, 160), BLUE));
        // The box from 214 to 319 on both axes is the lower right corner of the 320 px image; the
        // upper left part must hold none of the logo.
        assertTrue(hasLogo(saved, 214, 214, 320, 320));
        assertFalse(hasLogo(saved, 0, 0, 214, 214));

        BillingTestAccess.setPaid(true);
        s.click(R.id.btn_save);
        Bitmap clean = sharedImage();
        assertTrue(near(clean.getPixel(160, 160), BLUE));
        assertFalse(hasLogo(clean, 0, 0, 320, 320));
    }

    @Test
    public void withoutThePermissionItIsAskedForFirst() throws Exception {
        s.click(R.id.btn_save);
        ShadowActivity.PermissionsRequest asked = shadowOf(s.activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, asked.requestedPermissions);
        // The system's permission screen opens, not the share screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(s.activity).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The request code and permissions recorded by the request are fed back, as the system
        // would answer once granted.
        s.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        sharedImage();
    }

    @Test
    public void backAsksBeforeLeaving() {
        s.click(R.id.btn_back);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(s.activity.getString(R.string.leavepage_alert), ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(s.activity.isFinishing());

        // The system back key opens the same question as the back button; only Yes finishes the
        // activity.
        s.activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(s.activity.isFinishing());
    }
}
