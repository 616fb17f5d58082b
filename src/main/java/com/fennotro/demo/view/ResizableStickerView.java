package com.fennotro.demo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import res.Drawables;

import touch.MultiTouchListener;

/**
 * Editing frame of one image sticker. The sticker itself is drawn, in all its split copies, by its
 * layer (StickerView); this frame is a transparent touch area over copy 0 that shows a dashed
 * border with delete (top-left), flip (top-right), rotate (bottom-left) and scale (bottom-right)
 * icons while it is selected. Its content box, main_iv, is inset by extraMargin on every side and
 * holds the sticker's own pixels for the erase tools, drawn fully transparent.
 */
public class ResizableStickerView extends ResizableFrame {

    public static final String TAG = "ResizableStickerView";

    /**
     * The erase canvas. StickerDrawingView casts its parent to this class, so it must stay a
     * direct child.
     */
    public StickerDrawingView main_iv;
    private ImageView flip_iv;
    private ComponentInfo componentInfo = new ComponentInfo();
    /**
     * True between setEditEnable(true) and setEditEnable(false): the frame does not move and its
     * touches go to the erase canvas; the other frames take none (ResizableFrame).
     */
    boolean isEditing = false;
    /**
     * The zoom of the canvas while erasing, passed on to main_iv to scale cut shapes.
     */
    private float parentScale = 1;

    public ResizableStickerView(Context context) {
        super(context);
        main_iv = new StickerDrawingView(context);
        flip_iv = new ImageView(context);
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

        setBorderVisibility(false);
        setDefaultTouchListener(true);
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
        place(info.getPOS_X(), info.getPOS_Y(), info.getWIDTH(), info.getHEIGHT(), info.getROTATION());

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
        componentInfo.setPOS_X(getFrameCenterX());
        componentInfo.setPOS_Y(getFrameCenterY());
        componentInfo.setWIDTH(getContentWidth());
        componentInfo.setHEIGHT(getContentHeight());
        componentInfo.setROTATION(getRotation());
        return componentInfo;
    }

    public boolean getBorderVisibility() {
        return isBorderVisible;
    }

    /**
     * The flip icon too; in erase mode the icons stay hidden, whatever the border.
     */
    @Override
    protected void setIconsVisible(boolean visible) {
        visible = visible && !isEditing;
        super.setIconsVisible(visible);
        flip_iv.setVisibility(visible ? View.VISIBLE : View.GONE);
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
