package com.fennotro.demo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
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
 * Editing frame of one image sticker. The sticker itself is drawn, in all its split copies, by its
 * layer (StickerView); this frame is a transparent touch area over copy 0 that shows a dashed
 * border with delete (top-left), flip (top-right), rotate (bottom-left) and scale (bottom-right)
 * icons while it is selected. Its content box, main_iv, is inset by extraMargin on every side and
 * holds the sticker's own pixels for the erase tools, drawn fully transparent.
 */
public class ResizableStickerView extends RelativeLayout implements MultiTouchListener.TouchCallbackListener {

    public static final String TAG = "ResizableStickerView";

    private Context context;
    /**
     * The erase canvas. StickerDrawingView casts its parent to this class, so it must stay a
     * direct child.
     */
    public StickerDrawingView main_iv;
    private ImageView scale_iv;
    private ImageView rotate_iv;
    private ImageView delete_iv;
    private ImageView flip_iv;
    private int extraMargin;
    private int margin5dp;
    private int buttonSize;
    private TouchEventListener listener;
    private ComponentInfo componentInfo = new ComponentInfo();
    private boolean isBorderVisible = false;
    /**
     * True between setEditEnable(true) and setEditEnable(false): the frame does not move and its
     * touches go to the erase canvas.
     */
    private boolean isEditing = false;
    /**
     * The zoom of the canvas while erasing, passed on to main_iv to scale cut shapes.
     */
    private float parentScale = 1;

    private Animation zoomInScale;

    public ResizableStickerView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        main_iv = new StickerDrawingView(context);
        scale_iv = new ImageView(context);
        rotate_iv = new ImageView(context);
        delete_iv = new ImageView(context);
        flip_iv = new ImageView(context);

        // Each icon is 25 dp plus a 2.5 dp margin, the width of the band around main_iv.
        extraMargin = (int) ImageUtils.dpToPx(context, 27.5f);
        margin5dp = (int) ImageUtils.dpToPx(context, 2.5f);
        buttonSize = (int) ImageUtils.dpToPx(context, 25);

        scale_iv.setImageResource(Drawables.scaleIcon);
        rotate_iv.setImageResource(Drawables.rotateIcon);
        delete_iv.setImageResource(Drawables.deleteIcon);
        flip_iv.setImageResource(Drawables.flipIcon);

        RelativeLayout.LayoutParams mainLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLp.setMargins(extraMargin, extraMargin, extraMargin, extraMargin);
        addView(main_iv, mainLp);
        // The frame shows the layer's copy, so its own copy of the pixels is never seen.
        main_iv.setImageAlpha(0);
        // StickerDrawingView starts with its freehand eraser on; it is switched on only in
        // setEditEnable.
        main_iv.enableTouch(false, 1);

