package com.fennotro.textmodule;

/**
 * Description of one text sticker, shared by its frame (AutofitTextRel) and its layer
 * (TextStickerView). POS_X and POS_Y are the centre of the text box in canvas coordinates,
 * WIDTH and HEIGHT its size, and ROTATION is in degrees.
 */
public class TextInfo {

    private float POS_X = 0;
    private float POS_Y = 0;
    private int WIDTH = 0;
    private int HEIGHT = 0;
    private float ROTATION = 0;
    private String TEXT = "";
    /**
     * Asset path of the font; "" or "default" is the default typeface.
     */
    private String FONT_NAME = "";
    private int TEXT_COLOR = 0;
    /**
     * Text opacity in percent, 0 to 100.
     */
    private int TEXT_ALPHA = 100;
    private int SHADOW_COLOR = 0;
    /**
     * Shadow radius in pixels.
     */
    private int SHADOW_PROG = 0;
    /**
     * 0 means no background colour.
     */
    private int BG_COLOR = 0;
    /**
     * Name of a drawable tiled behind the text; "0" means none.
     */
    private String BG_DRAWABLE = "0";
    /**
     * Background opacity, 0 to 255.
     */
    private int BG_ALPHA = 0;
    private String FIELD_TWO = "";
    /**
     * Alignment: "L" left, "R" right, anything else (or null) centred.
     */
    private String FIELD_FOUR = "C";

    public TextInfo() {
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

    public String getTEXT() {
        return TEXT;
    }

    public void setTEXT(String TEXT) {
        this.TEXT = TEXT;
    }

    public String getFONT_NAME() {
        return FONT_NAME;
    }

    public void setFONT_NAME(String FONT_NAME) {
        this.FONT_NAME = FONT_NAME;
    }

    public int getTEXT_COLOR() {
        return TEXT_COLOR;
    }

    public void setTEXT_COLOR(int TEXT_COLOR) {
        this.TEXT_COLOR = TEXT_COLOR;
    }

    public int getTEXT_ALPHA() {
        return TEXT_ALPHA;
    }

    public void setTEXT_ALPHA(int TEXT_ALPHA) {
        this.TEXT_ALPHA = TEXT_ALPHA;
    }

    public int getSHADOW_COLOR() {
        return SHADOW_COLOR;
    }

    public void setSHADOW_COLOR(int SHADOW_COLOR) {
        this.SHADOW_COLOR = SHADOW_COLOR;
    }

    public int getSHADOW_PROG() {
        return SHADOW_PROG;
    }

    public void setSHADOW_PROG(int SHADOW_PROG) {
        this.SHADOW_PROG = SHADOW_PROG;
    }

    public int getBG_COLOR() {
        return BG_COLOR;
    }

    public void setBG_COLOR(int BG_COLOR) {
        this.BG_COLOR = BG_COLOR;
    }

    public String getBG_DRAWABLE() {
        return BG_DRAWABLE;
    }

    public void setBG_DRAWABLE(String BG_DRAWABLE) {
        this.BG_DRAWABLE = BG_DRAWABLE;
    }

    public int getBG_ALPHA() {
        return BG_ALPHA;
    }

    public void setBG_ALPHA(int BG_ALPHA) {
        this.BG_ALPHA = BG_ALPHA;
    }

    public String getFIELD_TWO() {
        return FIELD_TWO;
    }

    public void setFIELD_TWO(String FIELD_TWO) {
        this.FIELD_TWO = FIELD_TWO;
    }

    public String getFIELD_FOUR() {
        return FIELD_FOUR;
    }

    public void setFIELD_FOUR(String FIELD_FOUR) {
        this.FIELD_FOUR = FIELD_FOUR;
    }
}
