/*
 * Runs the home screen: buttons routed to onClick open the editor, the saved-images gallery, the
 * privacy policy or consent form, or the premium screen. Opening the gallery needs the image
 * permission. The launcher registered in onCreate reports to onPermissionResult, which either
 * opens the gallery or shows the explanation dialog again. Purchase state from MainApplication
 * decides whether consent is requested and whether a banner is shown. The banner is removed when a
 * purchase returns from the premium screen or is found in onResume. Pressing back shows an exit
 * dialog instead of leaving.
 */
package com.torrolin.logomaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

import app.ads.BannerAd;
import app.media.PermissionUtils;
import app.sticker.ErrorLogger;

public class MainActivity extends AppCompatActivity {

    private ActivityResultLauncher permissionLauncher;
    /**
     * Passed to PermissionUtils before it is set to true, so the first explanation dialog sees
     * false and every later one sees true.
     */
    private boolean permissionRequested = false;
    BannerAd adController;
    MainApplication app;

    /**
     * The map of grant results is not read; permission is checked again through PermissionUtils
     * instead.
     */
    private void onPermissionResult(Map<String, Boolean> map){
        PermissionUtils.PermissionType permissionType = PermissionUtils.PermissionType.IMAGE;
        if (PermissionUtils.hasPermission(this, permissionType)){
            openGallery();
            return;
        }

        PermissionUtils.showPermissionDialog(this, getResources().getString(R.string.app_name), permissionRequested, permissionType ,permissionLauncher);
        permissionRequested = true;
    }

    private void openGallery() {
        startActivity(new Intent(this, GalleryActivity.class));
    }

    public void showExitDialog(){
        final Dialog dialog = new Dialog(this, R.style.MyAlertDialogStyle);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);

        try {
            // Errors from showing the rectangle ad are logged, so the exit dialog still appears.
            if(app!=null && !app.hasPurchase())
                app.adManager.showMrecAd(dialog.findViewById(R.id.frameLayout), true);
        }
        catch (Exception e){
            e.printStackTrace();
            new ErrorLogger().onError(e, "Exception");
        }

        final TextView btnno = (TextView) dialog.findViewById(R.id.btn_no);
        final TextView btnyes = (TextView) dialog.findViewById(R.id.btn_yes);

        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // System.exit(0) ends the whole process, not just this activity.
                finish();
                System.exit(0);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ensure that it matches the request code that was used to launch PremiumActivity
        // and ensure the result is RESULT_OK.
        if(resultCode == Activity.RESULT_OK && requestCode == 1018) {
            if(app!=null && app.hasPurchase()) {
                // Tells the ad manager that ads are removed, then detaches the banner and sets it
                // to null so that onPause and onDestroy skip it.
                app.adManager.setAdsRemoved(app.hasPurchase());
                if(adController!=null) {
                    adController.detachBanner();
                    adController = null;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Dispatches on the view id; clicks from views with other ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_my_creation:{
                PermissionUtils.PermissionType permissionType = PermissionUtils.PermissionType.IMAGE;

                // There are three paths. If the permission is held, the gallery opens. If the
                // system says a rationale should be shown, the explanation dialog appears.
                // Otherwise the system request is launched directly, and its answer arrives in
                // onPermissionResult.
                if(PermissionUtils.hasPermission(this, permissionType)) {
                    openGallery();
                    return;
                }

                if(PermissionUtils.shouldShowRationale(this, permissionType)){
                    PermissionUtils.showPermissionDialog(this,getString(R.string.app_name), permissionRequested, permissionType, permissionLauncher);
                    permissionRequested = true;
                    return;
                }

                PermissionUtils.launchPermissionRequest(permissionLauncher, permissionType);
                break;
            }
            case R.id.btn_start:{
                Intent i = new Intent(this, StickerEditorActivity.class);
                startActivity(i);
                break;
            }
            case R.id.btn_privacy_polilcy:{
                // When privacy options are required, the consent form is shown instead of the
                // policy page in a browser.
                if(app!=null && app.adManager.isPrivacyOptionsRequired()){
                    app.adManager.showConsentForm(MainActivity.this);
                }else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://policy.example"));
                    startActivity(i);
                }
                break;
            }
            case R.id.premium_btn: {
                Intent i = new Intent(this, PremiumActivity.class);
                i.putExtra("showRewardVideoDialog", false);
                // Started for a result with code 1018, which onActivityResult checks for.
                this.startActivityForResult(i, 1018);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (getApplication() instanceof MainApplication)
            app = (MainApplication) getApplication();

        // Syncs the ad manager with the current purchase state before any ad is requested below.
        if(app!=null)
            app.adManager.setAdsRemoved(app.hasPurchase());

        if(app!=null && !app.hasPurchase() ){
            // Consent is requested only for users without a purchase. If privacy options count as
            // required at this point, the policy button is relabelled as privacy settings.
            app.adManager.requestConsent(MainActivity.this);

            if(app.adManager.isPrivacyOptionsRequired()){
                TextView txt = findViewById(R.id.btn_privacy_polilcy);

                txt.setText(R.string.privacy_settings);
            }
        }

        if(app!=null && !app.hasPurchase())
            adController = app.adManager.createBannerAd(findViewById(R.id.bannerAdContainer));

        // Registered in onCreate because AndroidX requires result launchers to be registered
        // before the activity is started.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (map) -> {
            onPermissionResult(map);
        });

        SimpleFontTextView txt = (SimpleFontTextView) findViewById(R.id.version_txt);
        // The version label is built from a fixed string, giving "V1.4".
        txt.setText(String.format("V%s", "1.4"));

        ((TextView) findViewById(R.id.app_name)).setTypeface(Typeface.createFromAsset(getAssets(), "OhGoldsDEMO.ttf"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adController!=null) adController.destroyBanner();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(adController!=null) adController.pauseBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(app!=null && app.hasPurchase()){
            if(adController!=null) {
                adController.detachBanner();
                adController = null;
            }
        }
        else {
            if(adController!=null)
                adController.resumeBanner();
        }

        // Each time the screen resumes, purchasers see a manage-purchase label on the premium
        // button.
        if(app!=null && app.hasPurchase()){
            SimpleFontTextView btn = findViewById(R.id.premium_btn);
            btn.setText(getResources().getString(R.string.managePurchase));
        }
    }

}
