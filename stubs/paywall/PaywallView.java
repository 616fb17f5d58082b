/*
 * Stand-in for the in-house billing module's paywall view (part of the billing module, which no
 * registry serves). A plain view built in code: title bar with the close icon, the offer, the
 * feature lines, the monthly and yearly plans, a purchase button, note and terms. The purchase
 * asks BillingDataSource; when the flow cannot start (always, with the billing stand-in) a Toast
 * tells the user and the listener's onError is called, and the user stays on the paywall.
 */
package paywall;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.inhouse.android_module_billing.BillingDataSource;

import java.util.List;

public class PaywallView {

    public interface Listener {
        void onCloseClicked();

        void onError(String msg);

        void onCancelled();
    }

    private final PaywallBuilder b;
    private final Activity activity;
    private Listener listener;
    private BillingDataSource billing;
    private final ScrollView root;
    private final LinearLayout featureList;
    private final LinearLayout monthlyPlan;
    private final LinearLayout yearlyPlan;
    private String selectedSku;

    PaywallView(PaywallBuilder builder) {
        b = builder;
        activity = builder.activity;
        listener = builder.listener;
        billing = builder.billing;

        root = new ScrollView(activity);
        root.setBackgroundColor(b.backgroundColor);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(16), dp(12), dp(16), dp(16));
        root.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 1. title bar: close icon at the start, then the title
        LinearLayout titleBar = new LinearLayout(activity);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        ImageView close = new ImageView(activity);
        Drawable closeIcon = drawable(b.closeIcon);
        if (closeIcon != null) close.setImageDrawable(closeIcon);
        if (b.closeIconTint != 0) close.setColorFilter(b.closeIconTint);
        close.setPadding(dp(b.closeIconPadding), dp(b.closeIconPadding), dp(b.closeIconPadding), dp(b.closeIconPadding));
        close.setContentDescription("Close");
        close.setOnClickListener(v -> {
            if (listener != null) listener.onCloseClicked();
        });
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(dp(b.closeIconWidth), dp(b.closeIconHeight));
        closeParams.setMargins(dp(b.closeIconMarginLeft), dp(b.closeIconMarginTop), dp(b.closeIconMarginRight), dp(b.closeIconMarginBottom));
        titleBar.addView(close, closeParams);
        // the icon's word, after it (taps on the word do nothing)
        TextView closeWord = text("Close", b.closeIconTint != 0 ? b.closeIconTint : b.featureTextColor, 12, b.regularFont);
        closeWord.setPadding(dp(6), 0, 0, 0);
        titleBar.addView(closeWord);
        TextView title = text(activity.getApplicationInfo().loadLabel(activity.getPackageManager()),
                b.titleColor, b.titleSize, b.titleFont);
        title.setBackground(rounded(b.titleBackgroundColor, 0));
        title.setPadding(dp(12), dp(4), dp(12), dp(4));
        LinearLayout.LayoutParams titleParams = wrap();
        titleParams.leftMargin = dp(12);
        titleBar.addView(title, titleParams);
        content.addView(titleBar);

        // 2. offer: the yearly plan, its price and the saving against twelve months
        String monthlyPrice = price(b.monthlySkuId);
        String yearlyPrice = price(b.yearlySkuId);
        if (b.showOffer) {
            LinearLayout offer = new LinearLayout(activity);
            offer.setOrientation(LinearLayout.VERTICAL);
            offer.setGravity(Gravity.CENTER_HORIZONTAL);
            Drawable banner = drawable(b.offerBanner);
            offer.setBackground(banner != null ? banner : rounded(b.themeColor, 0));
            offer.setPadding(dp(12), dp(10), dp(12), dp(10));
            offer.addView(text("Yearly plan", b.offerTitleColor, 20, b.titleFont));
            if (yearlyPrice != null) offer.addView(text(yearlyPrice, b.offerPriceColor, 18, b.titleFont));
            offer.addView(text("Everything premium for a whole year", b.offerSubtitleColor, 14, b.regularFont));
            Integer saving = saving(monthlyPrice, yearlyPrice);
            if (saving != null) offer.addView(text("Save " + saving + " %", b.offerDiscountColor, 16, b.titleFont));
            LinearLayout.LayoutParams offerParams = wrap();
            offerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            offerParams.topMargin = dp(16);
            content.addView(offer, offerParams);
        }

        // 3. feature header and lines
        TextView header = text(b.featureHeaderText, b.featureHeaderColor, b.featureHeaderSize, b.titleFont);
        header.setPadding(0, dp(16), 0, dp(4));
        content.addView(header);
        featureList = new LinearLayout(activity);
        featureList.setOrientation(LinearLayout.VERTICAL);
        content.addView(featureList);

        // 4. plans, yearly selected first
        monthlyPlan = plan("Monthly", monthlyPrice, b.monthlySkuId);
        yearlyPlan = plan("Yearly", yearlyPrice, b.yearlySkuId);
        content.addView(monthlyPlan);
        content.addView(yearlyPlan);
        select(b.yearlySkuId);

