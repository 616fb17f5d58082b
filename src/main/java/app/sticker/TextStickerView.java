/*
 * Renders a text sticker described by a TextInfo into a bitmap and draws that bitmap once per
 * split, each copy placed by a Matrix filled by JniUtils.textMappingJni. Building fits the text to
 * the sticker box by searching for a font size whose wrapped layout fits without breaking words,
 * then puts it over an optional tiled drawable or solid background. Setters that change the look
 * rebuild the bitmap. Position, rotation and split count only invalidate, leaving their effect to
 * onDraw, which passes info and the split count to the mapping call. setTextInfo must run before
 * every other setter except setNumberOfSpilits, since they dereference info.
 */
package app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.fennotro.textmodule.TextInfo;
import com.torrolin.logomaker.JniUtils;

public class TextStickerView extends View {
    private Context context = null;
    private TextInfo info = null;
    private int numberOfSpilits = 1;
    /**
     * textBitmap and renderedBitmap are always assigned together to the same built bitmap; onDraw
     * and applyTextMapping use renderedBitmap.
     */
    private Bitmap textBitmap = null;
    private Bitmap renderedBitmap = null;
    private boolean ready = false;
    private final float innerScale = 1.0f;
    private final float outerScale = 1.0f;
    private final int defaultColor = Color.BLUE;
    private final float baseScale = 1.0f;
    private final int fallbackColor = Color.RED;
    public TextStickerView(Context context) {
        super(context);
        setContext(context);
    }

    // Binary search for the largest text size whose layout still fits the given rect
    private int binarySearchSize(int start, int end, String text, RectF drawingRect, TextPaint paint) {
        int size = start;
        int lo = start;int hi = end - 1; int mid = 0;
        // measureLines returns -1 when a size fits and 1 when it does not. On a fit, lo moves past
        // mid and size takes the old lo; on a miss, hi drops below mid and size takes the new hi.
        // With start 10 and end 12, mid 10 fits, so size is 10 and lo is 11; then mid 11 fails, so
        // hi and size become 10, and 10 is returned. An empty range returns start.
        while (lo <= hi) {
            // The unsigned shift halves lo + hi without going negative if the sum overflows int.
            mid = ( lo + hi ) >>> 1;
            int cmp = measureLines(mid, text, drawingRect, paint);
            if (cmp < 0) {
                size = lo;
                lo = mid + 1;
            } else if (cmp > 0) {
                hi = mid - 1;
                size = hi;
            } else return mid;
        }
        return size;
    }

    /**
     * Searches sizes from start to end - 1 inclusive.
     */
    private int findTextSize(int start, int end, String text, RectF drawingRect, TextPaint paint) {
        return binarySearchSize(start, end, text, drawingRect,paint);
    }

