package com.torrolin.logomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native library's rotations and sizes, against worked numbers. */
@RunWith(RobolectricTestRunner.class)
public class JniUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pointsTurnAboutTheirPivot() {
        // A corner of DrawingView.drawRotatedRect: (100, 100) turned 90 degrees about (200, 150).
        assertArrayEquals(new float[]{250, 50},
                JniUtils.rotatePointsJni(context, 100, 100, 200, 150, 90), 1e-3f);
        // A guide line end: copy 1 of 4 turns -90 about the 300 x 300 centre, copy 4 a full turn.
        assertArrayEquals(new float[]{-424, 150},
                JniUtils.mapPointsJni(context, 150, -424, 1, 4, 300, 300), 1e-3f);
        assertArrayEquals(new float[]{150, -424},
                JniUtils.mapPointsJni(context, 150, -424, 4, 4, 300, 300), 1e-3f);
    }

    @Test
    public void pathIsTurnedInPlace() {
        Path path = new Path();
        path.moveTo(150, 0);
        path.lineTo(150, 100);

        assertSame(path, JniUtils.rotatePathJni(context, path, 1, 4, 300, 300));
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertEquals(new RectF(0, 150, 100, 150), bounds);
    }

    @Test
    public void resizeFitsTheBoxKeepingTheAspect() {
        assertArrayEquals(new float[]{100, 50},
                JniUtils.getResizeDimensJni(context, 400, 200, 100, 100), 0);
        assertArrayEquals(new float[]{50, 100},
                JniUtils.getResizeDimensJni(context, 200, 400, 100, 100), 0);
    }

    /**
     * The watermark sits at the bottom right, fitted into a third of the image each way: a logo
     * wider than the whole 300 x 200 image is drawn 100 x 25. A small one keeps its size.
     */
    @Test
    public void logoIsMergedAtTheBottomRightWithinTheImage() {
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        Bitmap logo = Bitmap.createBitmap(600, 150, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);

        Bitmap merged = ImageUtils.mergelogo(context, image, logo);
        assertEquals(Color.RED, merged.getPixel(200, 175));
        assertEquals(Color.RED, merged.getPixel(299, 199));
        assertEquals(Color.WHITE, merged.getPixel(199, 190));
        assertEquals(Color.WHITE, merged.getPixel(250, 174));

        merged = ImageUtils.mergelogo(context, image, Bitmap.createScaledBitmap(logo, 20, 5, false));
        assertEquals(Color.RED, merged.getPixel(280, 195));
        assertEquals(Color.WHITE, merged.getPixel(279, 195));
        assertEquals(Color.WHITE, merged.getPixel(280, 194));
    }
}
