/*
 * Holds the settings of one finished stroke (its path, color, width, split count, brush mode, fill
 * flag and rotation angle) so the drawing view can replay it when rebuilding its bitmap. Every
 * field is set once in the constructor, and only the split count can change afterwards, through
 * setSplits.
 */
package app.sticker;

import android.graphics.Color;
import android.graphics.Path;

import com.fennotro.demo.view.StickerDrawingView;

public class BrushStroke {
    private Path path = null;
    private int color = Color.RED;
    private int strokeWidth = 5;
    private int splits = 4;
    private StickerDrawingView.BrushMode mode = StickerDrawingView.BrushMode.FREEHAND;
    private boolean filled = false;
    private float angle = 0.0f;

    public BrushStroke(Path path,int color,int strokeWidth,int splits,StickerDrawingView.BrushMode mode,boolean filled,float angle) {
        // Copies the path, so the caller can reset or reuse its own Path without altering the
        // stored stroke.
        this.path = new Path(path);
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.splits = splits;
        this.mode = mode;
        this.filled = filled;
        this.angle = angle;
    }

    public StickerDrawingView.BrushMode getMode() {
        return this.mode;
    }

    public int getStrokeWidth() {
        return this.strokeWidth;
    }

    public int getSplits() {
        return this.splits;
    }

    public Path getPath() {
        return this.path;
    }

    public float getAngle() {
        return this.angle;
    }

    public int getColor() {
        return this.color;
    }

    public boolean isFilled() {
        return this.filled;
    }

    public void setSplits(int splits) {
        this.splits = splits;
    }
}
