/*
 * Holds the settings of one drawing: a StickerDrawingView brush mode, a Path and a RectF, a brush
 * size, two rotation angles and a flip flag, with a getter and setter for each field and no logic
 * beyond assignment.
 */
package com.fennotro.demo.view;

import android.graphics.Path;
import android.graphics.RectF;

public class DrawingInfo {

    /**
     * Defaults when the no-argument constructor is used: FREEHAND mode, no path or rectangle, size
     * 1, both rotations 0 and not flipped.
     */
    private StickerDrawingView.BrushMode brushMode = StickerDrawingView.BrushMode.FREEHAND;
    private Path path = null;
    private RectF rect = null;
    private float brushSize = 1;
    private float parentRotation = 0;
    private float childRotation = 0;
    private boolean isFlipped = false;

    public DrawingInfo() {

    }

    /**
     * The Path and RectF are stored as the same objects passed in, so later changes the caller
     * makes to them show through getPath and getRect.
     */
    public DrawingInfo(StickerDrawingView.BrushMode brushModeIn, Path pathIn, RectF rectIn, float brushSizeIn, float parentRotationIn, float childRotationIn, boolean isFlippedIn) {
        brushMode = brushModeIn;
        path = pathIn;
        rect = rectIn;
        brushSize = brushSizeIn;
        parentRotation = parentRotationIn;
        childRotation = childRotationIn;
        isFlipped = isFlippedIn;
    }

    public StickerDrawingView.BrushMode getBrushMode() {
        return brushMode;
    }

    public float getBrushSize() {
        return brushSize;
    }

    public float getChildRotation() {
        return childRotation;
    }

    public float getParentRotation() {
        return parentRotation;
    }

    public Path getPath() {
        return path;
    }

    public RectF getRect() {
        return rect;
    }

    public boolean isFlipped() {
        return isFlipped;
    }

    public void setBrushMode(StickerDrawingView.BrushMode brushModeIn) {
        brushMode = brushModeIn;
    }

    public void setBrushSize(float brushSizeIn) {
        brushSize = brushSizeIn;
    }

    public void setChildRotation(float childRotationIn) {
        childRotation = childRotationIn;
    }

    public void setFlipped(boolean flippedIn) {
        isFlipped = flippedIn;
    }

    public void setParentRotation(float parentRotationIn) {
        parentRotation = parentRotationIn;
    }

    public void setPath(Path pathIn) {
        path = pathIn;
    }

    public void setRect(RectF rectIn) {
        rect = rectIn;
    }
}
