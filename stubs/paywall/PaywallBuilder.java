/*
 * Stand-in for the in-house billing module's paywall builder (part of the billing module, which
 * no registry serves). Every setter stores its value; PaywallView applies them to a plain view
 * built in code. Fonts are asset names, icons and backgrounds drawable names, sizes raw dp/sp.
 */
package paywall;

import android.app.Activity;

import com.inhouse.android_module_billing.BillingDataSource;

public class PaywallBuilder {

    final Activity activity;
    final PaywallView.Listener listener;
    final BillingDataSource billing;

    String monthlySkuId, yearlySkuId, contactEmail, regularFont, titleFont;
    String closeIcon, featureIcon, offerBanner, planBackground, purchaseButtonBackground;
    String featureHeaderText, termsText;
    int themeColor, backgroundColor, titleBackgroundColor, titleColor, closeIconTint;
    int featureHeaderColor, featureTextColor, statusBarColor;
    int offerTitleColor, offerPriceColor, offerSubtitleColor, offerDiscountColor;
    int selectedPlanColor, unselectedPlanColor, planBorderColor, termsTextColor;
    int planTextColor, planPriceColor, purchaseButtonTextColor, purchaseNoteColor;
    int titleSize = 18, closeIconPadding, featureHeaderSize = 18, featureTextSize = 16, featureLineSpacing;
    int featureMarginLeft, featureMarginTop, featureMarginRight, featureMarginBottom;
    int planHeight = 40, planTextSize = 16, purchaseButtonTextSize = 18, purchaseNoteTextSize = 14;
    int closeIconWidth = 30, closeIconHeight = 30;
    int closeIconMarginLeft, closeIconMarginTop, closeIconMarginRight, closeIconMarginBottom;
    int planPaddingLeft, planPaddingTop, planPaddingRight, planPaddingBottom;
    boolean showOffer;

    private PaywallBuilder(Activity activity, PaywallView.Listener listener, BillingDataSource billing) {
        this.activity = activity;
        this.listener = listener;
        this.billing = billing;
    }

    public static PaywallBuilder create(Activity activity, PaywallView.Listener listener, BillingDataSource billing) {
        return new PaywallBuilder(activity, listener, billing);
    }

    /** Builds the view and sets the activity's status-bar colour. */
    public PaywallView build() {
        activity.getWindow().setStatusBarColor(statusBarColor);
        return new PaywallView(this);
    }

    public PaywallBuilder setMonthlySkuId(String v) { monthlySkuId = v; return this; }
    public PaywallBuilder setYearlySkuId(String v) { yearlySkuId = v; return this; }
    public PaywallBuilder setContactEmail(String v) { contactEmail = v; return this; }
    public PaywallBuilder setRegularFont(String v) { regularFont = v; return this; }
    public PaywallBuilder setTitleFont(String v) { titleFont = v; return this; }
    public PaywallBuilder setCloseIcon(String v) { closeIcon = v; return this; }
    public PaywallBuilder setFeatureIcon(String v) { featureIcon = v; return this; }
    public PaywallBuilder setOfferBanner(String v) { offerBanner = v; return this; }
    public PaywallBuilder setPlanBackground(String v) { planBackground = v; return this; }
    public PaywallBuilder setPurchaseButtonBackground(String v) { purchaseButtonBackground = v; return this; }
    public PaywallBuilder setFeatureHeaderText(String v) { featureHeaderText = v; return this; }
    /** Null keeps the default terms. */
    public PaywallBuilder setTermsText(String v) { termsText = v; return this; }

    public PaywallBuilder setThemeColor(int v) { themeColor = v; return this; }
    public PaywallBuilder setBackgroundColor(int v) { backgroundColor = v; return this; }
    public PaywallBuilder setTitleBackgroundColor(int v) { titleBackgroundColor = v; return this; }
    public PaywallBuilder setTitleColor(int v) { titleColor = v; return this; }
    public PaywallBuilder setCloseIconTint(int v) { closeIconTint = v; return this; }
    public PaywallBuilder setFeatureHeaderColor(int v) { featureHeaderColor = v; return this; }
    public PaywallBuilder setFeatureTextColor(int v) { featureTextColor = v; return this; }
    public PaywallBuilder setStatusBarColor(int v) { statusBarColor = v; return this; }
    public PaywallBuilder setOfferTitleColor(int v) { offerTitleColor = v; return this; }
    public PaywallBuilder setOfferPriceColor(int v) { offerPriceColor = v; return this; }
    public PaywallBuilder setOfferSubtitleColor(int v) { offerSubtitleColor = v; return this; }
    public PaywallBuilder setOfferDiscountColor(int v) { offerDiscountColor = v; return this; }
    public PaywallBuilder setSelectedPlanColor(int v) { selectedPlanColor = v; return this; }
    public PaywallBuilder setUnselectedPlanColor(int v) { unselectedPlanColor = v; return this; }
    public PaywallBuilder setPlanBorderColor(int v) { planBorderColor = v; return this; }
    public PaywallBuilder setTermsTextColor(int v) { termsTextColor = v; return this; }
    public PaywallBuilder setPlanTextColor(int v) { planTextColor = v; return this; }
    public PaywallBuilder setPlanPriceColor(int v) { planPriceColor = v; return this; }
    public PaywallBuilder setPurchaseButtonTextColor(int v) { purchaseButtonTextColor = v; return this; }
    public PaywallBuilder setPurchaseNoteColor(int v) { purchaseNoteColor = v; return this; }

    public PaywallBuilder setTitleSize(int v) { titleSize = v; return this; }
    public PaywallBuilder setCloseIconPadding(int v) { closeIconPadding = v; return this; }
    public PaywallBuilder setFeatureHeaderSize(int v) { featureHeaderSize = v; return this; }
    public PaywallBuilder setFeatureTextSize(int v) { featureTextSize = v; return this; }
    public PaywallBuilder setFeatureLineSpacing(int v) { featureLineSpacing = v; return this; }
    public PaywallBuilder setFeatureMarginLeft(int v) { featureMarginLeft = v; return this; }
    public PaywallBuilder setFeatureMarginTop(int v) { featureMarginTop = v; return this; }
    public PaywallBuilder setFeatureMarginRight(int v) { featureMarginRight = v; return this; }
    public PaywallBuilder setFeatureMarginBottom(int v) { featureMarginBottom = v; return this; }
    public PaywallBuilder setPlanHeight(int v) { planHeight = v; return this; }
    public PaywallBuilder setPlanTextSize(int v) { planTextSize = v; return this; }
    public PaywallBuilder setPurchaseButtonTextSize(int v) { purchaseButtonTextSize = v; return this; }
    public PaywallBuilder setPurchaseNoteTextSize(int v) { purchaseNoteTextSize = v; return this; }
    public PaywallBuilder setShowOffer(boolean v) { showOffer = v; return this; }

    public PaywallBuilder setCloseIconSize(int width, int height) {
        closeIconWidth = width;
        closeIconHeight = height;
        return this;
    }

    public PaywallBuilder setCloseIconMargins(int left, int top, int right, int bottom) {
        closeIconMarginLeft = left;
        closeIconMarginTop = top;
        closeIconMarginRight = right;
        closeIconMarginBottom = bottom;
        return this;
    }

    public PaywallBuilder setPlanPadding(int left, int top, int right, int bottom) {
        planPaddingLeft = left;
        planPaddingTop = top;
        planPaddingRight = right;
        planPaddingBottom = bottom;
        return this;
    }
}
