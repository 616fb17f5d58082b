/*
 * Lets the user draw freehand strokes, ovals and rotated rectangles into an off-screen bitmap that
 * this ImageView displays, repeating each path once per split through JniUtils.rotatePathJni.
 * setImageBitmap has to run first because it creates the canvas, and until then nothing is drawn
 * into pixels. Touch events build currentPath point by point and paint it straight into the
 * bitmap; on release, or when a shape method commits, the path is stored as a BrushStroke in
 * history. historyIndex marks the last visible entry, and undo, redo and setNumberOfSpilits clear
 * the bitmap and replay entries 0 through historyIndex.
 */
package app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.media.DeviceInfo;

import com.fennotro.demo.view.StickerDrawingView;
import com.torrolin.logomaker.JniUtils;

import java.util.ArrayList;

public class DrawingView extends ImageView implements View.OnTouchListener {

    private Context context = null;
    private Canvas canvas = null;
    private Paint paint = null;
    private Paint guidePaint = null;
    private Bitmap bitmap = null;

    /**
     * How many copies of each path are drawn; each copy gets a split index from 1 to this count,
     * which is passed with the count to the native rotation call.
     */
    private int numberOfSpilits = 1;
    /**
     * Brush size before conversion; brushStrokePx holds the result of DeviceInfo.dpToPx on it and
     * is what the paint uses.
     */
    private float brushSize = 3;
    private float brushStrokePx = brushSize;

    private int bitmapWidth = 300;
    private int bitmapHeight = 300;
    /**
     * Bitmap diagonal, recomputed in setImageBitmap and used in onDraw as the negative y of the
     * point fed to mapPointsJni for guide lines.
     */
    private int diagonal = 500;

    private Path currentPath = new Path();
    /**
     * Index of the last visible history entry; -1 means nothing is shown. Entries after it are
     * kept for redo until a new stroke is committed.
     */
    private int historyIndex = -1;
    private final int initialColor = Color.BLUE;
    /**
     * Raw list whose entries are all BrushStroke instances, cast on read.
     */
    private final ArrayList history = new ArrayList();
    private StickerDrawingView.BrushMode brushMode = StickerDrawingView.BrushMode.FREEHAND;
    private boolean filled = false;
    private int brushColor = Color.BLACK;
    private final float unitScale = 1.0f;
    private float touchX = 0.0f;
    private float touchY = 0.0f;
    private boolean touchEnabled = true;
    /**
     * True between ACTION_DOWN and ACTION_UP; onDraw shows split guide lines only while it is set.
     */
    private boolean drawing = false;

    public DrawingView(Context context) {
        super(context);
        initView(context);
    }


    // Drops every history entry after the current index
    private void trimHistory() {
        int historySize = this.history.size();
        Log.i("testings", "ClearNextChange Curindx " + this.historyIndex + " Size " + historySize);
        int index = this.historyIndex + 1;
        // The size is re-read after each removal because removing at index shifts later entries
        // down. With 5 entries and historyIndex 1, index 2 is removed three times, leaving 2
        // entries.
        for (; historySize > index; historySize = this.history.size()) {
            Log.i("testings", " indx " + index);
            this.history.remove(index);
        }
    }

    /**
     * Draws currentPath once per split and records it as one history entry. The angle is not baked
     * into the path: the canvas is rotated about the centre of each rotated copy's bounds, the
     * copy is drawn, and the rotation is undone, so each copy turns in place and the angle is
     * stored for replay.
     */
    private void commitStroke(float rotationAngle) {
        if (this.canvas != null) {
            RectF bounds = new RectF();
            for (int split = 1; split <= numberOfSpilits; split++) {
                // currentPath itself is never handed to the native call; only copies are.
                Path rotatePath = new Path(this.currentPath);

                Path rotatedPath = JniUtils.rotatePathJni(context,rotatePath,split,numberOfSpilits,bitmapWidth,bitmapHeight);

                rotatedPath.computeBounds(bounds, true);
                this.canvas.rotate(rotationAngle, bounds.centerX(), bounds.centerY());

                canvas.drawPath(rotatedPath,paint);

                // Reverses the rotation about the same centre so the next split and later draws
                // start from an unrotated canvas.
                this.canvas.rotate(-rotationAngle, bounds.centerX(), bounds.centerY());
            }
            
            // Inserting after historyIndex and then trimming discards any redo entries. With
            // [A,B,C] and historyIndex 0, a new stroke D gives [A,D,B,C] and historyIndex 1, and
            // trimming then leaves [A,D]. BrushStroke copies the path, so the reset below does not
            // empty the stored stroke.
            this.history.add(this.historyIndex + 1, new BrushStroke(this.currentPath, this.brushColor, (int)this.brushStrokePx, this.numberOfSpilits, this.brushMode, this.filled, rotationAngle));
            this.currentPath.reset();
            this.historyIndex++;
            trimHistory();
        }
    }

