package com.fennotro.textmodule;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fennotro.demo.view.ResizableFrame;
import com.fennotro.demo.view.ResizableStickerView;

import touch.MultiTouchListener;

/**
 * Editing frame of one text sticker. The text itself is drawn, in all its split copies, by its
 * layer (TextStickerView); this frame is a transparent touch area over copy 0 that shows a dashed
 * border with delete (top-left), rotate (bottom-left) and scale (bottom-right) icons while it is
 * selected. Its text box is inset by extraMargin on every side. A double tap asks for the text to
 * be edited.
 */
public class AutofitTextRel extends ResizableFrame {

    private TextInfo textInfo = new TextInfo();

    public AutofitTextRel(Context context) {
        super(context);
        addView(delete_iv, iconParams(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT));
        addView(rotate_iv, iconParams(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT));
        addView(scale_iv, iconParams(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT));

        // The body drags the frame; the gesture detector only watches the same events for a
        // double tap.
        final MultiTouchListener multiTouchListener = new MultiTouchListener(context)
                .setEnabled(true)
                .setOnTouchCallbackListener(this);
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null)
                    ((TouchEventListener) listener).onDoubleTap(AutofitTextRel.this);
                return true;
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return multiTouchListener.onTouch(v, event);
            }
        });

        setBorderVisibility(false);
    }

    public AutofitTextRel setOnTouchCallbackListener(TouchEventListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Places the frame so that its text box is WIDTH x HEIGHT, centred at POS_X, POS_Y and
     * turned by ROTATION.
     */
    public void setTextInfo(TextInfo info) {
        textInfo = info;
        place(info.getPOS_X(), info.getPOS_Y(), info.getWIDTH(), info.getHEIGHT(), info.getROTATION());
    }

    /**
     * Returns the info with its geometry read back from the frame: the centre of the frame, the
     * size of the text box and the frame's rotation. The size comes from the layout params, so it
     * is current even before the next layout pass.
     */
    public TextInfo getTextInfo() {
        textInfo.setPOS_X(getFrameCenterX());
        textInfo.setPOS_Y(getFrameCenterY());
        textInfo.setWIDTH(getContentWidth());
        textInfo.setHEIGHT(getContentHeight());
        textInfo.setROTATION(getRotation());
        return textInfo;
    }

    public boolean getBorderVisibility() {
        return isBorderVisible;
    }

    // The style setters keep the frame's info; the layer is updated by the controller.
    public void setTextFont(String fontName) {
        textInfo.setFONT_NAME(fontName);
    }

    public String getFontName() {
        return textInfo.getFONT_NAME();
    }

    public void setTextColor(int color) {
        textInfo.setTEXT_COLOR(color);
    }

    public int getTextColor() {
        return textInfo.getTEXT_COLOR();
    }

    public void setTextAlpha(int alpha) {
        textInfo.setTEXT_ALPHA(alpha);
    }

    public int getTextAlpha() {
        return textInfo.getTEXT_ALPHA();
    }

    public void setTextShadowColor(int color) {
        textInfo.setSHADOW_COLOR(color);
    }

    public int getTextShadowColor() {
        return textInfo.getSHADOW_COLOR();
    }

    public void setTextShadowProg(int progress) {
        textInfo.setSHADOW_PROG(progress);
    }

    public int getTextShadowProg() {
        return textInfo.getSHADOW_PROG();
    }

    /**
     * The image frame's events, with this frame as the view, plus the double tap.
     */
    public interface TouchEventListener extends ResizableStickerView.TouchEventListener {
        void onDoubleTap(View v);
    }
}
