/*
 * Maps each PermissionType to the runtime permissions that fit the running SDK level, and checks,
 * explains or requests them. Three of the methods branch the same way: on SDK 33 and up each media
 * type has its own READ_MEDIA permission, on 30 to 32 every media type uses READ_EXTERNAL_STORAGE,
 * and below 30 they also need WRITE_EXTERNAL_STORAGE. CAMERA is the same on every level, and
 * NOTIFICATION only counts from 33 on. showPermissionDialog explains the request, and its OK
 * button calls launchPermissionRequest. That method passes the permission array to an
 * ActivityResultLauncher, so the launcher must accept a String array.
 */
package app.media;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public abstract class PermissionUtils {
    /**
     * MEDIA covers images and video together. IMAGE, VIDEO and AUDIO each cover one kind, but only
     * on SDK 33 and up; below that they share the storage permissions.
     */
    public enum PermissionType {
        CAMERA, MEDIA, IMAGE, VIDEO, AUDIO, NOTIFICATION
    }

    /**
     * Returns true only when every permission mapped to the type for this SDK level is granted.
     * For MEDIA on SDK 33 and up, both images and video must be granted.
     */
    public static boolean hasPermission(Context context, PermissionType permissionType) {

        // The camera check is the same on every SDK level.
        if (permissionType == PermissionType.CAMERA) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }

        } else if (permissionType == PermissionType.NOTIFICATION) {
            // POST_NOTIFICATIONS is a runtime permission only from SDK 33, so on older devices
            // notifications count as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            }
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//Build.VERSION_CODES.TIRAMISU = 33
                // Here MEDIA fails if either of its two permissions is missing.
                if (permissionType == PermissionType.MEDIA) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                            ||
                            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return false;
                    } else {
                        return true;
                    }
                } else if (permissionType == PermissionType.IMAGE) {

                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return false;
                    } else {
                        return true;
                    }
                } else if (permissionType == PermissionType.VIDEO) {
                    if (
                            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return false;
                    } else {
                        return true;
                    }

                } else if (permissionType == PermissionType.AUDIO) {
                    if (
                            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return false;
                    } else {
                        return true;
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //Build.VERSION_CODES.R = 30
                // On SDK 30 to 32 only read access is checked, for every media type including
                // AUDIO.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED

                ) {
                    return false;
                } else {
                    return true;
                }
            } else {
                // Below SDK 30 both storage permissions must be granted.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        ||
                        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false;
                } else {
                    return true;
                }
            }
            // Only reached on SDK 33 and up when no media branch matched; with this enum that
            // means a null type.
            return false;
        }

    }


    /**
     * Returns the activity's rationale flag for the same permissions hasPermission checks. Where
     * two permissions are involved, it is true only when both flags are true. Any context that is
     * not an AppCompatActivity throws instead of returning.
     */
    public static boolean shouldShowRationale(Context context,
                                              PermissionType permissionType) {
        // context should be an AppCompatActivity object
        // passed as the context parameter.
        if (
                context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;

            if (permissionType == PermissionType.CAMERA) {
                return appCompatActivity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);

            } else if (permissionType == PermissionType.NOTIFICATION) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return appCompatActivity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
                }
                return false;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//Build.VERSION_CODES.TIRAMISU = 33

                    if (permissionType == PermissionType.MEDIA) {

                        // The AND means a single declined permission out of the pair does not
                        // trigger the rationale.
                        return appCompatActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES) && appCompatActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VIDEO);

                    } else if (permissionType == PermissionType.IMAGE) {

                        return appCompatActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES);

                    } else if (permissionType == PermissionType.VIDEO) {

                        return appCompatActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VIDEO);

                    } else if (permissionType == PermissionType.AUDIO) {

                        return appCompatActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO);

                    }
                    // Reached only on SDK 33 and up when no media branch matched, which means a
                    // null type.
                    return false;

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //Build.VERSION_CODES.R = 30

                    return appCompatActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);

                } else {
                    return appCompatActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                            && appCompatActivity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }


        }
        // Any other context reaches this line, including a plain Activity.
        throw new RuntimeException("Context should be instanceof AppCompatActivity.");


    }


    /**
     * Builds and shows a non-cancelable dialog. Which information sections and middle button it
     * shows depends on the type. OK requests the permissions through the launcher, Cancel only
     * closes the dialog, and an optional Settings button opens the app's system settings page.
     */
    public static void showPermissionDialog(Context context, String appName, boolean showApplicationSettings,
                                            final PermissionType permissionType, final ActivityResultLauncher launcher) {
        // The device default dialog theme with no action bar is used, so the layout supplies all
        // the visible content.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);


        // The layout must contain every id looked up below; otherwise findViewById returns null
        // and the later calls on the result fail.
        dialog.setContentView(ResLayout.dialogLayout);

        dialog.setTitle(context.getResources().getString(R.string.dialog_title));
        // Since back presses and outside taps do not close it, only the three buttons dismiss the
        // dialog.
        dialog.setCancelable(false);

        Button okButton = (Button) dialog.findViewById(R.id.dialog_ok_button);
        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel_button);
        TextView text = (TextView) dialog.findViewById(R.id.dialog_content);
        // The message is built as dialog_msg1, a space, the app name, a space, then dialog_msg2.
        String msg = context.getResources().getString(R.string.dialog_msg1) + " " + appName + " " + context.getResources().getString(R.string.dialog_msg2);

        String partialMsg = context.getResources().getString(R.string.dialog_description_part1);
        String fullMsg = "("+context.getResources().getString(R.string.dialog_description_full) +")";

        // MEDIA sets the same default description strings as above. NOTIFICATION matches no
        // branch, so it keeps those defaults and hides no view.
        if (permissionType == PermissionType.MEDIA) {

            dialog.findViewById(R.id.dialog_ok_button_middle).setVisibility(View.GONE);
            dialog.findViewById(R.id.dialog_audio_info).setVisibility(View.GONE);
            partialMsg = context.getResources().getString(R.string.dialog_description_part1);
            fullMsg = "("+context.getResources().getString(R.string.dialog_description_full)+")";

        } else if (permissionType == PermissionType.IMAGE) {

            dialog.findViewById(R.id.dialog_ok_button_middle).setVisibility(View.GONE);
            dialog.findViewById(R.id.dialog_audio_info).setVisibility(View.GONE);

            partialMsg = context.getResources().getString(R.string.image_dialog_general_description);
            fullMsg = "("+context.getResources().getString(R.string.image_dialog_full_description) +")";
        } else if (permissionType == PermissionType.VIDEO) {

            dialog.findViewById(R.id.dialog_ok_button_middle).setVisibility(View.GONE);
            dialog.findViewById(R.id.dialog_audio_info).setVisibility(View.GONE);

            partialMsg = context.getResources().getString(R.string.video_dialog_general_description);
            fullMsg = "("+context.getResources().getString(R.string.video_dialog_full_description) +")";
        } else if (permissionType == PermissionType.AUDIO) {

            // AUDIO hides the media section but keeps the default description strings.
            dialog.findViewById(R.id.dialog_ok_button_middle).setVisibility(View.GONE);
            dialog.findViewById(R.id.dialog_media_info).setVisibility(View.GONE);

        } else if (permissionType == PermissionType.CAMERA) {

            // CAMERA keeps the middle OK button visible and hides both the media and audio
            // sections.
            dialog.findViewById(R.id.dialog_media_info).setVisibility(View.GONE);
            dialog.findViewById(R.id.dialog_audio_info).setVisibility(View.GONE);
        }

        // The note, like the full description, is wrapped in parentheses before display.
        String noteMsg = "("+context.getResources().getString(R.string.dialog_note) +")";
        ((TextView) dialog.findViewById(R.id.et_note_msg)).setText(noteMsg);
        ((TextView) dialog.findViewById(R.id.et_partial_msg)).setText(partialMsg);
        ((TextView) dialog.findViewById(R.id.et_full_msg)).setText(fullMsg);
        text.setText(msg);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The request is launched before the dialog is dismissed; the result then arrives
                // through the launcher's callback.
                launchPermissionRequest(launcher, permissionType);
                dialog.dismiss();

            }
        });

        // When the flag is false, the settings button keeps whatever visibility the layout gives
        // it.
        if (showApplicationSettings) {
            Button dialogSettingsButton = (Button) dialog.findViewById(R.id.dialog_settings_button);
            dialogSettingsButton.setVisibility(View.VISIBLE);

            dialogSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));
                    // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }

    /**
     * Sends the permission array for the type to the launcher, using the same SDK split as
     * hasPermission. NOTIFICATION below SDK 33, or a null type on 33 and up, launches nothing, so
     * the launcher's callback never fires in those cases.
     */
    public static void launchPermissionRequest(ActivityResultLauncher launcher, PermissionType permissionType) {

        if (permissionType == PermissionType.CAMERA) {
            launcher.launch(new String[]{Manifest.permission.CAMERA});

        } else if (permissionType == PermissionType.NOTIFICATION) {
            // As in hasPermission, only SDK 33 and up has a notification grant to ask for.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                launcher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
            }
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//Build.VERSION_CODES.TIRAMISU = 33

                if (permissionType == PermissionType.MEDIA) {

                    // MEDIA requests both permissions in a single launch.
                    launcher.launch(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO});

                } else if (permissionType == PermissionType.IMAGE) {

                    launcher.launch(new String[]{Manifest.permission.READ_MEDIA_IMAGES});

                } else if (permissionType == PermissionType.VIDEO) {
                    launcher.launch(new String[]{Manifest.permission.READ_MEDIA_VIDEO});

                } else if (permissionType == PermissionType.AUDIO) {
                    launcher.launch(new String[]{Manifest.permission.READ_MEDIA_AUDIO});
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //Build.VERSION_CODES.R = 30

                launcher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});

            } else {
                // Below SDK 30 read and write are requested together.
                launcher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        }
    }

}