    /**
     * Draws currentPath into the bitmap once per split with no rotation. With regenerate false it
     * only paints, as during a drag. With true it also stores the path in history with angle 0,
     * even if there is no canvas yet.
     */
    private void drawStroke(boolean regenerate) {
        if (this.canvas != null) {
            for (int split = 1; split <= numberOfSpilits; split++) {
                Path rotatePath = new Path(this.currentPath);
                Path rotatedPath = JniUtils.rotatePathJni(context,rotatePath,split,this.numberOfSpilits,bitmapWidth,bitmapHeight);
                this.canvas.drawPath(rotatedPath, this.paint);
            }
        }
        if (regenerate) {
             this.history.add(this.historyIndex + 1, new BrushStroke(this.currentPath, this.brushColor, (int)this.brushStrokePx, this.numberOfSpilits, this.brushMode, this.filled, 0.0f));
            this.currentPath.reset();
            this.historyIndex++;
            trimHistory();
        }
    }

    private void initView(Context context) {
        this.context = context;
        this.brushStrokePx = DeviceInfo.dpToPx(context,(int)this.brushSize);

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(this.brushColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(brushStrokePx);

        // Paint for the split guide lines drawn in onDraw; it draws on the view's canvas, not the
        // bitmap, so guides are never stored.
        this.guidePaint = new Paint();
        this.guidePaint.setAntiAlias(true);
        this.guidePaint.setDither(true);
        this.guidePaint.setColor(Color.GREEN);
        this.guidePaint.setStyle(Paint.Style.STROKE);
        this.guidePaint.setStrokeJoin(Paint.Join.ROUND);
        this.guidePaint.setStrokeWidth(DeviceInfo.dpToPx(this.context,2.0f));

        setTouchEnabled(touchEnabled);
    }

    /**
     * Replays history entries 0 through historyIndex onto this.canvas with one reused Paint set
     * from each stroke. Every caller first replaces the bitmap with a blank one, since replay
     * paints over what is there, and this.canvas must be non-null.
     */
    private void redrawHistory() {
        RectF bounds = new RectF();
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);

        for (int historyIdx = 0; historyIdx <= this.historyIndex; historyIdx++) {
            BrushStroke stroke = (BrushStroke) this.history.get(historyIdx);
            StickerDrawingView.BrushMode mode = stroke.getMode();
            Path path = stroke.getPath();
            int splits = stroke.getSplits();
            p.setColor(stroke.getColor());
            // The stroke width was stored as an int, so a fractional pixel width is truncated on
            // replay; for example, 7.875 becomes 7.
            p.setStrokeWidth(stroke.getStrokeWidth());
            // Freehand strokes always use STROKE style; other modes fill only when their filled
            // flag was set.
            p.setStyle((!stroke.isFilled() || mode == StickerDrawingView.BrushMode.FREEHAND) ? Paint.Style.STROKE : Paint.Style.FILL);
            // Only CIRCLE entries get the stored angle applied as a canvas rotation about each
            // copy's bounds centre, mirroring commitStroke; other modes are drawn exactly as
            // stored.
            if (mode == StickerDrawingView.BrushMode.CIRCLE) {
                for (int split = 1; split <= splits; split++) {

                    Path pathCopy = new Path(path);
                    Path pathRotated = JniUtils.rotatePathJni(context,pathCopy,split,splits,bitmapWidth,bitmapHeight);

                    pathRotated.computeBounds(bounds, true);
                    this.canvas.rotate(stroke.getAngle(), bounds.centerX(), bounds.centerY());
                    this.canvas.drawPath(pathRotated, p);
                    this.canvas.rotate(-stroke.getAngle(), bounds.centerX(), bounds.centerY());
                }                        
            } else {
                for (int split = 1; split <= splits; split++) {

                    Path pathCopy1 = new Path(path);
                    Path pathRotated1 = JniUtils.rotatePathJni(context,pathCopy1,split,splits,bitmapWidth,bitmapHeight);

                    this.canvas.drawPath(pathRotated1, p);
                }
            }
        }
    }

