/*
 * Turns press-and-hold on a view into repeated clicks. A press fires the click listener at once,
 * then a Runnable that reschedules itself on a Handler keeps firing it until the finger lifts or
 * the gesture is cancelled.
 */
package app.sticker;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class RepeatTouchListener implements View.OnTouchListener {
	private final Handler handler = new Handler();

	private final int initialDelay;
	private final int repeatInterval;
	private final View.OnClickListener clickListener;
	private View pressedView;

	/**
	 * Reschedules itself before clicking, so repeats continue every repeatInterval ms until
	 * removeCallbacks stops them.
	 */
	private final Runnable repeatRunnable = new Runnable() {
		public void run() {
			handler.postDelayed(this, repeatInterval);
			clickListener.onClick(pressedView);
		}
	};

	public RepeatTouchListener(int initialDelay, int repeatInterval, ImageView imageView, View.OnClickListener clickListener) {

		if (clickListener == null)
			throw new IllegalArgumentException("null runnable");
		if (initialDelay < 0 || repeatInterval < 0)
			throw new IllegalArgumentException("negative interval");

		this.initialDelay = initialDelay;
		this.repeatInterval = repeatInterval;
		this.clickListener = clickListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// Clearing any pending run first keeps a single repeat chain. With initialDelay
				// 400 and repeatInterval 100, clicks fire at 0, 400, 500, 600 ms and so on.
				handler.removeCallbacks(repeatRunnable);
				handler.postDelayed(repeatRunnable, initialDelay);
				pressedView = view;
				pressedView.setPressed(true);
				clickListener.onClick(view);
				return true;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(repeatRunnable);
				pressedView.setPressed(false);
				pressedView = null;
				return true;
		}

		return false;
	}
}
