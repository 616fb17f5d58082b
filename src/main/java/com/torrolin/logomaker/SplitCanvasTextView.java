/*
 * Renders a TextInfo into a bitmap and draws that bitmap several times around the view centre, one
 * copy per split. getTextInfoBitmap builds the bitmap. It calls getTextBitmap, which
 * binary-searches over onTestSize for the largest font size that fits the WIDTH × HEIGHT box and
 * lays the text out with alignment, alpha and shadow, and then draws that text over an optional
 * tiled or solid background. updateComponentInfo must run first: most setters change one TextInfo
 * field, rebuild orgResBit and resBit, and invalidate, while position and rotation changes only
 * trigger a redraw.
 */
package com.torrolin.logomaker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fennotro.textmodule.TextInfo;

@SuppressLint("AppCompatCustomView")
public class SplitCanvasTextView extends View {

    private Context mContext = null;
    private TextInfo textInfo = null;
    /**
     * Number of copies drawn per frame, each turned 360/n degrees further. Zero or a negative
     * count draws nothing.
     */
    private int numberOfSpilits = 1;
    private int canvaBgColor = Color.BLUE;
    private int brushColor = Color.RED;
    /**
     * Rendered text bitmap. The text setters replace it and point resBit at the same object, while
     * updateBitmap derives resBit from it through ImageUtils.resizeBitmap.
     */
    private Bitmap orgResBit = null;
    private Bitmap resBit = null;
    /**
     * Toggled by flipBitmap and read whenever the text bitmap is rebuilt, so later edits stay
     * mirrored.
     */
    private boolean isFliped = false;

    /**
     * Divisor for the tiled background size and the shadow radius; at 1.0 both pass through
     * unchanged.
     */
    private float screenToImageRatio = 1.0f;
    private float xRatio = 1.0f;
    private float yRatio = 1.0f;

    public SplitCanvasTextView(Context context) {
        super(context);
        initView(context);
    }


