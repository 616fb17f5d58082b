/*
 * Previews a brush stroke or shape as several copies spaced evenly around the view's center, drawn
 * over the image only while the touched flag is set. Callers build the single shape with drawRect
 * or drawCircle, which replace the shared path and invalidate. onDraw then copies that path once
 * per split and rotates each copy by a multiple of 360/n degrees about the view center. Color,
 * size, mode and fill all act on one shared Paint, so setFilled is reapplied after color or mode
 * changes to keep style and alpha in step.
 */
package com.fennotro.demo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.torrolin.logomaker.ImageUtils;

@SuppressLint("AppCompatCustomView")
public class SplitBrushView extends ImageView {
    private Context mContext=null;
    private Paint canvaPaint=null;
    /**
     * Number of rotated copies drawn; zero or a negative value makes the draw loops run no times.
     */
    private int numberOfSpilits=1;
    /**
     * Size in dp despite the name; ImageUtils.dpToPx converts it into brushSize, which is the
     * width the paint uses.
     */
    private float brushSizePx =3f;
    private float brushSize=3f;
    private StickerDrawingView.BrushMode brushMode= StickerDrawingView.BrushMode.FREEHAND;
    /**
     * The single shape every copy is built from; drawRect and drawCircle replace it rather than
     * add to it.
     */
    private Path dPath=new Path();


    /**
     * Extra rotation in degrees that drawCircle sets and drawCirclePath applies to each circle
     * copy about the center of that copy's own bounds.
     */
    private float circleRotation;
    private boolean isFilled=false;

    private int brushColor=Color.BLACK;
    private boolean isTouched=false;


    public SplitBrushView(Context context) {
        super(context);
        initView(context);
    }

