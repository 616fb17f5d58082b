/*
 * Lets the user draw on a blank bitmap sized from whatever image is set, and paints every stroke
 * numberOfSpilits times through the JniUtils path rotation, so one gesture yields a repeated
 * pattern. Touch events build dPath, and drawPath paints its copies onto the bitmap through
 * spilitCanvas. Finished strokes, rectangles and ovals are stored as StrokeInfo entries in
 * changesLogs, with curIndx marking the last visible one. Undo, redo and a change of split count
 * clear the bitmap and replay entries 0 through curIndx with each entry's own settings. onDraw
 * only overlays guide lines while a touch is in progress.
 */
package com.torrolin.logomaker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fennotro.demo.view.StickerDrawingView.BrushMode;

import java.util.ArrayList;

/**
 * Drawing view that repeats each stroke rotated around the center to build symmetrical shapes.
 */
@SuppressLint("AppCompatCustomView")
public class SplitCanvasView extends ImageView implements View.OnTouchListener
{
    private Context mContext = null;

    /**
     * Canvas bound to canvaBitmap; it is null until setImageBitmap runs with a non-null bitmap,
     * and the drawing methods skip painting while it is null.
     */
    private Canvas spilitCanvas = null;

    /**
     * Paint for live drawing; its colour, width and style follow the setters, while replays use
     * their own local paint.
     */
    private Paint canvaPaint = null;

    /**
     * Used only for the guide lines that onDraw draws on the view's canvas, so they never land in
     * the bitmap.
     */
    private Paint splitLinePaint = null;

    private Bitmap canvaBitmap = null;

    /**
     * How many copies each stroke is drawn as; with 1, only the copy JniUtils returns for index 1
     * of 1 is drawn and no guide lines appear.
     */
    private int numberOfSpilits = 1;
    /**
     * Brush width in dp as given by callers; brushSize holds the converted pixel width that the
     * paint uses.
     */
    private float brushSizePx = 3;
    private float brushSize = 3;

    private int canvaWidth = 300;
    private int canvaHeight = 300;

    /**
     * Recomputed in setImageBitmap; onDraw seeds its guide line at y = -diagonal, straight above
     * the centre.
     */
    private int diagonal = 500;

    private Path dPath = new Path();

    /**
     * Index in changesLogs of the last visible entry; -1 means nothing is visible, and entries
     * after it form the redo history.
     */
    private int curIndx = -1;

    /**
     * Entries 0..curIndx are on the bitmap; later ones only wait for redo and are removed as soon
     * as a new entry is added.
     */
    private ArrayList<StrokeInfo> changesLogs = new ArrayList<>();
    private int canvaBgColor = Color.BLUE;

    private BrushMode brushMode = BrushMode.FREEHAND;

    private boolean isFilled = false;

    private int brushColor = Color.BLACK;

    private float touchedX = 0;
    private float touchedY = 0;

    private boolean isTouchEnable = true;
    /**
     * True between ACTION_DOWN and ACTION_UP; onDraw shows guide lines only then.
     */
    private boolean isTouched = false;

    private float parentScale = 1;

    public SplitCanvasView( Context context )
    {
        super( context );
        initView(context);
    }

    public SplitCanvasView( Context context, @Nullable AttributeSet attrs )
    {
        super( context, attrs );
        initView(context);
    }

    public SplitCanvasView( Context context, @Nullable AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        initView(context);
    }

    /**
     * Shared by all three constructors: converts the default brush width, builds the live and
     * guide paints and attaches the touch listener.
     */
    private void initView( Context context )
    {
        mContext = context;

        // brushSizePx is cast to int before conversion, so a fractional width such as 3.5 is
        // passed as 3.
        brushSize =  ImageUtils.dpToPx( mContext, (int)brushSizePx );

        canvaPaint = new Paint();
        canvaPaint.setAntiAlias( true );
        canvaPaint.setColor( brushColor );
        canvaPaint.setStyle( Paint.Style.STROKE );
        canvaPaint.setStrokeJoin( Paint.Join.ROUND );
        canvaPaint.setStrokeCap( Paint.Cap.ROUND );
        canvaPaint.setStrokeWidth( brushSize );

        splitLinePaint = new Paint();
        splitLinePaint.setAntiAlias( true );
        splitLinePaint.setDither( true );
        splitLinePaint.setColor( Color.GREEN );
        splitLinePaint.setStyle( Paint.Style.STROKE );
        splitLinePaint.setStrokeJoin( Paint.Join.ROUND );
        splitLinePaint.setStrokeWidth( ImageUtils.dpToPx( mContext, 2.0f ) );

        enableTouch( isTouchEnable );
    }

