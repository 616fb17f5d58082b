/*
 * An editable circular frame: a CircleImageView fills the frame inside a margin band, and three
 * corner icons delete it, rotate it, or resize it. A MultiTouchListener on the whole view handles
 * dragging, while the rotate and scale icons change the frame's rotation and layout params
 * directly. On every touch down, move and up, the circle's position, size and rotation are pushed
 * to an attached SplitBrushView through drawCircle. The style setters apply to main_iv and, when a
 * SplitBrushView is set, are forwarded to it. Every constructor calls init, which builds the
 * children before any other method can use them.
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
 * Implements TouchCallbackListener so that the MultiTouchListener installed on this view reports
 * drag events back through the onTouch*Callback methods.
 */
public class ResizableCircleView extends RelativeLayout implements MultiTouchListener.TouchCallbackListener {
    public static final String TAG = "ResizableStickerView";
    /**
     * Screen-space center of the frame, captured on rotate ACTION_DOWN; each rotate move measures
     * the finger's angle around this fixed point.
     */
    float cX = 0;
    float cY = 0;
    /**
     * Set by init and later handed to each new MultiTouchListener in setDefaultTouchListener.
     */
    private Context context;
    Animation scale;
    Animation zoomInScale;
    Animation zoomOutScale;
    private ImageView delete_iv;
    /**
     * Replaced in init by 27.5dp. It is the inset of main_iv on all four sides and also sets the
     * minimum frame size during scaling.
     */
    private int extraMargin = 35;
    private int iconSize;
    private int margin5dp = 2;
    public boolean isMultiTouchEnabled = true;

    private int height;
    private int width;
    private BrushTouchEventListener listener;
    public CircleImageView main_iv;
    private ImageView scale_iv;
    private ImageView rotate_iv;
    private SplitBrushView splitBrushView;
    /**
     * On rotate down: vAngle is the frame rotation, tAngle is the finger angle, and dAngle is
     * their difference, so the frame keeps its offset from the finger instead of jumping to the
     * finger's angle.
     */
    double vAngle = 0;
    double tAngle = 0;
    double dAngle = 0;
    /**
     * Raw touch point and frame size at scale ACTION_DOWN; every scale move measures the drag from
     * these.
     */
    int baseX;
    int baseY;
    int baseWidth;
    int baseHeight;

    /**
     * Frame margins at scale ACTION_DOWN; moves shift them by the drag so the frame grows around
     * its center.
     */
    int marginLeft;
    int marginTop;
    double angle = 0;

