/*
 * Shows a subscription paywall and, when the caller asks for it, offers a rewarded ad in its
 * place, then reports back whether a reward was earned. onCreate reads the caller's extras, builds
 * the paywall only when the application is a MainApplication (otherwise an error dialog with an
 * e-mail report option appears), and prepares the reward dialog. Pressing back or the paywall's
 * close icon either swaps the paywall for the reward dialog or ends the activity. Ad callbacks set
 * rewardGranted, and every exit goes through returnResult, which sends that flag and the dialog
 * type to the caller.
 */
package com.torrolin.logomaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import callback.AdCallback;
import app.sticker.ErrorLogger;
import paywall.PaywallBuilder;
import paywall.PaywallView;
import rewarddialog.DialogContent;
import rewarddialog.RewardDialog;
import rewarddialog.RewardDialogBuilder;
import app.media.DeviceInfo;

public class PremiumActivity extends Activity implements PaywallView.Listener, AdCallback {

    /**
     * Received through the "rewardVideoDialogType" extra and sent back unchanged in the result, so
     * the caller can tell which feature the reward unlocks.
     */
    public enum RewardDialogType {
        WATERMARK, STICKER, BACKGROUND, TEXTURE
    }

    /**
     * Tags the e-mail report activity so that onActivityResult can tell its return apart from any
     * other result.
     */
    private final int requestCode = 4444;

    /**
     * Stays null when the application object is not a MainApplication; each use of billing, ads or
     * purchase state checks it first.
     */
    private MainApplication app = null;

