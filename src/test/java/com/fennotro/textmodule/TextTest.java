/*
 * Drives the editor's text flow under Robolectric. Each test clicks Add text or an edit route on
 * an EditorScreen, takes the Intent the editor started, builds TextActivity from that Intent,
 * types and presses Done, then hands the result back with receiveResult and idles before it
 * checks. Results are checked on the editor's two containers, layers (the drawn TextStickerView)
 * and frames (the AutofitTextRel holding the TextInfo), and on pixels counted in a 96 px box. The
 * order matters: an Intent must be taken from the editor before a screen can be built from it, and
 * the result must be delivered and idled before anything is read.
 */
package com.fennotro.textmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.sticker.TextStickerView;

import com.torrolin.logomaker.EditorScreen;
import com.torrolin.logomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Text in the editor: the text screen adds and edits it, the panel styles its copies. A new text
 * comes centred at (160, 96), 96 px square, white with a black shadow of 5.
 */
@RunWith(RobolectricTestRunner.class)
public class TextTest {

    /** Text tab, Add text: the Intent sent to the text screen. */
    private static Intent addText(EditorScreen editor) {
        // The tab click comes first, then Add text; the Intent for the text screen is read only
        // after both clicks.
        editor.click(R.id.txt_text_rel);
        editor.click(R.id.btn_addText);
        return nextTextScreen(editor);
    }

