package com.torrolin.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The colour-pick screen: it shows the image it was given, a tap picks the pixel under the
 * finger, Done hands the colour back.
 */
@RunWith(RobolectricTestRunner.class)
public class PickColorTest {

    private static final int RED = 0xFFE53935, BLUE = 0xFF1E88E5;

    /**
     * Starts the screen with this Intent (recreated once, as by a rotation, if asked), taps image
     * pixel (x, y) unless x < 0, presses pick_done or pick_back.
     */
    private static ShadowActivity pick(Intent intent, boolean recreate, float x, float y, int button) {
        ActivityController<PickColorImageActivity> controller = Robolectric.buildActivity(PickColorImageActivity.class, intent).setup();
        PickColorImageActivity screen = (recreate ? controller.recreate() : controller).get();
        if (x >= 0) {
            ImageView image = screen.findViewById(R.id.pick_image);
            float[] at = {x, y};
            image.getImageMatrix().mapPoints(at);
            int[] origin = new int[2];
            image.getLocationInWindow(origin);
            long t = SystemClock.uptimeMillis();
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, origin[0] + at[0], origin[1] + at[1], 0));
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, origin[0] + at[0], origin[1] + at[1], 0));
        }
        screen.findViewById(button).performClick();
        assertTrue(screen.isFinishing());
        return shadowOf(screen);
    }

    /**
     * A red sticker moved left and a blue one at the centre: the colour picked from the red one
     * tints the blue one, and then the background.
     */
    @Test
    public void pickedCanvasColourGoesToTheStickerOrBackground() {
        EditorScreen editor = new EditorScreen();
        editor.pickSticker(0);
        editor.drag(160, 160, 60, 160);
        editor.pickSticker(1);
        assertEquals(BLUE, editor.canvas().getPixel(160, 160));

        editor.click(R.id.btn_piclColorS);
        Intent sent = shadowOf(editor.activity).getNextStartedActivity();
        assertEquals(PickColorImageActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(RED, PickColorImageActivity.sourceImage.getPixel(60, 160));
        Intent result = pick(sent, false, 60, 160, R.id.pick_done).getResultIntent();
        assertEquals(RED, result.getIntExtra("color", 0));
        shadowOf(editor.activity).receiveResult(sent, Activity.RESULT_OK, result);
        assertEquals(RED, editor.canvas().getPixel(160, 160));

        editor.click(R.id.txt_bg_rel);
        editor.click(R.id.btn_piclColor_bg);
        sent = shadowOf(editor.activity).getNextStartedActivity();
        shadowOf(editor.activity).receiveResult(sent, Activity.RESULT_OK, pick(sent, false, 60, 160, R.id.pick_done).getResultIntent());
        assertEquals(RED, ((ColorDrawable) editor.activity.findViewById(R.id.bg_image).getBackground()).getColor());
    }

    /**
     * On its own: the touch is mapped through the fitted image to its pixel, also after a
     * rotation; with no tap Done returns the start colour; Back returns nothing.
     */
    @Test
    public void screenPicksThePixelUnderTheFinger() {
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.setPixel(31, 5, Color.GREEN);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickColorImageActivity.class)
                .putExtra("way", "stkr").putExtra("visiPosition", 0).putExtra("color", Color.MAGENTA);

        PickColorImageActivity.sourceImage = image;
        ShadowActivity done = pick(intent, false, 31.5f, 5.5f, R.id.pick_done);
        assertEquals(Activity.RESULT_OK, done.getResultCode());
        assertEquals(Color.GREEN, done.getResultIntent().getIntExtra("color", 0));

        PickColorImageActivity.sourceImage = image;
        assertEquals(Color.GREEN, pick(intent, true, 31.5f, 5.5f, R.id.pick_done).getResultIntent().getIntExtra("color", 0));

        PickColorImageActivity.sourceImage = image;
        assertEquals(Color.MAGENTA, pick(intent, false, -1, 0, R.id.pick_done).getResultIntent().getIntExtra("color", 0));

        PickColorImageActivity.sourceImage = image;
        assertEquals(Activity.RESULT_CANCELED, pick(intent, false, 31.5f, 5.5f, R.id.pick_back).getResultCode());
    }
}
