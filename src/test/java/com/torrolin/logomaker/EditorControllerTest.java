/*
 * Checks two controller rules through an EditorScreen: the panel's colour goes to the last touched
 * frame, and a text screen result replaces the text being edited only while that edit is open. The
 * text screen is never built here; textScreenAnswers answers the editor's recorded Intent
 * directly, so each step is a click, an answer, then an idle.
 */
package com.torrolin.logomaker;

import static com.torrolin.logomaker.EditorScreen.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.fennotro.textmodule.AutofitTextRel;
import com.fennotro.textmodule.TextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules of the controller that the editing jobs rest on: which layer the panel acts on, and when
 * a text screen result replaces a text rather than adding one.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorControllerTest {

    /**
     * Sticker 1 draws in BLUE, as the unchanged frame at (90, 90) shows.
     */
    private static final int BLUE = Color.parseColor("#1E88E5"), GREEN = Color.parseColor("#43A047");

    /**
     * JUnit builds a new instance for each test, so each starts with a fresh editor.
     */
    private final EditorScreen s = new EditorScreen();

    @Test
    public void theTouchedFrameIsTheOneThePanelColours() {
        s.pickSticker(1);
        s.drag(160, 160, 90, 90);
        s.pickSticker(1);
        s.drag(160, 160, 230, 90);
        s.click(R.id.lay_colorOpacity);
        // The second sticker added is the one selected, so green lands only at (230, 90).
        s.swatch(R.id.picker1, "#43A047");
        Bitmap first = s.canvas();
        assertTrue(near(first.getPixel(230, 90), GREEN) && near(first.getPixel(90, 90), BLUE));

        // A tap on the other frame moves the selection there.
        s.touch(MotionEvent.ACTION_DOWN, 90, 90);
        // Down and up at (90, 90) select the first frame, so red goes there and the green one
        // keeps its colour.
        s.touch(MotionEvent.ACTION_UP, 90, 90);
        s.swatch(R.id.picker1, "#E53935");
        Bitmap second = s.canvas();
        assertTrue(near(second.getPixel(90, 90), Color.parseColor("#E53935")) && near(second.getPixel(230, 90), GREEN));
    }

    /** Answers the text screen started last as it does on Done with this text, or on Back. */
    private void textScreenAnswers(String text) {
        Intent sent = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), sent.getComponent().getClassName());
        // The reply keeps every extra the editor sent and overrides only text, gravity and
        // field_two; null text means a cancel with no data.
        Intent result = text == null ? null : new Intent().putExtras(sent.getExtras())
                .putExtra("text", text).putExtra("gravity", "C").putExtra("field_two", "");
        shadowOf(s.activity).receiveResult(sent, text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        EditorScreen.idle();
    }

    private String textOf(int frame) {
        return ((AutofitTextRel) s.frames.getChildAt(frame)).getTextInfo().getTEXT();
    }

    @Test
    public void anEditReplacesItsTextAndACancelledEditDoesNotSwallowTheNextAdd() {
        s.click(R.id.txt_text_rel);
        s.click(R.id.btn_addText);
        textScreenAnswers("one");
        assertEquals(1, s.layers.getChildCount());

        s.click(R.id.lay_edit_btn);
        // peek leaves the Intent queued for textScreenAnswers to take.
        assertEquals("one", shadowOf(s.activity).peekNextStartedActivity().getStringExtra("text"));
        textScreenAnswers("two");
        assertEquals(1, s.layers.getChildCount());
        assertEquals("two", textOf(0));

        s.click(R.id.lay_edit_btn);
        // The cancelled edit must not leave the editor in edit mode, or "three" would replace
        // "two" instead of adding a layer.
        textScreenAnswers(null);
        s.click(R.id.txt_text_rel);
        s.click(R.id.btn_addText);
        textScreenAnswers("three");
        assertEquals(2, s.layers.getChildCount());
        assertEquals("two", textOf(0));
        assertEquals("three", textOf(1));
    }
}