    private static Intent nextTextScreen(EditorScreen editor) {
        // getNextStartedActivity removes the Intent it returns, so each call sees the next started
        // screen; if nothing was started it is null and getComponent throws, which fails the test
        // too.
        Intent sent = shadowOf(editor.activity).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), sent.getComponent().getClassName());
        return sent;
    }

    /** Types into the text screen started with sent, picks the alignment, presses Done. */
    private static Intent type(Intent sent, String text, int alignId) {
        // setup() runs the screen through create, start and resume, so its views exist before they
        // are found and clicked.
        TextActivity screen = Robolectric.buildActivity(TextActivity.class, sent).setup().get();
        ((EditText) screen.findViewById(R.id.edit_text)).setText(text);
        screen.findViewById(alignId).performClick();
        screen.findViewById(R.id.btn_text_done).performClick();
        // Done finishes the screen whatever the text; only the result code tells whether a text
        // came back.
        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        // Anything but RESULT_OK gives null, which emptyTextOrBackAddsNothing relies on for blank
        // text.
        return shadow.getResultCode() == Activity.RESULT_OK ? shadow.getResultIntent() : null;
    }

    private static EditorScreen editorWithText(String text) {
        EditorScreen editor = new EditorScreen();
        Intent sent = addText(editor);
        // receiveResult delivers the reply for this very Intent to the editor, and idle runs the
        // work it posts before the caller looks.
        shadowOf(editor.activity).receiveResult(sent, Activity.RESULT_OK, type(sent, text, R.id.btn_align_left));
        EditorScreen.idle();
        return editor;
    }

    /** Pixels of exactly this colour in the box of side 96 centred at (x, y). */
    private static int count(Bitmap canvas, int colour, int x, int y) {
        // Rows and columns run from centre - 48 inclusive to centre + 48 exclusive, 96 × 96 = 9216
        // pixels; at (160, 96) that is x 112..207 and y 48..143. Only exact colour matches count,
        // so the thresholds callers use leave room for blended edges.
        int n = 0;
        for (int i = x - 48; i < x + 48; i++)
            for (int j = y - 48; j < y + 48; j++)
                if (canvas.getPixel(i, j) == colour) n++;
        return n;
    }

    @Test
    public void addTextOpensTheTextScreenAndItsResultAddsALayer() {
        EditorScreen editor = new EditorScreen();
        Intent sent = addText(editor);
        assertEquals("", sent.getStringExtra("text"));
        Intent result = type(sent, "Hi", R.id.btn_align_left);
        // the screen hands back what it was given, with the same types
        assertEquals(160f, result.getFloatExtra("X", 0), 0);
        assertEquals(96, result.getIntExtra("wi", 0));
        assertEquals("L", result.getStringExtra("gravity"));

        shadowOf(editor.activity).receiveResult(sent, Activity.RESULT_OK, result);
        EditorScreen.idle();
        assertEquals(1, editor.layers.getChildCount());
        assertTrue(editor.layers.getChildAt(0) instanceof TextStickerView);
        TextInfo info = ((AutofitTextRel) editor.frames.getChildAt(0)).getTextInfo();
        assertEquals("Hi", info.getTEXT());
        assertEquals("default.ttf", info.getFONT_NAME());
        assertEquals(Color.WHITE, info.getTEXT_COLOR());
        assertEquals(Color.BLACK, info.getSHADOW_COLOR());
        assertEquals(5, info.getSHADOW_PROG());
        assertEquals(160, info.getPOS_X(), 0);
        assertEquals(96, info.getPOS_Y(), 0);
        // More than 50 pure white pixels in the box shows the text was really drawn at its centre.
        assertTrue(count(editor.layersOnly(), Color.WHITE, 160, 96) > 50);
    }

    @Test
    public void doubleTapOrTheEditButtonReopensTheTextAndReplacesIt() {
        EditorScreen editor = editorWithText("Hi");
        editor.doubleTap(160, 96);
        Intent sent = nextTextScreen(editor);
        assertEquals("Hi", sent.getStringExtra("text"));
        assertEquals("L", sent.getStringExtra("gravity"));

        // No idle here: the counts staying at one layer and one frame show the result replaced the
        // text rather than adding one.
        shadowOf(editor.activity).receiveResult(sent, Activity.RESULT_OK, type(sent, "Yo", R.id.btn_align_right));
        assertEquals(1, editor.layers.getChildCount());
        assertEquals(1, editor.frames.getChildCount());
        TextInfo info = ((AutofitTextRel) editor.frames.getChildAt(0)).getTextInfo();
        assertEquals("Yo", info.getTEXT());
        // The right alignment is stored as "R" in FIELD_FOUR.
        assertEquals("R", info.getFIELD_FOUR());

        editor.click(R.id.lay_edit_btn);
        assertEquals("Yo", nextTextScreen(editor).getStringExtra("text"));
    }

    /** With two copies, the second is turned half round the canvas centre, at (160, 224). */
    @Test
    public void fontColourOpacityAndShadowChangeTheCopies() {
        EditorScreen editor = editorWithText("Hi");
        // A drag that starts and ends at the text's centre selects its frame without moving it.
        editor.drag(160, 96, 160, 96);
        editor.click(R.id.lay_controlStkr);
        // Split 1 gives two copies; the second sits half a turn round the centre (160, 160): 160 +
        // (160 - 96) = 224.
        editor.seek(R.id.split_seekbar, 1);
        int red = 0xFFE53935;
        // colour picked from the canvas (the pick screen's own test shows the picking)
        editor.click(R.id.btn_piclColorS);
        Intent pick = shadowOf(editor.activity).getNextStartedActivity();
        // The colour comes back as the "color" extra, as the pick screen would send it.
        shadowOf(editor.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("color", red));
        Bitmap canvas = editor.layersOnly();
        assertTrue(count(canvas, red, 160, 96) > 50);
        assertTrue(count(canvas, red, 160, 224) > 50);

        editor.click(R.id.lay_colorOpacity);
        // At opacity 50 the text is blended with what lies under it, so no pixel stays exactly red
        // in either copy.
        editor.seek(R.id.alpha_seekBar, 50);
        canvas = editor.layersOnly();
        assertEquals(0, count(canvas, red, 160, 96));
        assertEquals(0, count(canvas, red, 160, 224));

        editor.click(R.id.lay_erase); // the font list, for text
        ((RecyclerView) editor.activity.findViewById(R.id.font_recyclerView)).getChildAt(2).performClick();
        // The left operand is the old bitmap, read before the assignment runs; the comparison
        // shows a change and canvas then holds the new image for the next step.
        assertFalse(canvas.sameAs(canvas = editor.layersOnly()));
        assertEquals("OPENSANS-REGULAR.TTF", ((AutofitTextRel) editor.frames.getChildAt(0)).getFontName());

        editor.click(R.id.lay_shadow);
        editor.swatch(R.id.pickerShadow, "#1E88E5");
        assertFalse(canvas.sameAs(canvas = editor.layersOnly()));
        // Both the shadow colour and its size must each change the drawing, not only the stored
        // TextInfo.
        editor.seek(R.id.seekBar_shadow, 20);
        assertFalse(canvas.sameAs(editor.layersOnly()));
        TextInfo info = ((AutofitTextRel) editor.frames.getChildAt(0)).getTextInfo();
        assertEquals(0xFF1E88E5, info.getSHADOW_COLOR());
        assertEquals(20, info.getSHADOW_PROG());
    }

    /** A line break keeps the text large: each line fits the box, not the smallest size. */
    @Test
    public void textOnTwoLinesIsSizedToFillTheBox() {
        Bitmap canvas = editorWithText("Hi\nHi").layersOnly();
        // Two lines give more than 300 white pixels where one line needs only 50, so the text was
        // not shrunk to its smallest size.
        assertTrue(count(canvas, Color.WHITE, 160, 96) > 300);
    }

    @Test
    public void emptyTextOrBackAddsNothing() {
        EditorScreen editor = new EditorScreen();
        Intent sent = addText(editor);
        // Blank text yields no OK result, so nothing is sent back to add.
        assertNull(type(sent, "  ", R.id.btn_align_center));

        // A second screen built from the same Intent is left with Back, which sets
        // RESULT_CANCELED.
        TextActivity screen = Robolectric.buildActivity(TextActivity.class, sent).setup().get();
        screen.findViewById(R.id.btn_text_back).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        // Delivering the cancel with no data must leave both containers empty.
        shadowOf(editor.activity).receiveResult(sent, Activity.RESULT_CANCELED, null);
        assertEquals(0, editor.layers.getChildCount());
        assertEquals(0, editor.frames.getChildCount());
    }
}
