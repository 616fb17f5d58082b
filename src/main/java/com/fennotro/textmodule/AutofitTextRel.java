package com.fennotro.textmodule;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fennotro.demo.view.ResizableStickerView;
import com.torrolin.logomaker.ImageUtils;

import res.Anims;
import res.Drawables;

import touch.MultiTouchListener;

/**
 * Editing frame of one text sticker. The text itself is drawn, in all its split copies, by its
 * layer (TextStickerView); this frame is a transparent touch area over copy 0 that shows a dashed
 * border with delete (top-left), rotate (bottom-left) and scale (bottom-right) icons while it is
 * selected. Its text box is inset by extraMargin on every side. A double tap asks for the text to
 * be edited.
 */
public class AutofitTextRel extends RelativeLayout implements MultiTouchListener.TouchCallbackListener {

    private Context context;
    private ImageView scale_iv;
    private ImageView rotate_iv;
    private ImageView delete_iv;
    private int extraMargin;
    private int margin5dp;
    private int buttonSize;
    private TouchEventListener listener;
    private TextInfo textInfo = new TextInfo();
    private boolean isBorderVisible = false;

    private Animation zoomInScale;

    public AutofitTextRel(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        scale_iv = new ImageView(context);
        rotate_iv = new ImageView(context);
        delete_iv = new ImageView(context);

        // Each icon is 25 dp plus a 2.5 dp margin, the width of the band around the text box.
        extraMargin = (int) ImageUtils.dpToPx(context, 27.5f);
        margin5dp = (int) ImageUtils.dpToPx(context, 2.5f);
        buttonSize = (int) ImageUtils.dpToPx(context, 25);

        scale_iv.setImageResource(Drawables.scaleIcon);
        rotate_iv.setImageResource(Drawables.rotateIcon);
        delete_iv.setImageResource(Drawables.deleteIcon);

        addView(delete_iv, iconParams(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT));
        addView(rotate_iv, iconParams(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT));
        addView(scale_iv, iconParams(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT));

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
                            parent.removeView(AutofitTextRel.this);
                    }
                });
                if (listener != null)
                    listener.onDelete(AutofitTextRel.this);
                startAnimation(zoomInScale);
            }
        });
        rotate_iv.setOnTouchListener(rotateTouchListener);
        scale_iv.setOnTouchListener(scaleTouchListener);

        // The body drags the frame; the gesture detector only watches the same events for a
        // double tap.
        final MultiTouchListener multiTouchListener = new MultiTouchListener(context)
                .setEnabled(true)
                .setOnTouchCallbackListener(this);
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null)
                    listener.onDoubleTap(AutofitTextRel.this);
                return true;
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return multiTouchListener.onTouch(v, event);
            }
        });

        setLayoutParams(new RelativeLayout.LayoutParams((int) ImageUtils.dpToPx(context, 200), (int) ImageUtils.dpToPx(context, 200)));
        setBorderVisibility(false);
    }

    private RelativeLayout.LayoutParams iconParams(int verb1, int verb2) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        lp.addRule(verb1, RelativeLayout.TRUE);
        lp.addRule(verb2, RelativeLayout.TRUE);
        lp.setMargins(margin5dp, margin5dp, margin5dp, margin5dp);
        return lp;
    }

    public AutofitTextRel setOnTouchCallbackListener(TouchEventListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Places the frame so that its text box is WIDTH x HEIGHT, centred at POS_X, POS_Y and
     * turned by ROTATION.
     */
    public void setTextInfo(TextInfo info) {
        textInfo = info;
        int width = info.getWIDTH() + 2 * extraMargin;
        int height = info.getHEIGHT() + 2 * extraMargin;
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
        setX(info.getPOS_X() - width / 2f);
        setY(info.getPOS_Y() - height / 2f);
        setRotation(info.getROTATION());
    }

    /**
     * Returns the info with its geometry read back from the frame: the centre of the frame, the
     * size of the text box and the frame's rotation. The size comes from the layout params, so it
     * is current even before the next layout pass.
     */
    public TextInfo getTextInfo() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        textInfo.setPOS_X(getX() + lp.width / 2f);
        textInfo.setPOS_Y(getY() + lp.height / 2f);
        textInfo.setWIDTH(lp.width - 2 * extraMargin);
        textInfo.setHEIGHT(lp.height - 2 * extraMargin);
        textInfo.setROTATION(getRotation());
        return textInfo;
    }

    /**
     * Shows or hides the dashed border and the icons. The editor acts on the frame whose border
     * is visible.
     */
    public void setBorderVisibility(boolean visible) {
        isBorderVisible = visible;
        setBackgroundResource(visible ? Drawables.dashed : 0);
        int visibility = visible ? View.VISIBLE : View.GONE;
        scale_iv.setVisibility(visibility);
        rotate_iv.setVisibility(visibility);
        delete_iv.setVisibility(visibility);
    }

    public boolean getBorderVisibility() {
        return isBorderVisible;
    }

    // The style setters keep the frame's info; the layer is updated by the controller.
    public void setTextFont(String fontName) {
        textInfo.setFONT_NAME(fontName);
    }

    public String getFontName() {
        return textInfo.getFONT_NAME();
    }

    public void setTextColor(int color) {
        textInfo.setTEXT_COLOR(color);
    }

    public int getTextColor() {
        return textInfo.getTEXT_COLOR();
    }

    public void setTextAlpha(int alpha) {
        textInfo.setTEXT_ALPHA(alpha);
    }

    public int getTextAlpha() {
        return textInfo.getTEXT_ALPHA();
    }

    public void setTextShadowColor(int color) {
        textInfo.setSHADOW_COLOR(color);
    }

    public int getTextShadowColor() {
        return textInfo.getSHADOW_COLOR();
    }

    public void setTextShadowProg(int progress) {
        textInfo.setSHADOW_PROG(progress);
    }

    public int getTextShadowProg() {
        return textInfo.getSHADOW_PROG();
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
                        listener.onRotateDown(AutofitTextRel.this);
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
                        listener.onRotateMove(AutofitTextRel.this);
                    break;
                case MotionEvent.ACTION_UP:
                    if (listener != null)
                        listener.onRotateUp(AutofitTextRel.this);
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
     * (rotated) axes. Sizes within 10 px of square snap to square, and the text box never shrinks
     * below one pixel.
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
                        listener.onScaleDown(AutofitTextRel.this);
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
                        listener.onScaleMove(AutofitTextRel.this);
                    break;
                case MotionEvent.ACTION_UP:
                    if (listener != null)
                        listener.onScaleUp(AutofitTextRel.this);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * The image frame's events, with this frame as the view, plus the double tap.
     */
    public interface TouchEventListener extends ResizableStickerView.TouchEventListener {
        void onDoubleTap(View v);
    }
}