    private PaywallView paywallView;
    /**
     * Defaults stand when the intent has no extras: no reward dialog, WATERMARK type, and no
     * reward.
     */
    private boolean showRewardDialog = false;
    private boolean rewardGranted = false;
    private RewardDialogType rewardDialogType = RewardDialogType.WATERMARK;
    private RewardDialog rewardDialog = null;
    private RewardDialog.Listener actionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_premium);

        // The portrait lock is requested only on API levels below O; newer levels keep the
        // manifest orientation.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            showRewardDialog = getIntent().getBooleanExtra("showRewardVideoDialog", false);
            Serializable dialogType = getIntent().getSerializableExtra("rewardVideoDialogType");
            // The instanceof test also rejects a missing extra (null), which keeps the WATERMARK
            // default.
            if (dialogType instanceof RewardDialogType) {
                rewardDialogType = (RewardDialogType) dialogType;
            }
        }
        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }

        List<String> features = new ArrayList<>();
        Resources res = getResources();

        features.add(getResources().getString(R.string.feature1));
        features.add(getResources().getString(R.string.feature2));

        // The paywall needs app.billing, so it is built and added to premiumViewContainer only
        // when app is set. setFeatures passes the two feature strings gathered above.
        if (app != null) {
            (paywallView = PaywallBuilder.create(this, this, app.billing)
                    .setMonthlySkuId(res.getString(R.string.monthly_subs))
                    .setYearlySkuId(res.getString(R.string.yearly_subs))
                    .setContactEmail(res.getString(R.string.email_id))
                    .setThemeColor(res.getColor(R.color.colorPrimary))
                    .setRegularFont("OPENSANS-REGULAR.TTF")
                    .setTitleFont("OpenSans-ExtraBold.ttf")
                    .setBackgroundColor(res.getColor(R.color.gradEndColor))
                    .setTitleBackgroundColor(res.getColor(R.color.colorWhite))
                    .setTitleColor(res.getColor(R.color.colorPrimary))
                    .setTitleSize(18)
                    .setCloseIcon("ic_close")
                    .setCloseIconSize(30, 30)
                    .setCloseIconMargins(10, 0, 0, 0)
                    .setCloseIconPadding(0)
                    .setCloseIconTint(res.getColor(R.color.colorWhite))
                    .setFeatureHeaderText(res.getString(R.string.feature_header))
                    .setFeatureHeaderColor(res.getColor(R.color.colorWhite))
                    .setFeatureHeaderSize(18)
                    .setFeatureIcon("dot")
                    .setFeatureTextColor(res.getColor(R.color.colorWhite))
                    .setFeatureTextSize(16)
                    .setFeatureLineSpacing(3)
                    .setFeatureMarginLeft(0)
                    .setFeatureMarginTop(2)
                    .setFeatureMarginRight(0)
                    .setFeatureMarginBottom(0)
                    .setStatusBarColor(res.getColor(R.color.colorPrimary))
                    .setOfferBanner("offer_banner")
                    .setOfferTitleColor(res.getColor(R.color.colorWhite))
                    .setOfferPriceColor(res.getColor(R.color.colorWhite))
                    .setOfferSubtitleColor(res.getColor(R.color.colorWhite))
                    .setOfferDiscountColor(res.getColor(R.color.colorWhite))
                    .setShowOffer(true)
                    .setSelectedPlanColor(res.getColor(R.color.colorPrimary))
                    .setUnselectedPlanColor(res.getColor(R.color.colorWhite))
                    .setPlanBorderColor(res.getColor(R.color.colorPrimary))
                    .setTermsTextColor(res.getColor(R.color.colorWhite))
                    .setTermsText(null)
                    .setPlanTextColor(res.getColor(R.color.colorWhite))
                    .setPlanBackground("round_solid_bg_yellow_border")
                    .setPlanHeight(35)
                    .setPlanPadding(5, 5, 5, 5)
                    .setPlanPriceColor(res.getColor(R.color.colorPrimary))
                    .setPlanTextSize(18)
                    .setPurchaseButtonBackground("round_solid_bg_yellow_border")
                    .setPurchaseButtonTextColor(res.getColor(R.color.colorPrimary))
                    .setPurchaseButtonTextSize(20)
                    .setPurchaseNoteColor(res.getColor(R.color.colorPrimary))
                    .setPurchaseNoteTextSize(15)
                    .build()
            ).setFeatures(features);

            ((RelativeLayout)findViewById(R.id.premiumViewContainer))
                    .addView(paywallView.getView());
        } else {
            // With no paywall, paywallView stays null, so returnResult and onDestroy skip it. The
            // dialog's buttons are the only way out.
            showErrorDialog(getResources().getString(R.string.error1),
                    getResources().getString(R.string.purchase_report_message),
                    "ERROR CODE:4444");
        }

        actionListener = new RewardDialog.Listener() {
            @Override
            public void onNegativeClick() {
                // Declining returns rewardGranted as it stands, which is false unless an ad
                // already reported a reward.
                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }
                returnResult();
            }

            @Override
            public void onPositiveClick() {
                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }
                // This activity is passed as the ad callback. onRewardEarned sets the flag and
                // onCompleted finishes with the result, so the activity stays open while the ad
                // runs.
                if (app != null) {
                    app.adManager.showAppOpenAd(PremiumActivity.this, true, PremiumActivity.this);
                }
            }
        };

        // The reward dialog is built even when app is null. hidePremiumView depends on
        // rewardDialog being non-null.
        rewardDialog = RewardDialogBuilder.create(this, actionListener)
                .setMessageFont("OPENSANS-REGULAR.TTF")
                .setTitleFont("OpenSans-ExtraBold.ttf")
                .setTitleColor(res.getColor(R.color.colorPrimary))
                .setTitleGravity(0)
                .setTitleSize(20)
                .setMessageColor(res.getColor(R.color.colorPrimary))
                .setMessageGravity(0)
                .setButtonTextColor(res.getColor(R.color.colorPrimary))
                .setMessageSize(18)
                .setBackgroundColor(res.getColor(R.color.colorWhite))
                .setButtonBorderColor(res.getColor(R.color.colorPrimary))
                .setButtonTextSize(16)
                .setPositiveButtonBackground("round_solid_bg_yellow_border")
                .setNegativeButtonBackground("round_solid_bg_yellow_border")
                .setButtonPadding(DeviceInfo.dpToPx(this,10.0F),DeviceInfo.dpToPx(this,5.0F),DeviceInfo.dpToPx(this,10.0F),DeviceInfo.dpToPx(this,5.0F))
                .setButtonHeight(DeviceInfo.dpToPx(this,30.0F))
                .build();

        DialogContent alertModel = new DialogContent();

        // Only WATERMARK sets a title and message. Other types reach setContent with just the
        // button texts set below.
        if (rewardDialogType == RewardDialogType.WATERMARK) {
            alertModel.setTitle(getString(R.string.remove_watermark));
            alertModel.setMessage(getString(R.string.remove_watermark_vid_msg));
            alertModel.setNegativeText(getString(R.string.no1));
            alertModel.setPositiveText(getString(R.string.watch_ad));
        }

        // Button texts are set for every type, whichever branch above ran.
        alertModel.setNegativeText(getResources().getString(R.string.no1));
        alertModel.setPositiveText(getResources().getString(R.string.watch_ad));
        rewardDialog.setContent(alertModel);
    }

    /**
     * Every exit funnels through here. The result is always RESULT_OK; the caller reads
     * "isGetRewarded" to learn whether the ad paid out. The paywall is released before finish so
     * its resources do not outlive the activity.
     */
    private void returnResult() {
        if (paywallView != null) {
            paywallView.release();
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("isGetRewarded", rewardGranted);
        resultIntent.putExtra("rewardVideoDialogType", rewardDialogType);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void showErrorDialog(String header, String message, String code){

        final Dialog dialog = new Dialog(this);

        //set layout of DialogBox
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or an outside tap cannot dismiss it and leave an empty screen;
        // the user must pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.exitalert_dialog);
        TextView headerText = (TextView) dialog.findViewById(R.id.header_text);
        TextView  msg = (TextView) dialog.findViewById(R.id.msg);

        headerText.setText(header);
        msg.setText(message);

        // Labelled with the "no" string; it closes the dialog and ends the activity with the
        // current result.
        TextView dialogButtonCancel = (TextView) dialog.findViewById(R.id.btn_yes);
        dialogButtonCancel.setText(getResources().getString(R.string.no1));
        // if button is clicked, close the dialog and return the result
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                returnResult();
            }
        });

        TextView dialogButton = (TextView) dialog.findViewById(R.id.btn_no);
        dialogButton.setText(getResources().getString(R.string.report));
        dialogButton.setVisibility(View.VISIBLE);
        // if button is clicked, close the custom dialog and open an e-mail report
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_SENDTO with a bare mailto: URI lets only e-mail apps handle it. The body
                // carries the given error code and the device info below the do-not-edit notice.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_id)});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+" V1.4 6");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.purchase_report_message)+"\n\n"
                        + code + "\n\n"
                        + getResources().getString(R.string.do_not_edit_info)+"\n"+DeviceInfo.getDeviceInfo(PremiumActivity.this));
                try {
                    // Started for a result so that coming back from the mail app reaches
                    // onActivityResult and finishes this activity. If no app can handle it, the
                    // exception is logged and the screen stays with the dialog already dismissed.
                    startActivityForResult(emailIntent, requestCode);
                } catch (ActivityNotFoundException ex) {
                    ErrorLogger logger = new ErrorLogger();
                    logger.onError(ex,"Exception");
                    ex.printStackTrace();
                }
            }
        });

        // getWindow can return null, so the transparent background and the animation are applied
        // only when a window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        }

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the return from the e-mail report finishes the activity here; other request codes
        // are ignored.
        if(requestCode == this.requestCode){
            returnResult();
        }
    }

    @Override
    public void onBackPressed() {
        // The ad manager's removed-ads state is synced with the current purchase before choosing
        // the exit path.
        if(app != null) {
            app.adManager.setAdsRemoved(app.hasPurchase());
        }

        // For example, with no purchase and showRewardDialog true, the paywall is hidden and the
        // reward offer shown. A purchase, a false flag or a missing app ends the activity straight
        // away.
        if(app != null && !app.hasPurchase() && showRewardDialog){
            hidePremiumView();
        }else{
            returnResult();
        }
    }

    @Override
    protected void onDestroy() {
        // The paywall gets its own destroy call before the activity's teardown; it is null when
        // app was missing.
        if (paywallView != null) {
            paywallView.onDestroy();
        }

        super.onDestroy();
    }

    /**
     * Hides the container rather than removing the paywall, so its view remains attached until
     * returnResult releases it.
     */
    private void hidePremiumView(){
        findViewById(R.id.premiumViewContainer).setVisibility(View.GONE);
        rewardDialog.show();
    }

    @Override
    public void onRewardEarned() {
        // Only records the reward. The result is sent when the ad flow calls onCompleted.
        rewardGranted = true;
    }

    @Override
    public void onCloseClicked() {
        // The paywall's close icon takes the same route as the back button, including the reward
        // dialog swap.
        onBackPressed();
    }

    @Override
    public void onCompleted() {
        // Called when the ad finishes; ends the activity carrying whatever rewardGranted holds at
        // that point.
        returnResult();
    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onCancelled() {

    }

}
