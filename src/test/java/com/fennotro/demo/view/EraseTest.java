package com.fennotro.demo.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.torrolin.logomaker.EditorScreen;
import com.torrolin.logomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Erasing a sticker in the editor: erase mode zooms in on it, and every stroke or cut reaches all
 * its copies. sticker_1 is a red circle (radius 79) in a 160 px bitmap, drawn 106 px wide; zoomed,
 * its bitmap fills the 320 px canvas, so a touch at (x, y) lands on bitmap pixel (x / 2, y / 2).
 */
@RunWith(RobolectricTestRunner.class)
public class EraseTest {

    private static final int RED = 0xFFE53935;
    private static final int CLEAR = Color.TRANSPARENT;

    /**
     * Two copies of sticker_1, the first centred at (160, 80) (top-left (107, 27)), the second
     * turned 180 degrees about the canvas centre; erase mode on.
     */
    private static EditorScreen eraseTwoCopies() {
        EditorScreen editor = new EditorScreen();
        editor.pickSticker(0);
        editor.drag(160, 160, 160, 80);
        editor.click(R.id.lay_controlStkr);
        editor.seek(R.id.split_seekbar, 1);
        editor.click(R.id.lay_erase);
        return editor;
    }

    /** Bitmap pixel (bx, by) of the sticker has this colour in both copies. */
    private static void assertCopies(Bitmap canvas, int colour, float bx, float by) {
        int x = Math.round(107 + bx * 0.6625f), y = Math.round(27 + by * 0.6625f);
        assertEquals("copy 0 at " + bx + "," + by, colour, canvas.getPixel(x, y));
        assertEquals("copy 1 at " + bx + "," + by, colour, canvas.getPixel(320 - x, 320 - y));
    }

    @Test
    public void freehandStrokesWithUndoRedoSizeAndDone() {
        EditorScreen editor = eraseTwoCopies();
        View mainRel = editor.mainRel;
        assertEquals(320f / 106, mainRel.getScaleX(), 0.01f);

        // default brush 10 px across bitmap row 120
        editor.drag(40, 240, 280, 240);
        Bitmap canvas = editor.layersOnly();
        assertCopies(canvas, CLEAR, 80, 120);
        assertCopies(canvas, RED, 80, 108);

        // size bar at 30 px across row 40
        editor.seek(R.id.seekbar_brushsize, 29);
        editor.drag(40, 80, 280, 80);
        assertCopies(editor.layersOnly(), CLEAR, 80, 50);

        // undo takes the wide stroke back; the first is replayed at its own 10 px
        editor.click(R.id.btn_undo);
        canvas = editor.layersOnly();
        assertCopies(canvas, RED, 80, 40);
        assertCopies(canvas, CLEAR, 80, 120);
        assertCopies(canvas, RED, 80, 108);

        editor.click(R.id.btn_redo);
        assertCopies(editor.layersOnly(), CLEAR, 80, 40);

        editor.click(R.id.btn_done);
        assertEquals(1f, mainRel.getScaleX(), 0);
        assertEquals(0f, mainRel.getY(), 0);
    }

    @Test
    public void rectangleAndCircleCutsClearWhatWasDrawn() {
        EditorScreen editor = eraseTwoCopies();
        editor.click(R.id.radio_rect);
        editor.drag(40, 100, 120, 180);
        editor.click(R.id.txt_btn_cut);
        editor.click(R.id.radio_circle);
        editor.drag(200, 100, 280, 180);
        editor.click(R.id.txt_btn_cut);

        Bitmap canvas = editor.layersOnly();
        // the rectangle is bitmap (20..60, 50..90), the circle's box (100..140, 50..90)
        assertCopies(canvas, CLEAR, 40, 70);
        assertCopies(canvas, CLEAR, 23, 53);
        assertCopies(canvas, RED, 40, 100);
        assertCopies(canvas, CLEAR, 120, 70);
        assertCopies(canvas, RED, 103, 53);
    }

    /**
     * A flip mirrors the sticker with what was erased from it.
     */
    @Test
    public void flipMirrorsTheErasedSticker() {
        EditorScreen editor = new EditorScreen();
        editor.pickSticker(0);
        ResizableStickerView frame = (ResizableStickerView) editor.frames.getChildAt(0);
        editor.drag(160, 160, 160, 160);
        editor.click(R.id.lay_erase);
        // a stroke down bitmap column 30; the copy's top-left is (107, 107)
        editor.drag(60, 60, 60, 260);
        editor.click(R.id.btn_done);
        assertEquals(CLEAR, editor.layersOnly().getPixel(127, 160));

        frame.getChildAt(2).performClick(); // flip icon
        Bitmap canvas = editor.layersOnly();
        assertEquals(RED, canvas.getPixel(127, 160));
        assertEquals(CLEAR, canvas.getPixel(193, 160));
    }

    /**
     * A blue sticker added over the red one, whose frame covers the red one's left part: erase
     * strokes there cut the red one, and the blue frame neither moves nor takes the selection
     * until Done.
     */
    @Test
    public void onlyTheErasedStickerTakesTouches() {
        EditorScreen editor = new EditorScreen();
        editor.pickSticker(0);
        editor.drag(160, 160, 130, 160);
        editor.pickSticker(1);
        ResizableStickerView red = (ResizableStickerView) editor.frames.getChildAt(0);
        ResizableStickerView blue = (ResizableStickerView) editor.frames.getChildAt(1);
        editor.drag(60, 160, 60, 160);
        editor.click(R.id.lay_erase);
        float blueX = blue.getX();

        // a stroke down bitmap column 30, at canvas x 97: under the blue frame, beside its sticker
        editor.drag(60, 100, 60, 220);
        assertEquals(CLEAR, editor.layersOnly().getPixel(97, 160));
        assertEquals(blueX, blue.getX(), 0);
        assertEquals(true, red.getBorderVisibility());
        assertEquals(false, blue.getBorderVisibility());

        editor.click(R.id.btn_done);
        editor.drag(230, 160, 240, 160);
        assertEquals(blueX + 10, blue.getX(), 0);
    }
}
