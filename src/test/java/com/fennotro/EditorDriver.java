package com.fennotro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.demo.view.ResizableStickerView;
import com.torrolin.logomaker.R;
import com.torrolin.logomaker.StickerEditorActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Drives StickerEditorActivity as a user does. Points are canvas points: the canvas is 320 px
 * square (the screen width) and touches land at its position in the window, so while erase mode
 * zooms in they are points of the zoomed view.
 */
public final class EditorDriver {

    public final StickerEditorActivity activity;
    /** layer_container (the drawn copies) and sticker_rel (the frames). */
    public final RelativeLayout layers, frames;
    private final int[] origin = new int[2];
    private long time = SystemClock.uptimeMillis(), downTime;

    public EditorDriver() {
        activity = Robolectric.buildActivity(StickerEditorActivity.class).setup().get();
        layers = activity.findViewById(R.id.layer_container);
        frames = activity.findViewById(R.id.sticker_rel);
        frames.getLocationInWindow(origin);
    }

    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
        idle(50);
    }

    /** Opens the sticker tab and picks sticker i of the list; it comes at the centre, 106 px. */
    public ResizableStickerView addSticker(int i) {
        click(R.id.txt_sticker_rel);
        ((RecyclerView) activity.findViewById(R.id.sticker_recycler)).getChildAt(i).performClick();
        idle(50);
        return (ResizableStickerView) frames.getChildAt(frames.getChildCount() - 1);
    }

    public void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN)
            downTime = time;
        MotionEvent event = MotionEvent.obtain(downTime, time, action, origin[0] + x, origin[1] + y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        time += 30;
    }

    /** Presses at (x0, y0), moves to (x1, y1) in two steps and lifts. */
    public void drag(float x0, float y0, float x1, float y1) {
        time += 1000;
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
        idle(50);
    }

    public void tap(float x, float y) {
        drag(x, y, x, y);
    }

    /** Two quick taps. */
    public void doubleTap(float x, float y) {
        time += 1000;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        time += 60;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle(50);
    }

    /** Taps the view (by id) at this fraction of its width, half way down. */
    public void tapAcross(int id, float fraction) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        drag(at[0] + view.getWidth() * fraction - origin[0], at[1] + view.getHeight() / 2f - origin[1],
                at[0] + view.getWidth() * fraction - origin[0], at[1] + view.getHeight() / 2f - origin[1]);
    }

    /** Moves a seek bar as a finger would. */
    public void seek(int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        activity.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        activity.onProgressChanged(bar, progress, true);
        activity.onStopTrackingTouch(bar);
    }

    /** The layers as drawn, one pixel per canvas pixel. */
    public Bitmap canvas() {
        Bitmap bitmap = Bitmap.createBitmap(layers.getWidth(), layers.getHeight(), Bitmap.Config.ARGB_8888);
        layers.draw(new Canvas(bitmap));
        return bitmap;
    }
}
