package com.fennotro.demo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import touch.MultiTouchListener;

/**
 * The rules the image sticker's frame rests on (its handles in the editor: EditorStickerTest).
 */
@RunWith(RobolectricTestRunner.class)
public class StickerFrameTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A drag reports whether the view's centre lies within 5 px of the parent's centre lines.
     */
    @Test
    public void dragReportsTheCentreLines() {
        FrameLayout parent = new FrameLayout(context);
        View view = new View(context);
        parent.addView(view, new FrameLayout.LayoutParams(100, 100));
        parent.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 300, 300);
        final List<String> calls = new ArrayList<>();
        MultiTouchListener listener = new MultiTouchListener(context).setOnTouchCallbackListener(
                new MultiTouchListener.TouchCallbackListener() {
                    public void onTouchCallback(View v) { calls.add("down"); }
                    public void onTouchMoveCallback(View v) { calls.add("move"); }
                    public void onTouchUpCallback(View v) { calls.add("up"); }
                    public void onCenterPosX(View v) { calls.add("x"); }
                    public void onCenterPosY(View v) { calls.add("y"); }
                    public void onCenterPosXY(View v) { calls.add("xy"); }
                    public void onOtherPos(View v) { calls.add("other"); }
                });
        long t = SystemClock.uptimeMillis();
        // the view's centre starts at (50, 50); the parent's is (150, 150)
        float[][] moves = {{104, 96}, {0, 100}, {100, 20}, {60, 60}};
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (float[] m : moves) {
            listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, m[0], m[1], 0));
        }
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 60, 0));
        assertEquals(List.of("down", "xy", "move", "y", "move", "x", "move", "other", "move", "up"), calls);
        assertEquals(60, view.getX(), 0);

        calls.clear();
        listener.setEnabled(false);
        assertEquals(false, listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        assertEquals(0, calls.size());
    }

    /**
     * The hue bar is in degrees: 0 and a full turn leave colours as they are, half a turn does
     * not, and luminance is kept.
     */
    @Test
    public void adjustHueIsIdentityAtZeroAndAFullTurn() {
        for (int degrees : new int[]{0, 360}) {
            float[] m = matrix(degrees);
            float[] identity = new ColorMatrix().getArray();
            for (int i = 0; i < 20; i++) {
                assertEquals("hue " + degrees + " [" + i + "]", identity[i], m[i], 1e-5f);
            }
        }
        float[] half = matrix(180);
        // pure red turned half way keeps little red but its luminance 0.213
        assertEquals(0.213f - 0.787f, half[0], 1e-3f);
        assertEquals(0.213f, 0.213f * half[0] + 0.715f * half[5] + 0.072f * half[10], 1e-3f);
    }

    private static float[] matrix(int degrees) {
        ColorMatrix m = new ColorMatrix();
        ((ColorMatrixColorFilter) ColorFilterGenerator.adjustHue(degrees)).getColorMatrix(m);
        return m.getArray();
    }

    /**
     * The frame's info is its centre, its content box (the frame less 27 px a side for the icons)
     * and its rotation, whatever was set and nudged.
     */
    @Test
    public void componentInfoIsTheCentreAndContentBoxOfTheFrame() {
        ResizableStickerView frame = new ResizableStickerView(context);
        ComponentInfo info = new ComponentInfo();
        info.setRES_ID("sticker_1");
        info.setPOS_X(200);
        info.setPOS_Y(150);
        info.setWIDTH(100);
        info.setHEIGHT(60);
        info.setROTATION(30);
        frame.setComponentInfo(info);
        assertEquals(154, frame.getLayoutParams().width);
        assertEquals(123, frame.getX(), 0);
        assertEquals(30, frame.getRotation(), 0);

        frame.incrX();
        frame.decY();
        frame.setRotation(-10);
        ComponentInfo back = frame.getComponentInfo();
        assertEquals(201, back.getPOS_X(), 0);
        assertEquals(149, back.getPOS_Y(), 0);
        assertEquals(100, back.getWIDTH());
        assertEquals(60, back.getHEIGHT());
        assertEquals(-10, back.getROTATION(), 0);
        assertNotEquals(null, back.getCOLORTYPE());
    }
}
