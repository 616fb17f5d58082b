/*
 * Holds what SplitCanvasView needs to replay one logged entry: its path, colour, brush width in
 * whole pixels, split count, brush mode, fill flag and canvas rotation in degrees. The only
 * constructor sets every field, and after creation the view changes only the split count.
 */
package com.torrolin.logomaker;

import android.graphics.Color;
import android.graphics.Path;

import com.fennotro.demo.view.StickerDrawingView.BrushMode;

/**
 * Stores the information of a single stroke.
 */
public class StrokeInfo
{
    private Path path = null;
    private int strokeColor = Color.RED;
    private int brushSize = 5;
    private int numberOfSplits = 4;
    private BrushMode brushMode = BrushMode.FREEHAND;
    private boolean isFilled;
    private float rotation;

    public StrokeInfo( Path path, int color, int size, int splits, BrushMode mode, boolean isFilled, float rotation )
    {
        // Copies the path, so the caller can reset or reuse its own Path afterwards.
        this.path = new Path( path );
        strokeColor = color;
        brushSize = size;
        numberOfSplits = splits;
        brushMode = mode;
        this.isFilled = isFilled;
        this.rotation = rotation;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor( int strokeColor ) {
        this.strokeColor = strokeColor;
    }

    public int getBrushSize() {
        return brushSize;
    }

    public void setBrushSize( int brushSize ) {
        this.brushSize = brushSize;
    }

    public int getNumberOfSplits() {
        return numberOfSplits;
    }

    public void setNumberOfSplits( int numberOfSplits ) {
        this.numberOfSplits = numberOfSplits;
    }

    /**
     * Returns the stored Path itself, not a copy; redrawCanvas copies it before each rotation
     * call.
     */
    public Path getPath() {
        return path;
    }

    /**
     * Unlike the constructor, this keeps the caller's Path without copying, so later changes to
     * that Path show up in replays.
     */
    public void setPath( Path path ) {
        this.path = path;
    }

    public BrushMode getBrushMode() {
        return brushMode;
    }

    public void setBrushMode(BrushMode brushMode) {
        this.brushMode = brushMode;
    }

    public boolean isFilled() {
        return isFilled;
    }

    public void setFilled(boolean filled) {
        isFilled = filled;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation( float rotation ) {
        this.rotation = rotation;
    }
}
