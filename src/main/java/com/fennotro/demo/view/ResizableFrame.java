package com.fennotro.demo.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrolin.logomaker.ImageUtils;

import res.Anims;
import res.Drawables;

import touch.MultiTouchListener;

/**
 * What the two editing frames share, ResizableStickerView (image sticker) and AutofitTextRel
 * (text): a transparent touch area over copy 0 of its layer whose content box is inset by
 * extraMargin on every side, with delete, rotate and scale icons, the dashed border, the handles
 * that turn and resize it about its centre and the forwarding of MultiTouchListener's callbacks to
 * the listener. The subclass adds the icons (with iconParams) in its own child order, hides the
 * border and sets the body's touch listener.
 */
public abstract class ResizableFrame extends RelativeLayout implements MultiTouchListener.TouchCallbackListener {

    protected Context context;
    protected ImageView scale_iv;
    protected ImageView rotate_iv;
    protected ImageView delete_iv;
    protected int extraMargin;
    private int margin5dp;
    private int buttonSize;
    protected ResizableStickerView.TouchEventListener listener;
    protected boolean isBorderVisible = false;

    private Animation zoomInScale;

    protected ResizableFrame(Context context) {
        super(context);
        this.context = context;
        scale_iv = new ImageView(context);
        rotate_iv = new ImageView(context);
        delete_iv = new ImageView(context);

        // Each icon is 25 dp plus a 2.5 dp margin, the width of the band around the content box.
        extraMargin = (int) ImageUtils.dpToPx(context, 27.5f);
        margin5dp = (int) ImageUtils.dpToPx(context, 2.5f);
        buttonSize = (int) ImageUtils.dpToPx(context, 25);

        scale_iv.setImageResource(Drawables.scaleIcon);
        rotate_iv.setImageResource(Drawables.rotateIcon);
        delete_iv.setImageResource(Drawables.deleteIcon);

        zoomInScale = AnimationUtils.loadAnimation(getContext(), Anims.zoomIn);
        delete_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewGroup parent = (ViewGroup) getParent();
                // The listener is told at once; the frame leaves its parent once it has shrunk
                // away (removing it again is harmless if the listener already did).
                zoomInScale.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (parent != null)
                            parent.removeView(ResizableFrame.this);
                    }
                });
                if (listener != null)
                    listener.onDelete(ResizableFrame.this);
                startAnimation(zoomInScale);
            }
        });
        rotate_iv.setOnTouchListener(rotateTouchListener);
        scale_iv.setOnTouchListener(scaleTouchListener);

        setLayoutParams(new RelativeLayout.LayoutParams((int) ImageUtils.dpToPx(context, 200), (int) ImageUtils.dpToPx(context, 200)));
    }

    protected RelativeLayout.LayoutParams iconParams(int verb1, int verb2) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        lp.addRule(verb1, RelativeLayout.TRUE);
        lp.addRule(verb2, RelativeLayout.TRUE);
        lp.setMargins(margin5dp, margin5dp, margin5dp, margin5dp);
        return lp;
    }

    /**
     * Places the frame so that its content box is width x height, centred at x, y and turned by
     * rotation.
     */
    protected void place(float x, float y, int width, int height, float rotation) {
        width += 2 * extraMargin;
        height += 2 * extraMargin;
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
        setX(x - width / 2f);
        setY(y - height / 2f);
        setRotation(rotation);
    }

    // The geometry read back: the centre of the frame and the size of its content box. The size
    // comes from the layout params, so it is current even before the next layout pass.
    protected float getFrameCenterX() {
        return getX() + getLayoutParams().width / 2f;
    }

    protected float getFrameCenterY() {
        return getY() + getLayoutParams().height / 2f;
    }

    protected int getContentWidth() {
        return getLayoutParams().width - 2 * extraMargin;
    }

    protected int getContentHeight() {
        return getLayoutParams().height - 2 * extraMargin;
    }

    /**
     * Shows or hides the dashed border and, through setIconsVisible, the icons. The editor acts on
     * the frame whose border is visible.
     */
    public void setBorderVisibility(boolean visible) {
        isBorderVisible = visible;
        setBackgroundResource(visible ? Drawables.dashed : 0);
        setIconsVisible(visible);
    }

    protected void setIconsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        scale_iv.setVisibility(visibility);
        rotate_iv.setVisibility(visibility);
        delete_iv.setVisibility(visibility);
    }

    /**
     * While another image sticker of the canvas is being erased, this frame takes no touches: they
     * go on to the erase canvas under it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != this && child instanceof ResizableStickerView && ((ResizableStickerView) child).isEditing)
                return false;
        }
        return super.dispatchTouchEvent(event);
    }

    // one-pixel nudges of the arrow buttons
    public void incrX() {
        setX(getX() + 1);
    }

    public void decX() {
        setX(getX() - 1);
    }

    public void incrY() {
        setY(getY() + 1);
    }

    public void decY() {
        setY(getY() - 1);
    }

    @Override
    public void onTouchCallback(View view) {
        if (listener != null)
            listener.onTouchDown(this);
    }

    @Override
    public void onTouchMoveCallback(View view) {
        if (listener != null)
            listener.onTouchMove(this);
    }

    @Override
    public void onTouchUpCallback(View view) {
        if (listener != null)
            listener.onTouchUp(this);
    }

    @Override
    public void onCenterPosX(View view) {
        if (listener != null)
            listener.onCenterX(this);
    }

    @Override
    public void onCenterPosY(View view) {
        if (listener != null)
            listener.onCenterY(this);
    }

    @Override
    public void onCenterPosXY(View view) {
        if (listener != null)
            listener.onCenterXY(this);
    }

    @Override
    public void onOtherPos(View view) {
        if (listener != null)
            listener.onOtherXY(this);
    }

    float centerX = 0, centerY = 0;
    double vAngle = 0;
    double tAngle = 0;
    double dAngle = 0;

    /**
     * Turns the frame about its centre so that it follows the finger's angle around that centre,
     * snapping to the nearest right angle within 5 degrees.
     */
    private OnTouchListener rotateTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    requestDisallowInterceptTouchEvent(true);
                    // The frame turns about its own centre, which rotation does not move. It is
                    // taken in screen coordinates to match the raw touch.
                    int[] parentLocation = new int[2];
                    ((View) getParent()).getLocationOnScreen(parentLocation);
                    centerX = parentLocation[0] + getX() + getLayoutParams().width / 2f;
                    centerY = parentLocation[1] + getY() + getLayoutParams().height / 2f;
                    vAngle = getRotation();
                    tAngle = Math.atan2(centerY - event.getRawY(), centerX - event.getRawX()) * 180 / Math.PI;
                    dAngle = vAngle - tAngle;
                    if (listener != null)
                        listener.onRotateDown(ResizableFrame.this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    double angle = Math.atan2(centerY - event.getRawY(), centerX - event.getRawX()) * 180 / Math.PI;
                    float newAngle = (float) (angle + dAngle);
                    if (Math.abs(90 - Math.abs(newAngle)) <= 5) {
                        newAngle = newAngle > 0 ? 90 : -90;
                    }
                    if (Math.abs(newAngle) <= 5) {
                        newAngle = 0;
                    }
                    if (Math.abs(180 - Math.abs(newAngle)) <= 5) {
                        newAngle = newAngle > 0 ? 180 : -180;
                    }
                    setRotation(newAngle);
                    if (listener != null)
                        listener.onRotateMove(ResizableFrame.this);
                    break;
                case MotionEvent.ACTION_UP:
                    if (listener != null)
                        listener.onRotateUp(ResizableFrame.this);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    int basex, basey;
    int basew, baseh;

    /**
     * Resizes the frame about its centre by twice the drag, measured along the frame's own
     * (rotated) axes. Sizes within 10 px of square snap to square, and the content box never
     * shrinks below one pixel.
     */
    private OnTouchListener scaleTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();
            ViewGroup.LayoutParams params = getLayoutParams();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    requestDisallowInterceptTouchEvent(true);
                    basex = X;
                    basey = Y;
                    basew = params.width;
                    baseh = params.height;
                    centerX = getX() + basew / 2f;
                    centerY = getY() + baseh / 2f;
                    if (listener != null)
                        listener.onScaleDown(ResizableFrame.this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float touchAngle = (float) Math.toDegrees(Math.atan2(Y - basey, X - basex));
                    int w = X - basex;
                    int h = Y - basey;
                    double length = Math.sqrt(w * w + h * h);
                    int sw = (int) (length * Math.cos(Math.toRadians(touchAngle - getRotation())));
                    int sh = (int) (length * Math.sin(Math.toRadians(touchAngle - getRotation())));
                    int newW = basew + 2 * sw;
                    int newH = baseh + 2 * sh;
                    if (Math.abs(newW - newH) <= 10)
                        newH = newW;
                    if (newW > extraMargin * 2 + 1)
                        params.width = newW;
                    if (newH > extraMargin * 2 + 1)
                        params.height = newH;
                    setLayoutParams(params);
                    setX(centerX - params.width / 2f);
                    setY(centerY - params.height / 2f);
                    if (listener != null)
                        listener.onScaleMove(ResizableFrame.this);
                    break;
                case MotionEvent.ACTION_UP:
                    if (listener != null)
                        listener.onScaleUp(ResizableFrame.this);
                    break;
                default:
                    break;
            }
            return true;
        }
    };
}
