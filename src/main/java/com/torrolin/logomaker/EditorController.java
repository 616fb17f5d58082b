package com.torrolin.logomaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.sticker.DrawingView;
import app.sticker.StickerSource;
import app.sticker.StickerView;
import app.sticker.TextStickerView;

import com.fennotro.demo.view.ComponentInfo;
import com.fennotro.demo.view.ResizableStickerView;
import com.fennotro.demo.view.StickerDrawingView;
import com.fennotro.textmodule.AutofitTextRel;
import com.fennotro.textmodule.TextActivity;
import com.fennotro.textmodule.TextInfo;

/**
 * Owns the editor's layers. layerContainer holds the split-drawing layers (StickerView,
 * TextStickerView and the one DrawingView), stickerRel the touchable frames (ResizableStickerView,
 * AutofitTextRel). A frame's tag is the id of its layer. This class is the listener of every
 * frame: it keeps the frame's layer in step, then passes the event on to the callback.
 * <p>
 * The selected frame is the first child of stickerRel whose border is visible, the same rule the
 * activity uses.
 */
public class EditorController implements StickerSource, AutofitTextRel.TouchEventListener {

    private final StickerEditorActivity activity;
    private ResizableStickerView.TouchEventListener callback;
    private RelativeLayout layerContainer, stickerRel;
    private int canvasW = 300, canvasH = 300;
    /**
     * Split counts given to new layers: imageSplits to stickers and text, paintSplits to the
     * drawing.
     */
    private int imageSplits = 1, paintSplits = 1;
    /**
     * stickerMode: the image frames are edited, else the text frames. painting: the paint tab is
     * open.
     */
    private boolean stickerMode = true, editing = false, painting = false;
    /**
     * Null until the paint tab first opens, and again after the list deletes it.
     */
    private DrawingView drawingView;
    private StickerDrawingView.BrushMode brushMode = StickerDrawingView.BrushMode.FREEHAND;
    private boolean filled = false;
    private int brushColor = Color.BLACK;
    private int strokeWidth = 3;
    /**
     * The text frame sent to TextActivity for an edit. loadText then replaces its text instead of
     * adding one.
     */
    private AutofitTextRel editingText;

    public EditorController(StickerEditorActivity activity) {
        this.activity = activity;
    }

    public void setCallback(ResizableStickerView.TouchEventListener callback) {
        this.callback = callback;
    }

    public void attachViews(RelativeLayout layerContainer, RelativeLayout stickerRel) {
        this.layerContainer = layerContainer;
        this.stickerRel = stickerRel;
    }

    /**
     * Sizes the drawing's bitmap and the box of new stickers.
     */
    public void setCanvasSize(int width, int height) {
        canvasW = width;
        canvasH = height;
    }

    /**
     * Sets the count for new layers and for the selected one.
     */
    public void setImageSplits(int splits) {
        imageSplits = splits;
        View layer = layerOf(selectedFrame());
        if (layer instanceof StickerView) {
            ((StickerView) layer).setNumberOfSpilits(splits);
        } else if (layer instanceof TextStickerView) {
            ((TextStickerView) layer).setNumberOfSpilits(splits);
        }
    }

    /**
     * For freehand this also re-splits the last stroke (see DrawingView.setNumberOfSpilits).
     */
    public void setPaintSplits(int splits) {
        paintSplits = splits;
        if (drawingView != null) {
            drawingView.setNumberOfSpilits(splits);
        }
    }

    public int getNumberOfSplits() {
        return painting ? paintSplits : imageSplits;
    }

    public int getSplits(View frame) {
        View layer = layerOf(frame);
        if (layer instanceof StickerView) {
            return ((StickerView) layer).getNumberOfSpilits();
        } else if (layer instanceof TextStickerView) {
            return ((TextStickerView) layer).getNumberOfSpilits();
        }
        return imageSplits;
    }