    /**
     * Uses only the size and config of bm, never its pixels: a fresh blank bitmap of that size
     * becomes both the drawing surface of spilitCanvas and the image the view shows, so anything
     * drawn before is discarded. A null bm changes nothing.
     */
    @Override
    public void setImageBitmap(Bitmap bm)
    {
        if( bm == null )
        {
            return;
        }

        canvaWidth = bm.getWidth();
        canvaHeight = bm.getHeight();

        // For example, 300 x 400 gives sqrt(90000 + 160000) = 500.
        diagonal = (int)Math.sqrt( (canvaWidth * canvaWidth) + (canvaHeight * canvaHeight ) );

        // Bitmap.createBitmap with a size and config returns a mutable blank bitmap, which a
        // Canvas needs to draw into.
        canvaBitmap = Bitmap.createBitmap( canvaWidth, canvaHeight, bm.getConfig() );
        spilitCanvas = new Canvas();
        spilitCanvas.setBitmap( canvaBitmap );

        super.setImageBitmap( canvaBitmap );
    }

    /**
     * Draws the bitmap through ImageView first, then, only while a finger is down and more than
     * one split is set, draws one line per split from the bitmap's centre to the point that
     * JniUtils.mapPointsJni returns for that index.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw( canvas );

        if( spilitCanvas != null )
        {
            for (int indx = 1; indx <= numberOfSpilits; indx++)
            {
                if( isTouched && numberOfSpilits > 1 )
                {
                    float[] points   = JniUtils.mapPointsJni( mContext, (canvaWidth / 2.0f), -diagonal, indx, numberOfSpilits, canvaWidth, canvaHeight);
                    canvas.drawLine( (canvaWidth / 2), (canvaHeight / 2), points[0], points[1], splitLinePaint );
                }
            }
        }
    }

    /**
     * Touch x and y are used as bitmap coordinates unchanged, so strokes line up with the finger
     * only when the bitmap is shown unscaled at the view's origin. Returning true consumes the
     * event so the rest of the gesture keeps arriving here.
     */
    @Override
    public boolean onTouch( View view, MotionEvent event )
    {
        touchedX = event.getX();
        touchedY = event.getY();

        switch ( event.getAction() )
        {
            case MotionEvent.ACTION_DOWN:
                isTouched = true;
                canvaPaint.setColor( brushColor );
                canvaPaint.setStrokeWidth( brushSize );

                // A new Path per gesture; the previous one was copied into its StrokeInfo and
                // reset on ACTION_UP.
                dPath = new Path();
                dPath.moveTo( touchedX, touchedY );

                // invalidate only schedules onDraw, so the bitmap change made by drawPath on the
                // next line still appears in that frame.
                invalidate();
                drawPath( false );
                break;

            case MotionEvent.ACTION_MOVE:
                dPath.lineTo( touchedX,  touchedY );

                invalidate();
                // The whole path so far is painted again, not just the new segment, and the bitmap
                // is not cleared between events, so earlier segments are stroked over repeatedly.
                drawPath( false );
                break;

            case MotionEvent.ACTION_UP:
                // Clearing this before invalidate hides the guide lines in the next frame.
                isTouched = false;

                dPath.lineTo( touchedX,  touchedY );

                invalidate();
                // Only ACTION_UP records the stroke; a cancelled gesture leaves its pixels on the
                // bitmap but adds no entry, so the next undo or replay drops it.
                drawPath( true );
                break;

            case MotionEvent.ACTION_CANCEL:
            default:
                break;
        }

        return true;
    }