        // 5. purchase button, note and terms
        TextView purchase = text("Continue", b.purchaseButtonTextColor, b.purchaseButtonTextSize, b.titleFont);
        purchase.setGravity(Gravity.CENTER);
        Drawable buttonBackground = drawable(b.purchaseButtonBackground);
        purchase.setBackground(buttonBackground != null ? buttonBackground : rounded(b.themeColor, 0));
        purchase.setPadding(dp(12), dp(10), dp(12), dp(10));
        purchase.setOnClickListener(v -> purchase());
        LinearLayout.LayoutParams purchaseParams = wrap();
        purchaseParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        purchaseParams.topMargin = dp(20);
        content.addView(purchase, purchaseParams);
        TextView note = text("Cancel anytime", b.purchaseNoteColor, b.purchaseNoteTextSize, b.regularFont);
        note.setGravity(Gravity.CENTER);
        note.setPadding(0, dp(6), 0, dp(6));
        content.addView(note, matchWidth());
        String terms = b.termsText != null ? b.termsText
                : "Subscriptions renew automatically until cancelled in the store's account settings."
                + (b.contactEmail != null ? " Questions: " + b.contactEmail : "");
        TextView termsView = text(terms, b.termsTextColor, 12, b.regularFont);
        Linkify.addLinks(termsView, Linkify.EMAIL_ADDRESSES);
        termsView.setLinkTextColor(b.termsTextColor);
        content.addView(termsView, matchWidth());
    }

    /** One line per feature: the feature icon and the text. */
    public void setFeatures(List<String> features) {
        featureList.removeAllViews();
        Drawable icon = drawable(b.featureIcon);
        for (String feature : features) {
            LinearLayout line = new LinearLayout(activity);
            line.setGravity(Gravity.CENTER_VERTICAL);
            if (icon != null) {
                ImageView dot = new ImageView(activity);
                dot.setImageDrawable(icon.getConstantState().newDrawable().mutate());
                line.addView(dot, new LinearLayout.LayoutParams(dp(10), dp(10)));
            }
            TextView text = text(feature, b.featureTextColor, b.featureTextSize, b.regularFont);
            text.setLineSpacing(dp(b.featureLineSpacing), 1f);
            text.setPadding(dp(8), 0, 0, 0);
            line.addView(text);
            LinearLayout.LayoutParams params = matchWidth();
            params.setMargins(dp(b.featureMarginLeft), dp(b.featureMarginTop), dp(b.featureMarginRight), dp(b.featureMarginBottom));
            featureList.addView(line, params);
        }
    }

    public View getView() {
        return root;
    }

    /** Drops the listener and billing: no callbacks afterwards. */
    public void release() {
        listener = null;
        billing = null;
    }

    public void onDestroy() {
        release();
    }

    private void purchase() {
        if (billing == null || listener == null) return;
        if (billing.isPurchased(selectedSku)) {
            listener.onCloseClicked();
        } else if (!billing.launchBillingFlow(activity, selectedSku)) {
            String msg = "Purchases are unavailable right now";
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            listener.onError(msg);
        }
    }

    private LinearLayout plan(String name, String price, String sku) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(b.planPaddingLeft), dp(b.planPaddingTop), dp(b.planPaddingRight), dp(b.planPaddingBottom));
        row.setTag(sku);
        TextView label = text(name, b.planTextColor, b.planTextSize, b.regularFont);
        label.setIncludeFontPadding(false);
        label.setPadding(dp(8), 0, 0, 0);
        row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (price != null) {
            TextView priceView = text(price, b.planPriceColor, b.planTextSize, b.titleFont);
            Drawable background = drawable(b.planBackground);
            priceView.setBackground(background != null ? background : rounded(Color.TRANSPARENT, b.planBorderColor));
            priceView.setPadding(dp(10), dp(2), dp(10), dp(2));
            row.addView(priceView);
        }
        row.setOnClickListener(v -> select(sku));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(b.planHeight));
        params.topMargin = dp(10);
        row.setLayoutParams(params);
        return row;
    }

    /** The selected plan is outlined in the selected colour, the other in the unselected one. */
    private void select(String sku) {
        selectedSku = sku;
        for (LinearLayout row : new LinearLayout[]{monthlyPlan, yearlyPlan}) {
            boolean selected = sku != null && sku.equals(row.getTag());
            row.setSelected(selected);
            row.setBackground(rounded(Color.TRANSPARENT, selected ? b.selectedPlanColor : b.unselectedPlanColor));
        }
    }

    private String price(String sku) {
        return billing != null && sku != null ? billing.getSkuPrice(sku) : null;
    }

    /** Saving of the yearly price against twelve monthly ones, or null while a price is unknown. */
    private static Integer saving(String monthly, String yearly) {
        try {
            double m = Double.parseDouble(monthly.replaceAll("[^0-9.]", ""));
            double y = Double.parseDouble(yearly.replaceAll("[^0-9.]", ""));
            return m > 0 && y < m * 12 ? (int) Math.round(100 * (1 - y / (m * 12))) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private TextView text(CharSequence value, int color, int sp, String font) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTypeface(font(font));
        return view;
    }

    private Typeface font(String assetName) {
        if (assetName == null) return Typeface.DEFAULT;
        try {
            return Typeface.createFromAsset(activity.getAssets(), assetName);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    private Drawable drawable(String name) {
        int id = name == null ? 0 : activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        return id != 0 ? activity.getResources().getDrawable(id, activity.getTheme()) : null;
    }

    private GradientDrawable rounded(int fill, int stroke) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fill);
        shape.setCornerRadius(dp(20));
        if (stroke != 0) shape.setStroke(dp(2), stroke);
        return shape;
    }

    private LinearLayout.LayoutParams wrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
