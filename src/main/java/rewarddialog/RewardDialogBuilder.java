/*
 * Collects the look of a reward dialog in a mutable builder. create takes the activity and
 * listener, and each setter stores one value and returns the same builder, so calls chain. build
 * hands the builder itself to the RewardDialog constructor. Values never set keep the defaults
 * given on the fields, and a later call to a setter overwrites an earlier one.
 */
package rewarddialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Builds a {@link RewardDialog}. Fonts are asset names, backgrounds drawable names; sizes of
 * text are in sp, padding and height in px.
 */
public class RewardDialogBuilder {

    /**
     * Fixed at creation and passed on without a null check.
     */
    final Activity activity;
    final RewardDialog.Listener listener;

    /**
     * Null until set, like the two button background names below; nothing here supplies a default
     * font or drawable.
     */
    String titleFont, messageFont;
    String positiveButtonBackground, negativeButtonBackground;
    int titleColor = Color.BLACK;
    int messageColor = Color.DKGRAY;
    int buttonTextColor = Color.BLACK;
    int backgroundColor = Color.WHITE;
    int buttonBorderColor = Color.GRAY;
    /**
     * Gravity.NO_GRAVITY is 0, so by default neither text has any gravity flag set.
     */
    int titleGravity = Gravity.NO_GRAVITY, messageGravity = Gravity.NO_GRAVITY;
    int titleSize = 20, messageSize = 16, buttonTextSize = 14;
    /**
     * Ints default to 0, so buttons have no padding until setButtonPadding is called.
     */
    int buttonPaddingLeft, buttonPaddingTop, buttonPaddingRight, buttonPaddingBottom;
    /**
     * WRAP_CONTENT lets the button take the height of its content; setButtonHeight replaces it
     * with a fixed pixel value.
     */
    int buttonHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Private, so create is the only way to get a builder.
     */
    private RewardDialogBuilder(Activity activity, RewardDialog.Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static RewardDialogBuilder create(Activity activity, RewardDialog.Listener listener) {
        return new RewardDialogBuilder(activity, listener);
    }

    public RewardDialogBuilder setTitleFont(String titleFont) {
        this.titleFont = titleFont;
        return this;
    }

    public RewardDialogBuilder setMessageFont(String messageFont) {
        this.messageFont = messageFont;
        return this;
    }

    public RewardDialogBuilder setPositiveButtonBackground(String drawableName) {
        this.positiveButtonBackground = drawableName;
        return this;
    }

    public RewardDialogBuilder setNegativeButtonBackground(String drawableName) {
        this.negativeButtonBackground = drawableName;
        return this;
    }

    public RewardDialogBuilder setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public RewardDialogBuilder setMessageColor(int messageColor) {
        this.messageColor = messageColor;
        return this;
    }

    public RewardDialogBuilder setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
        return this;
    }

    public RewardDialogBuilder setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public RewardDialogBuilder setButtonBorderColor(int buttonBorderColor) {
        this.buttonBorderColor = buttonBorderColor;
        return this;
    }

    public RewardDialogBuilder setTitleGravity(int gravity) {
        this.titleGravity = gravity;
        return this;
    }

    public RewardDialogBuilder setMessageGravity(int gravity) {
        this.messageGravity = gravity;
        return this;
    }

    public RewardDialogBuilder setTitleSize(int sp) {
        this.titleSize = sp;
        return this;
    }

    public RewardDialogBuilder setMessageSize(int sp) {
        this.messageSize = sp;
        return this;
    }

    public RewardDialogBuilder setButtonTextSize(int sp) {
        this.buttonTextSize = sp;
        return this;
    }

    /**
     * All four sides are set in one call, in the left, top, right, bottom order that
     * View.setPadding uses.
     */
    public RewardDialogBuilder setButtonPadding(int left, int top, int right, int bottom) {
        buttonPaddingLeft = left;
        buttonPaddingTop = top;
        buttonPaddingRight = right;
        buttonPaddingBottom = bottom;
        return this;
    }

    public RewardDialogBuilder setButtonHeight(int px) {
        this.buttonHeight = px;
        return this;
    }

    /**
     * Each call makes a new RewardDialog from the builder as it stands, so the builder can be
     * changed and built again.
     */
    public RewardDialog build() {
        return new RewardDialog(this);
    }
}