    /**
     * Paints one copy of dPath per split through JniUtils.rotatePathJni, passing a fresh Path copy
     * each time so the native call never changes dPath itself. With shouldAdd it then records
     * dPath as a new entry after curIndx, even when spilitCanvas is null.
     */
    private void drawPath( boolean shouldAdd )
    {
        if( spilitCanvas != null )
        {
            for (int indx = 1; indx <= numberOfSpilits; indx++)
            {
                Path pathToDraw = JniUtils.rotatePathJni( mContext, new Path( dPath ), indx, numberOfSpilits, canvaWidth, canvaHeight);

                spilitCanvas.drawPath( pathToDraw, canvaPaint );
            }
        }

        if( shouldAdd ) {
            // Inserting at curIndx + 1 and then trimming: with 4 entries and curIndx 1 after two
            // undos, the new entry goes to index 2, curIndx becomes 2, and the two entries pushed
            // to indexes 3 and 4 are removed, leaving 3. StrokeInfo copies the path, so the reset
            // below leaves the stored copy intact; brushSize is truncated, for example from 7.9 to
            // 7.
            changesLogs.add( (curIndx + 1), new StrokeInfo( dPath, brushColor, (int) brushSize, numberOfSpilits, brushMode, isFilled, 0 ) );
            dPath.reset();
            curIndx++;

            clearNextChanges();
        }
    }

    /**
     * Works like drawPath but for ovals: each copy is rotated on the canvas about its own bounds
     * centre by rotation degrees, and the opposite rotate restores the matrix so copies do not
     * pile up each other's rotation. It records the entry only when spilitCanvas exists, storing
     * rotation so that redrawCanvas can repeat it.
     */
    private void drawCirclePath( float rotation)
    {
        if( spilitCanvas != null )
        {
            RectF pathBounds = new RectF();

            for (int indx = 1; indx <= numberOfSpilits; indx++)
            {
                Path pathToDraw = JniUtils.rotatePathJni( mContext, new Path( dPath ), indx, numberOfSpilits, canvaWidth, canvaHeight);

                pathToDraw.computeBounds( pathBounds, true );

                spilitCanvas.rotate( rotation, pathBounds.centerX(), pathBounds.centerY() );
                spilitCanvas.drawPath( pathToDraw, canvaPaint );
                spilitCanvas.rotate( -rotation, pathBounds.centerX(), pathBounds.centerY() );
            }

            changesLogs.add( (curIndx + 1), new StrokeInfo( dPath, brushColor, (int) brushSize, numberOfSpilits, brushMode, isFilled, rotation ) );
            dPath.reset();
            curIndx++;

            clearNextChanges();
        }
    }

    /**
     * Treats bottomRight as width and height, not as a corner. For example, topLeft (10, 20) with
     * bottomRight (100, 50) gives corners (10, 20), (110, 20), (10, 70), (110, 70) and centre (60,
     * 45). Each corner goes through JniUtils.rotatePointsJni with that centre and rotation, so the
     * rotation is baked into the path and the entry is recorded with rotation 0.
     */
    public void drawRect( PointF topLeft, PointF bottomRight, float rotation )
    {
        PointF leftUp    = new PointF( topLeft.x, topLeft.y );
        PointF rightUp   = new PointF( topLeft.x + bottomRight.x, topLeft.y );
        PointF leftDown  = new PointF( topLeft.x, topLeft.y + bottomRight.y );
        PointF rightDown = new PointF( topLeft.x + bottomRight.x, topLeft.y + bottomRight.y );

        PointF center = new PointF( leftUp.x + bottomRight.x/2, leftUp.y + bottomRight.y/2 );

        float[] leftUpPoints    = JniUtils.rotatePointsJni( mContext, leftUp.x,    leftUp.y,    center.x, center.y, rotation );
        float[] rightUpPoints   = JniUtils.rotatePointsJni( mContext, rightUp.x,   rightUp.y,   center.x, center.y, rotation );
        float[] leftDownPoints  = JniUtils.rotatePointsJni( mContext, leftDown.x,  leftDown.y,  center.x, center.y, rotation );
        float[] rightDownPoints = JniUtils.rotatePointsJni( mContext, rightDown.x, rightDown.y, center.x, center.y, rotation );

        leftUp.set( leftUpPoints[0],    leftUpPoints[1] );
        rightUp.set( rightUpPoints[0],  rightUpPoints[1] );
        leftDown.set( leftDownPoints[0],leftDownPoints[1] );
        rightDown.set(rightDownPoints[0],rightDownPoints[1] );

        dPath = new Path();
        dPath.moveTo( leftUp.x, leftUp.y );
        dPath.lineTo( rightUp.x, rightUp.y );
        dPath.lineTo( rightDown.x, rightDown.y );
        dPath.lineTo( leftDown.x, leftDown.y );
        dPath.lineTo( leftUp.x, leftUp.y );

        // Recorded at once with the current brush mode and fill flag.
        drawPath( true );

        invalidate();
    }

