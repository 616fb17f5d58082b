/*
 * Shows an editable rectangle: a RectImageView inset inside a dashed frame, with a delete handle
 * at the top-left, a rotate handle at the bottom-left and a scale handle at the bottom-right. A
 * MultiTouchListener on the whole view moves it. The rotate handle turns it around its on-screen
 * centre and snaps it to right angles. The scale handle resizes it about its centre by changing
 * layout width, height and margins. Each handle listener stores state in fields on ACTION_DOWN and
 * reads it on each ACTION_MOVE, so a move only makes sense after its down. On touch down, move and
 * up the view sends main_iv's position and size and this view's rotation to an optional
 * SplitBrushView through drawRect, and the brush setters pass settings on to main_iv, that view,
 * or both.
 */
package com.fennotro.demo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import res.Anims;
import res.Drawables;

import touch.MultiTouchListener;

/**
 * Implements the MultiTouchListener callback so that dragging the whole view, not just the
 * handles, also refreshes the split view.
 */
public class ResizableRectView extends RelativeLayout implements MultiTouchListener.TouchCallbackListener {

    /**
     * Width and height of this view when a scale gesture starts; the size on each move is computed
     * from these, not from the previous move.
     */
    int basew, baseh;
    /**
     * Raw screen touch point where the scale gesture started; each move measures its drag vector
     * from here.
     */
    int basex, basey;
    /**
     * Left and top layout margins when the scale gesture started; moves shift them by the
     * projected drag so the centre stays put.
     */
    int margl, margt;
    private Context context;
    public RectImageView main_iv;
    private ImageView scale_iv;
    private ImageView rotate_iv;
    private ImageView delete_iv;
    /**
     * Holds the return value of setDefaultTouchListener from init; writing this field does not
     * itself add or remove the drag listener.
     */
    public boolean isMultiTouchEnabled = true;
    /**
     * The 35 is replaced in init by 27.5dp converted to pixels; it is the inset of main_iv on
     * every side, and so the band the handles sit in.
     */
    private int extraMargin = 35;
    private int margin5dp = 2;
    private int buttonSize;
    /**
     * Starts at 200dp in pixels as the initial layout size and is overwritten with the layout size
     * when a scale gesture ends.
     */
    private int savedWidth;
    private int savedHeight;
    private BrushTouchEventListener listener;
    private SplitBrushView splitBrushView;
    public static final String TAG = "ResizableStickerView";


    /**
     * All three constructors call init, so creating the view in code or from XML builds the same
     * children and listeners.
     */
    public ResizableRectView(Context context) {
        super(context);
        init(context);
    }

    public ResizableRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ResizableRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        main_iv = new RectImageView(this.context);
        scale_iv = new ImageView(this.context);
        rotate_iv = new ImageView(this.context);
        delete_iv = new ImageView(this.context);

        // Example at density 2.0: 27.5dp becomes 55px, 2.5dp becomes 5px and 25dp becomes 50px.
        extraMargin = (int) dpToPx(this.context, 27.5f);

        margin5dp = (int) dpToPx(this.context, 2.5f);

        buttonSize = (int) dpToPx(this.context, 25);

        savedWidth = (int) dpToPx(this.context, 200);
        savedHeight = (int) dpToPx(this.context, 200);

        scale_iv.setImageResource(Drawables.scaleIcon);

        rotate_iv.setImageResource(Drawables.rotateIcon);

        delete_iv.setImageResource(Drawables.deleteIcon);

        // settig params for this
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(savedWidth, savedHeight);

        // settig params for main iv
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // In dp, the 2.5dp handle margin plus the 25dp handle equals the 27.5dp inset, so the
        // handles fill the band outside main_iv without covering it; rounding each value
        // separately can shift this by a pixel.
        closeLp.setMargins(extraMargin, extraMargin, extraMargin, extraMargin);
        closeLp.addRule(RelativeLayout.END_OF);

        // settig params for scale iv
        RelativeLayout.LayoutParams lp_scale = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        lp_scale.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp_scale.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp_scale.setMargins(margin5dp, margin5dp, margin5dp, margin5dp);

        // settig params for rotate iv
        RelativeLayout.LayoutParams lp_rotate = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        lp_rotate.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp_rotate.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lp_rotate.setMargins(margin5dp, margin5dp, margin5dp, margin5dp);

