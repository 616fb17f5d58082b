/*
 * Static bitmap helpers: dp-to-pixel conversion, scaling a bitmap to dimensions from JniUtils,
 * stamping a scaled logo onto a bitmap, and filling a bitmap of a given size by tiling a drawable
 * resource. Each bitmap method returns a new bitmap instead of drawing into the one passed in.
 */
package com.torrolin.logomaker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

public class ImageUtils {
    /**
     * Uses the system display density. Example: 2 dp at density 3 gives 6 px.
     */
    public static float dpToPx(Context context, float dp) {
        context.getResources();
        float px = dp * Resources.getSystem().getDisplayMetrics().density;
        return px;
    }

    /**
     * A null bitmap gives null back. The computed width and height are cut to int before scaling,
     * and scaling uses no filtering.
     */
    public static Bitmap resizeBitmap(Context context, Bitmap originalBitmap, float newWidth, float newHeight) {
        if (originalBitmap == null){
            return null;
        }

        float[] calc = ImageUtils.resizeDimens(context, originalBitmap.getWidth(), originalBitmap.getHeight(), newWidth, newHeight);
        newWidth = calc[0];
        newHeight = calc[1];

        return Bitmap.createScaledBitmap(originalBitmap, (int)newWidth, (int)newHeight, false);
    }

    public static float[] resizeDimens(Context context, float width, float height, float newWidth, float newHeight) {

        // All four inputs are cut to int before the call. resizeBitmap reads index 0 of the result
        // as the width and index 1 as the height.
        float[] result = JniUtils.getResizeDimensJni(context, (int)width, (int)height, (int)newWidth, (int)newHeight);

        return result;
    }


    /**
     * The result has the overlay's size and config. The overlay is drawn first and the logo on top
     * of it, so the logo covers the overlay where they meet. The logo is scaled with filtering to
     * the width and height JniUtils returns at indexes 0 and 1.
     */
    public static Bitmap mergelogo(Context context, Bitmap bmOverlay, Bitmap logo) {
        Bitmap merged = Bitmap.createBitmap(bmOverlay.getWidth(), bmOverlay.getHeight(), bmOverlay.getConfig());
        float[] calc = JniUtils.getResizedLogoDimensJni(context, logo.getWidth(), logo.getHeight(), bmOverlay.getWidth(), bmOverlay.getHeight());
        Bitmap scaledLogo=Bitmap.createScaledBitmap(logo,(int)calc[0], (int)calc[1],true);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(bmOverlay, 0, 0, null);
        // logo goes in the bottom-right corner
        canvas.drawBitmap(scaledLogo,bmOverlay.getWidth()-scaledLogo.getWidth(),bmOverlay.getHeight()-scaledLogo.getHeight() ,null);
        return merged;
    }

    public static Bitmap getTiledBitmap(Context context,int resourceId, int w,int h)
    {

        Rect bounds=new Rect(0,0,w,h);
        Paint pnt=new Paint();
        Bitmap result;
        BitmapFactory.Options options=new BitmapFactory.Options();
        Bitmap texture=BitmapFactory.decodeResource(context.getResources(),resourceId, options);
        // REPEAT on both axes tiles the texture from the top-left corner. Example: a 50x50 texture
        // over 120x100 gives 2.4 tiles across, cut off at the right edge, and 2 tiles down.
        pnt.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT));
        result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c=new Canvas(result);
        c.drawRect(bounds, pnt);
        return result;
    }
}