    public SplitCanvasTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SplitCanvasTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until updateComponentInfo has supplied textInfo and resBit.
        if (textInfo != null) {

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            // Draw one copy of the text per split, each rotated around the view centre
            for (int i = 0; i < numberOfSpilits; i++) {
                // Fresh matrix per copy, since mapAngle writes split i's placement into it.
                Matrix matrix = new Matrix();
                mapAngle(matrix, i);
                canvas.drawBitmap(resBit, matrix, paint);
            }
        }
    }

    public int getNumberOfSpilits() {
        return numberOfSpilits;
    }

    public void setNumberOfSpilits(int numberOfSpilits) {
        this.numberOfSpilits = numberOfSpilits;
        this.invalidate();
    }


    /**
     * Mirrors the current bitmaps immediately and toggles isFliped. The next rebuild in
     * getTextInfoBitmap then applies the same mirror through a canvas scale instead of starting
     * again from unflipped text.
     */
    public void flipBitmap() {
        if (resBit != null) {
            if (isFliped) {
                isFliped = false;
            } else {
                isFliped = true;
            }

            Matrix matrix = new Matrix();
            matrix.preScale(-1, 1);
            orgResBit = Bitmap.createBitmap(orgResBit, 0, 0, orgResBit.getWidth(), orgResBit.getHeight(), matrix, true);
            resBit = Bitmap.createBitmap(resBit, 0, 0, resBit.getWidth(), resBit.getHeight(), matrix, true);
            this.invalidate();
        }
    }

    private Path rotatePath(Path path, int index) {
        float angle = 360.0f / numberOfSpilits;
        Matrix matrix = new Matrix();
        matrix.postRotate(-1 * angle * index, getWidth() / 2, getHeight() / 2);
        path.transform(matrix);
        return path;
    }

    /**
     * Rotates the text anchor (POS_X, POS_Y) about the view centre by −360·i/n degrees; for
     * example, n = 3 and i = 2 give −240°. It then hands the rotated point, the bitmap size, the
     * split index and count, and the matrix to JniUtils.textMappingJni for onDraw to use.
     */
    private void mapAngle(Matrix matrix, int i) {
        float angle = 360.0f / numberOfSpilits;

        Matrix splitRotation = new Matrix();
        splitRotation.postRotate(-1 * (angle * i), getWidth() / 2, getHeight() / 2);

        float[] pts = new float[]{textInfo.getPOS_X(), textInfo.getPOS_Y()};
        splitRotation.mapPoints(pts);

        JniUtils.textMappingJni(mContext, matrix, textInfo, resBit.getWidth(), resBit.getHeight(), pts[0], pts[1], i, numberOfSpilits);
    }

    private void mapPoints(Matrix matrix, int i) {
        float angle = 360.0f / numberOfSpilits;

        Matrix splitRotation = new Matrix();
        splitRotation.postRotate(-1 * (angle * i), getWidth() / 2, getHeight() / 2);

        float[] pts = new float[]{textInfo.getPOS_X(), textInfo.getPOS_Y()};
        splitRotation.mapPoints(pts);

        float[] newWH = ImageUtils.resizeDimens(mContext, resBit.getWidth(), resBit.getHeight(), textInfo.getWIDTH(), textInfo.getHEIGHT());

        matrix.postTranslate(pts[0] - newWH[0] / 2, pts[1] - newWH[1] / 2);
    }

    /**
     * Must run before the other update methods, which read textInfo without a null check. The
     * bitmap is rendered directly at WIDTH × HEIGHT, so resBit and orgResBit are the same object.
     */
    public void updateComponentInfo(TextInfo textInfo) {
        this.textInfo = textInfo;

        orgResBit = getTextInfoBitmap(textInfo);
        resBit = orgResBit;

        this.invalidate();
    }

    /**
     * Unlike the text setters, this derives resBit through ImageUtils.resizeBitmap at WIDTH ×
     * HEIGHT. The next text setter replaces both bitmaps again.
     */
    public void updateBitmap(Bitmap bitmap) {
        orgResBit = bitmap;
        resBit = ImageUtils.resizeBitmap(mContext, orgResBit, textInfo.getWIDTH(), textInfo.getHEIGHT());
        this.invalidate();
    }

    /**
     * Position only moves the anchor that mapAngle reads, so a redraw is enough and the bitmap is
     * kept.
     */
    public void updatePosition(int xPos, int yPos) {
        textInfo.setPOS_X(xPos);
        textInfo.setPOS_Y(yPos);
        this.invalidate();
    }

    /**
     * The box size decides the font size the search picks, so the text is re-rendered instead of
     * the old bitmap being stretched.
     */
    public void updateScale(int width, int height) {
        textInfo.setWIDTH(width);
        textInfo.setHEIGHT(height);
        orgResBit = getTextInfoBitmap(textInfo);
        resBit = orgResBit;
        this.invalidate();
    }

    public void updateRotation(float rotation) {
        textInfo.setROTATION(rotation);
        this.invalidate();
    }

    /**
     * TEXT_ALPHA is baked into the text and shadow paint in getTextBitmap, so an opacity change
     * needs a rebuild rather than only a redraw.
     */
    public void updateOpacity(int opacity) {
        textInfo.setTEXT_ALPHA(opacity);
        orgResBit = getTextInfoBitmap(textInfo);
        resBit = orgResBit;
        this.invalidate();
    }

    public void updateText(String text) {
        textInfo.setTEXT(text);
        orgResBit = getTextInfoBitmap(textInfo);
        resBit = orgResBit;
        this.invalidate();
    }

    public void updateTextColor(int color) {
        textInfo.setTEXT_COLOR(color);
        orgResBit = getTextInfoBitmap(textInfo);
        resBit = orgResBit;
        this.invalidate();
    }

    public void updateTextShadow(int color) {
        textInfo.setSHADOW_COLOR(color);
        orgResBit = getTextInfoBitmap(textInfo);
        resBit = orgResBit;
        this.invalidate();
    }

    public void updateTextShadowProg(int shadowProg) {
        textInfo.setSHADOW_PROG(shadowProg);
        orgResBit = getTextInfoBitmap(textInfo);
        resBit = orgResBit;
        this.invalidate();
    }

    public void updateTextFont(String fontPath) {
        textInfo.setFONT_NAME(fontPath);
        orgResBit = getTextInfoBitmap(textInfo);
        resBit = orgResBit;

        this.invalidate();
    }

    /**
     * Returns a WIDTH × HEIGHT bitmap holding the background and the fitted text. A zero or
     * negative size after truncation to int (0.9 becomes 0) returns a 1 × 1 blank bitmap, and so
     * does running out of memory, including the OutOfMemoryError rethrown by getTextBitmap.
     */
    private Bitmap getTextInfoBitmap(TextInfo textInfo) {
        float x = textInfo.getPOS_X();
        float y = textInfo.getPOS_Y();
        float width = textInfo.getWIDTH();
        float height = textInfo.getHEIGHT();

        if ((int) width <= 0 || (int) height <= 0) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Rect rect = new Rect(0, 0, (int) width, (int) height);

        try {
            Bitmap textBitmap = getTextBitmap(textInfo, rect, x, y);
            // Padding works out to 0, so newX and newY equal the position and the sticker is
            // exactly WIDTH × HEIGHT.
            float padding = xRatio * 0.0f;

            float newX = x - padding;
            float newY = y - padding;

            int stickerWidth = (int) (width + padding * 2);
            int stickerHeight = (int) (height + padding * 2);
            Bitmap sticker = Bitmap.createBitmap(stickerWidth, stickerHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(sticker);
            // A flipped text stays mirrored when it is rebuilt.
            if (isFliped) {
                // Mirrors about the vertical centre line, so text and background fill the same
                // box, only reversed.
                canvas.scale(-1, 1, stickerWidth / 2f, 0);
            }

            Paint bgPaint = new Paint();

            // A BG_COLOR of 0 means no solid background, and the paint is made transparent.
            if (textInfo.getBG_COLOR() != 0) {
                bgPaint.setColor(textInfo.getBG_COLOR());
            } else {
                bgPaint.setColor(Color.TRANSPARENT);
            }
            bgPaint.setAntiAlias(true);
            bgPaint.setFilterBitmap(true);
            canvas.translate(0, 0);


            // Background
            bgPaint.setAlpha(textInfo.getBG_ALPHA());
            if (!textInfo.getBG_DRAWABLE().equals("0")) {
                // The tile drawable is found by name, repeated at half its size over the box,
                // drawn, and then recycled because nothing else uses it.
                Bitmap bitmap = getTiledBitmap(mContext, mContext.getResources().getIdentifier(textInfo.getBG_DRAWABLE(), "drawable", mContext.getPackageName()), (int) (textInfo.getWIDTH() / screenToImageRatio), (int) (textInfo.getHEIGHT() / screenToImageRatio), 0.5f);
                canvas.drawBitmap(bitmap, 0, 0, bgPaint);
                bitmap.recycle();
            } else if (textInfo.getBG_COLOR() != 0) {
                canvas.drawPaint(bgPaint);
            }

            // Text
            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setFilterBitmap(true);
            // The text is drawn after the background so it sits on top.
            canvas.drawBitmap(textBitmap, padding, padding, textPaint);

            Matrix matrix = new Matrix();
            int tempWidth = stickerWidth / 2;
            int tempHeight = stickerHeight / 2;
            matrix.preTranslate(-tempWidth, -tempHeight);
            matrix.postRotate(textInfo.getROTATION());
            matrix.postTranslate((newX + tempWidth), (newY + tempHeight));
            textBitmap.recycle();


            return sticker;
        } catch (OutOfMemoryError exp) {
            exp.printStackTrace();
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Renders the text into a bitmap of the rect's size. The font-size search runs first and sets
     * sizes on the same paint, so the final size, colour, alpha and shadow are applied only after
     * it.
     */
    private Bitmap getTextBitmap(TextInfo textInfo, Rect rect, float x, float y) {
        String text = textInfo.getTEXT();

        StaticLayout mTextLayout = null;

        // Create a TextPaint with the specified values
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = mContext.getResources().getDisplayMetrics().density;
        try {
            // FONT_NAME "default" or empty selects the system typeface, and anything else is read
            // as an asset path. A failed load is only printed and leaves the paint's default
            // typeface in place.
            if (textInfo.getFONT_NAME().equals("default") || textInfo.getFONT_NAME().equals("")) {
                textPaint.setTypeface(Typeface.DEFAULT);
            } else {
                textPaint.setTypeface(Typeface.createFromAsset(mContext.getAssets(), textInfo.getFONT_NAME()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Calculate layout
        int optimumTextSize = getOptimumTextSize(10, 1000, text, new RectF(rect.left, rect.top, rect.width(), rect.height()), textPaint);
        textPaint.setTextSize(optimumTextSize);
        textPaint.setColor(textInfo.getTEXT_COLOR());

        // TEXT_ALPHA is a percentage; for example, 40 gives 0.4 × 255 = 102. The shadow gets the
        // same alpha, so it fades together with the text.
        int alpha = Math.round(((float) textInfo.getTEXT_ALPHA() / 100) * 255);
        textPaint.setAlpha(alpha);

        int shadowAlpha = alpha;
        int shadowColor = ColorUtils.setAlphaComponent(textInfo.getSHADOW_COLOR(), shadowAlpha);
        // Zero offsets make the shadow a halo around the glyphs, with SHADOW_PROG as its blur
        // radius.
        textPaint.setShadowLayer(textInfo.getSHADOW_PROG() / screenToImageRatio, 0, 0, shadowColor);

        // FIELD_FOUR selects the alignment: "L" uses ALIGN_NORMAL, "R" uses ALIGN_OPPOSITE, and
        // null or any other value centres the lines.
        if (textInfo.getFIELD_FOUR() == null) {
            mTextLayout = new StaticLayout(text, textPaint, rect.width(), Alignment.ALIGN_CENTER, 1.0f, 0, true);
        } else if (textInfo.getFIELD_FOUR().equals("L")) {
            mTextLayout = new StaticLayout(text, textPaint, rect.width(), Alignment.ALIGN_NORMAL, 1.0f, 0, true);
        } else if (textInfo.getFIELD_FOUR().equals("R")) {
            mTextLayout = new StaticLayout(text, textPaint, rect.width(), Alignment.ALIGN_OPPOSITE, 1.0f, 0, true);
        } else {
            mTextLayout = new StaticLayout(text, textPaint, rect.width(), Alignment.ALIGN_CENTER, 1.0f, 0, true);
        }

        Bitmap bmp = null;

        try {
            bmp = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.save();

            // Vertical centring divides integers before converting to float. A 200 px box and a
            // 150 px layout give dy = 25, while a layout taller than the box gives a negative dy
            // and is clipped at both edges.
            int layoutHeight = mTextLayout.getHeight();

            // calculate y position as per vertical text alignment
            float dy = (rect.height() - layoutHeight) / 2;
            // horizontal alignment is already handled by the layout alignment
            float dx = rect.left;

            Log.e("SL Padding", mTextLayout.getText() + " Top Padding: " + mTextLayout.getTopPadding());
            Log.e("SL Padding", mTextLayout.getText() + " Bottom Padding: " + mTextLayout.getBottomPadding());
            Log.e("SL Width", mTextLayout.getText() + " Width: " + mTextLayout.getWidth());
            Log.e("SL Height", mTextLayout.getText() + " Height(With Padding): " + mTextLayout.getHeight());
            Log.e("SL Height", mTextLayout.getText() + " Height(Without Padding): " + (mTextLayout.getHeight() - (Math.abs(mTextLayout.getTopPadding()) + Math.abs(mTextLayout.getBottomPadding()))));


            // This translate is undone by the restore below.
            canvas.translate(dx, dy);
            mTextLayout.draw(canvas);

            StaticLayout mTextLayout2 = null;
            if (textInfo.getFIELD_FOUR() == null) {
                mTextLayout2 = new StaticLayout(text, textPaint, rect.width(), Alignment.ALIGN_CENTER, 1.0f, 0, false);
            } else if (textInfo.getFIELD_FOUR().equals("L")) {
                mTextLayout2 = new StaticLayout(text, textPaint, rect.width(), Alignment.ALIGN_NORMAL, 1.0f, 0, false);
            } else if (textInfo.getFIELD_FOUR().equals("R")) {
                mTextLayout2 = new StaticLayout(text, textPaint, rect.width(), Alignment.ALIGN_OPPOSITE, 1.0f, 0, false);
            } else {
                mTextLayout2 = new StaticLayout(text, textPaint, rect.width(), Alignment.ALIGN_CENTER, 1.0f, 0, false);
            }
            Log.e("SL Height", mTextLayout2.getText() + " Height1(Without Padding): " + mTextLayout2.getHeight());

            canvas.restore();

        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
            // Rethrown so that getTextInfoBitmap can fall back to a 1 × 1 bitmap.
            throw e;
        }

        return bmp;

    }

    private int getOptimumTextSize(int start, int end, String text, RectF rect, TextPaint textPaint) {
        return binarySearch(start, end, text, rect, textPaint);
    }

    /**
     * Finds the largest size in [start, end − 1] that onTestSize reports as fitting, assuming
     * larger sizes never fit once a smaller one fails. onTestSize never returns 0, so the loop
     * runs until lo passes hi and ends with hi on the largest fit, which the last branch also
     * leaves in lastBest. For example, if 40 is the largest fit, the search ends with lo = 41 and
     * hi = 40 and returns 40. If even start fails it returns start − 1, and if every size fits it
     * returns end − 1.
     */
    private int binarySearch(int start, int end, String text, RectF rect, TextPaint textPaint) {
        int lastBest = start, lo = start, hi = end - 1, mid = 0;
        while (lo <= hi) {
            mid = (lo + hi) >>> 1;
            int midCmp = onTestSize(mid, text, rect, textPaint);
            if (midCmp < 0) {
                lastBest = lo;
                lo = mid + 1;
            } else if (midCmp > 0) {
                hi = mid - 1;
                lastBest = hi;
            } else {
                return mid;
            }
        }
        return lastBest;

    }

    /**
     * Returns −1 when the text at suggestedSize, wrapped to the box width, fits inside the box. It
     * returns 1 when the text is too tall or too wide, or when a line break falls inside a word.
     * It sets the size on the caller's paint as a side effect.
     */
    public int onTestSize(int suggestedSize, String mText, RectF rect, TextPaint textPaint) {
        textPaint.setTextSize(suggestedSize);
        RectF rectF = new RectF();
        StaticLayout staticLayout = new StaticLayout(mText, textPaint, (int) rect.width(), Alignment.ALIGN_NORMAL, 1, 0, true);
        rectF.bottom = staticLayout.getHeight();
        int nbLines = staticLayout.getLineCount();
        int maxLineWidth = -1;
        for (int i = 0; i < nbLines; i++) {
            int lineEnd = staticLayout.getLineEnd(i);
            // The last line has no break after it, so its end is not checked.
            if (i < nbLines - 1) {
                if (lineEnd > 0 && !isValidWordWrap(mText.charAt(lineEnd - 1), mText.charAt(lineEnd)))
                    return 1;
            }

            // Width is measured as the widest line's right edge minus its left edge, so alignment
            // inside the layout does not affect the fit.
            if (maxLineWidth < staticLayout.getLineRight(i) - staticLayout.getLineLeft(i))
                maxLineWidth = (int) staticLayout.getLineRight(i) - (int) staticLayout.getLineLeft(i);
        }

        rectF.right = maxLineWidth;
        rectF.offsetTo(0, 0);
        // The box must contain a rectangle at the origin sized to the layout height and the widest
        // line.
        if (rect.contains(rectF))
            return -1;
        else
            return 1;
    }

    /**
     * Fills a width × height bitmap by repeating the drawable in both directions after scaling it
     * by scale, with a scale of 0 or below falling back to 1. For example, a 200 × 100 tile at 0.5
     * repeats as 100 × 50 cells.
     */
    private Bitmap getTiledBitmap(final Context context, int id, int width, int height, float scale) {
        if (scale <= 0.0f) {
            scale = 1.0f;
        }

        Bitmap tileBitmap;

        // The bounds that we want the tiling to fill
        Rect rect = new Rect(0, 0, width, height);

        // Set up the paint to use the tile Bitmap
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id, options);

        Bitmap scaledTile = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), false);

        paint.setShader(new BitmapShader(scaledTile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

        tileBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(tileBitmap);
        canvas.drawRect(rect, paint);

        return tileBitmap;
    }

    /**
     * Only the character before the break is examined: a space, hyphen or newline allows the
     * break, and c2 is not checked.
     */
    public boolean isValidWordWrap(char c1, char c2) {
        if (c1 == ' ' || c1 == '-' || c1 == '\n')
            return true;
        return false;
    }
}
