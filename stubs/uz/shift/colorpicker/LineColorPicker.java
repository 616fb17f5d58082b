/*
 * Stand-in for the line colour picker library's view (uz.shift.colorpicker.LineColorPicker,
 * served by no registry here): a row of equal colour cells inflated from XML. A touch selects a
 * cell, marks it and tells the listener; setSelectedColor selects and tells too.
 */
package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LineColorPicker extends View {

    private int[] colors = new int[0];
    private int selectedIndex = -1;
    private boolean isColorSelected = false;
    private OnColorChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        selectedIndex = -1;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the cell of this colour (none if it is not in the palette) and tells the listener.
     */
    public void setSelectedColor(int color) {
        selectedIndex = -1;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                selectedIndex = i;
                break;
            }
        }
        isColorSelected = selectedIndex >= 0;
        invalidate();
        if (listener != null)
            listener.onColorChanged(color);
    }

    /**
     * Shows or hides the marker of the selected cell.
     */
    public void setColorSelected(boolean selected) {
        isColorSelected = selected;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (colors.length == 0 || getWidth() == 0)
            return false;
        int index = (int) (event.getX() * colors.length / getWidth());
        selectedIndex = Math.max(0, Math.min(colors.length - 1, index));
        isColorSelected = true;
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null)
            listener.onColorChanged(colors[selectedIndex]);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colors.length == 0)
            return;
        float cell = getWidth() / (float) colors.length;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i * cell, 0, (i + 1) * cell, getHeight(), paint);
        }
        if (isColorSelected && selectedIndex >= 0) {
            float stroke = getHeight() / 8f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.WHITE);
            canvas.drawRect(selectedIndex * cell + stroke / 2, stroke / 2,
                    (selectedIndex + 1) * cell - stroke / 2, getHeight() - stroke / 2, paint);
        }
    }
}
