package app.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fennotro.demo.view.ComponentInfo;
import com.fennotro.demo.view.StickerDrawingView;
import com.fennotro.textmodule.TextInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The layers draw their split copies through the native library: each copy is the first one
 * turned 360 / n degrees further back about the canvas centre.
 */
@RunWith(RobolectricTestRunner.class)
public class SplitCopiesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Lays the view out at size x size and draws it into a bitmap. */
    private static Bitmap draw(View view, int size) {
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** (x, y) turned deg degrees about (px, py), y down. */
    private static PointF turn(float x, float y, float px, float py, double deg) {
        double r = Math.toRadians(deg);
        return new PointF((float) (px + (x - px) * Math.cos(r) - (y - py) * Math.sin(r)),
                (float) (py + (x - px) * Math.sin(r) + (y - py) * Math.cos(r)));
    }

    private static int pixel(Bitmap bitmap, PointF p) {
        return bitmap.getPixel(Math.round(p.x), Math.round(p.y));
    }

    /**
     * A 120 x 60 box centred at (300, 100) and rotated rot, in 4 copies on a 400 x 400 view: copy
     * i sits at the centre turned -90 i about (200, 200) and is rotated rot - 90 i, so 40 px
     * along its own long side shows its left or right colour and 40 px along its short side is
     * empty.
     */
    private static void assertFourCopies(Bitmap bitmap, float rot, int left, int right) {
        for (int i = 0; i < 4; i++) {
            PointF centre = turn(300, 100, 200, 200, -90 * i);
            double angle = rot - 90 * i;
            PointF back = turn(centre.x - 40, centre.y, centre.x, centre.y, angle);
            PointF along = turn(centre.x + 40, centre.y, centre.x, centre.y, angle);
            PointF across = turn(centre.x, centre.y + 40, centre.x, centre.y, angle);
            assertEquals("copy " + i, left, pixel(bitmap, back));
            assertEquals("copy " + i, right, pixel(bitmap, along));
            assertEquals("copy " + i, Color.TRANSPARENT, pixel(bitmap, across));
        }
    }

    @Test
    public void stickerCopiesTurnAboutTheCentreWithTheirRotation() {
        ComponentInfo info = new ComponentInfo();
        info.setRES_ID("sticker_1");
        info.setPOS_X(300);
        info.setPOS_Y(100);
        info.setWIDTH(120);
        info.setHEIGHT(60);
        info.setROTATION(60);
        StickerView view = new StickerView(context);
        view.loadSticker(info);
        // Left half cyan and right half magenta, so a copy turned half a turn too far shows.
        Bitmap erased = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        erased.eraseColor(Color.MAGENTA);
        Canvas leftHalf = new Canvas(erased);
        leftHalf.clipRect(0, 0, 60, 60);
        leftHalf.drawColor(Color.CYAN);
        view.setBitmap(erased);
        view.setNumberOfSpilits(4);

        assertFourCopies(draw(view, 400), 60, Color.CYAN, Color.MAGENTA);
    }

    @Test
    public void textCopiesTurnAboutTheCentreWithTheirRotation() {
        TextInfo info = new TextInfo();
        info.setTEXT("A");
        info.setFONT_NAME("default");
        info.setTEXT_COLOR(Color.RED);
        info.setTEXT_ALPHA(100);
        info.setBG_COLOR(Color.RED);
        info.setBG_ALPHA(255);
        info.setPOS_X(300);
        info.setPOS_Y(100);
        info.setWIDTH(120);
        info.setHEIGHT(60);
        info.setROTATION(90);
        TextStickerView view = new TextStickerView(context);
        view.setTextInfo(info);
        view.setNumberOfSpilits(4);

        assertFourCopies(draw(view, 400), 90, Color.RED, Color.RED);
    }

    /**
     * A filled 60 x 20 rectangle at (200, 20) turned 90 degrees stands 20 wide and 60 tall about
     * (230, 30); its 4 copies turn -90 i about the 300 x 300 canvas centre.
     */
    @Test
    public void paintedRectangleIsRotatedAndRepeated() {
        DrawingView view = new DrawingView(context);
        view.setImageBitmap(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        view.setBrushMode(StickerDrawingView.BrushMode.RECTANGLE);
        view.setFilled(true);
        view.setBrushColor(Color.BLUE);
        view.setNumberOfSpilits(4);
        view.drawRotatedRect(new PointF(200, 20), new PointF(60, 20), 90);

        Bitmap bitmap = draw(view, 300);
        for (int i = 1; i <= 4; i++) {
            assertEquals("copy " + i, Color.BLUE, pixel(bitmap, turn(230, 6, 150, 150, -90 * i)));
            assertEquals("copy " + i, Color.TRANSPARENT,
                    pixel(bitmap, turn(205, 30, 150, 150, -90 * i)));
        }
    }

    /** While a finger is down, 3 splits show 3 guide lines from the centre: up and the lower sides. */
    @Test
    public void guideLinesFollowTheSplitsWhileTouching() {
        DrawingView view = new DrawingView(context);
        view.setImageBitmap(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        view.setNumberOfSpilits(3);
        draw(view, 300);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 290, 290, 0));

        Bitmap bitmap = draw(view, 300);
        assertEquals(Color.GREEN, bitmap.getPixel(150, 60));
        assertTrue(Color.alpha(bitmap.getPixel(150 - 87, 200)) > 0);
        assertTrue(Color.alpha(bitmap.getPixel(150 + 87, 200)) > 0);
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(150, 240));
    }
}
