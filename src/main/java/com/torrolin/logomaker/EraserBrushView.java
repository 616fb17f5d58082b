/*
 * An ImageView that lets the user drag out a rectangle or an oval over its image and reports the
 * shape's bounds when the finger lifts. Touch handling records the press point as one corner and
 * the latest finger point as the opposite corner, and every touch event invalidates the view so
 * onDraw redraws the shape from those four coordinates. A single Paint is shared by all setters:
 * setFilled switches it between a half-transparent fill and an opaque outline, and setBrushColor
 * and setStrokeWidth change it in place. On ACTION_UP the OnRectCreated listener receives the
 * bounds, widened by half the stroke when the shape is outlined.
 */
package com.torrolin.logomaker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class EraserBrushView extends ImageView implements View.OnTouchListener {
    /**
     * Kept only so setStrokeWidth can convert dp to pixels.
     */
    private Context mContext=null;
    private Paint canvaPaint=null;
    private int brushColor = Color.BLACK;
    private boolean isRectangle = true;
    private boolean isFilled= true;
    private OnRectCreated onRectCreated = null;
    /**
     * left/top hold the press point and right/bottom the latest point. The latest point may lie
     * above or left of the press point; onDraw and onTouch reorder them through computeBounds.
     */
    private float left, top, right, bottom;
    /**
     * strokeWidthPx keeps the value exactly as passed to setStrokeWidth and is what getStrokeWidth
     * returns, while strokeWidth holds the converted pixel value that the Paint and the ACTION_UP
     * padding use. Both start at 2 with no conversion.
     */
    private float strokeWidthPx = 2;
    private float strokeWidth =2;

    public EraserBrushView(Context context) {
        super(context);
        initView(context);
    }

    public EraserBrushView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EraserBrushView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public boolean isRectangle() {
        return isRectangle;
    }

    public void setRectangle(boolean rectangle) {
        isRectangle = rectangle;
        invalidate();
    }


    public interface OnRectCreated {
        void onRectCreated(EraserBrushView view, RectF rect);
    }

    public void setOnRectCreated(OnRectCreated onRectCreated) {
        this.onRectCreated = onRectCreated;
    }

    /**
     * Starts the Paint in filled mode and registers the view as its own touch listener, so it
     * handles its own drags without outside wiring.
     */
    private void initView(Context context) {
        this.mContext = context;
        canvaPaint=new Paint();
        canvaPaint.setAntiAlias(true);
        canvaPaint.setColor(brushColor);
        canvaPaint.setStyle(Paint.Style.FILL);
        // Must come after setColor, because setColor replaces the alpha too; 127 of 255 gives a
        // fill of about half opacity.
        canvaPaint.setAlpha(127);
        setOnTouchListener(this);
    }

    /**
     * Rebuilds the shared Paint for the chosen mode: a fill at alpha 127, or an opaque outline
     * with round joins and caps at the current pixel stroke width.
     */
    public void setFilled(boolean filled) {
        isFilled = filled;
        if (isFilled) {
            canvaPaint.setColor(brushColor);
            canvaPaint.setStyle(Paint.Style.FILL);
            canvaPaint.setAlpha(127);
        } else {
            canvaPaint.setAlpha(255);
            canvaPaint.setAntiAlias(true);
            canvaPaint.setColor(brushColor);
            canvaPaint.setStyle(Paint.Style.STROKE);
            canvaPaint.setStrokeJoin(Paint.Join.ROUND);
            canvaPaint.setStrokeCap(Paint.Cap.ROUND);
            canvaPaint.setStrokeWidth(strokeWidth);
        }
        postInvalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidthPx = strokeWidth;
        // Example: 3 dp at display density 2 gives 6 px for drawing, while getStrokeWidth still
        // returns 3.
        this.strokeWidth = ImageUtils.dpToPx(mContext,strokeWidth);
        canvaPaint.setStrokeWidth(this.strokeWidth);
        invalidate();
    }

    public void setBrushColor(int color) {
        this.brushColor = color;
        canvaPaint.setColor(brushColor);
        // setColor also replaces the alpha, so the current mode is reapplied to restore it.
        setFilled(isFilled);
        invalidate();
    }

    public int getBrushColor() {
        return brushColor;
    }

    public boolean isFilled() {
        return isFilled;
    }

    public float getStrokeWidth() {
        return strokeWidthPx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The line from the press point to the latest point only serves to get a normalized
        // rectangle. A press at (100,80) released at (40,20) gives bounds (40,20,100,80). Before
        // any touch, all four values are 0 and the shape is empty.
        Path path = new Path();
        path.moveTo(left, top);
        path.lineTo(right, bottom);
        path.close();
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        path.reset();

        if (isRectangle) {
            canvas.drawRect(bounds, canvaPaint);
        } else {
            canvas.drawOval(bounds, canvaPaint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Actions other than down, move and up fall through and leave the coordinates as they are.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                left = event.getX();
                top = event.getY();

                // Both corners are reset to the press point, so the previous shape vanishes and a
                // tap with no movement reports a zero-size rectangle.
                right = event.getX();
                bottom = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                right = event.getX();
                bottom = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                right = event.getX();
                bottom = event.getY();
                invalidate();

                if (onRectCreated != null) {
                    Path path = new Path();
                    path.moveTo(left, top);
                    path.lineTo(right, bottom);
                    path.close();
                    RectF bounds = new RectF();
                    path.computeBounds(bounds, true);

                    // outlined shapes extend half the stroke width beyond the drawn bounds
                    if (!isFilled) {
                        // Example: with a 6 px stroke, bounds (40,20,100,80) are reported as
                        // (37,17,103,83).
                        onRectCreated.onRectCreated(this, new RectF(bounds.left - strokeWidth/2, bounds.top - strokeWidth/2, bounds.right + strokeWidth/2, bounds.bottom + strokeWidth/2));
                    }else {
                        onRectCreated.onRectCreated(this, new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom));
                    }
                }
                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }
}
