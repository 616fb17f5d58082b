package media;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.media.CrashlyticsHelper;
import mediacallback.ImageDeleteListener;

/**
 * Lists and deletes the images that ImageSaver wrote into Pictures/&lt;folder&gt;/: MediaStore
 * items on SDK 29 and up, plain files below.
 */
public abstract class ImageRepository {

    public enum SortOrder {
        DATE_DESC
    }

    private static final int DELETE_REQUEST = 4317;

    // The delete that waits for the system confirmation, answered in handleActivityResult.
    private static Uri pendingUri;
    private static WeakReference<ImageDeleteListener> pendingListener;
    private static ContentResolver pendingResolver;

    /**
     * Never returns null. Only names ending in "." plus one of the extensions are listed, in the
     * order asked for; DATE_DESC puts the newest first. On an exception the error is logged and
     * the items read so far are returned.
     */
    public static List<Uri> loadFiles(Context context, String folderName, String[] extensions, SortOrder sortOrder, CrashlyticsHelper log) {
        List<Uri> uris = new ArrayList<>();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                StringBuilder names = new StringBuilder();
                String[] args = new String[extensions.length + 1];
                args[0] = ImageSaver.relativePath(folderName);
                for (int i = 0; i < extensions.length; i++) {
                    names.append(i == 0 ? "" : " OR ").append(MediaStore.Images.Media.DISPLAY_NAME).append(" LIKE ?");
                    args[i + 1] = "%." + extensions[i];
                }
                String selection = MediaStore.Images.Media.RELATIVE_PATH + " = ? AND (" + names + ")";
                // date_added counts seconds, so the id (in insert order) breaks ties.
                String order = MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC";
                try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID}, selection, args, order)) {
                    while (cursor != null && cursor.moveToNext()) {
                        uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                    }
                }
                return uris;
            }

            File dir = new File(Environment.getExternalStorageDirectory(), ImageSaver.relativePath(folderName));
            List<File> files = new ArrayList<>();
            File[] all = dir.listFiles();
            for (File file : all == null ? new File[0] : all) {
                for (String extension : extensions) {
                    if (file.getName().endsWith("." + extension)) {
                        files.add(file);
                        break;
                    }
                }
            }
            Collections.sort(files, (a, b) -> a.lastModified() != b.lastModified()
                    ? Long.compare(b.lastModified(), a.lastModified()) : b.getName().compareTo(a.getName()));
            for (File file : files) uris.add(Uri.fromFile(file));
        } catch (Exception e) {
            if (log != null) log.logException(e, "In loadFiles");
        }
        return uris;
    }

    /**
     * Called and answered on the main thread. An item of another install (a SecurityException)
     * needs the user's confirmation: the system dialog is started for a result, which the
     * activity passes on to handleActivityResult.
     */
    public static void deleteImage(Activity activity, Uri uri, ImageDeleteListener listener, CrashlyticsHelper log) {
        ContentResolver resolver = activity.getContentResolver();
        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                if (!file.delete()) {
                    listener.onDeleteError("not deleted");
                    return;
                }
                resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ?", new String[]{file.getPath()});
                listener.onImageDeleted();
                return;
            }
            try {
                if (resolver.delete(uri, null, null) > 0) listener.onImageDeleted();
                else listener.onDeleteError("not found");
            } catch (SecurityException e) {
                IntentSender sender;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    sender = MediaStore.createDeleteRequest(resolver, Arrays.asList(uri)).getIntentSender();
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && e instanceof RecoverableSecurityException) {
                    sender = ((RecoverableSecurityException) e).getUserAction().getActionIntent().getIntentSender();
                } else {
                    throw e;
                }
                pendingUri = uri;
                pendingListener = new WeakReference<>(listener);
                pendingResolver = resolver;
                activity.startIntentSenderForResult(sender, DELETE_REQUEST, null, 0, 0, 0);
            }
        } catch (Exception e) {
            if (log != null) log.logException(e, "In deleteImage");
            listener.onDeleteError(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Ends a delete that waited for the system confirmation; results of other requests are
     * ignored. On SDK 29 the confirmation only grants access, so the delete is made again here.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, CrashlyticsHelper log) {
        if (requestCode != DELETE_REQUEST || pendingListener == null) return;
        ImageDeleteListener listener = pendingListener.get();
        Uri uri = pendingUri;
        ContentResolver resolver = pendingResolver;
        pendingUri = null;
        pendingListener = null;
        pendingResolver = null;
        if (listener == null) return;
        try {
            if (resultCode != Activity.RESULT_OK) {
                listener.onDeleteError("cancelled");
                return;
            }
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) resolver.delete(uri, null, null);
            listener.onImageDeleted();
        } catch (Exception e) {
            if (log != null) log.logException(e, "In handleActivityResult");
            listener.onDeleteError(String.valueOf(e.getMessage()));
        }
    }
}