        addView(delete_iv, iconParams(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT));
        addView(flip_iv, iconParams(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT));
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
                            parent.removeView(ResizableStickerView.this);
                    }
                });
                if (listener != null)
                    listener.onDelete(ResizableStickerView.this);
                startAnimation(zoomInScale);
            }
        });
        flip_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // flipCanvas sends the mirrored pixels through updateCanvasSticker, so the layer
                // must not flip them again.
                main_iv.flipCanvas();
                if (listener != null)
                    listener.onFlip(ResizableStickerView.this);
            }
        });
        rotate_iv.setOnTouchListener(rotateTouchListener);
        scale_iv.setOnTouchListener(scaleTouchListener);

        setLayoutParams(new RelativeLayout.LayoutParams((int) ImageUtils.dpToPx(context, 200), (int) ImageUtils.dpToPx(context, 200)));
        setBorderVisibility(false);
        setDefaultTouchListener(true);
    }

    private RelativeLayout.LayoutParams iconParams(int verb1, int verb2) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        lp.addRule(verb1, RelativeLayout.TRUE);
        lp.addRule(verb2, RelativeLayout.TRUE);
        lp.setMargins(margin5dp, margin5dp, margin5dp, margin5dp);
        return lp;
    }

    private void setDefaultTouchListener(boolean yes) {
        if (yes) {
            setOnTouchListener(new MultiTouchListener(context)
                    .setEnabled(true)
                    .setOnTouchCallbackListener(this));
        } else {
            setOnTouchListener(null);
        }
    }

    /**
     * The listener also receives main_iv's erase results, so it is set on both.
     */
    public ResizableStickerView setOnTouchCallbackListener(TouchEventListener listener) {
        this.listener = listener;
        main_iv.setOnTouchCallbackListener(listener);
        return this;
    }

    /**
     * Places the frame so that its content box is WIDTH x HEIGHT, centred at POS_X, POS_Y and
     * turned by ROTATION, and loads the drawable RES_ID (at its own pixel size) as the erase
     * baseline.
     */
    public void setComponentInfo(ComponentInfo info) {
        componentInfo = info;
        int width = info.getWIDTH() + 2 * extraMargin;
        int height = info.getHEIGHT() + 2 * extraMargin;
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
        setX(info.getPOS_X() - width / 2f);
        setY(info.getPOS_Y() - height / 2f);
        setRotation(info.getROTATION());

        int resId = context.getResources().getIdentifier(info.getRES_ID(), "drawable", context.getPackageName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        main_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resId, options));
    }

    /**
     * Returns the info with its geometry read back from the frame: the centre of the frame, the
     * size of the content box and the frame's rotation. The size comes from the layout params, so
     * it is current even before the next layout pass.
     */
    public ComponentInfo getComponentInfo() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        componentInfo.setPOS_X(getX() + lp.width / 2f);
        componentInfo.setPOS_Y(getY() + lp.height / 2f);
        componentInfo.setWIDTH(lp.width - 2 * extraMargin);
        componentInfo.setHEIGHT(lp.height - 2 * extraMargin);
        componentInfo.setROTATION(getRotation());
        return componentInfo;
    }

    /**
     * Shows or hides the dashed border and, outside erase mode, the icons. The editor acts on the
     * frame whose border is visible.
     */
    public void setBorderVisibility(boolean visible) {
        isBorderVisible = visible;
        setBackgroundResource(visible ? Drawables.dashed : 0);
        setIconsVisible(visible && !isEditing);
    }

    public boolean getBorderVisbilty() {
        return isBorderVisible;
    }

    private void setIconsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        scale_iv.setVisibility(visibility);
        rotate_iv.setVisibility(visibility);
        delete_iv.setVisibility(visibility);
        flip_iv.setVisibility(visibility);
    }

    /**
     * Switches erase mode. On, the frame stops moving, hides its icons and hands touches to
     * main_iv in the current brush mode; off, it moves again. Either way the listener's onErase
     * is told.
     */
    public void setEditEnable(boolean enable) {
        isEditing = enable;
        if (enable) {
            setIconsVisible(false);
            setDefaultTouchListener(false);
            main_iv.setBrushMode(main_iv.getBrushMode());
            main_iv.enableTouch(true, parentScale);
        } else {
            main_iv.enableTouch(false, 1);
            setDefaultTouchListener(true);
            setIconsVisible(isBorderVisible);
        }
        if (listener != null)
            listener.onErase(this, enable);
    }

    public void setParentScale(float scale) {
        parentScale = scale;
        main_iv.enableTouch(isEditing, scale);
    }

    /**
     * setBrushMode(FREEHAND) switches main_iv's touch on, so outside erase mode it is switched
     * off again.
     */
    public void setBrushMode(StickerDrawingView.BrushMode brushMode) {
        main_iv.setBrushMode(brushMode);
        if (!isEditing)
            main_iv.enableTouch(false, parentScale);
    }

    public StickerDrawingView.BrushMode getBrushMode() {
        return main_iv.getBrushMode();
    }

    public void setBrushSize(int size) {
        main_iv.setBrushSizePx(size);
    }

    public int getBrushSize() {
        return (int) main_iv.getBrushSizePx();
    }

    /**
     * Cuts a rectangle out of the sticker; the arguments go to main_iv.drawRect unchanged.
     */
    public void setRect(PointF coord, PointF size, PointF pivot, float rotation) {
        main_iv.drawRect(coord, size, pivot, rotation);
    }

    /**
     * Cuts an oval out of the sticker; the arguments go to main_iv.drawCircle unchanged.
     */
    public void setCircle(PointF coord, PointF size, PointF pivot, float rotation) {
        main_iv.drawCircle(coord, size, pivot, rotation);
    }

    public void performUndo() {
        main_iv.performUndo();
    }

    public void performRedo() {
        main_iv.performRedo();
    }

    public void setColorType(String colorType) {
        componentInfo.setCOLORTYPE(colorType);
    }

    public String getColorType() {
        return componentInfo.getCOLORTYPE();
    }

    public void setColor(int color) {
        componentInfo.setSTC_COLOR(color);
    }

    public int getColor() {
        return componentInfo.getSTC_COLOR();
    }

    public void setHueProg(int hue) {
        componentInfo.setSTC_HUE(hue);
    }

    public int getHueProg() {
        return componentInfo.getSTC_HUE();
    }

    public void setAlphaProg(int alpha) {
        componentInfo.setSTC_OPACITY(alpha);
    }

    public int getAlphaProg() {
        return componentInfo.getSTC_OPACITY();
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
                        listener.onRotateDown(ResizableStickerView.this);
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
                        listener.onRotateMove(ResizableStickerView.this);
                    break;
                case MotionEvent.ACTION_UP:
                    if (listener != null)
                        listener.onRotateUp(ResizableStickerView.this);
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
                        listener.onScaleDown(ResizableStickerView.this);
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
                        listener.onScaleMove(ResizableStickerView.this);
                    break;
                case MotionEvent.ACTION_UP:
                    if (listener != null)
                        listener.onScaleUp(ResizableStickerView.this);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Events of the frame. Every method but updateCanvasSticker receives the frame itself.
     */
    public interface TouchEventListener {
        void onRotateDown(View v);

        void onRotateMove(View v);

        void onRotateUp(View v);

        void onScaleDown(View v);

        void onScaleMove(View v);

        void onScaleUp(View v);

        void onTouchDown(View v);

        void onTouchMove(View v);

        void onTouchUp(View v);

        /**
         * After the flip icon has mirrored the sticker's pixels (sent through
         * updateCanvasSticker).
         */
        void onFlip(View v);

        void onCenterX(View v);

        void onCenterY(View v);

        void onCenterXY(View v);

        void onOtherXY(View v);

        /**
         * The delete icon was clicked; the frame removes itself once its animation ends.
         */
        void onDelete(View v);

        void onErase(View v, boolean visible);

        void onEdit(View v, Uri resultUri);

        /**
         * The sticker's pixels after an erase step, undo, redo or flip. frame is the
         * ResizableStickerView.
         */
        default void updateCanvasSticker(View frame, Bitmap bitmap) {
        }
    }
}
