package media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.media.CrashlyticsHelper;

/**
 * Writes a bitmap as a PNG into the shared Pictures/&lt;folder&gt;/ directory: through MediaStore
 * on SDK 29 and up, as a plain file below. It touches no UI, so it may run on a worker thread.
 */
public abstract class ImageSaver {

    /**
     * Outcome of a save. uri is null when the image could not be written.
     */
    public static final class SaveResult {
        public final Uri uri;

        SaveResult(Uri uri) {
            this.uri = uri;
        }
    }

    /**
     * The folder rule shared with ImageRepository: "Pictures/folder/". On SDK 29 and up it is the
     * MediaStore RELATIVE_PATH, below 29 the directory under the external storage root.
     */
    static String relativePath(String folderName) {
        return Environment.DIRECTORY_PICTURES + "/" + folderName + "/";
    }

    /**
     * Never throws. Any failure is logged, a row or file already created is removed so that the
     * gallery never lists a broken image, and the result then has a null uri.
     */
    public static SaveResult saveImage(Context context, Bitmap bitmap, String fileName, String folderName, CrashlyticsHelper log) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        File file = null;
        try {
            if (bitmap == null) throw new IOException("bitmap is null");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath(folderName));
                // Pending until the PNG is complete, so no other app reads half a file.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) throw new IOException("MediaStore insert returned null");

                writePng(bitmap, resolver.openOutputStream(uri, "wt"));

                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
                return new SaveResult(uri);
            }

            File dir = new File(Environment.getExternalStorageDirectory(), relativePath(folderName));
            dir.mkdirs();
            file = new File(dir, fileName);
            writePng(bitmap, new FileOutputStream(file));
            // Lets the media index, and so other apps, see the new file.
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/png"}, null);
            return new SaveResult(Uri.fromFile(file));
        } catch (Exception e) {
            if (log != null) log.logException(e, "In saveImage");
            try {
                if (uri != null) resolver.delete(uri, null, null);
                if (file != null) file.delete();
            } catch (Exception e2) {
                if (log != null) log.logException(e2, "In saveImage cleanup");
            }
            return new SaveResult(null);
        }
    }

    /**
     * Compresses at full quality and closes the stream. A null stream or a failed compress
     * throws.
     */
    static void writePng(Bitmap bitmap, OutputStream stream) throws IOException {
        if (stream == null) throw new IOException("no output stream");
        try (OutputStream out = stream) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("PNG not written");
        }
    }
}