    /**
     * Adds a sticker of canvas width / 3 at the canvas centre, untinted, and selects its frame.
     * The drawable must be a bitmap, since StickerView decodes it.
     */
    public void addSticker(String drawableName, String colorType) {
        StickerView layer = new StickerView(activity);
        addLayer(layer);
        layer.loadSticker(stickerInfo(drawableName, colorType));
        layer.setNumberOfSpilits(imageSplits);

        // The frame gets its own info, which it refreshes from its view.
        ResizableStickerView frame = new ResizableStickerView(activity);
        frame.setTag(String.valueOf(layer.getId()));
        frame.setOnTouchCallbackListener(this);
        frame.setComponentInfo(stickerInfo(drawableName, colorType));
        stickerRel.addView(frame);
        select(frame);
    }

    private ComponentInfo stickerInfo(String drawableName, String colorType) {
        ComponentInfo info = new ComponentInfo();
        int size = canvasW / 3;
        info.setPOS_X(canvasW / 2f);
        info.setPOS_Y(canvasH / 2f);
        info.setWIDTH(size);
        info.setHEIGHT(size);
        info.setROTATION(0);
        info.setRES_ID(drawableName);
        info.setCOLORTYPE(colorType);
        info.setSTC_COLOR(0);
        info.setSTC_HUE(1);
        info.setSTC_OPACITY(100);
        return info;
    }

    /**
     * Puts a TextActivity result on the canvas: into the text being edited, or else as a new
     * text layer with its frame.
     */
    public void loadText(TextInfo info) {
        if (editingText != null && editingText.getParent() != null) {
            editingText.setTextInfo(info);
            ((TextStickerView) layerOf(editingText)).setTextInfo(info);
            editingText = null;
            return;
        }
        editingText = null;
        TextStickerView layer = new TextStickerView(activity);
        addLayer(layer);
        layer.setTextInfo(info);
        layer.setNumberOfSpilits(imageSplits);

        AutofitTextRel frame = new AutofitTextRel(activity);
        frame.setTag(String.valueOf(layer.getId()));
        frame.setOnTouchCallbackListener(this);
        frame.setTextInfo(info);
        stickerRel.addView(frame);
        select(frame);
    }

    /**
     * Opens TextActivity on the text of the given frame. Its result comes back through the
     * activity's onActivityResult to loadText, which then replaces this text.
     */
    @Override
    public void onDoubleTap(View v) {
        editingText = (AutofitTextRel) v;
        TextInfo info = editingText.getTextInfo();
        Intent i = new Intent(activity, TextActivity.class);
        Bundle extras = new Bundle();
        extras.putFloat("X", info.getPOS_X());
        extras.putFloat("Y", info.getPOS_Y());
        extras.putInt("wi", info.getWIDTH());
        extras.putInt("he", info.getHEIGHT());
        extras.putString("text", info.getTEXT());
        extras.putString("fontName", info.getFONT_NAME());
        extras.putInt("tColor", info.getTEXT_COLOR());
        extras.putInt("tAlpha", info.getTEXT_ALPHA());
        extras.putInt("shadowColor", info.getSHADOW_COLOR());
        extras.putInt("shadowProg", info.getSHADOW_PROG());
        extras.putString("bgDrawable", info.getBG_DRAWABLE());
        extras.putInt("bgColor", info.getBG_COLOR());
        extras.putInt("bgAlpha", info.getBG_ALPHA());
        extras.putFloat("rotation", info.getROTATION());
        extras.putString("view", "mosaic");
        extras.putString("field_two", info.getFIELD_TWO());
        extras.putString("gravity", info.getFIELD_FOUR());
        i.putExtras(extras);
        activity.startActivityForResult(i, StickerEditorActivity.TEXT_EDIT_REQUEST);
    }

    /**
     * True edits image stickers, false text.
     */
    public void setStickerMode(boolean stickerMode) {
        this.stickerMode = stickerMode;
        painting = false;
    }

    public boolean isStickerMode() {
        return stickerMode;
    }

