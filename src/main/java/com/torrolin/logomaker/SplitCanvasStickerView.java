/*
 * Draws a sticker bitmap several times around the view centre, one copy per split, to build a
 * rotationally repeated pattern. updateComponentInfo must run first, because it stores the
 * ComponentInfo, decodes the named drawable into orgResBit and derives resBit from it, and the
 * other update methods read these without checks. Each setter changes the info or the bitmaps and
 * then calls invalidate. onDraw then rebuilds the paint, applying opacity plus either a flat tint
 * or a hue filter, and gets a placement matrix from mapAngle for every split.
 */
package com.torrolin.logomaker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.fennotro.demo.view.ColorFilterGenerator;
import com.fennotro.demo.view.ComponentInfo;

@SuppressLint("AppCompatCustomView")
public class SplitCanvasStickerView extends View {

    /**
     * Context kept for resource lookups and passed on to ImageUtils and JniUtils.
     */
    private Context mContext = null;
    private ComponentInfo componentInfo = null;
    /**
     * Number of copies drawn per frame, each turned 360/n degrees further than the one before.
     * Zero or a negative count makes the draw loop run no times, so nothing is drawn.
     */
    private int numberOfSpilits = 1;
    private int canvaBgColor = Color.BLUE;
    private int brushColor = Color.RED;
    /**
     * Decoded source bitmap. Every resize starts from it rather than from resBit, so repeated
     * scaling does not compound.
     */
    private Bitmap orgResBit = null;
    /**
     * Bitmap actually drawn, derived from orgResBit for the current WIDTH and HEIGHT.
     */
    private Bitmap resBit = null;
    private boolean isFliped = false;

    public SplitCanvasStickerView(Context context) {
        super(context);
        initView(context);
    }


    public SplitCanvasStickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SplitCanvasStickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (componentInfo != null) {

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            // STC_OPACITY is a percentage mapped onto the 0–255 alpha range. For example, 50 gives
            // 0.5 × 255 = 127.5, which rounds to 128.
            paint.setAlpha(Math.round(((float) componentInfo.getSTC_OPACITY() / 100) * 255));

            ColorFilter colorFilter = null;
            // Colour type "white" tints the sticker: LightingColorFilter with multiply 0 and add
            // STC_COLOR replaces each pixel's RGB with that colour and keeps its alpha. A colour
            // of 0 leaves the bitmap untinted, and any other colour type takes the hue branch.
            if (componentInfo.getCOLORTYPE().equals("white")) {
                if (componentInfo.getSTC_COLOR() != 0) {
                    colorFilter = new LightingColorFilter(0, componentInfo.getSTC_COLOR());
                }
            } else {
                // Hue values 1 to 5 inclusive leave the paint unfiltered. For example, 3 draws the
                // bitmap as is, while 0 or 6 builds a hue filter.
                if (componentInfo.getSTC_HUE() < 1 || componentInfo.getSTC_HUE() > 5) {
                    colorFilter = ColorFilterGenerator.adjustHue(componentInfo.getSTC_HUE());
                }
            }

            if (colorFilter != null) {
                paint.setColorFilter(colorFilter);
            }

            // Draw one copy of the sticker per split, each rotated around the view centre
            for (int i = 0; i < numberOfSpilits; i++) {
                // A fresh matrix is needed per copy, since mapAngle writes the placement for split
                // i into it.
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
     * Mirrors both bitmaps horizontally, so a later resize from orgResBit keeps the mirroring;
     * calling it twice restores the orientation. It does nothing before a bitmap is loaded.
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
     * Rotates the sticker's anchor (POS_X, POS_Y) about the view centre by −360·i/n degrees; for
     * example, n = 4 and i = 1 give −90°. It then passes the rotated point, the resBit size, the
     * split index and count, and the matrix to JniUtils.stickerMappingJni, and onDraw draws with
     * that matrix.
     */
    private void mapAngle(Matrix matrix, int i) {
        float angle = 360.0f / numberOfSpilits;

        Matrix splitRotation = new Matrix();
        splitRotation.postRotate(-1 * (angle * i), getWidth() / 2, getHeight() / 2);

        float[] pts = new float[]{componentInfo.getPOS_X(), componentInfo.getPOS_Y()};
        splitRotation.mapPoints(pts);

        JniUtils.stickerMappingJni(mContext, matrix, componentInfo, resBit.getWidth(), resBit.getHeight(), pts[0], pts[1], i, numberOfSpilits);
    }

    private void mapPoints(Matrix matrix, int i) {
        float angle = 360.0f / numberOfSpilits;

        Matrix splitRotation = new Matrix();
        splitRotation.postRotate(-1 * (angle * i), getWidth() / 2, getHeight() / 2);

        float[] pts = new float[]{componentInfo.getPOS_X(), componentInfo.getPOS_Y()};
        splitRotation.mapPoints(pts);

        float[] newWH = ImageUtils.resizeDimens(mContext, resBit.getWidth(), resBit.getHeight(), componentInfo.getWIDTH(), componentInfo.getHEIGHT());

        matrix.postTranslate(pts[0] - newWH[0] / 2, pts[1] - newWH[1] / 2);
    }

    /**
     * Must be called before the other update methods. The drawable is looked up by the name in
     * RES_ID, and inScaled = false decodes it at its stored pixel size without density scaling.
     */
    public void updateComponentInfo(ComponentInfo componentInfo) {
        this.componentInfo = componentInfo;

        int resId = mContext.getResources().getIdentifier(componentInfo.getRES_ID(), "drawable", mContext.getPackageName());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        orgResBit = BitmapFactory.decodeResource(mContext.getResources(), resId, options);
        resBit = ImageUtils.resizeBitmap(mContext, orgResBit, componentInfo.getWIDTH(), componentInfo.getHEIGHT());
        this.invalidate();
    }

    public void updateBitmap(Bitmap bitmap) {
        orgResBit = bitmap;
        resBit = ImageUtils.resizeBitmap(mContext, orgResBit, componentInfo.getWIDTH(), componentInfo.getHEIGHT());
        this.invalidate();
    }

    /**
     * resBit is rebuilt from orgResBit here too, and the new anchor is picked up by mapAngle on
     * the next draw.
     */
    public void updatePosition(int xPos, int yPos) {
        componentInfo.setPOS_X(xPos);
        componentInfo.setPOS_Y(yPos);
        resBit = ImageUtils.resizeBitmap(mContext, orgResBit, componentInfo.getWIDTH(), componentInfo.getHEIGHT());
        this.invalidate();
    }

    public void updateScale(int width, int height) {
        componentInfo.setWIDTH(width);
        componentInfo.setHEIGHT(height);
        resBit = ImageUtils.resizeBitmap(mContext, orgResBit, componentInfo.getWIDTH(), componentInfo.getHEIGHT());
        this.invalidate();
    }

    /**
     * Only stores the angle; the info holding it is passed to the mapping call on the next draw.
     */
    public void updateRotation(float rotation) {
        componentInfo.setROTATION(rotation);
        this.invalidate();
    }

    public void updateOpacity(int opacity) {
        componentInfo.setSTC_OPACITY(opacity);
        this.invalidate();
    }

    /**
     * Setting COLORTYPE away from "white" makes onDraw take the hue branch, and updateColor
     * switches it back to the tint branch.
     */
    public void updateHue(int hue) {
        componentInfo.setCOLORTYPE("colored");
        componentInfo.setSTC_HUE(hue);
        this.invalidate();
    }
    public void updateColor(int color) {
        componentInfo.setCOLORTYPE("white");
        componentInfo.setSTC_COLOR(color);
        this.invalidate();
    }
}
