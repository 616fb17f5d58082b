/*
 * Erases parts of a bitmap shown in the view and keeps an undo/redo history of the erasures.
 * setImageBitmap keeps the first bitmap as a base and draws the current one onto an editable copy
 * that the view displays. Freehand touches, drawRect and drawCircle then clear pixels of that copy
 * through a paint in CLEAR mode. Each erasure is stored as a DrawingInfo, inserted after curIndx,
 * and any later entries are dropped. Undo, redo and flip rebuild the copy from the base and replay
 * entries 0..curIndx. After a change the listener receives the parent view and the edited bitmap,
 * so setImageBitmap and setOnTouchCallbackListener must be called before any drawing.
 */
package com.fennotro.demo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.torrolin.logomaker.ImageUtils;

import java.util.ArrayList;

/**
 * 	This Class is used to draw on imageview.
 */
@SuppressLint("AppCompatCustomView")
public class StickerDrawingView extends ImageView implements View.OnTouchListener{

    /**
     * Receives the edited bitmap after changes. It is called without a null check, so it must be
     * set before any touch, shape, undo, redo or flip.
     */
    private ResizableStickerView.TouchEventListener listener=null;


    //drawing path
    private Path dPath=new Path();

    //Context for initialization.
    private Context mContext=null;
    //Canvas for drawing.
    private Canvas spilitCanvas=null;
    //drawing and canvas paint
    private Paint canvaPaint = null;
    private Paint splitLinePaint = null;
    //initial bitmap
    private Bitmap canvaBitmap =null;
    /**
     * Unmodified base image that undo, redo and flip rebuild from. The first non-null
     * setImageBitmap sets it, and flipCanvas replaces it with its mirror.
     */
    private Bitmap orgBit=null;
    //splits
    private int numberOfSpilits=1;

    /**
     * brushSizePx holds the size in dp, and brushSize holds the pixel width derived from it.
     */
    private float brushSizePx=10, brushSize=10f;

    /**
     * Pixel size of the current bitmap, replaced in setImageBitmap; touch and shape coordinates
     * are scaled into this space.
     */
    private int canvaWidth=300;
    private int canvaHeight=300;
    private int diagonal=500;
    private int screenWidth, screenHeight;


    /**
     * Index of the last applied history entry, where -1 means none is applied. Entries after it
     * are redo steps until a new change clears them.
     */
    private int curIndx=-1;
    private ArrayList<DrawingInfo> changesLogs=new ArrayList<>();
    private int canvaBgColor=Color.BLUE;

    public enum BrushMode {
        FREEHAND,
        RECTANGLE,
        CIRCLE  };

    private BrushMode brushMode=BrushMode.FREEHAND;




    private int brushColor= Color.BLACK;
    private float touchedX=0, touchedY=0;

    private boolean isTouchEnable=true;


    private boolean isTouched=false;

    //Parent sticker view scale
    private float parentScale =1;


    public StickerDrawingView(Context context) {
        super(context);
        initView(context);
    }

