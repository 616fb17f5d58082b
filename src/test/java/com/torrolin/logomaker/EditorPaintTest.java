package com.torrolin.logomaker;

import static com.torrolin.logomaker.EditorScreen.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.fennotro.demo.view.ResizableCircleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Paint and background: strokes and shapes land on the drawing layer in split copies, with the
 * chosen colour, size and fill, and undo and redo step through them.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorPaintTest {

    private static final int RED = Color.parseColor("#E53935");

    private final EditorScreen s = new EditorScreen();

    /** Paint tab, red, a 10 px brush and the split bar at this position. */
    private void redPaint(int split) {
        s.click(R.id.txt_paint_rel);
        s.swatch(R.id.picker_paint, "#E53935");
        s.seek(R.id.paint_size_seekbar, 9);
        s.seek(R.id.paint_split_seekbar, split);
    }

    @Test
    public void freehandStrokeIsDrawnInSplitCopies() {
        redPaint(3);
        s.drag(140, 50, 180, 50);
        Bitmap canvas = s.canvas();
        for (int[] p : new int[][]{{160, 50}, {270, 160}, {160, 270}, {50, 160}}) {
            assertTrue(near(canvas.getPixel(p[0], p[1]), RED));
        }
        // 10 px wide: 4 px off the line is inside, 8 px is not.
        assertTrue(near(canvas.getPixel(160, 54), RED));
        assertTrue(near(canvas.getPixel(160, 58), Color.WHITE));
        assertTrue(near(canvas.getPixel(240, 80), Color.WHITE));

        // Holding the size bar previews the 10 px brush: a circle 10 px across.
        SeekBar bar = s.view(R.id.paint_size_seekbar);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 9f / bar.getMax(), bar.getHeight() / 2f, 0));
        View preview = s.view(R.id.brushSizeView);
        Bitmap shown = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(shown));
        int cx = shown.getWidth() / 2, cy = shown.getHeight() / 2;
        assertEquals(9, bar.getProgress());
        assertTrue(near(shown.getPixel(cx + 3, cy), Color.RED));
        assertEquals(0, Color.alpha(shown.getPixel(cx + 7, cy)));
    }

    @Test
    public void shapesAreResizedAppliedAndUndone() {
        redPaint(1);

        // A filled rectangle over 200..260 x 40..100, grown by 10 px on each side, applied.
        s.click(R.id.radio_rect_paint);
        s.click(R.id.radio_fill);
        s.drag(200, 40, 260, 100);
        RelativeLayout brush = s.view(R.id.brushview_rel);
        View rect = brush.getChildAt(0);
        float right = rect.getX() + rect.getWidth() - 15, bottom = rect.getY() + rect.getHeight() - 15;
        s.drag(right, bottom, right + 10, bottom + 10);
        assertEquals(View.VISIBLE, s.view(R.id.txt_btn_apply_paint).getVisibility());
        s.click(R.id.txt_btn_apply_paint);
        Bitmap withRect = s.canvas();
        // Inside only the grown rectangle, and the copy half a turn away.
        assertTrue(near(withRect.getPixel(193, 70), RED) && near(withRect.getPixel(127, 250), RED));
        assertTrue(near(withRect.getPixel(230, 70), RED));

        // A stroked circle: its outline is painted, its middle is not.
        s.click(R.id.radio_circle_paint);
        s.click(R.id.radio_stroke);
        s.drag(40, 40, 120, 120);
        ResizableCircleView circle = (ResizableCircleView) brush.getChildAt(0);
        PointF at = circle.getMainRect(), size = circle.getWH();
        int cx = (int) (at.x + size.x / 2), cy = (int) (at.y + size.y / 2), left = (int) at.x;
        s.click(R.id.txt_btn_apply_paint);
        Bitmap withCircle = s.canvas();
        assertTrue(near(withCircle.getPixel(left, cy), RED) && near(withCircle.getPixel(320 - left, 320 - cy), RED));
        assertTrue(near(withCircle.getPixel(cx, cy), Color.WHITE));

        s.click(R.id.btn_undo_paint);
        assertTrue(near(s.canvas().getPixel(left, cy), Color.WHITE));
        assertTrue(near(s.canvas().getPixel(230, 70), RED));
        s.click(R.id.btn_redo_paint);
        assertTrue(near(s.canvas().getPixel(left, cy), RED));
    }

    @Test
    public void shapeHandlesFollowTheRotationAndKeepAMinimumSize() {
        redPaint(1);

        // A rectangle turned a quarter by its rotate handle: a drag to the left along its
        // height makes it 40 px taller, not wider.
        s.click(R.id.radio_rect_paint);
        s.drag(200, 40, 260, 100);
        RelativeLayout brush = s.view(R.id.brushview_rel);
        View rect = brush.getChildAt(0);
        float left = rect.getX() + 15, top = rect.getY() + 15, bottom = rect.getY() + rect.getHeight() - 15;
        s.drag(left, bottom, left, top);
        assertEquals(90f, rect.getRotation(), 0);
        int width = rect.getWidth(), height = rect.getHeight();
        s.drag(left, bottom, left - 20, bottom);
        assertEquals(width, rect.getWidth(), 2);
        assertEquals(height + 40, rect.getHeight(), 2);

        // A circle dragged far inward by its scale handle stops before its inner circle vanishes.
        s.click(R.id.txt_btn_apply_paint);
        s.click(R.id.radio_circle_paint);
        s.drag(40, 40, 120, 120);
        ResizableCircleView circle = (ResizableCircleView) brush.getChildAt(0);
        float right = circle.getX() + circle.getWidth() - 15, end = circle.getY() + circle.getHeight() - 15;
        s.drag(right, end, right - 50, end - 50);
        assertTrue(circle.getWH().x > 0);
    }

    @Test
    public void backgroundFromSwatchDialogAndReset() {
        s.click(R.id.txt_bg_rel);
        s.swatch(R.id.picker_bg, "#8E24AA");
        assertTrue(near(s.canvas().getPixel(10, 10), Color.parseColor("#8E24AA")));

        // The dialog starts from that purple; its brightest, fullest purple is picked.
        s.pickBrightestInDialog(R.id.btn_txtColor_bg);
        int bright = s.canvas().getPixel(10, 10);
        assertTrue(Color.blue(bright) > 240 && Color.green(bright) < 20 && Color.red(bright) > 120);

        // No colour: the saved canvas is transparent there.
        s.click(R.id.btn_reset_color_bg);
        assertEquals(0, Color.alpha(s.canvas().getPixel(10, 10)));
    }
}
