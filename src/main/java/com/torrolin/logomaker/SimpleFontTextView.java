/*
 * A TextView that always uses bold Roboto-Medium from assets. Once setAnimation(true) is called,
 * its background AnimationDrawable follows visibility: it starts when the view becomes visible and
 * stops when hidden or newly attached.
 */
package com.torrolin.logomaker;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class SimpleFontTextView extends TextView {

    private boolean animated = false;

    /**
     * Only the XML-inflation constructor exists, so this view is created from layouts.
     */
    public SimpleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyFont();
    }

    public void applyFont() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Roboto-Medium.ttf"), Typeface.BOLD);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With animation on, the background must be an AnimationDrawable, or the cast throws
        // ClassCastException.
        if (animated) {
            Log.e("animtest", "onAttachedToWindow");
            final AnimationDrawable animationDrawable = (AnimationDrawable) getBackground();
            animationDrawable.stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (animated) {
            Log.e("animtest", "onDetachedFromWindow");
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (animated) {
            Log.e("animtest", "onVisibilityChanged : " + (visibility == View.VISIBLE));


            final AnimationDrawable animationDrawable = (AnimationDrawable) getBackground();
            if (visibility == View.VISIBLE) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
            }

        }

    }

    /**
     * Only stores the flag. The animation starts or stops at the next visibility change or attach.
     */
    public void setAnimation(boolean animated) {
        this.animated = animated;
    }
}
