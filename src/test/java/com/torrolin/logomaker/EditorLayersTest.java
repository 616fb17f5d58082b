package com.torrolin.logomaker;

import static com.torrolin.logomaker.EditorScreen.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import app.sticker.DrawingView;

import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The layers panel lists every layer, the top one first; dragging a row restacks the layers and
 * their frames, and a row's delete button removes the layer of that row.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorLayersTest {

    private static final int RED = Color.parseColor("#E53935"), BLUE = Color.parseColor("#1E88E5");

    private final EditorScreen s = new EditorScreen();
    private View circle, square, drawing;

    /** The red circle, the blue square over it, both centred; then a stroke on top. */
    private DragListView threeLayersInPanel() {
        s.pickSticker(0);
        s.pickSticker(1);
        s.click(R.id.txt_paint_rel);
        s.drag(20, 20, 60, 20);
        circle = s.layers.getChildAt(0);
        square = s.layers.getChildAt(1);
        drawing = s.layers.getChildAt(2);
        s.click(R.id.btn_layControls);
        assertEquals(View.VISIBLE, s.view(R.id.lay_container).getVisibility());
        return s.view(R.id.drag_list_view);
    }

    @SuppressWarnings("unchecked")
    private static List<View> rows(DragListView list) {
        View[] views = new View[list.getAdapter().getItemCount()];
        for (int i = 0; i < views.length; i++) {
            views[i] = ((List<Pair<Long, View>>) list.getAdapter().getItemList()).get(i).second;
        }
        return Arrays.asList(views);
    }

    private static View rowView(DragListView list, int row, int id) {
        return list.getRecyclerView().findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    @Test
    public void panelListsEveryLayerTopFirstAndDeletesOne() {
        DragListView list = threeLayersInPanel();
        assertEquals(Arrays.asList(drawing, square, circle), rows(list));
        // Each row shows a picture of its layer.
        ImageView squareRow = (ImageView) rowView(list, 1, R.id.image1);
        assertTrue(near(((BitmapDrawable) squareRow.getDrawable()).getBitmap().getPixel(160, 160), BLUE));

        // The bottom row is the circle, hidden under the square.
        rowView(list, 2, R.id.img_delete).performClick();
        EditorScreen.idle();
        assertEquals(Arrays.asList(drawing, square), rows(list));
        assertEquals(Arrays.asList(square, drawing), Arrays.asList(s.layers.getChildAt(0), s.layers.getChildAt(1)));
        assertEquals(1, s.frames.getChildCount());
        assertEquals(String.valueOf(square.getId()), s.frames.getChildAt(0).getTag());
    }

    @Test
    public void dragRestacksLayersAndFramesAndRowsStillMapToLayers() {
        DragListView list = threeLayersInPanel();
        View circleFrame = s.frames.getChildAt(0);
        // The circle's row, from the bottom of the list to its top.
        RecyclerView rv = list.getRecyclerView();
        float x = 80, from = rv.getChildAt(2).getTop() + 36, to = 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 8; i++) {
            EditorScreen.idle();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 8, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, to, 0));
        EditorScreen.idle();

        assertEquals(Arrays.asList(circle, drawing, square), rows(list));
        assertEquals(circle, s.layers.getChildAt(2));
        assertEquals(circleFrame, s.frames.getChildAt(1));
        assertTrue(near(s.canvas().getPixel(160, 160), RED));

        // Row 0 is now the circle, then the drawing: both go, and painting again starts a new
        // drawing on top.
        rowView(list, 0, R.id.img_delete).performClick();
        EditorScreen.idle();
        assertEquals(Arrays.asList(square, drawing), Arrays.asList(s.layers.getChildAt(0), s.layers.getChildAt(1)));
        assertTrue(near(s.canvas().getPixel(160, 160), BLUE));
        rowView(list, 0, R.id.img_delete).performClick();
        EditorScreen.idle();
        assertEquals(1, s.layers.getChildCount());
        assertTrue(near(s.canvas().getPixel(40, 20), Color.WHITE));
        s.click(R.id.lay_frame);
        s.click(R.id.txt_paint_rel);
        s.drag(20, 20, 60, 20);
        View painted = s.layers.getChildAt(1);
        assertTrue(painted instanceof DrawingView);
        assertNotSame(drawing, painted);
        assertTrue(near(s.canvas().getPixel(40, 20), Color.BLACK));
    }
}