    public StickerDrawingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StickerDrawingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //init view
        initView(context);
    }

    //Initialization of view.
    private void initView(Context context){
        mContext=context;
        brushSize=ImageUtils.dpToPx(context, (int) brushSizePx);

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = screenWidth;

        //Prepare paint for canvas drawing.
        //Set the drawing paint.
        canvaPaint = new Paint();
        canvaPaint.setAntiAlias(true);
        canvaPaint.setDither(true);
        canvaPaint.setColor(brushColor);
        canvaPaint.setStyle(Paint.Style.STROKE);
        canvaPaint.setStrokeJoin(Paint.Join.ROUND);
        canvaPaint.setStrokeCap(Paint.Cap.ROUND);
        canvaPaint.setStrokeWidth(brushSize);
        canvaPaint.setColor(Color.TRANSPARENT);
        //Clear mode: drawing erases the canvas pixels
        canvaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));



        splitLinePaint = new Paint();
        splitLinePaint.setAntiAlias(true);
        splitLinePaint.setDither(true);
        splitLinePaint.setColor(Color.GREEN);
        splitLinePaint.setStyle(Paint.Style.STROKE);
        splitLinePaint.setStrokeJoin(Paint.Join.ROUND);
        canvaPaint.setStrokeCap(Paint.Cap.ROUND);
        splitLinePaint.setStrokeWidth(ImageUtils.dpToPx(mContext,2f));

        // Attaches the touch listener for the default freehand mode at scale 1.
        enableTouch(isTouchEnable, parentScale);
    }


    /**
     * Removes each entry after curIndx by deleting index curIndx+1 repeatedly and rereading the
     * size until the list holds curIndx+1 entries. With curIndx 1 and 5 entries, three removals
     * leave 2.
     */
    private void clearNextChanges() {
        int size = changesLogs.size();
        Log.i("testings","ClearNextChange Curindx "+curIndx+" Size "+size);
        for (int i = curIndx+1; i < size;size=changesLogs.size()){
            Log.i("testings"," indx "+i);
            changesLogs.remove(i);
        }


    }

    /**
     * Replays history entries 0..curIndx onto the canvas with a fresh clearing paint. Callers
     * reset the canvas from orgBit first, so entries past curIndx no longer show.
     */
    private void redrawCanvas() {
        Paint brush=new Paint();
        brush.setAntiAlias(true);
        brush.setDither(true);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setStrokeCap(Paint.Cap.ROUND);
        //Clear mode: drawing erases the canvas pixels
        brush.setColor(Color.TRANSPARENT);
        brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        for (int i = 0; i <=curIndx; i++) {
            DrawingInfo drawingInfo=changesLogs.get(i);
            // An entry made on the other side of a flip is mirrored with the base image.
            spilitCanvas.save();
            // The mirror is about the vertical center line, x' = canvaWidth - x: on a 400-wide
            // canvas, an entry at x 100 lands at 300.
            if(drawingInfo.isFlipped()!=isFliped)
                spilitCanvas.scale(-1f,1f,canvaWidth/2f,0f);
            if(drawingInfo.getBrushMode()== BrushMode.FREEHAND){
                brush.setStyle(Paint.Style.STROKE);
                brush.setStrokeWidth(drawingInfo.getBrushSize());
                Path newp=new Path(drawingInfo.getPath());
                spilitCanvas.drawPath(newp,brush);
            }else if(drawingInfo.getBrushMode()== BrushMode.RECTANGLE){

                // Rectangle corners already include the shape's own rotation, so only the parent
                // rotation is undone around the canvas center.
                brush.setStyle(Paint.Style.FILL);
                brush.setStrokeWidth(0f);
                spilitCanvas.rotate(-drawingInfo.getParentRotation(),canvaWidth/2,canvaHeight/2);
                spilitCanvas.drawPath(new Path(drawingInfo.getPath()),brush);
                spilitCanvas.rotate(drawingInfo.getParentRotation(),canvaWidth/2,canvaHeight/2);

            }else if(drawingInfo.getBrushMode()== BrushMode.CIRCLE){
                // Circles are stored as an unrotated rect plus childRotation. The child rotation
                // is applied about the rect center after the parent rotation is undone, in the
                // same order drawCircle uses.
                brush.setStyle(Paint.Style.FILL);
                brush.setStrokeWidth(0f);
                RectF rect=new RectF(drawingInfo.getRect());
                float childRot=drawingInfo.getChildRotation();
                float parentRot=drawingInfo.getParentRotation();

                spilitCanvas.rotate(-parentRot,canvaWidth/2,canvaHeight/2);

                spilitCanvas.rotate(childRot, rect.centerX(), rect.centerY());

                spilitCanvas.drawOval(rect, brush);

                spilitCanvas.rotate(-childRot, rect.centerX(), rect.centerY());
                spilitCanvas.rotate(parentRot,canvaWidth/2,canvaHeight/2);


            }
            // restore drops the flip scale; the rotate pairs above already cancel each other.
            spilitCanvas.restore();

        }
        listener.updateCanvasSticker((View) this.getParent(),canvaBitmap);

    }

    /**
     * Rotates one point by rectRot degrees about (centerX, centerY) and returns the mapped pair as
     * a new array.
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




    /**
     * Erases a filled oval given in view coordinates. It divides by parentScale, adds the
     * origRatio offset, then scales by canvas size over the smaller view side. For example,
     * coord.x 100, scale 2, origRatio.x 10, a 400 canvas and an 800x1000 view give (50+10)*400/800
     * = 30. The parent must be a ResizableStickerView, because its rotation is read.
     */
    public void drawCircle(PointF coord, PointF size, PointF origRatio, float rot)
    {
        float scale=parentScale;
        float displayWidth=getWidth();
        float displayHeight=getHeight();
        float parentRot=((ResizableStickerView)getParent()).getRotation();


        float left= coord.x / scale+origRatio.x, top= coord.y / scale+origRatio.y;
        float width = size.x/scale, height= size.y/scale;

        float sWidth=canvaWidth;
        float sHeight=canvaHeight;

        float factor=displayWidth>displayHeight?displayHeight:displayWidth;

        left=left*sWidth/factor;
        width=width*sWidth/factor;
        top=top*sHeight/factor;
        height=height*sHeight/factor;




        RectF rect = new RectF(left, top, left+width, top+height);
        // Rotating by the negative parent rotation about the canvas center places the oval in
        // unrotated bitmap space. rot then spins it about its own center, and the reverse
        // rotations afterward leave the canvas matrix as it was.
        spilitCanvas.rotate(-parentRot,canvaWidth/2,canvaHeight/2);
        spilitCanvas.rotate(rot, rect.centerX(), rect.centerY());
        spilitCanvas.drawOval(rect, canvaPaint);
        spilitCanvas.rotate(-rot, rect.centerX(), rect.centerY());
        spilitCanvas.rotate(parentRot,canvaWidth/2,canvaHeight/2);


        // The rect is stored before rotation, together with both angles, so redrawCanvas can
        // reproduce the same oval.
        changesLogs.add(curIndx+1,new DrawingInfo(brushMode,null,rect,brushSize,parentRot,rot,isFliped));


        dPath.reset();
        // The entry was inserted at curIndx+1; the index now advances and everything after it is
        // dropped, so a new change discards any redo steps.
        curIndx++;
        clearNextChanges();
        listener.updateCanvasSticker((View) this.getParent(),canvaBitmap);
    }

    /**
     * Uses the same coordinate conversion as drawCircle. The rectangle's own rotation is applied
     * to its corners before drawing, so only the parent rotation is handled on the canvas.
     */
    public void drawRect(PointF coord, PointF size, PointF origRatio, float rot)
    {

        float scale=parentScale;
        float displayWidth=getWidth();
        float displayHeight=getHeight();
        float parentRot=((ResizableStickerView)getParent()).getRotation();


        float left= coord.x / scale+origRatio.x, top= coord.y / scale+origRatio.y;
        float width = size.x/scale, height= size.y/scale;

        float sWidth=canvaWidth;
        float sHeight=canvaHeight;
        float factor=displayWidth>displayHeight?displayHeight:displayWidth;

        left=left*sWidth/factor;
        width=width*sWidth/factor;
        top=top*sHeight/factor;
        height=height*sHeight/factor;





        float right = left+width, bottom = top+height;

        //rotPoint is center of rect
        float rotPtX = left+width/2;
        float rotPtY = top+height/2;

        float[] tl = rotatePoints(rotPtX,rotPtY,left, top,rot);
        float[] tr = rotatePoints(rotPtX,rotPtY,right, top,rot);
        float[] bl = rotatePoints(rotPtX,rotPtY,left, bottom,rot);
        float[] br = rotatePoints(rotPtX,rotPtY,right, bottom,rot);

        dPath = new Path();
        dPath.moveTo(tl[0], tl[1]);
        dPath.lineTo(tr[0], tr[1]);
        dPath.lineTo(br[0], br[1]);
        dPath.lineTo(bl[0], bl[1]);
        dPath.lineTo(tl[0], tl[1]);

        spilitCanvas.rotate(-parentRot,canvaWidth/2,canvaHeight/2);
        spilitCanvas.drawPath(dPath, canvaPaint);
        spilitCanvas.rotate(parentRot,canvaWidth/2,canvaHeight/2);


        // A copy of the path is stored because dPath is reset right after.
        changesLogs.add(curIndx+1,new DrawingInfo(brushMode,new Path(dPath),null,brushSize,parentRot,0f,isFliped));


        dPath.reset();
        curIndx++;
        clearNextChanges();
        dPath.reset();
        listener.updateCanvasSticker((View) this.getParent(),canvaBitmap);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

    /**
     * Maps the touch point into bitmap pixels, treating the image as centered on the smaller view
     * side. With a 1000x800 view and a 400-pixel canvas, factor is 800 and scale 0.5, so x 500
     * becomes (500-100)*0.5 = 200.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Log.e("testing",getWidth()+" / "+getHeight()+" and "+spilitCanvas.getWidth()+" / "+spilitCanvas.getHeight());

        float displayWidth=getWidth();
        float displayHeight=getHeight();
        float factor=displayWidth>displayHeight?displayHeight:displayWidth;
        float scaleW=canvaWidth / factor;
        float scaleH=canvaHeight / factor;

        if(displayWidth>displayHeight) {
            touchedX = (motionEvent.getX()-(displayWidth - displayHeight) / 2f)* scaleW;
            touchedY= motionEvent.getY()* scaleH;
        }else{
            touchedX = motionEvent.getX()* scaleW;
            touchedY= (motionEvent.getY()-(displayHeight - displayWidth) / 2f)*scaleH;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouched=true;
                // Color and width are set again at each stroke start because other setters change
                // the same shared paint.
                canvaPaint.setColor(brushColor);
                canvaPaint.setStrokeWidth(brushSize);
                dPath = new Path();
                dPath.moveTo(touchedX, touchedY);
                spilitCanvas.drawPath(dPath,canvaPaint);
                break;
            case MotionEvent.ACTION_MOVE:

                dPath.lineTo(touchedX, touchedY);
                // The path grows from the same start point, and the whole path so far is drawn
                // again on each move.
                spilitCanvas.drawPath(dPath,canvaPaint);
                break;
            case MotionEvent.ACTION_UP:
                isTouched=false;
                dPath.lineTo(touchedX, touchedY);
                spilitCanvas.drawPath(dPath,canvaPaint);

                // Freehand points are already in bitmap space from the mapping above, so both
                // stored rotations are zero.
                changesLogs.add(curIndx+1,new DrawingInfo(brushMode,new Path(dPath),null,brushSize,0f,0f,isFliped));

                dPath.reset();
                curIndx++;
                clearNextChanges();


                break;
            default:
                // Other actions return without adding a history entry or notifying the listener.
                return true;
        }
        listener.updateCanvasSticker((View) this.getParent(),canvaBitmap);
        return true;
    }



    /**
     * The scale is stored either way and used by drawRect and drawCircle. Shape modes keep the
     * touch listener off, so rectangle and circle erasures come only through those methods.
     */
    public void enableTouch(boolean enableTouch, float scale) {
        this.parentScale =scale;
        this.isTouchEnable=enableTouch;
        if(enableTouch && brushMode== BrushMode.FREEHAND)
            this.setOnTouchListener(this);
        else
            this.setOnTouchListener(null);


    }

    /**
     * At the end of the history only the listener is notified. Otherwise the base image is
     * restored, one more entry counts as applied, and all entries up to it are replayed.
     */
    public void performRedo() {
        if (curIndx+1>=changesLogs.size()){
            listener.updateCanvasSticker((View) this.getParent(),canvaBitmap);
            return;
        }
        setImageBitmap(orgBit);
        curIndx++;
        redrawCanvas();
    }

    /**
     * The base image is restored first. From curIndx 0 or -1 the history drops to none, leaving
     * the plain base image on screen.
     */
    public void performUndo() {
        setImageBitmap(orgBit);
        if (curIndx<=0){
            curIndx=-1;
            listener.updateCanvasSticker((View) this.getParent(),canvaBitmap);
            return;
        }
        curIndx--;
        redrawCanvas();
    }



    public void setBrushMode(BrushMode brushMode) {
        this.brushMode = brushMode;

        // brushMode is assigned before enableTouch runs, because enableTouch reads it to decide
        // whether to attach the listener.
        if(brushMode== BrushMode.FREEHAND) {

            canvaPaint.setStyle(Paint.Style.STROKE);
            canvaPaint.setStrokeWidth(brushSize);
            enableTouch(true, parentScale);
        }
        else if(brushMode== BrushMode.RECTANGLE ||brushMode== BrushMode.CIRCLE) {
            canvaPaint.setStyle(Paint.Style.FILL);
            canvaPaint.setStrokeWidth(0f);
            enableTouch(false, parentScale);
        }
    }

    public boolean isTouchEnable() {
        return isTouchEnable;
    }

    public BrushMode getBrushMode() {
        return brushMode;
    }

    public float getBrushSizePx() {
        return brushSizePx;
    }


    public void setBrushSizePx(float brushSizePx) {
        this.brushSizePx = brushSizePx;
        // brushSize is the dp value converted to pixels after truncating it to int.
        this.brushSize = ImageUtils.dpToPx(mContext, (int) brushSizePx);
        canvaPaint.setStrokeWidth(brushSizePx);
    }


    @Override
    public void setImageBitmap(Bitmap bm) {
        // Null is ignored, leaving the current bitmap and canvas in place.
        if(bm==null)
            return;


        // Only the first bitmap becomes the base; later calls, including those from undo, redo and
        // flip, leave orgBit unchanged here.
        if(orgBit==null) {
            orgBit = bm.copy(bm.getConfig(), true);
        }
        canvaWidth =bm.getWidth();
        canvaHeight=bm.getHeight();
        diagonal=(int)Math.sqrt(canvaWidth*canvaWidth+canvaHeight*canvaHeight);

        // A new mutable bitmap of the input's size and config receives a copy of the input. The
        // view shows this copy, so erasures on spilitCanvas are what the view displays.
        canvaBitmap = Bitmap.createBitmap(canvaWidth, canvaHeight, bm.getConfig());
        spilitCanvas=new Canvas();
        spilitCanvas.setBitmap(canvaBitmap);



        spilitCanvas.drawBitmap(bm,0f,0f,null);
        super.setImageBitmap(canvaBitmap);

    }


    /**
     * Mirrors the base image horizontally, toggles isFliped, rebuilds the canvas from the mirrored
     * base and replays the history; a base image must already be set.
     */
    public void flipCanvas(){
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);

        orgBit = Bitmap.createBitmap(orgBit, 0, 0, orgBit.getWidth(), orgBit.getHeight(), matrix, true);
        isFliped=!isFliped;
        setImageBitmap(orgBit);
        redrawCanvas();
    }

    /**
     * Current mirror state, stored with each history entry so redrawCanvas can tell which entries
     * need mirroring.
     */
    private boolean isFliped=false;




    public void setOnTouchCallbackListener(ResizableStickerView.TouchEventListener listener) {
        this.listener = listener;
    }


}
