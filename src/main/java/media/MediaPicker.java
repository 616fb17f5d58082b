package media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.FileOutputStream;

import app.media.CrashlyticsHelper;

/**
 * Writes a bitmap over an image that was saved before, keeping its Uri.
 */
public abstract class MediaPicker {

    /**
     * Replaces the content of target (a MediaStore or file Uri) with the bitmap as a PNG and
     * returns target. A MediaStore item is opened with "wt", so nothing of the old PNG is left
     * behind the new one. A null input or a failed write is logged and returns null.
     */
    public static Uri resolveUri(Context context, Bitmap bitmap, Uri target, CrashlyticsHelper log) {
        try {
            if (bitmap == null || target == null) throw new IllegalArgumentException("bitmap or target is null");
            if (ContentResolver.SCHEME_FILE.equals(target.getScheme())) {
                ImageSaver.writePng(bitmap, new FileOutputStream(target.getPath()));
            } else {
                ImageSaver.writePng(bitmap, context.getContentResolver().openOutputStream(target, "wt"));
            }
            return target;
        } catch (Exception e) {
            if (log != null) log.logException(e, "In resolveUri");
            return null;
        }
    }
}
