/*
 * Builds the dialog's whole view tree in code from the values a RewardDialogBuilder carries: a
 * rounded vertical panel holding a title, a message and a row of two buttons. The constructor does
 * all of the layout and styling. setContent then fills in the texts, and show and dismiss open and
 * close the dialog. Both the buttons and cancelling lead to the builder's listener, which has to
 * call dismiss itself to close the dialog. Sizes given in dp are converted to pixels through the
 * display density.
 */
package rewarddialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The reward offer: title (hidden when empty), message and a negative and a positive button.
 * The buttons only call the listener, which dismisses the dialog. Back counts as the negative
 * button; a touch outside does nothing.
 */
public class RewardDialog {

    public interface Listener {
        void onNegativeClick();

        void onPositiveClick();
    }

    private final Activity activity;
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView negativeButton;
    private final TextView positiveButton;

    /**
     * builder.listener is invoked without a null check, so it must be set before the dialog is
     * built.
     */
    RewardDialog(RewardDialogBuilder builder) {
        activity = builder.activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // Cancelling closes the dialog by itself, unlike the buttons, and then reports as the
        // negative choice.
        dialog.setOnCancelListener(d -> builder.listener.onNegativeClick());

        // Example: at density 2.0 this gives 40 px of padding on every side of the panel.
        int pad = dp(20);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(dp(12));
        root.setBackground(background);

        titleView = text(builder.titleColor, builder.titleSize, font(builder.titleFont), builder.titleGravity);
        root.addView(titleView);
        messageView = text(builder.messageColor, builder.messageSize, font(builder.messageFont), builder.messageGravity);
        // Leaves 10dp of space below the title and 16dp above the buttons.
        messageView.setPadding(0, dp(10), 0, dp(16));
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Pushes both buttons to the trailing edge of the row, with the negative button first.
        buttons.setGravity(Gravity.END);
        negativeButton = button(builder, builder.negativeButtonBackground);
        negativeButton.setOnClickListener(v -> builder.listener.onNegativeClick());
        positiveButton = button(builder, builder.positiveButtonBackground);
        positiveButton.setOnClickListener(v -> builder.listener.onPositiveClick());
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        ((LinearLayout.LayoutParams) positiveButton.getLayoutParams()).leftMargin = dp(10);
        root.addView(buttons);

        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            // With a transparent window background, the rounded corners of the panel show instead
            // of the default window frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setContent(DialogContent content) {
        titleView.setText(content.getTitle());
        // GONE removes the view from layout, so an empty title leaves no blank space above the
        // message.
        titleView.setVisibility(TextUtils.isEmpty(content.getTitle()) ? View.GONE : View.VISIBLE);
        messageView.setText(content.getMessage());
        messageView.setVisibility(TextUtils.isEmpty(content.getMessage()) ? View.GONE : View.VISIBLE);
        negativeButton.setText(content.getNegativeText());
        positiveButton.setText(content.getPositiveText());
    }

    /**
     * Not shown once the activity is finishing.
     */
    public void show() {
        // Avoids attaching a dialog window to an activity that is going away.
        if (activity.isFinishing()) return;
        dialog.show();
    }

    public void dismiss() {
        // The isShowing guard makes repeated dismiss calls harmless.
        if (dialog.isShowing()) dialog.dismiss();
    }

    private TextView text(int color, int sp, Typeface typeface, int gravity) {
        TextView view = new TextView(activity);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTypeface(typeface);
        view.setGravity(gravity);
        return view;
    }

    private TextView button(RewardDialogBuilder builder, String backgroundName) {
        // Button text uses the title font, not the message font.
        TextView view = text(builder.buttonTextColor, builder.buttonTextSize, font(builder.titleFont), Gravity.CENTER);
        view.setPadding(builder.buttonPaddingLeft, builder.buttonPaddingTop, builder.buttonPaddingRight, builder.buttonPaddingBottom);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, builder.buttonHeight));
        // A null name, or a name with no matching drawable (id 0), falls back to a rounded outline
        // with a 20dp radius and a 1dp border in buttonBorderColor.
        int id = backgroundName == null ? 0
                : activity.getResources().getIdentifier(backgroundName, "drawable", activity.getPackageName());
        Drawable background;
        if (id != 0) {
            background = activity.getResources().getDrawable(id, activity.getTheme());
        } else {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(dp(20));
            shape.setStroke(dp(1), builder.buttonBorderColor);
            background = shape;
        }
        view.setBackground(background);
        return view;
    }

    private Typeface font(String assetName) {
        // A null name or an asset that can't be loaded gives the default typeface rather than an
        // exception.
        if (assetName == null) return Typeface.DEFAULT;
        try {
            return Typeface.createFromAsset(activity.getAssets(), assetName);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    private int dp(int value) {
        // Example: 12dp at density 2.625 is 31.5, which rounds to 32 px.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
