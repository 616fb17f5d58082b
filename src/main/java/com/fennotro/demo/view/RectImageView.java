/*
 * Draws a half-transparent filled rectangle, or an outlined one, over what the ImageView base
 * draws, using one Paint that setFilled reconfigures for each mode. setBrushColor and
 * setStrokeWidth update that Paint and request a redraw, and onDraw picks the rectangle's bounds
 * from isFilled. In outline mode getX, getY, getViewWidth and getViewHeight shift and shrink by
 * the stroke so they report the box onDraw strokes, not the view's own bounds.
 */
package com.fennotro.demo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.torrolin.logomaker.ImageUtils;

@SuppressLint("AppCompatCustomView")
public class RectImageView extends ImageView {
    private Context mContext = null;
    private Paint canvaPaint = null;
    private boolean isFilled = true;
    /**
     * Starts at 2 unconverted; after setStrokeWidth it holds the ImageUtils.dpToPx result, which
     * all the stroke offsets below use.
     */
    private float strokeWidth =  2;
    private int brushColor = Color.BLACK;

    public RectImageView(Context context) {
        super(context);
        initView(context);
    }

    public RectImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RectImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The paint starts as a half-transparent black fill, as setFilled(true) sets it.
     */
    private void initView(Context context) {
        mContext = context;
        canvaPaint = new Paint();
        canvaPaint.setAntiAlias(true);
        canvaPaint.setColor(brushColor);
        canvaPaint.setStyle(Paint.Style.FILL);
        canvaPaint.setAlpha(127);
    }

    public int getBrushColor() {
        return brushColor;
    }

    public float getViewHeight() {

        if (isFilled) {
            return super.getHeight();
        }
        else {
            return super.getHeight() - strokeWidth - strokeWidth/2.0f;
        }
    }

    public float getViewWidth() {

        if (isFilled) {
            return super.getWidth();
        }
        else {
            // The outline box runs from strokeWidth/2 to width minus strokeWidth, so the result is
            // width minus 1.5 strokes; width 200 with stroke 6 gives 191.
            return super.getWidth() - strokeWidth - strokeWidth/2.0f;
        }
    }

    @Override
    public float getX() {
        if (isFilled) {
            return super.getX();
        }
        else {
            return super.getX() + strokeWidth / 2.0f;
        }
    }

    @Override
    public float getY() {
        if (isFilled) {
            return super.getY();
        }
        else {
            // Matches the strokeWidth/2 top inset of the outline box in onDraw.
            return super.getY() + strokeWidth / 2.0f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RectF rectF;

        // A fill covers the whole canvas; an outline is inset because the stroke straddles the
        // rectangle's edges and would otherwise be cut off.
        if (isFilled) {
            rectF = new RectF(0,
                    0,
                    canvas.getWidth(),
                    canvas.getHeight());
        }
        else {
            rectF = new RectF(strokeWidth / 2.0f,
                    strokeWidth / 2.0f,
                    canvas.getWidth() - strokeWidth,
                    canvas.getHeight() - strokeWidth);
        }

        canvas.drawRect(rectF, canvaPaint);
    }

    /**
     * setColor replaces the Paint's alpha too, so setFilled is rerun to restore the mode's alpha
     * and style and to trigger a redraw.
     */
    public void setBrushColor(int brushColor) {
        this.brushColor = brushColor;
        this.canvaPaint.setColor(brushColor);

        setFilled(this.isFilled);
    }

    public void setFilled(boolean isFilled) {

        this.isFilled = isFilled;

        // Alpha goes after the colour here because setColor would overwrite the 127 value.
        if (this.isFilled) {
            this.canvaPaint.setColor(brushColor);
            this.canvaPaint.setStyle(Paint.Style.FILL);
            this.canvaPaint.setAlpha(127);
        }
        else {
            this.canvaPaint.setAlpha(255);
            this.canvaPaint.setAntiAlias(true);
            this.canvaPaint.setColor(brushColor);
            this.canvaPaint.setStyle(Paint.Style.STROKE);
            this.canvaPaint.setStrokeJoin(Paint.Join.ROUND);
            this.canvaPaint.setStrokeCap(Paint.Cap.ROUND);
            this.canvaPaint.setStrokeWidth(strokeWidth);
        }

        // postInvalidate hands the redraw to the UI thread's message loop, so this method may also
        // be called from another thread.
        postInvalidate();
    }

    public void setStrokeWidth(float strokeWidthIn) {
        // mContext is kept only for this conversion; the stored result feeds onDraw and the offset
        // getters, while the Paint width matters only in STROKE style.
        strokeWidth = ImageUtils.dpToPx(mContext, strokeWidthIn);
        this.canvaPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }
}
