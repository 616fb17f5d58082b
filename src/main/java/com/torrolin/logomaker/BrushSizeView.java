/*
 * Draws a filled red circle in the middle of the image while a touched flag is set, as a preview
 * of the brush size. setBrushSizePx takes a size in dp, converts it to pixels with
 * DeviceInfo.dpToPx and keeps half of that as the circle radius. setTouched turns the preview on
 * or off, and both setters trigger a redraw.
 */
package com.torrolin.logomaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.media.DeviceInfo;

public class BrushSizeView extends ImageView{
    private Context context = null;
    private Paint paint = null;
    private float brushSizeDp = 3;
    private float radiusPx = 3;
    private boolean touched = false;

    public BrushSizeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    private void setUp(Context context){
        this.context = context;
        // The dp value is cast to int before conversion, which leaves the default of 3 unchanged;
        // if dpToPx returns 9, the radius becomes 4.5.
        float brushSizePx = DeviceInfo.dpToPx(context, (int)brushSizeDp);
        radiusPx = brushSizePx / 2f;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(radiusPx);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(touched) {
            // Integer division rounds the centre down, so a canvas 101 pixels wide gives x = 50.
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radiusPx, paint);
        }
    }

    public void setBrushSizePx(float brushSizeDp){
        this.brushSizeDp = brushSizeDp;
        float brushSizeInPx = DeviceInfo.dpToPx(context, brushSizeDp);

        radiusPx = brushSizeInPx / 2f;
        paint.setStrokeWidth(radiusPx);
        invalidate();
    }

    public void setTouched(boolean touched){
        this.touched = touched;
        invalidate();
    }
}
