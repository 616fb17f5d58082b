/*
 * Checks, through Robolectric, how a logo saved with ImageSaver is stored and listed. The PNG
 * lands under Pictures/LogoMaker on external storage and ImageRepository lists it only for that
 * folder. Below SDK 29 plain files are ordered by modification date. MediaPicker.resolveUri
 * rewrites an existing item in place under the same Uri. The static helpers save, solid, bytes,
 * read and waitUntil are also imported by ShareScreenTest.
 */
package com.torrolin.logomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.media.MediaUtils;
import app.sticker.ErrorLogger;
import media.ImageRepository;
import media.ImageSaver;
import media.MediaPicker;

/** Saving a logo, the Pictures/&lt;folder&gt;/ rule, listing order and overwriting in place. */
@RunWith(RobolectricTestRunner.class)
public class ImageStoreTest {

    @After
    public void restoreSdk() {
        // Puts SDK_INT back to 35 after each test, undoing the 28 that the below-SDK-29 test sets.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    /** Saves a solid size x size PNG into the app's folder, as the editor's save does. */
    static Uri save(int color, int size) {
        Context c = RuntimeEnvironment.getApplication();
        // The nanoTime in the name gives two saves in one test distinct names. The folder comes
        // from R.string.folder_name, which the first test expects to resolve to LogoMaker.
        return ImageSaver.saveImage(c, solid(color, size), "Photo_" + System.nanoTime() + ".png",
                c.getString(R.string.folder_name), new ErrorLogger()).uri;
    }

    static Bitmap solid(int color, int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    static byte[] bytes(Uri uri) throws Exception {
        // ContentResolver.openInputStream accepts both content and file Uris, so this reads either
        // kind of saved item.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    static Bitmap read(Uri uri) throws Exception {
        byte[] b = bytes(uri);
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    static List<Uri> list(String folder) {
        // Only png or PNG names are listed, newest first by date.
        return ImageRepository.loadFiles(RuntimeEnvironment.getApplication(), folder,
                new String[]{"png", "PNG"}, ImageRepository.SortOrder.DATE_DESC, new ErrorLogger());
    }

    /** Runs posted work until done holds (worker threads post their endings). */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times with a 20 ms sleep, about 6 s in all. Each pass lets worker
        // threads run, then runs whatever they posted to the main looper. The final assert
        // re-checks, so success on the last pass still counts.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void savedBitmapIsAPngUnderPicturesFolderListedForThatFolderOnly() throws Exception {
        Uri uri = save(Color.BLUE, 30);

        Bitmap png = read(uri);
        assertEquals(30, png.getWidth());
        assertEquals(Color.BLUE, png.getPixel(15, 15));
        String path = MediaUtils.getImagePath(RuntimeEnvironment.getApplication(), uri, null);
        // The stored path must sit directly under the LogoMaker folder in Pictures.
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/Pictures/LogoMaker/"));
        // The folder is expected to hold exactly this one save, and the list at 95 shows another
        // folder sees nothing.
        assertEquals(Arrays.asList(uri), list("LogoMaker"));
        assertTrue(list("Other").isEmpty());
    }

    @Test
    public void belowSdk29PlainFilesInTheSameFolderAreListedNewestFirst() {
        // Lowering SDK_INT makes the saver write a plain file, which 107 confirms through the file
        // scheme.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // saved first but modified last: the date, not the name, decides
        Uri newer = save(Color.RED, 10);
        Uri older = save(Color.GREEN, 10);
        // older was saved second and so has the larger nanoTime name, yet it gets the earlier time
        // (1,000,000 ms against 2,000,000 ms). A name sort would put it first, while a date sort
        // gives [newer, older].
        new File(older.getPath()).setLastModified(1_000_000L);
        new File(newer.getPath()).setLastModified(2_000_000L);

        assertEquals("file", older.getScheme());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/LogoMaker"),
                new File(older.getPath()).getParentFile());
        assertEquals(Arrays.asList(newer, older), list("LogoMaker"));
    }

    @Test
    public void resolveUriOverwritesTheItemInPlaceWithNothingOfTheOldPngLeft() throws Exception {
        Uri uri = save(Color.RED, 200);
        Bitmap clean = solid(Color.BLUE, 20);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // The expected bytes are the PNG of the 20 px blue image at quality 100.
        clean.compress(Bitmap.CompressFormat.PNG, 100, expected);

        assertEquals(uri, MediaPicker.resolveUri(RuntimeEnvironment.getApplication(), clean, uri, new ErrorLogger()));
        // Byte equality with the small PNG shows nothing of the larger 200 px red PNG is left
        // after it.
        assertArrayEquals(expected.toByteArray(), bytes(uri));
        assertEquals(Arrays.asList(uri), list("LogoMaker"));
    }

    @Test
    public void resolveUriOfADeletedItemFailsWithNull() {
        Uri uri = save(Color.RED, 10);
        // Deleting the item first makes resolveUri find nothing to overwrite.
        RuntimeEnvironment.getApplication().getContentResolver().delete(uri, null, null);

        assertNull(MediaPicker.resolveUri(RuntimeEnvironment.getApplication(), solid(Color.BLUE, 10), uri, new ErrorLogger()));
    }
}
