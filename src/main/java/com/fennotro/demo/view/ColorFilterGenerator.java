package com.fennotro.demo.view;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds the colour filters used to recolour image stickers.
 */
public class ColorFilterGenerator {

    /**
     * Luminance weights of red, green and blue; a hue rotation keeps their weighted sum.
     */
    private static final float LUM_R = 0.213f;
    private static final float LUM_G = 0.715f;
    private static final float LUM_B = 0.072f;

    /**
     * Rotates the hue by the given number of degrees, keeping luminance. The value is taken modulo
     * 360, so 0 and 360 give the identity and a bar of 0..360 covers every hue once.
     */
    public static ColorFilter adjustHue(int degrees) {
        double radians = Math.toRadians(degrees % 360);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        ColorMatrix matrix = new ColorMatrix(new float[]{
                LUM_R + cos * (1 - LUM_R) - sin * LUM_R,
                LUM_G - cos * LUM_G - sin * LUM_G,
                LUM_B - cos * LUM_B + sin * (1 - LUM_B), 0, 0,

                LUM_R - cos * LUM_R + sin * 0.143f,
                LUM_G + cos * (1 - LUM_G) + sin * 0.140f,
                LUM_B - cos * LUM_B - sin * 0.283f, 0, 0,

                LUM_R - cos * LUM_R - sin * (1 - LUM_R),
                LUM_G - cos * LUM_G + sin * LUM_G,
                LUM_B + cos * (1 - LUM_B) + sin * LUM_B, 0, 0,

                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(matrix);
    }
}
