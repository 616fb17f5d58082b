/*
 * Exposes functions from the native library imageprocess as static Java methods. Each public
 * wrapper passes its arguments straight to a native counterpart, widening int to float where the
 * types differ, and returns the native result. The library is loaded once, when the class is first
 * initialised, so every method depends on that load succeeding. Results come back as float arrays,
 * a Path or a String. The two void mappers return nothing, so any effect they have must come
 * through the objects passed in.
 */
package com.torrolin.logomaker;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;

import com.fennotro.demo.view.ComponentInfo;
import com.fennotro.textmodule.TextInfo;

public class JniUtils {

    static {
        // Runs on first use of the class; if the library cannot be found, System.loadLibrary
        // throws UnsatisfiedLinkError and the class stays unusable.
        System.loadLibrary("imageprocess");
    }

    private static native float[] getResizedLogoDimensJNI(Context context, float bgImgWidth,
                                                          float bgImgHeight, float fillWidth,
                                                          float fillHeight);

    public static float[] getResizedLogoDimensJni(Context context, float bgImgWidth,
                                                  float bgImgHeight, float fillWidth,
                                                  float fillHeight) {
        return getResizedLogoDimensJNI(context, bgImgWidth, bgImgHeight, fillWidth, fillHeight);
    }

    private static native float[] getResizeDimensJNI(Context context, float maxWidth,
                                                     float maxHeight, float oldWidth,
                                                     float oldHeight);

    /**
     * The int sizes widen to float at this call, so a width of 1080 reaches native code as
     * 1080.0f.
     */
    public static float[] getResizeDimensJni(Context context, int maxWidth,
                                             int maxHeight, int oldWidth,
                                             int oldHeight) {
        return getResizeDimensJNI(context, maxWidth, maxHeight, oldWidth,
                oldHeight);
    }

    private static native float[] rotatePointsJNI(Context context, float radians,
                                                  float angle, float rotateValue,
                                                  float prevPivotPointX, float prevPivotPointY);

    public static float[] rotatePointsJni(Context context, float rotateValue,
                                          float mTotalRotation,
                                          float newrotate, float mPreviousPivotPoint_x,
                                          float mPreviousPivotPoint_y) {
        // Arguments are matched by position, not by name: rotateValue goes to the native radians
        // parameter, mTotalRotation to angle, and newrotate to rotateValue.
        return rotatePointsJNI(context, rotateValue, mTotalRotation, newrotate,
                mPreviousPivotPoint_x, mPreviousPivotPoint_y);
    }

    /**
     * Declared public, so callers can use this native method directly as well as through
     * mapPointsJni.
     */
    public static native float[] mapPointsJNI(Context context, float pointX, float pointY,
                                              int bgWidth, int bgHeight, int wd, int ht);

    public static float[] mapPointsJni(Context context, float filterX, float filterY,
                                       int bgWidth, int bgHeight, int width, int height) {
        return mapPointsJNI(context, filterX, filterY, bgWidth, bgHeight, width, height);
    }

    /**
     * Returns nothing. The Matrix and TextInfo are passed as object references, so native code can
     * change them in place.
     */
    private static native void textMappingJNI(Context context, Matrix m, TextInfo component,
                                              float scaleX, float scaleY, float transX,
                                              float transY, float preScaleX, float preScaleY);

    public static void textMappingJni(Context context, Matrix m, TextInfo component, float scaleX,
                                      float scaleY, float transX, float transY, float preScaleX,
                                      float preScaleY) {
        textMappingJNI(context, m, component, scaleX, scaleY, transX, transY, preScaleX, preScaleY);
    }

    /**
     * Like textMappingJNI, this returns nothing and gets references to the Matrix and
     * ComponentInfo, which native code can change.
     */
    private static native void stickerMappingJNI(Context context, Matrix m, ComponentInfo component,
                                                 float scaleStickerPivotX, float scaleStickerPivotY,
                                                 float transX, float transY, float preScaleX,
                                                 float preScaleY);

    public static void stickerMappingJni(Context context, Matrix m, ComponentInfo component,
                                         float scaleStickerPivotX,
                                         float scaleStickerPivotY, float transX, float transY,
                                         float preScaleX, float preScaleY) {
        stickerMappingJNI(context, m, component, scaleStickerPivotX, scaleStickerPivotY, transX, transY, preScaleX, preScaleY);
    }

    public static native Object rotatePathJNI(Context context, Path path, int viewWidth, int viewHeight, int screenWidth, int screenHeight);

    public static Path rotatePathJni(Context context, Path path, int viewWidth, int viewHeight, int screenWidth, int screenHeight) {
        // The native return value is cast to Path: null passes through, and an object of any other
        // type throws ClassCastException.
        return (Path) rotatePathJNI(context, path, viewWidth, viewHeight, screenWidth, screenHeight);
    }

    /**
     * Returns a String produced in native code from the given context.
     */
    private static native String stringFromJNI(Context context);

    public static String stringFromJni(Context context) {
        return stringFromJNI(context);
    }
}