    /**
     * Draws the text of info into a transparent bitmap the size of rect, centred vertically, using
     * a font size fitted to rect. An OutOfMemoryError while creating the bitmap is logged and
     * rethrown, and buildBitmap catches it.
     */
    private Bitmap renderText(TextInfo info,Rect rect,float left,float top) {
        String text = info.getTEXT();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = context.getResources().getDisplayMetrics().density;
        try {
            Typeface tf;
            // Fonts named "default" or empty use the system default, and any other name loads an
            // asset. If loading throws, including on a null name, the exception is caught and the
            // paint keeps its default typeface.
            if (!(info.getFONT_NAME().equals("default") || info.getFONT_NAME().equals(""))) {
                tf = Typeface.createFromAsset(context.getAssets(), info.getFONT_NAME());
            } else {
                tf = Typeface.DEFAULT;
            }
            textPaint.setTypeface(tf);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // RectF takes right and bottom, not width and height; they coincide here because
        // buildBitmap passes a rect at 0,0.
        RectF bounds = new RectF(rect.left,rect.top,rect.width(),rect.height());

        // The font size is searched between 10 and 999.
        int textSize = findTextSize(10, 1000, text, bounds, textPaint);

        textPaint.setTextSize(textSize);
        textPaint.setColor(info.getTEXT_COLOR());
        // TEXT_ALPHA is a percentage mapped to 0 to 255; 50 gives round(127.5) = 128. The shadow
        // reuses this alpha, so it fades with the text.
        int textAlpha = Math.round(info.getTEXT_ALPHA() / 100f*255);
        textPaint.setAlpha(textAlpha);

        int color = ColorUtils.setAlphaComponent(info.getSHADOW_COLOR(), textAlpha);
        // The shadow has zero offset, so it spreads evenly around the glyphs with a blur radius
        // equal to SHADOW_PROG; a radius of 0 gives no shadow.
        float radius = info.getSHADOW_PROG() / 1.0f;
        float dx = 0;
        float dy = 0;

        textPaint.setShadowLayer(radius, dx, dy, color);

        StaticLayout drawText;
            // FIELD_FOUR selects the alignment: "L" aligns to the start, "R" to the opposite side,
            // and null or any other value centres the text.
            if(info.getFIELD_FOUR() == null){
            drawText = new StaticLayout(text, textPaint, rect.width(), Layout.Alignment.ALIGN_CENTER, 1, 0, true);
            }
            else if (info.getFIELD_FOUR().equals("L")) {
                drawText = new StaticLayout(text, textPaint, rect.width(), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
            } else {
                if (info.getFIELD_FOUR().equals("R")) {
                    drawText = new StaticLayout(text,textPaint,rect.width(),Layout.Alignment.ALIGN_OPPOSITE,1,0,true);
                 } else {
                    drawText = new StaticLayout(text,textPaint,rect.width(),Layout.Alignment.ALIGN_CENTER,1,0,true);
                }
            }



        try {
            Bitmap textBitmap = Bitmap.createBitmap(rect.width(),rect.height(),Bitmap.Config.ARGB_8888);
            Canvas textCanvas = new Canvas(textBitmap);

            textCanvas.save();

            int textHeightWithPadding = drawText.getHeight();

            // Integer division centres the layout vertically: a 200-pixel box with a 120-pixel
            // layout starts at 40. A layout taller than the box gets a negative top and is clipped
            // by the bitmap edges.
            float textTop = (rect.height() - textHeightWithPadding) / 2;
            float startX = rect.left;
            float startY = textTop;

            Log.e("SL Padding",drawText.getText() + " Top Padding: " + drawText.getTopPadding());
            Log.e("SL Padding",drawText.getText() + " Bottom Padding: " + drawText.getBottomPadding());


            Log.e("SL Width",drawText.getText() + " Width: " + drawText.getWidth());
            Log.e("SL Height",drawText.getText() + " Height(With Padding): " + drawText.getHeight());
            Log.e("SL Height",drawText.getText() + " Height(Without Padding): " + (drawText.getHeight() - ( Math.abs(drawText.getTopPadding()) + Math.abs(drawText.getBottomPadding()))));

            textCanvas.translate(startX ,startY );
            drawText.draw(textCanvas);

            StaticLayout drawText1;

              if(info.getFIELD_FOUR() ==  null){
                drawText1 = new StaticLayout(text,textPaint,rect.width(),Layout.Alignment.ALIGN_CENTER,1,0,false);
              }
              else{
                if (info.getFIELD_FOUR().equals("L")){
                  drawText1 = new StaticLayout(text,textPaint,rect.width(),Layout.Alignment.ALIGN_NORMAL,1,0,false);
               }
              else{
                if (info.getFIELD_FOUR().equals("R")){
                 drawText1 = new StaticLayout(text,textPaint,rect.width(),Layout.Alignment.ALIGN_OPPOSITE,1,0,false);
               }
               else{
                drawText1 = new StaticLayout(text,textPaint,rect.width(),Layout.Alignment.ALIGN_CENTER,1,0,false);
               }

              }

      }

            Log.e("SL Height",drawText1.getText() + " Height1(Without Padding): " + drawText1.getHeight());
            textCanvas.restore();

            return textBitmap;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            throw ex;
        }
    }


    /**
     * Builds the sticker bitmap at the info's width and height, with the background first and the
     * rendered text on top. Sizes below 1 after int truncation, or an OutOfMemoryError, yield a 1
     * by 1 transparent bitmap instead.
     */
    private Bitmap buildBitmap(TextInfo info) {
        float left = info.getPOS_X();
        float top = info.getPOS_Y();
        float width = info.getWIDTH();
        float height = info.getHEIGHT();
        Rect rect;
        Bitmap result;

        if ((int) width > 0 && (int) height > 0) {
            rect = new Rect(0,0,(int) width, (int) height);
            try {
                result = renderText(info,rect,left,top);
                left = left - 0;
                top = top - 0;
                width = width + 0;
                height = height + 0;

                Bitmap bitmap = Bitmap.createBitmap((int)width,(int)height,Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint bitmapPaint = new Paint();

                // A BG_COLOR of 0 means no background colour.
                if (info.getBG_COLOR() != 0){
                    bitmapPaint.setColor(info.getBG_COLOR());
                }
                else {
                    bitmapPaint.setColor(Color.TRANSPARENT);
                }
                bitmapPaint.setAntiAlias(true);
                bitmapPaint.setFilterBitmap(true);
                canvas.translate(0 , 0);
                // setAlpha after setColor replaces the colour's own alpha with BG_ALPHA, which is
                // used as given on the 0 to 255 scale, unlike the percentage TEXT_ALPHA.
                bitmapPaint.setAlpha(info.getBG_ALPHA());

                Bitmap tileBitmap;
                // A BG_DRAWABLE of "0" means no drawable. Any other value is looked up as a
                // drawable resource name and tiled at half scale over the whole box, taking
                // priority over BG_COLOR.
                if (!info.getBG_DRAWABLE().equals("0")){
                    int drawable = context.getResources().getIdentifier(info.getBG_DRAWABLE(),"drawable", context.getPackageName());
                    tileBitmap = createTiledBitmap(context,drawable,(int)(info.getWIDTH() / 1.0f), (int)(info.getHEIGHT() / 1.0f), 0.5f);
                    canvas.drawBitmap(tileBitmap,0,0,bitmapPaint);
                    // The tile bitmap is created fresh for each build and recycled once it has
                    // been drawn.
                    tileBitmap.recycle();
                } else if (info.getBG_COLOR() != 0){
                    canvas.drawPaint(bitmapPaint);
                }
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                canvas.drawBitmap(result,0,0,paint);
                Matrix m = new Matrix();
                int cX = (int)width / 2;
                int cY = (int)height / 2;
                m.preTranslate(-cX,-cY);
                m.postRotate(info.getROTATION());
                m.postTranslate((cX + left), (cY + top));
                // The rendered text bitmap is recycled after it has been copied onto the result.
                result.recycle();
                return bitmap;
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }
        result = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        return result;
    }

    /**
     * Decodes the drawable, scales it by ratio and repeats it in both directions over a new width
     * by height bitmap; for example, a 64 by 64 tile at 0.5 becomes 32 by 32. A ratio of 0 or
     * below is treated as 1, and the caller owns the returned bitmap.
     */
    private Bitmap createTiledBitmap(Context context,int drawableRes, int width, int height, float ratio) {
        if (ratio <= 0) {
            ratio = 1.0f;
        }
        Rect rect = new Rect(0, 0, width, height);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), drawableRes, options);
        tile = Bitmap.createScaledBitmap(tile, (int) (tile.getWidth() * ratio), (int) (tile.getHeight() * ratio), false);
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(rect, paint);
        return bitmap;
    }

    private void setContext(Context context) {
        this.context = context;
    }



    /**
     * Fills matrix for the copy with index split, counted from 0. The sticker's stored position is
     * rotated about the view centre by -(split × 360 / numberOfSpilits) degrees; for example, 4
     * splits and split 2 give -180. That point goes with the bitmap size, split and count to
     * textMappingJni. Both info and renderedBitmap must be set.
     */
    private void applyTextMapping(Matrix matrix, int split) {
        float drawAngle = 360.0f / numberOfSpilits;
        Matrix m = new Matrix();
        m.postRotate(-(drawAngle * split), getWidth() / 2, getHeight() / 2);
        float[] point = new float[2];
        point[0] = info.getPOS_X();
        point[1] = info.getPOS_Y();
        m.mapPoints(point);
        JniUtils.textMappingJni(this.context,matrix,info,renderedBitmap.getWidth(),
                renderedBitmap.getHeight(),point[0],point[1],split,numberOfSpilits);
    }

    /**
     * Only c1 is checked, so a line counts as ending on a word boundary when its last character is
     * a space, a hyphen or a line break.
     */
    public boolean isWordBreak(char c1, char c2) {
        return c1 == ' ' || c1 == '-' || c1 == '\n';
    }

    public int getNumberOfSpilits() {
        return numberOfSpilits;
    }

    /**
     * Returns -1 when the text at this size fits drawingRect and 1 when it does not, and sets the
     * paint's text size as a side effect. Text is wrapped at the rect's width, and any line except
     * the last that ends inside a word counts as not fitting, so sizes that would split a word are
     * rejected. Otherwise the widest line and the layout height form a box at 0,0 that must lie
     * inside drawingRect; a 120-pixel layout in a 100-pixel-high rect returns 1.
     */
    public int measureLines(int size, String text, RectF drawingRect,TextPaint paint) {
        paint.setTextSize(size);
        RectF contentArea = new RectF();
        contentArea.right = drawingRect.width();
        StaticLayout staticLayout = new StaticLayout(text,paint,(int)contentArea.right,Layout.Alignment.ALIGN_NORMAL,1,0,true);
        contentArea.bottom = staticLayout.getHeight();

        int textWidth = -1;
        int lineCount = staticLayout.getLineCount();
        for (int i = 0;i < lineCount;i++){
            int end = staticLayout.getLineEnd(i);
            if (i < lineCount - 1 && end > 0 && !isWordBreak(text.charAt(end - 1),text.charAt(end))){
                return 1;
            }
            if (textWidth < (staticLayout.getLineRight(i) - staticLayout.getLineLeft(i))){
                textWidth = (int)staticLayout.getLineRight(i) - (int)staticLayout.getLineLeft(i);
            }
        }
        contentArea.right = textWidth;
        contentArea.offsetTo(0.0f,0.0f);

        if (drawingRect.contains(contentArea)){
            return -1;
        }else {
            return 1;
        }
    }

    /**
     * Keeps a reference to info, so the setters below also change the caller's object; builds the
     * bitmap and redraws.
     */
    public void setTextInfo(TextInfo info) {
        this.info = info;
        this.textBitmap = buildBitmap(info);
        this.renderedBitmap = textBitmap;
        invalidate();
    }

    public void setTextAlpha(int alpha) {
        this.info.setTEXT_ALPHA(alpha);
        // Text alpha is baked into the bitmap, so the bitmap is rebuilt.
        this.textBitmap = buildBitmap(this.info);
        this.renderedBitmap = textBitmap;
        invalidate();
    }

    /**
     * Position is read only when onDraw maps each copy, so no rebuild is needed.
     */
    public void setPosition(int x,int y) {
        this.info.setPOS_X(x);
        this.info.setPOS_Y(y);
        invalidate();
    }

    /**
     * Rotation is not baked into the bitmap; onDraw passes info, which holds it, to the mapping
     * call.
     */
    public void setTextRotation(float rotation) {
        this.info.setROTATION(rotation);
        invalidate();
    }

    public void setSize(int width,int height) {
        this.info.setWIDTH(width);
        this.info.setHEIGHT(height);
        // A new size refits the font size, so the bitmap is rebuilt.
        this.textBitmap = buildBitmap(this.info);
        this.renderedBitmap = textBitmap;
        invalidate();
    }

    public void setText(String text) {
        this.info.setTEXT(text);
        this.textBitmap = buildBitmap(this.info);
        this.renderedBitmap = textBitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

       // Nothing is drawn until setTextInfo has run.
       if (this.info != null){
           Paint paint = new Paint();
           paint.setAntiAlias(true);
           paint.setFilterBitmap(true);

           // Copies are numbered 0 to numberOfSpilits - 1, each with its own fresh matrix; a count
           // of 0 draws nothing.
           for (int split = 0; split < numberOfSpilits; split++) {
               Matrix m = new Matrix();
               applyTextMapping(m, split);
               canvas.drawBitmap(renderedBitmap, m, paint);
           }
       }

    }

    /**
     * The colour, font and shadow setters each rebuild the whole bitmap, text and background, on
     * every change.
     */
    public void setTextColor(int text_color) {
        this.info.setTEXT_COLOR(text_color);
        this.textBitmap = buildBitmap(this.info);
        this.renderedBitmap = textBitmap;
        invalidate();
    }

    public void setFontName(String fontName){
        this.info.setFONT_NAME(fontName);
        this.textBitmap = buildBitmap(this.info);
        this.renderedBitmap = textBitmap;
        invalidate();
    }

    public void setShadowColor(int color) {
        this.info.setSHADOW_COLOR(color);
        this.textBitmap = buildBitmap(this.info);
        this.renderedBitmap = textBitmap;
        invalidate();
    }

    public void setShadowProgress(int progress) {
        this.info.setSHADOW_PROG(progress);
        this.textBitmap = buildBitmap(this.info);
        this.renderedBitmap = textBitmap;
        invalidate();
    }

    /**
     * This only redraws: onDraw and applyTextMapping read the count, and the bitmap stays
     * unchanged.
     */
    public void setNumberOfSpilits(int numberOfSpilits) {
        this.numberOfSpilits = numberOfSpilits;
        invalidate();
    }
}