    /**
     * Uses the system display density and rounds to the nearest whole pixel, e.g. 27.5dp at
     * density 2.0 gives 55 and 2.5dp at density 3.0 gives 8.
     */
    public float dpToPx(Context context, float valueInDp) {
        context.getResources();
        return Math.round(valueInDp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Shifts the point down by main_iv's height, then rotates it by the negative frame rotation
     * about the origin (0,0), not about the frame.
     */
    private float[] rotatePoints(float x, float y) {
        float[] points = new float[2];
        points[0] = x;
        points[1] = y + this.main_iv.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(-getRotation());
        matrix.mapPoints(points);
        return points;
    }

    /**
     * Rotates in place about (width/2, height/2), which is the rect's own center only when left
     * and top are zero; mapRect replaces the rect with the rotated bounds and the same instance is
     * returned.
     */
    private RectF rotateRect(RectF rect) {
        Matrix matrix = new Matrix();
        matrix.preRotate(getRotation(), rect.width() / 2, rect.height() / 2);
        matrix.mapRect(rect);
        return rect;
    }

    public float getMainHeight() {
        return this.heightMain;
    }

    /**
     * Returns main_iv's top-left in the parent's coordinates: the frame's x/y plus the child's
     * offset inside the frame, e.g. frame x 100 plus margin 55 gives 155. Rotation is not applied
     * to this value.
     */
    public PointF getMainRect() {
        int[] location = new int[2];
        this.main_iv.getLocationOnScreen(location);
        float left = location[0];
        float top = location[1];
        float width = this.main_iv.getWidth();
        float height = this.main_iv.getHeight();
        float[] points = rotatePoints(left, top);

        float fX = getX()+main_iv.getX();
        float fY = getY()+main_iv.getY();

        PointF newPf = new PointF(fX,fY);
        return newPf;
    }

    public float getMainWidth() {
        return this.widthMain;
    }

    /**
     * Size pair passed to drawCircle together with getMainRect and the rotation.
     */
    public PointF getWH() {
        return new PointF(this.main_iv.getViewWidth(), this.main_iv.getViewHeight());
    }

    public void init(Context context) {
        this.context = context;
        this.main_iv = new CircleImageView(this.context);
        this.scale_iv = new ImageView(this.context);
        this.rotate_iv = new ImageView(this.context);
        this.delete_iv = new ImageView(this.context);
        this.extraMargin = (int) dpToPx(this.context, 27.5f);
        this.margin5dp = (int) dpToPx(this.context, 2.5f);

        this.iconSize = (int) dpToPx(this.context, 25.0f);

        // default width and height
        this.width = (int) dpToPx(this.context, 200.0f);
        this.height = (int) dpToPx(this.context, 200.0f);

        this.scale_iv.setImageResource(Drawables.scaleIcon);
        this.rotate_iv.setImageResource(Drawables.rotateIcon);
        this.delete_iv.setImageResource(Drawables.deleteIcon);

        // main_iv fills the frame minus extraMargin on each side, so the corner icons sit in that
        // outer band without covering the circle.
        LayoutParams resizableViewParam = new LayoutParams(this.width, this.height);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(this.extraMargin, this.extraMargin, this.extraMargin, this.extraMargin);
        layoutParams.addRule(RelativeLayout.END_OF);
        LayoutParams scaleParams = new LayoutParams(this.iconSize, this.iconSize);
        // The scale icon sits at the bottom right.
        scaleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        scaleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        scaleParams.setMargins(this.margin5dp, this.margin5dp, this.margin5dp, this.margin5dp);
        LayoutParams rotateParams = new LayoutParams(this.iconSize, this.iconSize);
        rotateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rotateParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rotateParams.setMargins(this.margin5dp, this.margin5dp, this.margin5dp, this.margin5dp);
        LayoutParams deleteParams = new LayoutParams(this.iconSize, this.iconSize);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        deleteParams.setMargins(this.margin5dp, this.margin5dp, this.margin5dp, this.margin5dp);

        // The frame starts as a width × height square, 200dp by default.
        setLayoutParams(resizableViewParam);
        setBackgroundResource(Drawables.dashed);

        addView(this.main_iv);
        this.main_iv.setLayoutParams(layoutParams);
        addView(this.delete_iv);
        this.delete_iv.setLayoutParams(deleteParams);
        // The listener is told before the animation runs, and the frame is removed from its parent
        // only when zoomInScale ends. The parent is read at click time, and the animation listener
        // is replaced on every click.
        this.delete_iv.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                final ViewGroup viewGroup = (ViewGroup) getParent();
                zoomInScale.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        viewGroup.removeView(ResizableCircleView.this);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }
                });
                if (listener != null) {
                    listener.onDeleteBrushView(ResizableCircleView.this);
                }
                main_iv.startAnimation(zoomInScale);
            }
        });

        addView(this.rotate_iv);
        this.rotate_iv.setLayoutParams(rotateParams);
        this.rotate_iv.setOnTouchListener(this.rotateTouchListener);
        addView(this.scale_iv);
        this.scale_iv.setLayoutParams(scaleParams);
        this.scale_iv.setOnTouchListener(this.scaleTouchListener);
        this.scale_iv.setTag("scale_iv");

        // Of these three animations, only zoomInScale is played, by the delete click.
        scale = AnimationUtils.loadAnimation(getContext(), Anims.scale);
        zoomOutScale = AnimationUtils.loadAnimation(getContext(), Anims.zoomOut);
        zoomInScale = AnimationUtils.loadAnimation(getContext(), Anims.zoomIn);
        // Installs a MultiTouchListener, with this view as its callback, as the touch listener for
        // the whole view.
        isMultiTouchEnabled  = setDefaultTouchListener(true);
    }

    /**
     * No-op position callbacks required by TouchCallbackListener.
     */
    public void onCenterPosX(View view) {
    }

    public void onCenterPosXY(View view) {
    }

    public void onCenterPosY(View view) {
    }

    public void onOtherPos(View child) {
    }

    /**
     * The down, move and up callbacks all redraw the split preview with the same three values; the
     * view argument is not used.
     */
    public void onTouchCallback(View view)
    {
        if (this.splitBrushView != null){

            this.splitBrushView.drawCircle(getMainRect(),getWH(),getRotation());


        }
    }
    public void onTouchMoveCallback(View view)
    {
        if (this.splitBrushView != null){

            this.splitBrushView.drawCircle(getMainRect(),getWH(),getRotation());
        }
    }
    public void onTouchUpCallback(View view)
    {
        if (this.splitBrushView != null)
        {
            this.splitBrushView.drawCircle(getMainRect(),getWH(),getRotation());
        }
    }

    /**
     * v is rotate_iv, so its parent is this frame; every action returns true so the icon keeps
     * receiving the gesture.
     */
    private OnTouchListener rotateTouchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            ResizableCircleView resizableView = (ResizableCircleView) v.getParent();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    if (resizableView != null) {
                        resizableView.requestDisallowInterceptTouchEvent(true);
                    }
                    onTouchCallback((View) getParent());
                    Rect rect = new Rect();
                    ((View) v.getParent()).getGlobalVisibleRect(rect);
                    cX = rect.exactCenterX();
                    cY = rect.exactCenterY();
                    vAngle = ((View) v.getParent()).getRotation();
                    // Angle in degrees from the finger to the center, from -180 to 180. For
                    // example, a finger directly right of the center gives atan2(0, negative) =
                    // 180.
                    tAngle = (Math.atan2(cY - event.getRawY(), cX - event.getRawX()) * 180.0d) / Math.PI;
                    // Example: frame at 30 and finger at 180 gives dAngle -150; moving the finger
                    // to 190 then rotates the frame to 40.
                    dAngle = vAngle - tAngle;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (resizableView != null) {
                        resizableView.requestDisallowInterceptTouchEvent(true);
                    }
                    onTouchMoveCallback((View) getParent());
                    angle = (Math.atan2(cY - event.getRawY(), cX - event.getRawX()) * 180.0d) / Math.PI;
                    // The raw rotation is applied first, then snapped and applied again. It is not
                    // wrapped, so values such as 210 are possible and fall outside every snap
                    // band.
                    float rotation = (float) (angle + dAngle);
                    ((View) v.getParent()).setRotation(rotation);
                    ((View) v.getParent()).invalidate();
                    ((View) v.getParent()).requestLayout();

                    // snap to the nearest right angle within 5 degrees
                    if (Math.abs(90.0f - Math.abs(rotation)) <= 5.0f) {
                        // Example: 87 becomes 90 and -93 becomes -90; the 0 and 180 bands work the
                        // same way, so -3 becomes -0 and 176 becomes 180.
                        rotation = rotation > 0.0f ? 90.0f : -90.0f;
                    }
                    if (Math.abs(0.0f - Math.abs(rotation)) <= 5.0f) {
                        rotation = rotation > 0.0f ? 0.0f : -0.0f;
                    }
                    if (Math.abs(180.0f - Math.abs(rotation)) <= 5.0f) {
                        rotation = rotation > 0.0f ? 180.0f : -180.0f;
                    }
                    ((View) v.getParent()).setRotation(rotation);
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchUpCallback((View) getParent());
                    break;
            }
            return true;
        }
    };

    @SuppressLint("NewApi")
    private OnTouchListener scaleTouchListener = new OnTouchListener() {
        // v is scale_iv, the bottom-right icon of this frame.
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            final ResizableCircleView resizableView = (ResizableCircleView) v.getParent();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (resizableView != null)
                        resizableView.requestDisallowInterceptTouchEvent(true);
                    onTouchCallback((View) getParent());
                    int X = (int) event.getRawX();
                    int Y = (int) event.getRawY();
                    invalidate();
                    // The base state must be recorded on down; moves before any down would measure
                    // from stale or zero values.
                    baseX = X;
                    baseY = Y;
                    baseWidth = getWidth();
                    baseHeight = getHeight();
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) getLayoutParams();
                    marginLeft = centerParams.leftMargin;
                    marginTop = centerParams.topMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (resizableView != null) {
                        resizableView.requestDisallowInterceptTouchEvent(true);
                    }
                    onTouchMoveCallback((View) getParent());
                    X = (int) event.getRawX();
                    Y = (int) event.getRawY();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ResizableCircleView.this.getLayoutParams();
                    // Direction of the drag from the down point, normalised to 0–360 degrees.
                    float touchAngle = (float) Math.toDegrees(Math.atan2(Y - baseY, X - baseX));
                    if (touchAngle < 0.0f) {
                        touchAngle += 360.0f;
                    }
                    // Projects the drag length onto the frame's rotated axes via cos and sin of
                    // (touchAngle − rotation), truncated to int. Example: at rotation 90, a drag
                    // of (0,30) has touchAngle 90, so distanceX is 30 and distanceY is 0.
                    int distanceX = (int) (Math.sqrt(((X - baseX) * (X - baseX)) + ((Y - baseY) * (Y - baseY))) * Math.cos(Math.toRadians(touchAngle - ResizableCircleView.this.getRotation())));
                    int distanceY = (int) (Math.sqrt(((X - baseX) * (X - baseX)) + ((Y - baseY) * (Y - baseY))) * Math.sin(Math.toRadians(touchAngle - ResizableCircleView.this.getRotation())));
                    // Doubled because the margins move back by the same distance, so the frame
                    // grows equally on both sides: base 300 plus a 30px drag gives 360 with
                    // leftMargin reduced by 30.
                    int width = baseWidth + (distanceX * 2);
                    int height = baseHeight + (distanceY * 2);
                    // When width and height are within 10 px, both take the width so the frame
                    // stays square and the circle round, above the same minimum as below.
                    if (Math.abs(width - height) <= 10) {
                        // The size must exceed twice extraMargin plus one, e.g. above 111px with a
                        // 55px margin, so the inset main_iv keeps a positive size. In the square
                        // branch, the top margin also shifts by distanceX.
                        if (width > (extraMargin * 2) + 1) {
                            params.width = width;
                            params.leftMargin = marginLeft - distanceX;
                            params.height = width;
                            params.topMargin = marginTop - distanceX;
                        }
                    } else {
                        if (width > (extraMargin * 2) + 1) {
                            params.width = width;
                            params.leftMargin = marginLeft - distanceX;
                        }
                        if (height > (extraMargin * 2) + 1) {
                            params.height = height;
                            params.topMargin = marginTop - distanceY;
                        }
                    }
                    ResizableCircleView.this.setLayoutParams(params);
                    break;
                case MotionEvent.ACTION_UP:
                    // Stores the final frame size in width and height once the drag ends.
                    ResizableCircleView.this.width = getLayoutParams().width;
                    ResizableCircleView.this.height = getLayoutParams().height;
                    onTouchUpCallback((View) getParent());
                    break;
            }
            return true;
        }
    };

    /**
     * Written only by setMainLayoutWH and read back by getMainWidth and getMainHeight.
     */
    float heightMain = 0;

    float widthMain = 0;

    public void setMainLayoutWH(float width, float height){
        this.widthMain = width;
        this.heightMain = height;

    }

    /**
     * true installs a new MultiTouchListener on each call; false clears the view's touch listener,
     * which stops dragging but leaves the icon listeners in place. Returns the enabled state that
     * init stores in isMultiTouchEnabled.
     */
    public boolean setDefaultTouchListener(boolean isEditEnabled) {
        if (isEditEnabled) {
            setOnTouchListener(new MultiTouchListener(this.context).setEnabled(true).setOnTouchCallbackListener(this));
            return true;
        }
        setOnTouchListener(null);
        return false;
    }

    /**
     * Sizes the frame so that main_iv covers rect: each axis gains 2×extraMargin and the origin
     * moves back by extraMargin. For example, rect (100,100,300,300) with margin 55 gives a
     * 310×310 frame at (45,45).
     */
    public void setDimensions(final RectF rect, float container_width, float container_height) {
        float left = rect.left;
        float top = rect.top;
        final float rectWidth = rect.right - left;
        final float rectHeight = rect.bottom - top;


        // Resets main_iv to the same inset params that init uses.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(extraMargin, extraMargin, extraMargin, extraMargin);
        layoutParams.addRule(RelativeLayout.END_OF);
        main_iv.setLayoutParams(layoutParams);
        float width = rectWidth + (extraMargin * 2);
        float height = rectHeight + (extraMargin * 2);

        // On overflow, for example a 310-wide frame in a 300-wide container, leftMargin becomes
        // -10 and left becomes 100 − 55 + 10 = 55. The layout params must be RelativeLayout params
        // for this cast.
        if (width > container_width) {
            LayoutParams params = (LayoutParams) getLayoutParams();
            float diffX = container_width - width;
            params.leftMargin = (int) diffX;
            left = left - extraMargin + diffX * -1.0f;

        } else {
            left -= extraMargin;

        }

        setX(left);
        if (height > container_height) {
            LayoutParams params = (LayoutParams) getLayoutParams();
            float diffY = container_height - height;
            params.topMargin = (int) diffY;
            top = top - extraMargin + diffY * -1.0f;

        } else {
            top -= extraMargin;

        }


        setY(top);

        getLayoutParams().width = (int) width;
        getLayoutParams().height = (int) height;
        requestLayout();
        postInvalidate();
    }

    /**
     * Color, stroke and split-count changes only invalidate the SplitBrushView; the fill change
     * below also redraws through drawCircle.
     */
    public void setBrushColor(int color) {
        main_iv.setBrushColor(color);
        if (splitBrushView != null) {
            splitBrushView.setBrushColor(color);
            splitBrushView.invalidate();
        }
    }

    public void setCircleFilled(boolean filled) {
        main_iv.setFilled(filled);

        if (splitBrushView != null) {

            splitBrushView.setFilled(filled);
            splitBrushView.drawCircle(getMainRect(),getWH(),getRotation());
        }
    }

    public void setSplitBrushView(SplitBrushView splitBrushView) {
        this.splitBrushView = splitBrushView;
    }

    /**
     * Brush mode is kept only by the SplitBrushView, so this has no effect until one is set.
     */
    public void setMode(StickerDrawingView.BrushMode mode) {
    if (splitBrushView != null){

        splitBrushView.setBrushMode(mode);
    }
    }

    public void setNumberOfSplits(int count) {
        if (splitBrushView != null) {
            this.splitBrushView.setNumberOfSpilits(count);
            this.splitBrushView.invalidate();
        }

    }

    public void setStrokeWidth(float width) {

        main_iv.setStrokeWidth(width);
        if (splitBrushView != null) {

            splitBrushView.setBrushSizePx(width);
            splitBrushView.invalidate();

        }
    }

    /**
     * Returns this for chaining; the listener is only called from the delete click.
     */
    public ResizableCircleView setOnTouchCallbackListener(BrushTouchEventListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each constructor calls init, so the children, icons and touch listener exist before any
     * setter can run.
     */
    public ResizableCircleView(Context context) {
        super(context);
        init(context);
    }

    public ResizableCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ResizableCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called by the delete icon before the removal animation starts.
     */
    public interface BrushTouchEventListener {
        void onDeleteBrushView(View view);
    }
}