    public SplitBrushView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SplitBrushView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //init view
        initView(context);
    }

    //Initialization of view.
    private void initView(Context context){
        mContext=context;
        // Converts the dp default to the pixel stroke width set on the paint below.
        brushSize=ImageUtils.dpToPx(context, (int) brushSizePx);

        //Prepare paint for canvas drawing.
        //Set the drawing paint.
        canvaPaint = new Paint();
        canvaPaint.setAntiAlias(true);
        canvaPaint.setColor(brushColor);
        canvaPaint.setStyle(Paint.Style.STROKE);
        canvaPaint.setStrokeJoin(Paint.Join.ROUND);
        canvaPaint.setStrokeCap(Paint.Cap.ROUND);
        canvaPaint.setStrokeWidth(brushSize);

    }

    private void drawPath(Canvas canvas){
        int numberOfSplits = numberOfSpilits;
        // Copy i is rotated by -(360/n)*i degrees, so for n=4 the copies sit at -90, -180, -270
        // and -360 degrees, and the last matches the drawn shape. dPath is copied first because
        // rotatePath transforms its argument in place.
        for(int i=1; i<=numberOfSplits; i++)
        {
            Path p =new Path(dPath);
            p=rotatePath(p,i,numberOfSplits);
            canvas.drawPath(p,canvaPaint);
        }
    }

    private void drawCirclePath(Canvas canvas){

        RectF oval = new RectF();

        int numberOfSplits = numberOfSpilits;
        for(int i=1; i<=numberOfSplits; i++)
        {
            Path p =new Path(dPath);
            p=rotatePath(p,i,numberOfSplits);
            // The exact bounds of the already rotated copy give the center the circle spins about,
            // so each copy is offset by circleRotation about its own middle.
            p.computeBounds(oval, true);
            canvas.rotate(circleRotation, oval.centerX(), oval.centerY());
            canvas.drawPath(p,canvaPaint);
            // The reverse rotation restores the canvas before the next copy; without it the
            // rotations would add up from copy to copy.
            canvas.rotate(-circleRotation, oval.centerX(), oval.centerY());
        }


    }

    /**
     * Rotates one point by rectRot degrees about (centerX, centerY) with a Matrix and returns the
     * mapped x and y as a new two-element array.
     */
    private float[] rotatePoints(float centerX, float centerY, float initialX, float initialY, float rectRot)
    {
        float[] pts= new float[2];
        pts[0] = initialX;
        pts[1] = initialY;

        Matrix m = new Matrix();

        m.postRotate(rectRot, centerX, centerY);
        m.mapPoints(pts);

        return pts;
    }

    private RectF rotateRect(RectF rectF, int lineNumber, int numberOfLines)
    {
        Matrix m = new Matrix();
        float rotationInDegrees = -(360f/numberOfLines)*lineNumber ;
        m.postRotate(rotationInDegrees, getWidth() / 2, getHeight() / 2);
        return rectF;
    }

    private float[] mapPoints(float x, float y, int lineNumber, int numberOfLines){

        Matrix m = new Matrix();
        float rotationInDegrees = -(360f/numberOfLines)*lineNumber ;
        m.postRotate(rotationInDegrees, getWidth() / 2, getHeight() / 2);

        float[] points=new float[2];
        points[0]=x;points[1]=y;
        m.mapPoints(points);
        return points;
    }

    /**
     * Transforms the given path in place and returns that same object. The pivot is the view
     * center, so the view must already be laid out, and integer division drops the half pixel for
     * odd sizes.
     */
    private Path rotatePath(Path path, int lineNumber, int numberOfLines){
        Matrix m = new Matrix();
        float rotationInDegrees = -(360f/numberOfLines)*lineNumber ;
        m.postRotate(rotationInDegrees, getWidth() / 2, getHeight() / 2);
        path.transform(m);
        return path;
    }

    public int getBrushColor() {
        return brushColor;
    }

    public StickerDrawingView.BrushMode getBrushMode() {
        return brushMode;
    }

    public float getBrushSizePx() {
        return brushSizePx;
    }

    public int getNumberOfSpilits() {
        return numberOfSpilits;
    }

    public boolean isFilled() {
        return isFilled;
    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing beyond the image is drawn until setTouched(true) is called.
        if(isTouched) {
            if (brushMode == StickerDrawingView.BrushMode.CIRCLE) {
                drawCirclePath(canvas);
            } else {
                drawPath(canvas);
            }
        }
    }

    public void setBrushColor(int brushColor) {
        this.brushColor = brushColor;
        // Paint.setColor also replaces the paint's alpha with the color's alpha, so setFilled runs
        // again to restore the half alpha used for filled shapes.
        canvaPaint.setColor(brushColor);
        setFilled(isFilled);


    }

    public void setBrushMode(StickerDrawingView.BrushMode brushMode) {
        this.brushMode = brushMode;
        // Fill applies only to shape modes; freehand strokes always stay outlines. setFilled sets
        // the style and the alpha that goes with it for the new mode.
        setFilled(isFilled);
    }

    public void setBrushSizePx(float brushSizePx) {
        this.brushSizePx = brushSizePx;
        // Unlike initView, this converts the float without truncating it to int first.
        this.brushSize = ImageUtils.dpToPx(mContext, brushSizePx);
        canvaPaint.setStrokeWidth(brushSize);
    }

    public void setFilled(boolean filled) {
        isFilled = filled;
        // Only shape modes can fill. Filled shapes use alpha 127 of 255, which is about half
        // opacity, while outlines are drawn fully opaque.
        if (isFilled && brushMode!=StickerDrawingView.BrushMode.FREEHAND) {
            canvaPaint.setStyle(Paint.Style.FILL);
            canvaPaint.setAlpha(127);
        }
        else {
            canvaPaint.setStyle(Paint.Style.STROKE);
            canvaPaint.setAlpha(255);
        }
    }

    public void setNumberOfSpilits(int numberOfSpilits) {
        this.numberOfSpilits = numberOfSpilits;
    }

    public void setTouched(boolean touched) {
        // invalidate makes onDraw show or hide the preview right away.
        isTouched = touched;
        invalidate();
    }

    /**
     * Builds a closed path from the rectangle's four corners, each rotated by rot degrees about
     * the rectangle's center. With rot 0, coord (10,20) and size (30,40), the corners are (10,20),
     * (40,20), (40,60) and (10,60).
     */
    public void drawRect(PointF coord, PointF size, float rot)
    {

        float left= coord.x, top= coord.y;
        float width = size.x, height= size.y;

        float right = left+width, bottom = top+height;

        //rotPoint is center of rect
        float rotPtX = left+width/2;
        float rotPtY = top+height/2;

        float[] tl = rotatePoints(rotPtX,rotPtY,left, top,rot);
        float[] tr = rotatePoints(rotPtX,rotPtY,right, top,rot);
        float[] bl = rotatePoints(rotPtX,rotPtY,left, bottom,rot);
        float[] br = rotatePoints(rotPtX,rotPtY,right, bottom,rot);

        // A new Path replaces the previous shape, so only the latest rectangle is previewed.
        dPath = new Path();
        dPath.moveTo(tl[0], tl[1]);
        dPath.lineTo(tr[0], tr[1]);
        dPath.lineTo(br[0], br[1]);
        dPath.lineTo(bl[0], bl[1]);
        dPath.lineTo(tl[0], tl[1]);

        invalidate();


    }

    public void drawCircle(PointF coord, PointF size, float rot)
    {

        float left= coord.x, top= coord.y;
        float width = size.x, height= size.y;

        // The oval itself stays axis aligned; its rotation is kept in circleRotation and applied
        // when the copies are drawn.
        RectF rect = new RectF(left, top, left+width, top+height);

        circleRotation = rot;

        dPath = new Path();
        dPath.addOval(rect, Path.Direction.CW);

        invalidate();
    }
}
