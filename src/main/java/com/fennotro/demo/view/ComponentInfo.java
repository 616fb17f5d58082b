package com.fennotro.demo.view;

/**
 * Description of one image sticker, shared by its frame (ResizableStickerView) and its layer
 * (StickerView). POS_X and POS_Y are the centre of the sticker in canvas coordinates, WIDTH and
 * HEIGHT the size of its content box, and ROTATION is in degrees.
 */
public class ComponentInfo {

    private float POS_X = 0;
    private float POS_Y = 0;
    private int WIDTH = 0;
    private int HEIGHT = 0;
    private float ROTATION = 0;
    /**
     * Name of the drawable the sticker is decoded from.
     */
    private String RES_ID = "";
    /**
     * "white" tints the sticker with STC_COLOR; "colored" applies the hue STC_HUE. Never null.
     */
    private String COLORTYPE = "colored";
    /**
     * 0 means no tint.
     */
    private int STC_COLOR = 0;
    /**
     * Hue bar progress in degrees; 1 to 5 leave the sticker unfiltered.
     */
    private int STC_HUE = 1;
    /**
     * Opacity in percent, 0 to 100.
     */
    private int STC_OPACITY = 100;

    public ComponentInfo() {
    }

    public float getPOS_X() {
        return POS_X;
    }

    public void setPOS_X(float POS_X) {
        this.POS_X = POS_X;
    }

    public float getPOS_Y() {
        return POS_Y;
    }

    public void setPOS_Y(float POS_Y) {
        this.POS_Y = POS_Y;
    }

    public int getWIDTH() {
        return WIDTH;
    }

    public void setWIDTH(int WIDTH) {
        this.WIDTH = WIDTH;
    }

    public int getHEIGHT() {
        return HEIGHT;
    }

    public void setHEIGHT(int HEIGHT) {
        this.HEIGHT = HEIGHT;
    }

    public float getROTATION() {
        return ROTATION;
    }

    public void setROTATION(float ROTATION) {
        this.ROTATION = ROTATION;
    }

    public String getRES_ID() {
        return RES_ID;
    }

    public void setRES_ID(String RES_ID) {
        this.RES_ID = RES_ID;
    }

    public String getCOLORTYPE() {
        return COLORTYPE;
    }

    public void setCOLORTYPE(String COLORTYPE) {
        this.COLORTYPE = COLORTYPE;
    }

    public int getSTC_COLOR() {
        return STC_COLOR;
    }

    public void setSTC_COLOR(int STC_COLOR) {
        this.STC_COLOR = STC_COLOR;
    }

    public int getSTC_HUE() {
        return STC_HUE;
    }

    public void setSTC_HUE(int STC_HUE) {
        this.STC_HUE = STC_HUE;
    }

    public int getSTC_OPACITY() {
        return STC_OPACITY;
    }

    public void setSTC_OPACITY(int STC_OPACITY) {
        this.STC_OPACITY = STC_OPACITY;
    }
}
