package com.torrolin.logomaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The editor as its tests drive it: started as the home screen starts it, then taps, drags and
 * seek bars as a user makes them, and the canvas read back as pixels. Points are canvas points,
 * sent through the window; while erase mode zooms in they are points of the zoomed view.
 */
public class EditorScreen {

    public final StickerEditorActivity activity;
    /** main_rel (the canvas), layer_container (the drawn copies) and sticker_rel (the frames). */
    public final RelativeLayout mainRel, layers, frames;
    private long downTime;

    public EditorScreen() {
        activity = Robolectric.buildActivity(StickerEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StickerEditorActivity.class)).setup().get();
        idle();
        mainRel = view(R.id.main_rel);
        layers = view(R.id.layer_container);
        frames = view(R.id.sticker_rel);
    }

    /** Runs what is due, a frame later: layout passes and short animations. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    public void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Opens the sticker tab and taps the sticker at this position of the list. */
    public void pickSticker(int position) {
        click(R.id.txt_sticker_rel);
        RecyclerView list = view(R.id.sticker_recycler);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** One touch event at canvas coordinates, sent through the window. */
    public void touch(int action, float x, float y) {
        send(action, x, y, SystemClock.uptimeMillis());
        idle();
    }

    private void send(int action, float x, float y, long time) {
        int[] at = new int[2];
        view(R.id.main_rel_parent).getLocationInWindow(at);
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = time;
        }
        MotionEvent event = MotionEvent.obtain(downTime, time, action, at[0] + x, at[1] + y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two quick taps at a canvas point, 60 ms apart. */
    public void doubleTap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            send(i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, now + 60 * i);
        }
        idle();
    }

    /** A finger moved from one canvas point to another. */
    public void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    /** Taps a view at a point of its own. */
    public static void tap(View v, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            v.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Taps the bar where this progress lies. */
    public void seek(int id, int progress) {
        SeekBar bar = view(id);
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        tap(bar, bar.getPaddingLeft() + track * progress / (float) bar.getMax(), bar.getHeight() / 2f);
        assertEquals(progress, bar.getProgress());
    }

    /** Taps the swatch of this colour in a colour picker row. */
    public void swatch(int id, String color) {
        View picker = view(id);
        int index = java.util.Arrays.asList(sticker.EditorDefaults.colors).indexOf(color);
        tap(picker, (index + 0.5f) * picker.getWidth() / sticker.EditorDefaults.colors.length, picker.getHeight() / 2f);
    }

    /** Opens the colour dialog with this button, picks its brightest, fullest colour and presses OK. */
    public void pickBrightestInDialog(int buttonId) {
        click(buttonId);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        tap(square, square.getMeasuredWidth() - 1, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The canvas as saved: background and layers, without the frames. */
    public Bitmap canvas() {
        return draw(view(R.id.bg_image), layers);
    }

    /** The layers alone, on a clear ground. */
    public Bitmap layersOnly() {
        return draw(layers);
    }

    private Bitmap draw(View... views) {
        Bitmap bitmap = Bitmap.createBitmap(mainRel.getWidth(), mainRel.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        for (View v : views) {
            v.draw(c);
        }
        return bitmap;
    }

    public static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40
                && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }
}