    /**
     * On: the frames of the current kind show, the others hide. Off: every frame hides and loses
     * its border, and painting stops. Acts at once, so a capture right after shows no frame.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        if (!editing) {
            painting = false;
            editingText = null;
            if (drawingView != null) {
                drawingView.setTouchEnabled(false);
            }
        }
        showFrames();
    }

    /**
     * Applies the mode flags and brush settings again, except the split count.
     */
    public void refreshState() {
        editingText = null;
        showFrames();
        if (drawingView != null) {
            applyBrush();
        }
        for (int i = 0; i < layerContainer.getChildCount(); i++) {
            layerContainer.getChildAt(i).invalidate();
        }
    }

    /**
     * Gives every text layer the current state of its frame.
     */
    public void refreshTextOptions() {
        for (int i = 0; i < stickerRel.getChildCount(); i++) {
            View child = stickerRel.getChildAt(i);
            if (child instanceof AutofitTextRel) {
                ((TextStickerView) layerOf(child)).setTextInfo(((AutofitTextRel) child).getTextInfo());
            }
        }
    }

    /**
     * Enters paint mode, hiding the frames. The drawing layer is created on top when there is
     * none yet. Touch draws only with the freehand brush.
     */
    public void setFreehandMode() {
        painting = true;
        stickerMode = false;
        showFrames();
        if (drawingView == null || drawingView.getParent() == null) {
            drawingView = new DrawingView(activity);
            addLayer(drawingView);
            drawingView.setImageBitmap(Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888));
            drawingView.setNumberOfSpilits(paintSplits);
        }
        applyBrush();
    }

    public void setBrushMode(StickerDrawingView.BrushMode brushMode) {
        this.brushMode = brushMode;
        if (drawingView != null) {
            drawingView.setBrushMode(brushMode);
            drawingView.setTouchEnabled(painting && brushMode == StickerDrawingView.BrushMode.FREEHAND);
        }
    }

    public StickerDrawingView.BrushMode getBrushMode() {
        return brushMode;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
        if (drawingView != null) {
            drawingView.setFilled(filled);
        }
    }

    public boolean isFilled() {
        return filled;
    }

    /**
     * The size is in dp, as DrawingView takes it.
     */
    public void setBrushSize(int size) {
        strokeWidth = size;
        if (drawingView != null) {
            drawingView.setBrushSizePx(size);
        }
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setPaintColor(int color) {
        brushColor = color;
        if (drawingView != null) {
            drawingView.setBrushColor(color);
        }
    }

    public int getBrushColor() {
        return brushColor;
    }

    /**
     * Draws the rectangle into the drawing layer, in every split. pos is its unrotated top-left.
     */
    public void applyRect(PointF pos, PointF size, float rotation) {
        drawingView.drawRotatedRect(pos, size, rotation);
    }

    public void applyCircle(PointF pos, PointF size, float rotation) {
        drawingView.drawOval(pos, size, rotation);
    }

    /**
     * Undoes a paint stroke. A sticker's erase steps have their own history.
     */
    public void undo() {
        if (drawingView != null) {
            drawingView.undo();
        }
    }

    public void redo() {
        if (drawingView != null) {
            drawingView.redo();
        }
    }

    /**
     * Tints the selected sticker (0 removes the tint) or colours the selected text.
     */
    public void setColor(int color) {
        View layer = layerOf(selectedFrame());
        if (layer instanceof StickerView) {
            ((StickerView) layer).setWhiteColor(color);
        } else if (layer instanceof TextStickerView) {
            ((TextStickerView) layer).setTextColor(color);
        }
    }

    public void setHueProgress(int progress) {
        View layer = layerOf(selectedFrame());
        if (layer instanceof StickerView) {
            ((StickerView) layer).setHue(progress);
        }
    }

    /**
     * Opacity in percent, for a sticker or a text.
     */
    public void setAlphaProgress(int progress) {
        View layer = layerOf(selectedFrame());
        if (layer instanceof StickerView) {
            ((StickerView) layer).setOpacity(progress);
        } else if (layer instanceof TextStickerView) {
            ((TextStickerView) layer).setTextAlpha(progress);
        }
    }

    public void setShadowColor(int color) {
        View layer = layerOf(selectedFrame());
        if (layer instanceof TextStickerView) {
            ((TextStickerView) layer).setShadowColor(color);
        }
    }

    public void setShadowProgress(int progress) {
        View layer = layerOf(selectedFrame());
        if (layer instanceof TextStickerView) {
            ((TextStickerView) layer).setShadowProgress(progress);
        }
    }

    /**
     * The name is a font asset path.
     */
    public void setFontName(String fontName) {
        View layer = layerOf(selectedFrame());
        if (layer instanceof TextStickerView) {
            ((TextStickerView) layer).setFontName(fontName);
        }
    }

    // Frame events

    /**
     * A touch on a frame makes it the selection.
     */
    @Override
    public void onTouchDown(View v) {
        select(v);
        callback.onTouchDown(v);
    }

    @Override
    public void onTouchMove(View v) {
        syncLayer(v);
        callback.onTouchMove(v);
    }

    @Override
    public void onTouchUp(View v) {
        callback.onTouchUp(v);
    }

    @Override
    public void onRotateDown(View v) {
        callback.onRotateDown(v);
    }

    @Override
    public void onRotateMove(View v) {
        syncLayer(v);
        callback.onRotateMove(v);
    }

    @Override
    public void onRotateUp(View v) {
        syncLayer(v);
        callback.onRotateUp(v);
    }

    @Override
    public void onScaleDown(View v) {
        callback.onScaleDown(v);
    }

    @Override
    public void onScaleMove(View v) {
        syncLayer(v);
        callback.onScaleMove(v);
    }

    @Override
    public void onScaleUp(View v) {
        syncLayer(v);
        callback.onScaleUp(v);
    }

    /**
     * The frame has already flipped its erase canvas, which sends the mirrored bitmap through
     * updateCanvasSticker. Flipping the layer here as well would undo it.
     */
    @Override
    public void onFlip(View v) {
        callback.onFlip(v);
    }

    @Override
    public void onCenterX(View v) {
        syncLayer(v);
        callback.onCenterX(v);
    }

    @Override
    public void onCenterY(View v) {
        syncLayer(v);
        callback.onCenterY(v);
    }

    @Override
    public void onCenterXY(View v) {
        syncLayer(v);
        callback.onCenterXY(v);
    }

    @Override
    public void onOtherXY(View v) {
        syncLayer(v);
        callback.onOtherXY(v);
    }

    /**
     * Removes the frame and its layer.
     */
    @Override
    public void onDelete(View v) {
        layerContainer.removeView(layerOf(v));
        stickerRel.removeView(v);
        editingText = null;
        callback.onDelete(v);
    }

    @Override
    public void onErase(View v, boolean visible) {
        callback.onErase(v, visible);
    }

    @Override
    public void onEdit(View v, Uri resultUri) {
        callback.onEdit(v, resultUri);
    }

    /**
     * Every erase step, undo, redo and flip of a sticker arrives here, so its copies show it.
     */
    @Override
    public void updateCanvasSticker(View frame, Bitmap bitmap) {
        ((StickerView) layerOf(frame)).setBitmap(bitmap);
    }

    // StickerSource: the layers panel lists every layer, the top one in row 0.

    @Override
    public int getCount() {
        return layerContainer.getChildCount();
    }

    @Override
    public View getSticker(int index) {
        return layerContainer.getChildAt(index);
    }

    /**
     * Removes the layer shown in the given row, with its frame.
     */
    @Override
    public void removeAt(int listRow) {
        View layer = layerContainer.getChildAt(getCount() - 1 - listRow);
        View frame = frameOf(layer);
        if (frame != null) {
            stickerRel.removeView(frame);
        }
        layerContainer.removeView(layer);
        if (layer == drawingView) {
            drawingView = null;
        }
    }

    /**
     * The list has restacked the layers. The frames follow, so the top layer's frame takes the
     * touches first.
     */
    @Override
    public void notifyStickersChanged() {
        for (int i = 0; i < layerContainer.getChildCount(); i++) {
            View frame = frameOf(layerContainer.getChildAt(i));
            if (frame != null) {
                frame.bringToFront();
            }
        }
        layerContainer.invalidate();
        stickerRel.invalidate();
    }

    // Helpers

    private void addLayer(View layer) {
        layer.setId(View.generateViewId());
        layer.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        layerContainer.addView(layer);
    }

    /**
     * The layer linked to a frame through its tag, or null.
     */
    private View layerOf(View frame) {
        if (frame == null) {
            return null;
        }
        return layerContainer.findViewById(Integer.parseInt(frame.getTag().toString()));
    }

    private View frameOf(View layer) {
        return stickerRel.findViewWithTag(String.valueOf(layer.getId()));
    }

    private View selectedFrame() {
        for (int i = 0; i < stickerRel.getChildCount(); i++) {
            View child = stickerRel.getChildAt(i);
            if (child instanceof ResizableStickerView && ((ResizableStickerView) child).getBorderVisibility()) {
                return child;
            } else if (child instanceof AutofitTextRel && ((AutofitTextRel) child).getBorderVisibility()) {
                return child;
            }
        }
        return null;
    }

    /**
     * Gives the frame the border, takes it from the others, then applies the frame visibility.
     */
    private void select(View frame) {
        for (int i = 0; i < stickerRel.getChildCount(); i++) {
            setBorder(stickerRel.getChildAt(i), stickerRel.getChildAt(i) == frame);
        }
        showFrames();
    }

    /**
     * While editing, the frames of the current kind show. Hidden frames lose their border, so the
     * selection is always a frame that shows.
     */
    private void showFrames() {
        for (int i = 0; i < stickerRel.getChildCount(); i++) {
            View child = stickerRel.getChildAt(i);
            boolean shown = editing && !painting
                    && (stickerMode ? child instanceof ResizableStickerView : child instanceof AutofitTextRel);
            child.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
            if (!shown) {
                setBorder(child, false);
            }
        }
    }

    private void setBorder(View frame, boolean visible) {
        if (frame instanceof ResizableStickerView) {
            ((ResizableStickerView) frame).setBorderVisibility(visible);
        } else if (frame instanceof AutofitTextRel) {
            ((AutofitTextRel) frame).setBorderVisibility(visible);
        }
    }

    private void applyBrush() {
        drawingView.setBrushColor(brushColor);
        drawingView.setBrushSizePx(strokeWidth);
        drawingView.setFilled(filled);
        drawingView.setBrushMode(brushMode);
        drawingView.setTouchEnabled(painting && brushMode == StickerDrawingView.BrushMode.FREEHAND);
    }

    /**
     * Copies the frame's place, size and rotation to its layer.
     */
    private void syncLayer(View frame) {
        View layer = layerOf(frame);
        if (frame instanceof ResizableStickerView && layer instanceof StickerView) {
            ComponentInfo info = ((ResizableStickerView) frame).getComponentInfo();
            StickerView sticker = (StickerView) layer;
            sticker.setPosition((int) info.getPOS_X(), (int) info.getPOS_Y());
            sticker.setSize(info.getWIDTH(), info.getHEIGHT());
            sticker.rotateSticker(info.getROTATION());
        } else if (frame instanceof AutofitTextRel && layer instanceof TextStickerView) {
            TextInfo info = ((AutofitTextRel) frame).getTextInfo();
            TextStickerView text = (TextStickerView) layer;
            text.setPosition((int) info.getPOS_X(), (int) info.getPOS_Y());
            text.setSize(info.getWIDTH(), info.getHEIGHT());
            text.setTextRotation(info.getROTATION());
        }
    }
}
