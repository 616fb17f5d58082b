/*
 * A RelativeLayout that paints its whole area in the color_selected colour behind its children.
 */
package com.torrolin.logomaker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

public class SplitRelativeView extends RelativeLayout {

    private Context context;

    public SplitRelativeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setContext(context);
        // A layout draws nothing by default; onDraw must run to paint the colour.
        setWillNotDraw(false);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawColor covers the full clip. Children are drawn afterwards by dispatchDraw, so they
        // appear on top.
        canvas.drawColor(ContextCompat.getColor(context, R.color.color_selected));
    }


}
