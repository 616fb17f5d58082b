/*
 * Static media helpers. Three path lookups query a content URI for its file-path column, differing
 * only in which MediaStore DATA column they read; any failure becomes null. Two bitmap helpers
 * fill an area with a repeated drawable, or shrink a bitmap to fit a box while keeping its shape.
 * shareMedia2 ties these together: on a worker thread it looks up the path for the given media
 * type, wraps the file in a FileProvider content URI, grants read access to every activity that
 * can receive it, and opens a share chooser while a progress dialog is shown. Errors are passed to
 * the CrashlyticsHelper when one is given; a null helper is allowed.
 */
package app.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public abstract class MediaUtils {


    /**
     * Returns the image's file path, or the URI's own path when the resolver yields no cursor, or
     * null on any exception. The result can therefore be null, so callers such as shareMedia2 must
     * check it.
     */
    public static String getImagePath(Context context, Uri uri, CrashlyticsHelper crashlyticsHelper) {

        String fileName;

        try {

            // A null projection requests every column, and the application context is used so the
            // query does not hold on to an activity.
            Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, null, null, null, null);

            if (cursor == null) {
                // With no cursor, the path part of the URI is used as is; for example, a URI of
                // the file scheme gives its file path.
                fileName = uri.getPath();
            } else {
                try {
                    // The return value of moveToFirst is not checked, so an empty result makes
                    // getString throw. The finally block still closes the cursor, and the outer
                    // catch then turns the failure into null.
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    fileName = cursor.getString(idx);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // This catch covers the query itself and any error rethrown after the inner finally
            // has closed the cursor.
            e.printStackTrace();
            fileName = null;
            if(crashlyticsHelper != null) {
                crashlyticsHelper.logException(e,"Exception");
            }

        }

        return fileName;
    }
    /**
     * Works like getImagePath, step for step, but reads the audio DATA column.
     */
    public static String getAudioPath(Context context, Uri uri, CrashlyticsHelper crashlyticsHelper) {

        String fileName;

        try {

            Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, null, null, null, null);

            if (cursor == null) {
                fileName = uri.getPath();
            } else {
                try {
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    fileName = cursor.getString(idx);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fileName = null;
            if(crashlyticsHelper != null) {
                crashlyticsHelper.logException(e,"Exception");
            }

        }

        return fileName;
    }
    /**
     * Works like getImagePath, step for step, but reads the video DATA column.
     */
    public static String getVideoPath(Context context, Uri uri, CrashlyticsHelper crashlyticsHelper) {

        String fileName;

        try {

            Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, null, null, null, null);

            if (cursor == null) {
                fileName = uri.getPath();
            } else {
                try {
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    fileName = cursor.getString(idx);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fileName = null;
            if(crashlyticsHelper != null) {
                crashlyticsHelper.logException(e,"Exception");
            }

        }

        return fileName;
    }

    /**
     * Decodes the drawable and paints it through a BitmapShader that repeats on both axes, so a
     * width by height bitmap is covered edge to edge with copies of it. With a null context it
     * logs and returns null.
     */
    public static Bitmap createTiledBitmap(Context context, int resId, int width, int height, CrashlyticsHelper crashlyticsHelper) {

        if (context != null) {
            final Rect rectangle = new Rect(0, 0, width, height);
            final Paint paint = new Paint();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            final Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId, options);
            final BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(shader);
            // Bitmap.createBitmap throws IllegalArgumentException when width or height is zero or
            // negative, and nothing in this method catches it.
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            canvas.drawRect(rectangle, paint);
            return bitmap;
        } else if(crashlyticsHelper != null){
            crashlyticsHelper.logException(new Exception("context is null"),"In getTiledBitmap(Context context, int resId, int width, int height, CrashlyticsHelper crashlyticsHelper) method");
        }
        return null;
    }
    /**
     * Scales to fit the box while keeping the aspect ratio. Example: 400x200 with max 100x100
     * gives ratio 2, ht1 = 50 and wid1 = 200; since 50 <= 100 the result is 100x50. A null input
     * is logged and returned as null.
     */
    public static Bitmap resizeBitmap2(Bitmap bit, int maxwidth, int maxHeight, CrashlyticsHelper crashlyticsHelper) {

        try {
            if (bit != null) {

                float width = bit.getWidth();
                float height = bit.getHeight();
                float ratio = (float) bit.getWidth() / (float) bit.getHeight();

                // ht1 is the height that matches a full maxwidth, and wid1 is the width that
                // matches a full maxHeight. If neither fits, width and height keep the source
                // size.
                float ht1 = maxwidth / ratio;
                float wid1 = ratio * maxHeight;

                // Fit inside maxwidth x maxHeight keeping the aspect ratio
                if (ht1 <= maxHeight && maxwidth <= maxwidth) {
                    width = maxwidth;
                    height = (int) ht1;
                } else if (maxHeight >= maxHeight && wid1 <= maxwidth) {
                    width = (int) wid1;
                    height = maxHeight;
                }

                // The last argument, false, turns filtering off, so pixels are sampled without
                // smoothing.
                bit = Bitmap.createScaledBitmap(bit, (int) width, (int) height, false);

            } else if(crashlyticsHelper != null){
                crashlyticsHelper.logException(new Exception("bit is null"),"In resizeBitmap(Bitmap bit, int width, int height, CrashlyticsHelper crashlyticsHelper) method");
            }
        } catch (Exception | Error e) {
            // Error is caught as well, so an OutOfMemoryError during scaling returns the unscaled
            // bitmap instead of crashing. The assignment on the scaling line never ran, so bit
            // still holds the input.
            e.printStackTrace();
            if(crashlyticsHelper != null) {
                crashlyticsHelper.logException(e,"Exception | Error");
            }

        }
        return bit;
    }

    /**
     * Does nothing but log when the activity is null, finishing or destroyed. Otherwise the work
     * runs on a new thread while a dialog blocks input. A media type other than IMAGE, VIDEO or
     * AUDIO leaves the path null and is only logged.
     */
    public static void shareMedia2(Activity activity, Uri mediaUri, String shareSubject, String shareMessage, boolean isPremium, MediaHelper.MEDIA_TYPE media_type, CrashlyticsHelper crashlyticsHelper) {

        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {


                // The dialog is made non-cancelable, so it stays up until the worker thread
                // dismisses it.
                final ProgressDialog dialog = ProgressDialog.show(activity, "", activity.getString(R.string.share_progress_msg), true);
                dialog.setCancelable(false);

                // The path lookups query a ContentResolver, so they run here off the calling
                // thread.
                new Thread(new Runnable() {
                    public void run() {


                        try {


                            final Intent shareIntent = new Intent(Intent.ACTION_SEND);

                            String mediaPath = null;

                            // The MIME wildcard is set together with the path, so
                            // queryIntentActivities further down matches only apps that accept
                            // that kind of media.
                            if (media_type == MediaHelper.MEDIA_TYPE.IMAGE) {
                                mediaPath = getImagePath(activity, mediaUri, crashlyticsHelper);
                                shareIntent.setType("image/*");

                            } else if (media_type == MediaHelper.MEDIA_TYPE.VIDEO) {
                                mediaPath = getVideoPath(activity, mediaUri, crashlyticsHelper);
                                shareIntent.setType("video/*");

                            }else  if (media_type == MediaHelper.MEDIA_TYPE.AUDIO) {
                                mediaPath = getAudioPath(activity, mediaUri, crashlyticsHelper);
                                shareIntent.setType("audio/*");

                            }


                            // A null path, whether from a failed lookup or an unmatched type,
                            // skips sharing entirely.
                            if (mediaPath != null) {

                                File file = new File(mediaPath);

                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);

                                if (!isPremium) {
                                    // For non-premium users the message is followed directly, with
                                    // no separator, by a store link built from the package name.
                                    String textShareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, textShareMessage);
                                }


                                // The authority is the package name plus ".provider", which must
                                // match the provider declared for the app. getUriForFile throws
                                // for files outside the provider's configured paths, and the catch
                                // below handles that.
                                Uri contentUri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".provider", file);

                                // Grant the receiving apps access to the file
                                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                                // Every activity able to handle the intent gets read access to
                                // the content URI, so the chooser's targets can open it.
                                for (ResolveInfo resolveInfo : resInfoList) {
                                    String packageName = resolveInfo.activityInfo.packageName;
                                    activity.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }

                                // The stream extra holds the content URI, not a file URI, so
                                // receivers read the file through the provider.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_chooser_title)));
                            } else if(crashlyticsHelper != null){
                                crashlyticsHelper.logException(new Exception("path is null"),"In shareMedia method");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(crashlyticsHelper != null) {
                                crashlyticsHelper.logException(e,"Exception");
                            }

                        }

                        // The dialog is dismissed only while the activity is still alive;
                        // otherwise it is left alone.
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            dialog.dismiss();
                        }

                    }
                }).start();

        } else if(crashlyticsHelper != null){
            crashlyticsHelper.logException(new Exception("(activity != null && !activity.isFinishing() && !activity.isDestroyed()) is false"),"In shareMedia(Activity activity, Uri mediaUri, String appName, String shareMessage, boolean isPremium, MediaUtils.MEDIA_TYPE media_type," +
                    " CrashlyticsHelper crashlyticsHelper) method");
        }


    }
}
