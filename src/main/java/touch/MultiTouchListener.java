package touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.torrolin.logomaker.ImageUtils;

/**
 * Drags the view it is attached to with one finger and reports the gesture. While moving, it also
 * tells whether the view's centre lies on the parent's vertical or horizontal centre line, so a
 * caller can show guides or snap there.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private boolean isEnabled = true;
    private TouchCallbackListener listener = null;
    /**
     * How far, in pixels, a centre may be from the parent's centre line and still count as on it.
     */
    private final float centerTolerance;

    private float startRawX, startRawY;
    private float startX, startY;

    public MultiTouchListener(Context context) {
        centerTolerance = ImageUtils.dpToPx(context, 5);
    }

    public MultiTouchListener setEnabled(boolean enabled) {
        this.isEnabled = enabled;
        return this;
    }

    public MultiTouchListener setOnTouchCallbackListener(TouchCallbackListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Positions are set with setX and setY from the raw (screen) movement since DOWN, so the drag
     * follows the finger whatever the view's rotation.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!isEnabled)
            return false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = view.getParent();
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(true);
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                startX = view.getX();
                startY = view.getY();
                if (listener != null)
                    listener.onTouchCallback(view);
                break;
            case MotionEvent.ACTION_MOVE:
                view.setX(startX + event.getRawX() - startRawX);
                view.setY(startY + event.getRawY() - startRawY);
                if (listener != null) {
                    reportCenter(view);
                    listener.onTouchMoveCallback(view);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                    listener.onTouchUpCallback(view);
                break;
            default:
                break;
        }
        return true;
    }

    private void reportCenter(View view) {
        if (!(view.getParent() instanceof View)) {
            listener.onOtherPos(view);
            return;
        }
        View parent = (View) view.getParent();
        float centerX = view.getX() + view.getWidth() / 2f;
        float centerY = view.getY() + view.getHeight() / 2f;
        boolean onX = Math.abs(centerX - parent.getWidth() / 2f) <= centerTolerance;
        boolean onY = Math.abs(centerY - parent.getHeight() / 2f) <= centerTolerance;
        if (onX && onY)
            listener.onCenterPosXY(view);
        else if (onX)
            listener.onCenterPosX(view);
        else if (onY)
            listener.onCenterPosY(view);
        else
            listener.onOtherPos(view);
    }

    public interface TouchCallbackListener {
        void onTouchCallback(View view);

        void onTouchMoveCallback(View view);

        void onTouchUpCallback(View view);

        void onCenterPosX(View view);

        void onCenterPosY(View view);

        void onCenterPosXY(View view);

        void onOtherPos(View view);
    }
}
