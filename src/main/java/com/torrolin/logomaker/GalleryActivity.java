/*
 * Lists the saved PNG images from the app's folder in a grid, newest first, and lets the user open
 * an image for sharing or delete it. A tap or a long press stores its position in selectedIndex.
 * openShareScreen, the delete confirmation and onImageDeleted all read that position later, so it
 * must still match the chosen item when they run. Users without a purchase see an interstitial ad
 * first, and the ad manager reaches openShareScreen through InterstitialCallback. Deletion goes
 * through ImageRepository, with this activity as the ImageDeleteListener. A banner ad follows the
 * activity lifecycle until a purchase is detected.
 */
package com.torrolin.logomaker;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import callback.InterstitialCallback;
import app.ads.BannerAd;
import media.ImageRepository;
import mediacallback.ImageDeleteListener;
import app.sticker.ErrorLogger;
import app.sticker.GalleryAdapter;

public class GalleryActivity extends AppCompatActivity implements InterstitialCallback, ImageDeleteListener {
    /**
     * Raw list indexed by grid position; openShareScreen and the delete flow cast its entries to
     * Uri.
     */
    List images;
    GalleryAdapter adapter;
    /**
     * Position of the last tapped or long-pressed item. It changes only on the next tap, so it
     * must still be valid when an ad callback or a delete result arrives.
     */
    int selectedIndex;
    BannerAd adController;
    MainApplication app;

    /**
     * Any exception is logged and an empty list is returned, so onCreate can call size() on the
     * result without a null check.
     */
    private List loadImages() {
        List container = new ArrayList<>();
        try {
            String targetPath = getString(R.string.folder_name);

            // Both spellings of the extension are passed so that files with either case are
            // requested.
            String[] extensions = new String[]{"png", "PNG"};

            container = ImageRepository.loadFiles(this,targetPath, extensions, ImageRepository.SortOrder.DATE_DESC, new ErrorLogger());

        } catch (Exception e) {
            e.printStackTrace();
            new ErrorLogger().onError(e, "Exception");
        }

        return container;
    }

    private void showOptionsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.options_dialog);
        TextView btn = dialog.findViewById(R.id.open);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same choice as a grid tap: non-purchasers see an interstitial and reach the
                // share screen through the callback. Purchasers go straight to it, and so does
                // every user when app is null.
                if(app != null && !app.hasPurchase()) {
                    app.adManager.showInterstitialAd(GalleryActivity.this, GalleryActivity.this);
                }
                else{
                    openShareScreen();
                }

                dialog.dismiss();
            }
        });

        btn = (TextView) dialog.findViewById(R.id.delete);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();

                dialog.dismiss();
            }
        });
        btn = (TextView) dialog.findViewById(R.id.cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Sets a custom enter and exit animation by changing the window's attribute object before
        // the dialog is shown.
        lp.windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    @Override
    public void onImageDeleted() {
        // Removes by position, so selectedIndex must still point at the image that was deleted
        // when this callback runs.
        images.remove(selectedIndex);
        adapter.notifyDataSetChanged();

        // Shows the empty-state text again once the last image is gone.
        if(images.size()==0) findViewById(R.id.txt_no_image).setVisibility(View.VISIBLE);
        else findViewById(R.id.txt_no_image).setVisibility(View.GONE);
    }

    @Override
    public void onDeleteError(String errMessage) {
        // The error message is not displayed; the user sees a fixed localized toast instead.
        android.widget.Toast.makeText(this,getResources().getString(R.string.del_error_toast),android.widget.Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openShareScreen() {
        Intent i = new Intent(this, ShareImageActivity.class);
        // The cast requires the list from ImageRepository to hold Uri objects. The "way" extra
        // marks the image as coming from the gallery.
        i.setData((Uri)images.get(selectedIndex));
        i.putExtra("way","gallery");
        startActivity(i);
    }

    public void showDeleteDialog(){
        final Dialog dialog = new Dialog(this, R.style.MyAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        // Starts from a copy of the current window attributes and overrides width, height and dim
        // amount. These are applied only after show(), once the window has been set up.
        lWindowParams.copyFrom(dialog.getWindow().getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ((TextView)dialog.findViewById(R.id.header_text)).setText(getString(R.string.delete));
        ((TextView)dialog.findViewById(R.id.msg)).setText(getString(R.string.delete_confirm));
        final SimpleFontTextView btnno = dialog.findViewById(R.id.btn_no);
        final SimpleFontTextView btnyes = dialog.findViewById(R.id.btn_yes);
        btnno.setText(getResources().getString(R.string.no));
        btnyes.setText(getResources().getString(R.string.yes));

        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts deleting the selected image; the outcome comes back through
                // onImageDeleted or onDeleteError on this activity.
                ImageRepository.deleteImage(GalleryActivity.this, (Uri) images.get(selectedIndex), GalleryActivity.this, new ErrorLogger());
                dialog.dismiss();
            }
        });
        lWindowParams.dimAmount = 0.7f;
        dialog.show();
        dialog.getWindow().setAttributes(lWindowParams);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to ImageRepository without checking the request code.
        ImageRepository.handleActivityResult(requestCode, resultCode, data, new ErrorLogger());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // app stays null when the Application is some other class; in that case no banner is
        // created and taps open the share screen directly.
        if (getApplication() instanceof MainApplication)
            app = (MainApplication) getApplication();

        if(app!=null && !app.hasPurchase())
            adController = app.adManager.createBannerAd(findViewById(R.id.bannerAdContainer));

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Images are loaded once here; after that the list changes only through onImageDeleted.
        images = loadImages();

        // Only hides the empty-state text; with zero images, the text keeps the visibility the
        // layout gives it.
        if(images.size()>0) findViewById(R.id.txt_no_image).setVisibility(View.GONE);
        GridView view = (GridView) findViewById(R.id.gallery_grid);
        adapter = new GalleryAdapter(this, images);
        view.setAdapter(adapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                selectedIndex = position;

                if(app!=null && !app.hasPurchase()) app.adManager.showInterstitialAd(GalleryActivity.this,GalleryActivity.this);
                else openShareScreen();
            }
        });

        view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
                selectedIndex = position;
                showOptionsDialog();
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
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

        // A purchase made while this screen was in the background removes the banner here.
        // adController is set to null so that onPause and onDestroy skip it afterwards.
        if(app!=null && app.hasPurchase()){
            if(adController!=null) {
                adController.detachBanner();
                adController = null;
            }
        }
        else{
            if(adController!=null)
                adController.resumeBanner();
        }
    }
}