        // settig params for delete iv
        RelativeLayout.LayoutParams lp_delete = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        lp_delete.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp_delete.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lp_delete.setMargins(margin5dp, margin5dp, margin5dp, margin5dp);

        // setting layout
        setLayoutParams(lp);
        setBackgroundResource(Drawables.dashed);

        // adding view
        addView(main_iv);
        main_iv.setLayoutParams(closeLp);

        addView(delete_iv);
        delete_iv.setLayoutParams(lp_delete);
        // zoomInScale is assigned further down in init, and this listener only reads it when
        // tapped, by which time it is loaded.
        delete_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is read when the tap happens and must be non-null, because
                // onAnimationEnd calls removeView on it.
                final ViewGroup parent = (ViewGroup) getParent();
                // Setting the listener on the shared animation replaces any earlier one, so
                // repeated taps leave only one removal callback.
                zoomInScale.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        parent.removeView(ResizableRectView.this);
                    }
                });
                // The listener is told before the animation starts, while the view is still
                // attached; the actual removal waits for the animation to end.
                if (listener != null)
                    listener.onDeleteBrushView(ResizableRectView.this);
                main_iv.startAnimation(zoomInScale);
            }
        });
        addView(rotate_iv);
        rotate_iv.setLayoutParams(lp_rotate);
        rotate_iv.setOnTouchListener(rotateTouchListener);
        addView(scale_iv);
        scale_iv.setLayoutParams(lp_scale);
        scale_iv.setOnTouchListener(scaleTouchListener);
        scale_iv.setTag("scale_iv");

        scale = AnimationUtils.loadAnimation(getContext(), Anims.scale);
        zoomOutScale = AnimationUtils.loadAnimation(getContext(), Anims.zoomOut);
        zoomInScale = AnimationUtils.loadAnimation(getContext(), Anims.zoomIn);

        // Makes the whole view draggable at once and records that state.
        isMultiTouchEnabled = setDefaultTouchListener(true);
    }

    /**
     * Puts main_iv's bottom-left corner, (left, top + height), through a rotation by minus the
     * view's rotation about the origin (0,0), not about the view's centre. For example, at a
     * rotation of 90 the point (10,0) maps to (0,-10).
     */
    private float[] rotatePoints(float left, float top) {

        float[] pts = new float[]{left, top + main_iv.getHeight()};

        Matrix transform = new Matrix();
        transform.postRotate(-getRotation());
        transform.mapPoints(pts);
        return pts;
    }

    private RectF rotateRect(RectF rect) {

        Matrix m = new Matrix();
        m.preRotate(getRotation(), rect.width() / 2, rect.height() / 2);
        m.mapRect(rect);
        return rect;
    }

    /**
     * The density comes from Resources.getSystem(), not from the passed context, and the result is
     * rounded to a whole pixel but returned as a float. For example, 25dp at density 3.0 gives 75.
     */
    public float dpToPx(Context context, float valueInDp) {
        Resources r = context.getResources();
        float px = Math.round(valueInDp * Resources.getSystem().getDisplayMetrics().density);
        return px;
    }

    /**
     * Rotates this view so that the handle keeps the angular offset it had from the centre when
     * pressed, which avoids a jump on the first move. Example: the view is at 0 and the touch is
     * at 135 degrees from the centre, so dAngle is -135; moving the touch to 180 degrees gives a
     * rotation of 45.
     */
    private OnTouchListener rotateTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            ResizableRectView sticker = (ResizableRectView) v.getParent();

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    // Stops ancestors, for example a scrolling container, from taking over the
                    // gesture while the handle is dragged.
                    if (sticker != null)
                        sticker.requestDisallowInterceptTouchEvent(true);

                    // The unqualified getParent() here is the container that holds this view; the
                    // callback ignores its argument anyway.
                    onTouchCallback((View) getParent());
                    // calculate the center point of the holder
                    Rect rect = new Rect();
                    ((View) v.getParent()).getGlobalVisibleRect(rect);
                    centerX = rect.exactCenterX();
                    centerY = rect.exactCenterY();

                    vAngle = ((View) v.getParent()).getRotation();
                    tAngle = Math.atan2(centerY - event.getRawY(), centerX - event.getRawX()) * 180 / Math.PI;
                    dAngle = vAngle - tAngle;

                    break;

                case MotionEvent.ACTION_MOVE:

                    if (sticker != null)
                        sticker.requestDisallowInterceptTouchEvent(true);

                    onTouchMoveCallback((View) getParent());

                    angle = Math.atan2(centerY - event.getRawY(), centerX - event.getRawX()) * 180 / Math.PI;

                    // The rotation is applied unsnapped first and then set again below after
                    // snapping, so the last value set is the snapped one.
                    float newAngle = (float) (angle + dAngle);
                    ((View) v.getParent()).setRotation(newAngle);
                    ((View) v.getParent()).invalidate();
                    ((View) v.getParent()).requestLayout();

                    // snap to the nearest right angle within 5 degrees
                    if (Math.abs(90 - Math.abs(newAngle)) <= 5) {
                        newAngle = newAngle > 0 ? 90 : -90;
                    }
                    if (Math.abs(0 - Math.abs(newAngle)) <= 5) {
                        newAngle = newAngle > 0 ? 0f : -0f;
                    }
                    if (Math.abs(180 - Math.abs(newAngle)) <= 5) {
                        newAngle = newAngle > 0 ? 180 : -180;
                    }

                    ((View) v.getParent()).setRotation(newAngle);
                    break;

                case MotionEvent.ACTION_UP:
                    // Only ACTION_UP sends the final state; ACTION_CANCEL falls to default and
                    // sends nothing.
                    onTouchUpCallback((View) getParent());
                    break;
                default:
                    break;
            }
            // Consuming every event is what lets this handle keep receiving the MOVE and UP events
            // after DOWN.
            return true;
        }
    };

    /**
     * Shared between DOWN and MOVE of the rotate handle; they hold meaningful values only after a
     * DOWN has set them.
     */
    float centerX = 0, centerY = 0;

    double vAngle = 0;
    double tAngle = 0;
    double dAngle = 0;

    /**
     * Set only through setMainLayoutWH and returned by the two getters; nothing in this view's
     * layout depends on them.
     */
    float widthMain = 0;
    float heightMain = 0;

    public float getMainWidth() {
        return widthMain;
    }

    public float getMainHeight() {
        return heightMain;
    }

    /**
     * The returned point is this view's x and y plus main_iv's offset inside it, which is
     * extraMargin after layout. It is the top-left of main_iv before rotation, in the parent's
     * coordinates, for example x 100 plus 55 gives 155. The rotation is passed to drawRect
     * separately.
     */
    public PointF getMainRect() {
        int[] coords = new int[2];
        main_iv.getLocationOnScreen(coords);
        float leftVal = coords[0];
        float topVal = coords[1];

        float w = main_iv.getWidth();
        float h = main_iv.getHeight();

        rotatePoints(leftVal, topVal);

        float leftValUpdated = getX() + main_iv.getX();
        float topValUpdated = getY() + main_iv.getY();

        return new PointF(leftValUpdated, topValUpdated);
    }

    /**
     * The x field carries main_iv's own reported width and the y field its height; this is a size,
     * not a position.
     */
    public PointF getWH() {
        float w = main_iv.getViewWidth();
        float h = main_iv.getViewHeight();
        return new PointF(w, h);
    }

    double angle = 0;

    /**
     * Resizes this view symmetrically: the drag vector is projected onto the view's rotated axes,
     * each side grows by that amount, and the margins move back by the same amount, so the centre
     * stays fixed.
     */
    private OnTouchListener scaleTouchListener = new OnTouchListener() {

        @Override
        @SuppressLint("NewApi")
        public boolean onTouch(View v, MotionEvent event) {

            ResizableRectView sticker = (ResizableRectView) v.getParent();

            int action = event.getAction();

            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();

            // The cast requires this view's layout params to be RelativeLayout.LayoutParams; they
            // are read again on every event, so the changes made on each move are kept.
            LayoutParams params = (LayoutParams) ResizableRectView.this.getLayoutParams();

            switch (action) {

                case MotionEvent.ACTION_DOWN:

                    if (sticker != null)
                        sticker.requestDisallowInterceptTouchEvent(true);

                    // Sends the current rectangle to the split view before any size change.
                    onTouchCallback((View) getParent());

                    ResizableRectView.this.invalidate();
                    basex = X;
                    basey = Y;
                    basew = getWidth();
                    baseh = getHeight();
                    int[] location = new int[2];
                    ResizableRectView.this.getLocationOnScreen(location);
                    margl = params.leftMargin;
                    margt = params.topMargin;
                    break;

                case MotionEvent.ACTION_MOVE:

                    if (sticker != null)
                        sticker.requestDisallowInterceptTouchEvent(true);

                    onTouchMoveCallback((View) getParent());

                    // atan2 gives degrees in (-180, 180]; adding 360 to negatives moves this into
                    // [0, 360), which does not change the cosine or sine below.
                    float touchAngle = (float) Math.toDegrees(Math.atan2(Y - basey, X - basex));
                    if (touchAngle < 0)
                        touchAngle += 360;
                    int w = X - basex;
                    int h = Y - basey;
                    // sw and sh are the drag's components along the view's own x and y axes.
                    // Example at rotation 0, dragging 30 right and 20 down: the angle is about
                    // 33.7, the length is about 36.06, and sw and sh come out near 30 and 20.
                    // Truncating to int can drop one.
                    int sw = (int) (Math.sqrt(w * w + h * h) * Math.cos(Math.toRadians(touchAngle - getRotation())));
                    int sh = (int) (Math.sqrt(w * w + h * h) * Math.sin(Math.toRadians(touchAngle - getRotation())));
                    // Doubled because both opposite edges move out by sw (or sh); the margins
                    // below move back by the same sw, so the centre does not shift.
                    int newW = basew + 2 * sw;
                    int newH = baseh + 2 * sh;

                    // nearly square sizes snap to a square, above the same minimum as below
                    if (Math.abs(newW - newH) <= 10) {
                        if (newW > extraMargin * 2 + 1) {
                            params.width = newW;
                            params.leftMargin = margl - sw;
                            params.height = newW;
                            params.topMargin = margt - sw;
                        }
                    } else {
                        if (newW > extraMargin * 2 + 1) {
                            params.width = newW;
                            params.leftMargin = margl - sw;
                        }
                        if (newH > extraMargin * 2 + 1) {
                            params.height = newH;
                            params.topMargin = margt - sh;
                        }
                    }

                    // Setting the params again is what triggers a new layout with the changed size
                    // and margins.
                    ResizableRectView.this.setLayoutParams(params);
                    break;

                case MotionEvent.ACTION_UP:
                    // Stores the size the gesture ended with.
                    savedWidth = getLayoutParams().width;
                    savedHeight = getLayoutParams().height;

                    onTouchUpCallback((View) getParent());

                    break;

                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Each of the three callbacks does the same full redraw of the split view; they are called by
     * the MultiTouchListener and directly by the two handle listeners.
     */
    @Override
    public void onTouchCallback(View view) {
        if (splitBrushView != null) {
            splitBrushView.drawRect(getMainRect(), getWH(), getRotation());
        }
    }

    @Override
    public void onTouchMoveCallback(View view) {
        if (splitBrushView != null) {
            splitBrushView.drawRect(getMainRect(), getWH(), getRotation());
        }
    }

    @Override
    public void onTouchUpCallback(View view) {
        if (splitBrushView != null) {
            splitBrushView.drawRect(getMainRect(), getWH(), getRotation());
        }
    }

    public void onCenterPosX(View view) {

    }

    public void onCenterPosY(View view) {

    }

    public void onCenterPosXY(View view) {

    }

    public void onOtherPos(View view) {

    }

    // for brush color
    public void setBrushColor(int paintColor) {
        // The colour is always set on main_iv; the split view also gets it and is invalidated only
        // when one is attached.
        main_iv.setBrushColor(paintColor);
        if (splitBrushView != null) {
            splitBrushView.setBrushColor(paintColor);
            splitBrushView.invalidate();
        }
    }

    // returns its current state
    public boolean setDefaultTouchListener(boolean yes) {
        if (yes) {
            setOnTouchListener(new MultiTouchListener(context)
                    .setEnabled(true)
                    .setOnTouchCallbackListener(this)
            );
            return true;
        } else {
            setOnTouchListener(null);
            return false;
        }

    }

    // to set the dimensions of this view around the given rect within the frame
    public void setDimensions(RectF rect, float frameWidth, float frameHeight) {

        float rectL = rect.left;
        float rectT = rect.top;
        float rectR = rect.right;
        float rectB = rect.bottom;
        float widthOfRect = rectR - rectL;
        float heightOfRect = rectB - rectT;

        // Resets main_iv to the same inset layout that init gives it, so earlier changes to
        // main_iv's params do not carry over.
        LayoutParams mainParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainParams.setMargins(extraMargin, extraMargin, extraMargin, extraMargin);
        mainParams.addRule(RelativeLayout.END_OF);

        main_iv.setLayoutParams(mainParams);

        float updatedWidth;
        float updatedHeight;
        int updatedtLeftMargin;
        int updatedTopMargin;

        updatedWidth = widthOfRect + extraMargin * 2;
        updatedHeight = heightOfRect + extraMargin * 2;

        float newLeftMargin = 0;
        float newTopMargin = 0;

        // Margins are only written when the frame overflows; otherwise the existing margins are
        // left as they are and only x changes.
        if (updatedWidth > frameWidth) {
            LayoutParams myParams = (LayoutParams) getLayoutParams();
            float extraWrtWidth = (frameWidth - updatedWidth);
            updatedtLeftMargin = (int) (extraWrtWidth);
            myParams.leftMargin = updatedtLeftMargin;

            float ratio = -1;
            float correctXA = (rectL - extraMargin) + ((extraWrtWidth) * ratio);
            newLeftMargin = correctXA;
        } else {
            newLeftMargin = rectL - extraMargin;
        }

        setX(newLeftMargin);

        if (updatedHeight > frameHeight) {
            LayoutParams myParams = (LayoutParams) getLayoutParams();
            float extraWrtHeight = (frameHeight - updatedHeight);
            updatedTopMargin = (int) (extraWrtHeight);
            myParams.topMargin = updatedTopMargin;
            float ratio = -1;
            float correctYA = (rectT - extraMargin) + ((extraWrtHeight) * ratio);
            newTopMargin = correctYA;
        } else {
            newTopMargin = rectT - extraMargin;
        }

        setY(newTopMargin);

        // The width and height are truncated to int; requestLayout applies them and postInvalidate
        // redraws.
        getLayoutParams().width = (int) (updatedWidth);
        getLayoutParams().height = (int) (updatedHeight);
        requestLayout();
        postInvalidate();
    }

    // zoom-in anim
    private Animation zoomInScale;
    private Animation zoomOutScale;
    private Animation scale;

    public void setStrokeWidth(float strokeWidth) {
        // The same value goes to main_iv and, as a pixel size, to the split view.
        main_iv.setStrokeWidth(strokeWidth);
        if (splitBrushView != null) {
            splitBrushView.setBrushSizePx(strokeWidth);
            splitBrushView.invalidate();
        }
    }

    public void setRectFilled(boolean isFilled) {
        main_iv.setFilled(isFilled);
        if (splitBrushView != null) {
            splitBrushView.setFilled(isFilled);
            // drawRect runs right after the fill change so the split view redraws the current
            // rectangle with the new fill.
            splitBrushView.drawRect(getMainRect(), getWH(), getRotation());
        }
    }

    /**
     * Called when the delete handle is tapped, before the zoom animation and before the view is
     * removed from its parent.
     */
    public interface BrushTouchEventListener {
        void onDeleteBrushView(View brushView);
    }

    /**
     * Holds a single listener; a new call replaces the old one, and the return value allows
     * chained calls.
     */
    public ResizableRectView setOnTouchCallbackListener(BrushTouchEventListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Passing null detaches the split view; the touch callbacks and the split and mode setters
     * then do nothing, and the other setters only affect main_iv.
     */
    public void setSplitBrushView(SplitBrushView splitBrushView) {
        this.splitBrushView = splitBrushView;
    }

    public void setNumberOfSplits(int numberOfSplits) {
        // Only the split view is changed; main_iv is not told the split count.
        if (splitBrushView != null) {
            splitBrushView.setNumberOfSpilits(numberOfSplits);
            splitBrushView.invalidate();
        }
    }

    public void setMode(StickerDrawingView.BrushMode brushMode) {

        if (splitBrushView != null) {
            // Like the split count, the mode only reaches the split view and is ignored when none
            // is attached.
            splitBrushView.setBrushMode(brushMode);
            splitBrushView.invalidate();
        }
    }

    /**
     * Only stores the values returned by getMainWidth and getMainHeight; it triggers no layout or
     * redraw.
     */
    public void setMainLayoutWH(float widthMal, float heightMal) {
        widthMain = widthMal;
        heightMain = heightMal;
    }

}
