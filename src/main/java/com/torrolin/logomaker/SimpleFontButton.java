/*
 * A Button that sets the bundled Roboto-Medium font, bold, in every constructor. When animation is
 * switched on through setAnimation, it drives its AnimationDrawable background from view
 * callbacks, starting it when visible and stopping it when hidden or newly attached.
 */
package com.torrolin.logomaker;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class SimpleFontButton extends Button {
    public SimpleFontButton(Context context) {
        super(context);
        applyFont();
    }

    public SimpleFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public SimpleFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    public void applyFont() {
        // A new Typeface is read from assets each time a button is built.
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Medium.ttf");
        setTypeface(myTypeface, Typeface.BOLD);
    }

    /**
     * Off by default, and while false the background is never cast, so any drawable works; while
     * true, the background must be an AnimationDrawable or the casts throw ClassCastException.
     */
    private boolean animationEnabled = false;
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(animationEnabled){
            Log.e("animtest","onAttachedToWindow");
            ((AnimationDrawable) getBackground()).stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(animationEnabled) {
            Log.e("animtest", "onDetachedFromWindow");
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(animationEnabled) {
            Log.e("animtest", "onVisibilityChanged : " + (visibility == View.VISIBLE));
            if (visibility == View.VISIBLE) {
                ((AnimationDrawable) getBackground()).start();
            }
            else {
                ((AnimationDrawable) getBackground()).stop();
            }
        }
    }
    /**
     * Only later callbacks see the new value; the animation currently running is neither started
     * nor stopped here.
     */
    public void setAnimation(boolean value){
        animationEnabled = value;
    }
}