    /**
     * Builds an axis-aligned oval in the box given by topLeft and size bottomRight, as drawRect
     * does; the rotation is applied on the canvas by drawCirclePath, which also records the entry.
     */
    public void drawCircle( PointF topLeft, PointF bottomRight, float rotation )
    {
        RectF rect = new RectF( topLeft.x,
                                topLeft.y,
                                topLeft.x + bottomRight.x,
                                topLeft.y + bottomRight.y);

        dPath = new Path();
        dPath.addOval( rect, Path.Direction.CW);

        drawCirclePath( rotation );

        invalidate();
    }

    /**
     * Removes entries at index curIndx + 1 until the list holds curIndx + 1 items; removing at the
     * same index works because later entries shift down. With curIndx -1 the list is emptied.
     */
    private void clearNextChanges()
    {
        int size = changesLogs.size();
        Log.i( "testings", "ClearNextChange Curindx " + curIndx + " Size " + size );

        int indx = curIndx + 1;

        while(size > indx )
        {
            Log.i( "testings", " indx " + indx  );
            changesLogs.remove( indx );
            size = changesLogs.size();
        }
    }

    /**
     * Passing false detaches the listener, so onTouch stops receiving events and nothing is drawn
     * or recorded.
     */
    public void enableTouch( boolean enable )
    {
        isTouchEnable = enable;

        if( isTouchEnable )
        {
            setOnTouchListener( this );
        }
        else
        {
            setOnTouchListener( null );
        }
    }

    public int getNumberOfSpilits()
    {
        return numberOfSpilits;
    }

    /**
     * In FREEHAND mode the new count is also written into the latest visible entry, whatever that
     * entry's own mode, and the bitmap is cleared and replayed so the entry shows the new count.
     * In other modes only later strokes use it, and with no visible entry only the field changes.
     */
    public void setNumberOfSpilits( int spilits )
    {
        numberOfSpilits = spilits;

        if( brushMode == BrushMode.FREEHAND ) {
            if( curIndx < 0 )
            {
                return;
            }

            changesLogs.get( curIndx ).setNumberOfSplits( numberOfSpilits );

            setImageBitmap( Bitmap.createBitmap( canvaWidth, canvaHeight, Bitmap.Config.ARGB_8888 ) );

            redrawCanvas();
        }
    }

    public float getBrushSizePx() {
        return brushSizePx;
    }

    /**
     * Strokes already drawn or logged keep their old width.
     */
    public void setBrushSizePx( float brushSizePx ) {
        this.brushSizePx = brushSizePx;

        brushSize =  ImageUtils.dpToPx( mContext, brushSizePx );
        canvaPaint.setStrokeWidth( brushSize );
    }

    public int getBrushColor() {
        return brushColor;
    }

    public void setBrushColor( int brushColor ) {
        this.brushColor = brushColor;
        canvaPaint.setColor( this.brushColor );
    }

    public BrushMode getBrushMode()
    {
        return brushMode;
    }

    /**
     * Filling needs both isFilled and a mode other than FREEHAND, so freehand strokes are always
     * outlined; setFilled and redrawCanvas apply the same rule.
     */
    public void setBrushMode( BrushMode brushMode )
    {
        this.brushMode = brushMode;
        if( !isFilled || brushMode == BrushMode.FREEHAND ) {
            canvaPaint.setStyle( Paint.Style.STROKE );
        }
        else
        {
            canvaPaint.setStyle( Paint.Style.FILL );
        }
    }

