package com.torrolin.logomaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The editor as its tests drive it: started as the home screen starts it, then taps, drags and
 * seek bars as a user makes them, and the canvas read back as pixels.
 */
class EditorScreen {

    final StickerEditorActivity activity;
    final RelativeLayout mainRel, layers, frames;
    private long downTime;

    EditorScreen() {
        activity = Robolectric.buildActivity(StickerEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StickerEditorActivity.class)).setup().get();
        idle();
        mainRel = view(R.id.main_rel);
        layers = view(R.id.layer_container);
        frames = view(R.id.sticker_rel);
    }

    /** Runs what is due, a frame later: layout passes and short animations. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Opens the sticker tab and taps the sticker at this position of the list. */
    void pickSticker(int position) {
        click(R.id.txt_sticker_rel);
        RecyclerView list = view(R.id.sticker_recycler);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** One touch event at canvas coordinates, sent through the window. */
    void touch(int action, float x, float y) {
        int[] at = new int[2];
        view(R.id.main_rel_parent).getLocationInWindow(at);
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** A finger moved from one canvas point to another. */
    void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    /** Taps a view at a point of its own. */
    static void tap(View v, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            v.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Taps the bar where this progress lies. */
    void seek(int id, int progress) {
        SeekBar bar = view(id);
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        tap(bar, bar.getPaddingLeft() + track * progress / (float) bar.getMax(), bar.getHeight() / 2f);
        assertEquals(progress, bar.getProgress());
    }

    /** Taps the swatch of this colour in a colour picker row. */
    void swatch(int id, String color) {
        View picker = view(id);
        int index = java.util.Arrays.asList(sticker.EditorDefaults.colors).indexOf(color);
        tap(picker, (index + 0.5f) * picker.getWidth() / sticker.EditorDefaults.colors.length, picker.getHeight() / 2f);
    }

    /** The canvas as saved: background and layers, without the frames. */
    Bitmap canvas() {
        Bitmap bitmap = Bitmap.createBitmap(mainRel.getWidth(), mainRel.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        view(R.id.bg_image).draw(c);
        layers.draw(c);
        return bitmap;
    }

    static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40
                && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }
}
