package com.torrolin.logomaker;

import static com.torrolin.logomaker.EditorScreen.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Image stickers on the canvas: each is drawn in as many copies as the split bar says, turned
 * about the canvas centre, and every copy follows its frame and its colour controls.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorStickerTest {

    /** sticker_2, the second of the list, is a square of this colour filling its box. */
    private static final int BLUE = Color.parseColor("#1E88E5");

    private final EditorScreen s = new EditorScreen();

    @Test
    public void pickedStickerAppearsOncePerSplit() {
        s.pickSticker(1);
        s.drag(160, 160, 160, 60);
        Bitmap one = s.canvas();
        assertTrue(near(one.getPixel(160, 60), BLUE));
        assertTrue(near(one.getPixel(260, 160), Color.WHITE));

        s.click(R.id.lay_controlStkr);
        s.seek(R.id.split_seekbar, 3);
        assertEquals("4", ((android.widget.TextView) s.view(R.id.txt_count_img)).getText().toString());
        Bitmap four = s.canvas();
        // The copy above the centre, turned by 90, 180 and 270 degrees; nothing in between.
        for (int[] p : new int[][]{{160, 60}, {260, 160}, {160, 260}, {60, 160}}) {
            assertTrue(near(four.getPixel(p[0], p[1]), BLUE));
        }
        assertTrue(near(four.getPixel(240, 80), Color.WHITE));
    }

    @Test
    public void frameGesturesMoveScaleAndTurnEveryCopy() {
        twoCopies();
        Bitmap moved = s.canvas();
        // 106 px squares centred at (240, 160) and, turned half a turn, at (80, 160).
        assertTrue(near(moved.getPixel(240, 160), BLUE) && near(moved.getPixel(80, 160), BLUE));
        assertTrue(near(moved.getPixel(300, 160), Color.WHITE) && near(moved.getPixel(20, 160), Color.WHITE));

        View frame = s.frames.getChildAt(0);
        float right = frame.getX() + frame.getWidth() - 15, bottom = frame.getY() + frame.getHeight() - 15;
        s.drag(right, bottom, right + 15, bottom + 15);
        Bitmap scaled = s.canvas();
        assertTrue(near(scaled.getPixel(300, 160), BLUE) && near(scaled.getPixel(20, 160), BLUE));
        assertTrue(near(scaled.getPixel(240, 80), Color.WHITE) && near(scaled.getPixel(80, 240), Color.WHITE));

        // The turn handle, from the frame's lower left corner to straight left of its centre.
        float left = frame.getX() + 15, lower = frame.getY() + frame.getHeight() - 15;
        s.drag(left, lower, left, 160);
        assertEquals(45f, frame.getRotation(), 1f);
        Bitmap turned = s.canvas();
        assertTrue(near(turned.getPixel(240, 80), BLUE) && near(turned.getPixel(80, 240), BLUE));
    }

    @Test
    public void nudgeButtonsMoveTheStickerAStepAClick() {
        s.pickSticker(1);
        s.drag(160, 160, 160, 160);
        s.click(R.id.lay_controlStkr);
        View right = s.view(R.id.btnRightS);
        float x = s.frames.getChildAt(0).getX();
        for (int i = 0; i < 5; i++) {
            EditorScreen.tap(right, 5, 5);
        }
        assertEquals(x + 5, s.frames.getChildAt(0).getX(), 0.01f);
        // The square spanned x 107..212; five steps later it spans 112..217.
        Bitmap canvas = s.canvas();
        assertTrue(near(canvas.getPixel(110, 160), Color.WHITE));
        assertTrue(near(canvas.getPixel(216, 160), BLUE));
    }

    @Test
    public void colourHueAndOpacityChangeEveryCopy() {
        twoCopies();
        s.click(R.id.lay_colorOpacity);

        s.swatch(R.id.picker1, "#43A047");
        assertCopies(Color.parseColor("#43A047"));

        // The dialog starts from that green; its brightest, fullest green is picked.
        s.pickBrightestInDialog(R.id.btn_txtColor1);
        int bright = s.canvas().getPixel(240, 160);
        assertTrue(Color.green(bright) > 240 && Color.red(bright) < 40 && Color.blue(bright) < 60);
        assertCopies(bright);

        s.click(R.id.btn_reset_color);
        assertCopies(BLUE);

        s.seek(R.id.hue_seekBar, 180);
        int turned = s.canvas().getPixel(240, 160);
        assertTrue(Color.red(turned) > Color.blue(turned));
        assertCopies(turned);

        s.seek(R.id.alpha_seekBar, 50);
        int faded = s.canvas().getPixel(240, 160);
        assertFalse(near(faded, turned));
        assertTrue(Color.red(faded) > Color.red(turned) && Color.blue(faded) > Color.blue(turned));
        assertCopies(faded);
    }

    @Test
    public void deleteRemovesFrameAndLayer() {
        s.pickSticker(1);
        View frame = s.frames.getChildAt(0);
        s.touch(MotionEvent.ACTION_DOWN, frame.getX() + 15, frame.getY() + 15);
        s.touch(MotionEvent.ACTION_UP, frame.getX() + 15, frame.getY() + 15);
        assertEquals(0, s.frames.getChildCount());
        assertEquals(0, s.layers.getChildCount());
        assertTrue(near(s.canvas().getPixel(160, 160), Color.WHITE));
        assertEquals(View.VISIBLE, s.view(R.id.sticker_recycler_rel).getVisibility());
    }

    /** The square moved to (240, 160) and split in two: its copies are at (240, 160) and (80, 160). */
    private void twoCopies() {
        s.pickSticker(1);
        s.drag(160, 160, 240, 160);
        s.click(R.id.lay_controlStkr);
        s.seek(R.id.split_seekbar, 1);
    }

    /** Both copies, at (240, 160) and (80, 160), show this colour. */
    private void assertCopies(int color) {
        Bitmap canvas = s.canvas();
        assertTrue(near(canvas.getPixel(240, 160), color) && near(canvas.getPixel(80, 160), color));
    }
}