    /**
     * Builds an oval inside the box starting at position with the given size and commits it. For
     * example, position (10,20) and size (100,50) give bounds 10,20 to 110,70. The angle is
     * applied later by commitStroke as a canvas rotation.
     */
    public void drawOval(PointF position, PointF size, float rotationAngle) {

        RectF ovalBounds = new RectF(position.x, position.y, position.x + size.x, position.y + size.y);
        this.currentPath = new Path();
        this.currentPath.addOval(ovalBounds, Path.Direction.CW);
        commitStroke(rotationAngle);
        invalidate();
    }

    /**
     * Builds a closed quadrilateral from the rectangle's four corners, each passed to
     * rotatePointsJni with the rectangle centre and the angle; for left 10 and width 100 the
     * centre x is 60. The angle is baked into the points here, so the stroke is stored through
     * drawStroke with angle 0.
     */
    public void drawRotatedRect(PointF position, PointF size, float rotationAngle) {
        float left = position.x;
        float top = position.y;
        float width = size.x;
        float height = size.y;

        float right = left + width;
        float bottom = top + height;
        float centerX = left + (width / 2.0f);
        float centerY = top + (height / 2.0f);
        float[] pLeftTop = JniUtils.rotatePointsJni(context,left,top,centerX,centerY,rotationAngle);
        float[] pRightTop = JniUtils.rotatePointsJni(context,right,top,centerX,centerY,rotationAngle);
        float[] pLeftBottom = JniUtils.rotatePointsJni(context,left,bottom,centerX,centerY,rotationAngle);
        float[] pRightBottom = JniUtils.rotatePointsJni(context,right,bottom,centerX,centerY,rotationAngle);

        this.currentPath = new Path();
        this.currentPath.moveTo(pLeftTop[0],pLeftTop[1]);
        this.currentPath.lineTo(pRightTop[0],pRightTop[1]);
        this.currentPath.lineTo(pRightBottom[0],pRightBottom[1]);
        this.currentPath.lineTo(pLeftBottom[0],pLeftBottom[1]);
        this.currentPath.lineTo(pLeftTop[0],pLeftTop[1]);
        drawStroke(true);
        invalidate();
    }

    public int getBrushColor() {
        return this.brushColor;
    }

    public StickerDrawingView.BrushMode getBrushMode() {
        return this.brushMode;
    }

    /**
     * Returns the value last given to setBrushSizePx (3 at start), not the converted
     * brushStrokePx.
     */
    public float getBrushSizePx() {
        return this.brushSize;
    }