    public boolean isFilled() {
        return isFilled;
    }

    public void setFilled( boolean filled ) {
        isFilled = filled;

        if( !isFilled || brushMode == BrushMode.FREEHAND ) {
            canvaPaint.setStyle( Paint.Style.STROKE );
        }
        else
        {
            canvaPaint.setStyle( Paint.Style.FILL );
        }
    }

    /**
     * Always clears the bitmap first. When curIndx is 0 or -1 the view stays blank and curIndx
     * becomes -1; otherwise curIndx drops by one and entries 0..curIndx are replayed, so 2 becomes
     * 1 and entries 0 and 1 are drawn. The entries stay in changesLogs so that redo can restore
     * them.
     */
    public void performUndo()
    {
        setImageBitmap( Bitmap.createBitmap( canvaWidth, canvaHeight, Bitmap.Config.ARGB_8888 ) );

        if( curIndx <= 0 )
        {
            curIndx = -1;
            return;
        }

        curIndx--;

        redrawCanvas();
    }

    /**
     * Does nothing, not even clearing, when no entry follows curIndx; otherwise it clears the
     * bitmap, advances curIndx and replays up to it.
     */
    public void performRedo()
    {
        if( ( curIndx + 1 ) >= changesLogs.size() )
        {
            return;
        }

        setImageBitmap( Bitmap.createBitmap( canvaWidth, canvaHeight, Bitmap.Config.ARGB_8888 ) );

        curIndx++;

        redrawCanvas();
    }

    /**
     * Replays entries 0..curIndx onto spilitCanvas with a local Paint, so the live paint keeps the
     * user's settings; each entry supplies its own colour, width, fill, split count and, for
     * CIRCLE entries, rotation. It does not clear the bitmap, so callers run setImageBitmap first,
     * which also makes spilitCanvas non-null.
     */
    private void redrawCanvas()
    {
        RectF pathBounds = new RectF();

        Paint paint = new Paint();
        paint.setAntiAlias( true );
        paint.setDither( true );
        paint.setStyle( Paint.Style.STROKE );
        paint.setStrokeJoin( Paint.Join.ROUND );

        for( int indx = 0; indx <= curIndx; indx++ )
        {
            StrokeInfo strokeInfo = changesLogs.get( indx );

            BrushMode mode = strokeInfo.getBrushMode();
            Path path = strokeInfo.getPath();
            int sliptsCount = strokeInfo.getNumberOfSplits();

            paint.setColor( strokeInfo.getStrokeColor() );
            paint.setStrokeWidth( strokeInfo.getBrushSize() );

            if( !strokeInfo.isFilled() || mode == BrushMode.FREEHAND ) {
                paint.setStyle( Paint.Style.STROKE );
            }
            else
            {
                paint.setStyle( Paint.Style.FILL );
            }

            // CIRCLE entries repeat the canvas rotate-and-restore from drawCirclePath; other
            // entries, including drawRect outlines with their rotation already baked in, draw the
            // rotated copies directly.
            if( mode == BrushMode.CIRCLE ) {

                for (int i = 1; i <= sliptsCount; i++)
                {
                    Path pathToDraw = JniUtils.rotatePathJni(mContext, new Path(path), i, sliptsCount, canvaWidth, canvaHeight);

                    pathToDraw.computeBounds(pathBounds, true);

                    spilitCanvas.rotate(strokeInfo.getRotation(), pathBounds.centerX(), pathBounds.centerY());
                    spilitCanvas.drawPath(pathToDraw, paint);
                    spilitCanvas.rotate(-strokeInfo.getRotation(), pathBounds.centerX(), pathBounds.centerY());
                }
            }
            else
            {
                for (int i = 1; i <= sliptsCount; i++) {
                    Path pathToDraw = JniUtils.rotatePathJni( mContext, new Path( path ), i, sliptsCount, canvaWidth, canvaHeight);
                    spilitCanvas.drawPath( pathToDraw, paint );
                }
            }
        }
    }
}
