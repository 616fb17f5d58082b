/*
 * Lets the user drag out a rectangle or oval over an image and reports its bounds. Touch events
 * store the drag's start and end corners and trigger a redraw. onDraw then paints the shape inside
 * the box those corners span, and on finger lift the same box goes to the registered listener. The
 * single Paint is shared state: setFilled, setBrushColor and setStrokeWidth each rewrite it, and
 * its style decides both how the shape looks and whether the reported bounds are padded.
 */
package com.torrolin.logomaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ShapeDrawView extends ImageView implements View.OnTouchListener {
	private Context context = null;
	private Paint paint = null;
	private int brushColor = Color.BLACK;
	private boolean rectangle = true;
	private boolean filled = true;
	private OnRectCreatedListener onRectCreatedListener = null;
	/**
	 * strokeWidth holds the value given to setStrokeWidth, and pixelStrokeWidth holds that value
	 * passed through ImageUtils.dpToPx. The Paint and the padding use pixelStrokeWidth. Both start
	 * at 2 until setStrokeWidth is first called.
	 */
	private float strokeWidth = 2f;
	private float pixelStrokeWidth = 2f;

	/**
	 * These are the corners of the current drag in view coordinates. All are zero before the first
	 * touch, so onDraw then draws an empty shape.
	 */
	private float touchStartX;
	private float touchEndX;
	private float touchStartY;
	private float touchEndY;

	public ShapeDrawView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context    = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(brushColor);
		paint.setStyle(Paint.Style.FILL);
		// Half alpha here matches the default filled mode, as setFilled(true) would set it.
		paint.setAlpha(127);

		setOnTouchListener(this);
	}

	public boolean isFilled() {
		return this.filled;
	}

	public int getBrushColor() {
		return this.brushColor;
	}

	public float getStrokeWidth() {
		return this.strokeWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Path path = new Path();
		path.moveTo(touchStartX, touchStartY);
		path.lineTo(touchEndX, touchEndY);
		path.close();
		RectF rect = new RectF();
		// computeBounds orders the corners whichever way the finger moved. A drag from (100, 50)
		// to (20, 80) gives left 20, top 50, right 100, bottom 80.
		path.computeBounds(rect, true);
		path.reset();
		if (rectangle) {
			canvas.drawRect(rect, paint);
		} else {
			canvas.drawOval(rect, paint);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				touchStartX = event.getX();
				touchStartY = event.getY();
				// Start and end are the same point here, so a new drag first shows an empty shape
				// instead of the previous one.
				touchEndX = event.getX();
				touchEndY = event.getY();
				invalidate();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				touchEndX = event.getX();
				touchEndY = event.getY();
				invalidate();
				break;
			}
			case MotionEvent.ACTION_UP: {
				touchEndX = event.getX();
				touchEndY = event.getY();
				invalidate();

				if (null != this.onRectCreatedListener) {
					Path path = new Path();
					path.moveTo(touchStartX, touchStartY);
					path.lineTo(touchEndX, touchEndY);
					path.close();
					RectF rect = new RectF();
					path.computeBounds(rect, true);
					// With pixelStrokeWidth 4, bounds (20, 50, 100, 80) are reported as (18, 48,
					// 102, 82). Filled shapes get an unpadded copy.
					if (!filled) {
						// Pad by half the stroke width so the outline is not cut off at the edges.
						this.onRectCreatedListener.onRectCreated(this, new RectF(rect.left - pixelStrokeWidth / 2f, rect.top - pixelStrokeWidth / 2f, rect.right + pixelStrokeWidth / 2f, rect.bottom + pixelStrokeWidth / 2f));
					} else {
						this.onRectCreatedListener.onRectCreated(this, new RectF(rect.left, rect.top, rect.right, rect.bottom));
					}
				}
				break;
			}
		}
		// Returning true for every event keeps this view receiving the move and up events of the
		// gesture. Other actions, such as cancel, change nothing.
		return true;
	}


	public void setBrushColor(int color) {
		brushColor = color;
		this.paint.setColor(color);
		// setColor also replaces the alpha, so the current mode is reapplied to restore it.
		setFilled(filled);
		invalidate();
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
		if (filled) {
			paint.setColor(brushColor);
			paint.setStyle(Paint.Style.FILL);
			// setColor replaces the alpha, so in filled mode the half alpha must come after it.
			paint.setAlpha(127);
		} else {
			paint.setAlpha(255);
			paint.setAntiAlias(true);
			paint.setColor(brushColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(pixelStrokeWidth);
		}
		postInvalidate();
	}

	public void setOnRectCreated(OnRectCreatedListener onRectCreatedListener) {
		this.onRectCreatedListener = onRectCreatedListener;
	}

	public void setRectangle(boolean rectangle) {
		this.rectangle = rectangle;
		this.invalidate();
	}

	public void setStrokeWidth(float width) {
		this.strokeWidth = width;
		this.pixelStrokeWidth = ImageUtils.dpToPx(context, this.strokeWidth);
		// The width shows only in outline mode, because a FILL paint ignores it.
		this.paint.setStrokeWidth(this.pixelStrokeWidth);
		invalidate();
	}

	/**
	 * Called once per gesture, on finger lift, with a new RectF.
	 */
	public interface OnRectCreatedListener {
		void onRectCreated(ShapeDrawView view, RectF boundsF);
	}
}