    public int getNumberOfSpilits() {
        return this.numberOfSpilits;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
        if (this.touchEnabled) {
            setOnTouchListener(this);
        }else {
            setOnTouchListener(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.canvas != null) {
            for (int split = 1; split <= this.numberOfSpilits; split++) {
                if (this.drawing && this.numberOfSpilits > 1) {

                    // Passes the point at the bitmap's horizontal centre and y = -diagonal, with
                    // the split index and count, to mapPointsJni. One line per split runs from the
                    // bitmap centre to the returned point.
                    float guideEnd[] = JniUtils.mapPointsJni(context,this.bitmapWidth / 2.0f,
                            -diagonal,split,this.numberOfSpilits,this.bitmapWidth,this.bitmapHeight);

                    canvas.drawLine(this.bitmapWidth / 2, this.bitmapHeight / 2, guideEnd[0], guideEnd[1], this.guidePaint);
                }
            }
        }
    }

    /**
     * Every action returns true, so the view keeps receiving the rest of the gesture after
     * ACTION_DOWN. Each event paints the whole path built so far into the bitmap, and ACTION_UP
     * stores it in history.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.touchX = motionEvent.getX();
        this.touchY = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.drawing = true;
                this.paint.setColor(this.brushColor);
                this.paint.setStrokeWidth(this.brushStrokePx);
                this.currentPath = new Path();
                this.currentPath.moveTo(this.touchX, this.touchY);
                invalidate();
                drawStroke(false);
                break;
            case MotionEvent.ACTION_MOVE:
                this.currentPath.lineTo(this.touchX, this.touchY);
                invalidate();
                drawStroke(false);
                break;
            case MotionEvent.ACTION_UP:
                this.drawing = false;
                this.currentPath.lineTo(this.touchX, this.touchY);
                invalidate();
                drawStroke(true);
                break;
            default:
                // Other actions, such as ACTION_CANCEL, are consumed without drawing or storing
                // anything.
                return true;
        }
        return true;
    }

    public boolean isFilled() {
        return this.filled;
    }

    public void redo() {
        // There is nothing to redo when no entry follows historyIndex, for example with 3 entries
        // and historyIndex 2.
        if (this.historyIndex + 1 >= this.history.size()) {
            return;
        }
        setImageBitmap(Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888));
        this.historyIndex++;
        redrawHistory();
    }

    public void setBrushColor(int brushColor) {
        this.brushColor = brushColor;
        this.paint.setColor(brushColor);
    }

    public void setBrushMode(StickerDrawingView.BrushMode mode) {
        this.brushMode = mode;
        // Filling applies only to non-freehand modes, the same rule redrawHistory uses, so live
        // and replayed strokes get the same style.
        this.paint.setStyle((!this.filled || this.brushMode == StickerDrawingView.BrushMode.FREEHAND) ? Paint.Style.STROKE : Paint.Style.FILL);
    }

    public void setBrushSizePx(float brushSizePx) {
        this.brushSize = brushSizePx;
        // brushSize keeps the raw value, while the paint gets the DeviceInfo.dpToPx result.
        this.brushStrokePx = DeviceInfo.dpToPx(this.context,this.brushSize);
        this.paint.setStrokeWidth(this.brushStrokePx);
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
        this.paint.setStyle((!this.filled || this.brushMode == StickerDrawingView.BrushMode.FREEHAND) ? Paint.Style.STROKE : Paint.Style.FILL);
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        // A null bitmap is ignored, leaving the current canvas and size unchanged.
        if (bmp == null) {
            return;
        }
        this.bitmapWidth = bmp.getWidth();
        this.bitmapHeight = bmp.getHeight();
        // Pixel diagonal, truncated to int; 300 by 400 gives 500.
        this.diagonal = (int) Math.sqrt((this.bitmapWidth * this.bitmapWidth) + (this.bitmapHeight * this.bitmapHeight));
        // Only bmp's size and config are used. Drawing goes into this new blank bitmap, which the
        // view then displays, so later canvas draws appear after invalidate.
        this.bitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, bmp.getConfig());
        this.canvas = new Canvas();
        this.canvas.setBitmap(this.bitmap);
        super.setImageBitmap(this.bitmap);
    }

    /**
     * In freehand mode, the latest visible stroke also takes the new count and everything is
     * replayed, so that stroke redraws with the new number of copies. In other modes, or with no
     * visible stroke, only later strokes use the new count.
     */
    public void setNumberOfSpilits(int numberOfSpilits) {
        this.numberOfSpilits = numberOfSpilits;
        if (this.brushMode == StickerDrawingView.BrushMode.FREEHAND && this.historyIndex >= 0) {
            ((BrushStroke) this.history.get(this.historyIndex)).setSplits(numberOfSpilits);
            setImageBitmap(Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888));
            redrawHistory();
        }
    }

    /**
     * Clears the bitmap first in every case. At historyIndex 0 or below nothing stays visible, so
     * the index becomes -1 without a replay. Entries stay in history, so a later redo brings
     * historyIndex back to 0.
     */
    public void undo() {

        setImageBitmap(Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888));

        if (this.historyIndex <= 0) {
            this.historyIndex = -1;
            return;
        }

        this.historyIndex--;
        redrawHistory();
    }
}
