/*
 * Tests the home screen's Start and My creations buttons and the image permission flow, whose
 * requested permissions depend on Build.VERSION.SDK_INT. Tests set the SDK level by reflection,
 * and restoreSdk puts it back to 35 after each one. click presses a button and returns the next
 * intent home started: either a screen of the app or the system's permission request, told apart
 * by its action. refuse answers the last request with a denial and returns the dialog shown after
 * it.
 */
package com.torrolin.logomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.media.PermissionUtils;

/** The home screen's Start and My creations buttons, with the image permission flow. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Action of the intent Robolectric records when an activity asks the system for permissions.
     */
    private static final String SYSTEM_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * JUnit makes a new instance for every test method, so each test gets a freshly set up home
     * activity.
     */
    private final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    private Intent click(int id) {
        home.findViewById(id).performClick();
        // Returns null when no activity was started, so callers use the result only where a start
        // is expected.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void startOpensTheEditor() {
        assertEquals(StickerEditorActivity.class.getName(), click(R.id.btn_start).getComponent().getClassName());
    }

    @Test
    public void myCreationsWithThePermissionOpensTheGallery() {
        // With the image permission already granted, no request is made and the gallery opens
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        assertEquals(GalleryActivity.class.getName(), click(R.id.btn_my_creation).getComponent().getClassName());
    }

    @Test
    public void myCreationsAsksThenExplainsAndOffersSettingsFromTheSecondRefusal() {
        assertEquals(SYSTEM_REQUEST, click(R.id.btn_my_creation).getAction());
        Dialog first = refuse();
        // The first refusal explains the need in text mentioning "Logo Maker" and offers no
        // settings button.
        assertTrue(((TextView) first.findViewById(R.id.dialog_content)).getText().toString().contains("Logo Maker"));
        assertEquals(View.GONE, first.findViewById(R.id.dialog_settings_button).getVisibility());

        first.findViewById(R.id.dialog_ok_button).performClick();
        Dialog second = refuse();
        View settings = second.findViewById(R.id.dialog_settings_button);
        assertEquals(View.VISIBLE, settings.getVisibility());

        settings.performClick();
        // The settings intent is read from the application's shadow rather than the activity's.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.getAction());
        assertEquals("package:com.torrolin.logomaker", open.getDataString());
    }

    /** Checks that the system was asked for the image permission, refuses it, returns the dialog shown. */
    private Dialog refuse() {
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        String[] asked = {Manifest.permission.READ_MEDIA_IMAGES};
        assertArrayEquals(asked, request.requestedPermissions);
        // Feeds the denial back through the same request code the activity used.
        home.onRequestPermissionsResult(request.requestCode, asked, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void onSdk30To32ReadStorageAloneOpensTheGallery() {
        // On SDK 30 the read storage grant alone is enough to open the gallery.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        assertEquals(GalleryActivity.class.getName(), click(R.id.btn_my_creation).getComponent().getClassName());
    }

    @Test
    public void belowSdk30ReadStorageAloneIsNotEnoughAndBothAreAsked() {
        // On SDK 29 the read grant is not enough: the system is asked for both read and write
        // storage together.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        assertEquals(SYSTEM_REQUEST, click(R.id.btn_my_creation).getAction());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aNotificationRequestAsksForTheNotificationGrantFromSdk33Only() {
        // A launcher with an empty callback is enough here, since only the request recorded on
        // home is checked.
        ActivityResultLauncher<String[]> launcher = home.getActivityResultRegistry()
                .register("notification", new ActivityResultContracts.RequestMultiplePermissions(), granted -> { });
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        PermissionUtils.launchPermissionRequest(launcher, PermissionUtils.PermissionType.NOTIFICATION);
        // Below SDK 33 no notification request is made at all.
        assertNull(shadowOf(home).getLastRequestedPermission());

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        PermissionUtils.launchPermissionRequest(launcher, PermissionUtils.PermissionType.NOTIFICATION);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }
}
