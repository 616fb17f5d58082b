/*
 * Shows a finished logo image and offers sharing, saving again without a watermark, and a rating
 * panel. onCreate reads the image URI and a "way" extra from the launching intent. imageUri is
 * then shared by the viewer, the re-save and the share step. For users without a purchase, sharing
 * goes through an interstitial ad whose close callback, onAdClosed, does the actual share.
 * Watermark removal and feedback open other activities, and onActivityResult reacts to their
 * request codes 1923 and 2299, while ads are created, paused, resumed and torn down with the
 * activity lifecycle.
 */
package com.torrolin.logomaker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.Serializable;

import app.ads.BannerAd;
import app.ads.NativeAdManager;
import app.media.MediaHelper;
import media.MediaPicker;
import app.media.MediaUtils;
import app.sticker.ErrorLogger;

import callback.InterstitialCallback;

public class ShareImageActivity extends Activity implements View.OnClickListener, InterstitialCallback {

	private SubsamplingScaleImageView imageView;
	/**
	 * Starts as the launching intent's data and is replaced by the URI returned from each save. It
	 * is what gets shown and shared.
	 */
	private Uri imageUri = null;
	private MainApplication app;
	private BannerAd bannerAd;
	private RelativeLayout moreAppAdLayout;
	/**
	 * Written by the save worker thread and read by the progress dialog's dismiss listener on the
	 * UI thread.
	 */
	boolean saveSucceeded = false;
	/**
	 * In all three arrays, index 0 is bad, 1 is good and 2 is excellent. onCreate fills them from
	 * the layout.
	 */
	View[] ratingImages = new View[3];
	RelativeLayout[] useLayouts = new RelativeLayout[3];
	TextView[] ratingTexts = new TextView[3];
	Typeface typeface;

	private LinearLayout helpFeedbackLayout, instructionsLayout;
	/**
	 * Both point at the same preferences file. The "feedBack" key records that the user already
	 * rated, which hides the rating panel on later visits.
	 */
	SharedPreferences.Editor prefsEditor;
	SharedPreferences prefs;
	/**
	 * A value of "gallery" hides the watermark button and skips the save-success dialog. Any other
	 * value, or none, shows that dialog.
	 */
	String way;
	RelativeLayout removeWatermarkLayout;
	float screenWidth;

	/**
	 * Hands the bitmap in StickerEditorActivity.lastLayoutBitmap and the current imageUri to
	 * MediaPicker.resolveUri, and keeps the URI it returns. Returns true only for a non-null URI,
	 * and any exception is logged and reported as false. Runs on the worker thread of
	 * saveWithProgress.
	 */
	private boolean saveImage() {
		try {
			Bitmap bitmap = StickerEditorActivity.lastLayoutBitmap;
			ErrorLogger resolveListener = new ErrorLogger();
			imageUri = MediaPicker.resolveUri(this, bitmap, imageUri, resolveListener);
			return imageUri != null;
		} catch (Exception e) {
			e.printStackTrace();
			new ErrorLogger().onError(e, "Exception");
		}
		return false;
	}

	private void sendFeedbackEmail() {
		String versionName = getResources().getString(R.string.app_name) + " " + "V1.4 6";
		String textData = getResources().getString(R.string.email_msg);

		// The subject and body are URI-encoded so that spaces and line breaks survive inside the
		// mailto query.
		String uriText = "mailto:" + getResources().getString(R.string.email_id)
				+ "?cc=" + "" + "&subject=" + Uri.encode(versionName) + "&body=" + Uri.encode(textData);
		Uri emailURI = Uri.parse(uriText);

		// ACTION_SENDTO with mailto data is offered only to apps that handle mailto. When none is
		// installed, the catch shows a toast instead.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(emailURI);
		try {
			// Request code 2299 makes onActivityResult hide the rating panel once the user
			// returns.
			startActivityForResult(emailIntent, 2299);
		} catch (ActivityNotFoundException e) {
			new ErrorLogger().onError(e, "Exception");
			Toast.makeText(this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
		}
	}

	private void shareImage() {
		boolean isPremiumUser = app != null && app.hasPurchase();
		// A null app counts as no purchase but also skips the ad, so the share then happens at
		// once through onAdClosed.
		if (null != app && !isPremiumUser) {
			app.adManager.showInterstitialAd(ShareImageActivity.this, ShareImageActivity.this);
		} else {
			onAdClosed();
		}
	}

	private void showSaveSuccessDialog() {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.save_success_picture_dialog);

		dialog.show();
		TextView txtPath = dialog.findViewById(R.id.txt_path);
		Button btnOk = dialog.findViewById(R.id.btn_ok);
		// The dialog shows the folder name resource, not the saved file's path.
		txtPath.setText(getString(R.string.folder_name));

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

	}

	@Override
	public void onAdClosed() {
		String nameApp = getResources().getString(R.string.app_name);
		String text = getResources().getString(R.string.sharetext_1) + " " + nameApp + ". " + getResources().getString(R.string.sharetext1) + "\n\n";
		String shareBody = text + ("https://play.google.com/store/apps/details?id=" + getPackageName());
		Uri uri = imageUri;
		String chooserTitle = getString(R.string.app_name);
		boolean isProUser = app != null && app.hasPurchase();
		MediaHelper.MEDIA_TYPE mediaType = MediaHelper.MEDIA_TYPE.IMAGE;
		ErrorLogger resolveListener = new ErrorLogger();
		MediaUtils.shareMedia2(this, uri, chooserTitle, text, isProUser, mediaType, resolveListener);
	}

	/**
	 * Must run after setContentView. onCreate and onActivityResult rely on removeWatermarkLayout
	 * being set here.
	 */
	public void initViews() {
		imageView = findViewById(R.id.image);
		moreAppAdLayout = findViewById(R.id.moreAppAd_rel);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);

		findViewById(R.id.btn_more).setOnClickListener(this);
		removeWatermarkLayout = findViewById(R.id.btn_remowatermark);
		removeWatermarkLayout.setOnClickListener(this);
	}

	public void saveWithProgress() {
		// The dialog is indeterminate and not cancelable, so the user waits until the worker
		// thread dismisses it.
		final ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.plzwait), true);
		progress.setCancelable(false);
		saveSucceeded = false;
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					saveSucceeded = saveImage();
					// Keeps the dialog up for one more second after the save finishes, even when
					// the save is instant.
					Thread.sleep(1000);
				} catch (Exception e) {
					new ErrorLogger().onError(e, "Exception");
				}
				// Dismissed from the worker thread whether the save worked or threw. The dismiss
				// listener then runs on the UI thread.
				progress.dismiss();
			}
		});

		t.start();

		progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialogInterface) {
				// On success, the viewer reloads the new URI and a toast shows its path as
				// resolved by MediaUtils.getImagePath. A failed save shows only an error toast.
				if (saveSucceeded) {
					try {
						imageView.setImage(ImageSource.uri(imageUri));
						Toast.makeText(getApplicationContext(), getString(R.string.saved) + " " + MediaUtils.getImagePath(ShareImageActivity.this, imageUri, new ErrorLogger()), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the email app or the store page, whatever the result, swaps the rating
		// panel for the native ad area.
		if (requestCode == 2299) {
			helpFeedbackLayout.setVisibility(View.GONE);
			moreAppAdLayout.setVisibility(View.VISIBLE);
		}
		if (resultCode == RESULT_OK && requestCode == 1923 && data != null) {
			boolean isGetReward = false;
			PremiumActivity.RewardDialogType rewardVideoDialogType = null;
			{
				// The extra is checked with instanceof, so a missing or foreign value leaves the
				// type null and cannot count as a watermark reward.
				Serializable serializableExtra = data.getSerializableExtra("rewardVideoDialogType");
				if (serializableExtra instanceof PremiumActivity.RewardDialogType) {
					rewardVideoDialogType = (PremiumActivity.RewardDialogType) serializableExtra;
				}
			}
			// A purchase made in PremiumActivity switches ads off and removes the banner at once.
			// Without one, only a granted reward of type WATERMARK counts.
			if (null != app && app.hasPurchase()) {
				isGetReward = true;
				app.adManager.setAdsRemoved(app.hasPurchase());
				if (bannerAd != null) {
					bannerAd.detachBanner();
					bannerAd = null;
				}
			} else if (data.getBooleanExtra("isGetRewarded", false)
					&& rewardVideoDialogType == PremiumActivity.RewardDialogType.WATERMARK) {
				isGetReward = true;
			}
			if (isGetReward) {
				// Once the purchase or reward is confirmed, the image is saved again and the
				// watermark button is hidden.
				saveWithProgress();
				removeWatermarkLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each click passes through both switches. This one handles navigation and the share,
		// store and watermark buttons.
		switch (v.getId()) {
			case R.id.btn_home:
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// falls through: this screen is closed as well
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_share:
				shareImage();
				break;
			case R.id.btn_more:
				String developerPageUrl = "https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.dev_name);
				Intent developerIntent = new Intent(Intent.ACTION_VIEW);
				developerIntent.setData(Uri.parse(developerPageUrl));
				startActivity(developerIntent);
				break;
			// PremiumActivity is asked to open its reward video dialog for the watermark. The
			// result comes back under request code 1923.
			case R.id.btn_remowatermark:
				Intent go = new Intent(ShareImageActivity.this, PremiumActivity.class);
				go.putExtra("showRewardVideoDialog", true);
				go.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.WATERMARK);
				startActivityForResult(go, 1923);
				break;
		}

		// This switch handles the rating panel: the three faces and their "_Hide" twins select a
		// rating, and the Tab views act on it.
		switch (v.getId()) {

			// The chosen face gets its "_2" drawable and the others their plain ones. Its label is
			// highlighted and the matching layout is shown.
			case R.id.lay_bad_Hide:
			case R.id.lay_bad:
				instructionsLayout.setVisibility(View.GONE);

				ratingImages[0].setBackgroundResource(R.drawable.bad_2);
				ratingImages[1].setBackgroundResource(R.drawable.good);
				ratingImages[2].setBackgroundResource(R.drawable.excellent);

				highlightRatingText(R.id.txt_b);
				selectUseLayout(R.id.lay_UseBad);

				break;

			case R.id.lay_TabBad:
			case R.id.lay_TabGood:
				// The flag is committed before the email opens, so the rating panel stays hidden
				// on later visits even if no email is sent.
				prefsEditor.putBoolean("feedBack", true);
				prefsEditor.commit();
				sendFeedbackEmail();
				break;

			case R.id.lay_TabExcelent:
				prefsEditor.putBoolean("feedBack", true);
				prefsEditor.commit();
				String storeUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
				Intent storeIntent = new Intent(Intent.ACTION_VIEW);
				storeIntent.setData(Uri.parse(storeUrl));
				// Also started for result with 2299, so returning from the store hides the rating
				// panel too.
				startActivityForResult(storeIntent, 2299);
				break;

			case R.id.lay_excellent_Hide:
			case R.id.lay_excellent:
				instructionsLayout.setVisibility(View.GONE);
				ratingImages[0].setBackgroundResource(R.drawable.bad);
				ratingImages[1].setBackgroundResource(R.drawable.good);
				ratingImages[2].setBackgroundResource(R.drawable.excellent_2);
				highlightRatingText(R.id.txt_e);
				selectUseLayout(R.id.lay_UseExcellent);
				break;

			case R.id.lay_good_Hide:
			case R.id.lay_good:
				instructionsLayout.setVisibility(View.GONE);
				ratingImages[0].setBackgroundResource(R.drawable.bad);
				ratingImages[1].setBackgroundResource(R.drawable.good_2);
				ratingImages[2].setBackgroundResource(R.drawable.excellent);
				highlightRatingText(R.id.txt_g);
				selectUseLayout(R.id.lay_UseGood);
				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_image);

		initViews();

		// Loaded from assets once and applied to the panel's text views below.
		typeface = Typeface.createFromAsset(getAssets(), "default.ttf");

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;

		prefsEditor = getSharedPreferences("MY_PREFS_NAME",MODE_PRIVATE).edit();
		prefs = getSharedPreferences("MY_PREFS_NAME",MODE_PRIVATE);

		if (getApplication() instanceof MainApplication) {
			app = (MainApplication) getApplication();
		}
		// Only users without a purchase get a banner. The check below hides the watermark button
		// for purchasers.
		if (null != app && !app.hasPurchase()) {
			ViewGroup bannerAdContainer = findViewById(R.id.bannerAdContainer);
			bannerAd = app.adManager.createBannerAd(bannerAdContainer);
		}
		if (null != app && app.hasPurchase()) {
			removeWatermarkLayout.setVisibility(View.GONE);
		}

		NativeAdManager.NativeAdCallback nativeAdCallback = new NativeAdManager.NativeAdCallback();
		nativeAdCallback.primaryColor = getResources().getColor(R.color.colorPrimary);
		nativeAdCallback.titleFont = "OPENSANS-REGULAR.TTF";
		nativeAdCallback.backgroundColor = getResources().getColor(R.color.colorBack);
		nativeAdCallback.bodyFont = "OPENSANS-REGULAR.TTF";
		nativeAdCallback.titleColor = getResources().getColor(R.color.colorWhite);
		nativeAdCallback.bodyColor = getResources().getColor(R.color.colorBlack);
		// The native ad is requested into moreAppAd_rel even when that area is hidden below. The
		// area becomes visible after feedback is given.
		if (app != null)
			app.adManager.showNativeAd(this, (ViewGroup) findViewById(R.id.moreAppAd_rel), nativeAdCallback);

		ratingImages[0] = findViewById(R.id.img_b);
		ratingImages[1] = findViewById(R.id.img_g);
		ratingImages[2] = findViewById(R.id.img_e);

		ratingTexts[0] = findViewById(R.id.txt_b);
		ratingTexts[1] = findViewById(R.id.txt_g);
		ratingTexts[2] = findViewById(R.id.txt_e);

		useLayouts[0] = findViewById(R.id.lay_UseBad);
		useLayouts[1] = findViewById(R.id.lay_UseGood);
		useLayouts[2] = findViewById(R.id.lay_UseExcellent);

		helpFeedbackLayout = findViewById(R.id.lay_helpFeedback);
		instructionsLayout = findViewById(R.id.lay_instructions);

		// A saved feedback flag shows the ad area in place of the rating panel. Without it, the
		// panel is shown and the ad area hidden.
		if (prefs.getBoolean("feedBack", false)) {
			helpFeedbackLayout.setVisibility(View.GONE);
			findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
		} else {
			helpFeedbackLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.moreAppAd_rel).setVisibility(View.GONE);
		}

		findViewById(R.id.lay_good).setOnClickListener(this);
		findViewById(R.id.lay_bad).setOnClickListener(this);
		findViewById(R.id.lay_excellent).setOnClickListener(this);

		findViewById(R.id.lay_good_Hide).setOnClickListener(this);
		findViewById(R.id.lay_bad_Hide).setOnClickListener(this);
		findViewById(R.id.lay_excellent_Hide).setOnClickListener(this);

		findViewById(R.id.lay_TabBad).setOnClickListener(this);
		findViewById(R.id.lay_TabGood).setOnClickListener(this);
		findViewById(R.id.lay_TabExcelent).setOnClickListener(this);


		((TextView) findViewById(R.id.txt_helpTitle)).setTypeface(typeface);

		((TextView) findViewById(R.id.txt_g)).setTypeface(typeface);
		((TextView) findViewById(R.id.txt_b)).setTypeface(typeface);
		((TextView) findViewById(R.id.txt_e)).setTypeface(typeface);

		((TextView) findViewById(R.id.txt_g_h)).setTypeface(typeface);
		((TextView) findViewById(R.id.txt_b_h)).setTypeface(typeface);
		((TextView) findViewById(R.id.txt_e_h)).setTypeface(typeface);

		((TextView) findViewById(R.id.txt1)).setTypeface(typeface, Typeface.BOLD);
		((TextView) findViewById(R.id.txt2)).setTypeface(typeface);
		((TextView) findViewById(R.id.txt3)).setTypeface(typeface, Typeface.BOLD);
		((TextView) findViewById(R.id.txt4)).setTypeface(typeface);
		((TextView) findViewById(R.id.txt5)).setTypeface(typeface);
		((TextView) findViewById(R.id.txt6)).setTypeface(typeface, Typeface.BOLD);
		((TextView) findViewById(R.id.txt7)).setTypeface(typeface, Typeface.BOLD);
		((TextView) findViewById(R.id.txt8)).setTypeface(typeface);
		((TextView) findViewById(R.id.txt9)).setTypeface(typeface, Typeface.BOLD);
		((TextView) findViewById(R.id.txt10)).setTypeface(typeface, Typeface.BOLD);
		((TextView) findViewById(R.id.txt11)).setTypeface(typeface);


		Bundle extras = getIntent().getExtras();
		// Without any extras there is nothing to show, so the screen toasts and closes. The image
		// URI is read only when extras exist.
		if (extras != null) {
			way = extras.getString("way");
			imageUri = getIntent().getData();
			if ("gallery".equals(way)){
				removeWatermarkLayout.setVisibility(View.GONE);
			} else {
				showSaveSuccessDialog();
			}
			// A null URI leaves the viewer empty.
			if (imageUri != null) {
				imageView.setImage(ImageSource.uri(imageUri));
			}

		} else {
			Toast.makeText(this, getResources().getString(R.string.error1), Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (bannerAd != null) {
			bannerAd.destroyBanner();
		}
		Log.i("testing", "In  Logo Maker OnDestroy");
		// Glide's disk cache is cleared on a separate thread, since Glide requires that call off
		// the main thread. clearMemory runs here on the main thread, as Glide requires for it.
		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Glide.get(ShareImageActivity.this).clearDiskCache();
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			});
			thread.start();
			Glide.get(ShareImageActivity.this).clearMemory();
			// Dropping the image references before the GC request lets the viewer's image memory
			// be reclaimed.
			imageUri = null;
			imageView = null;
			System.gc();
			Runtime.getRuntime().gc();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (bannerAd != null) {
			bannerAd.pauseBanner();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A purchase made while away detaches and drops the banner, so onPause and onDestroy skip
		// it afterwards.
		if (null != app && app.hasPurchase()) {
			if (bannerAd != null) {
				bannerAd.detachBanner();
				bannerAd = null;
			}
		} else if (bannerAd != null) {
			bannerAd.resumeBanner();
		}
	}


	/**
	 * Select the particular layout from the layouts and hide the other layouts
	 *
	 * @param selectLayout - Layout to be selected
	 */
	public void selectUseLayout(int selectLayout) {
		// Layouts are matched by view id. An id found in none of the three hides all of them.
		for (int position = 0; position < useLayouts.length; position++) {
			if (useLayouts[position].getId() == selectLayout) {
				useLayouts[position].setVisibility(View.VISIBLE);
			} else {
				useLayouts[position].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Highlight the TextView based on the image selected or clicked
	 *
	 * @param textMsgId - ID of the textView which has to be highlighted
	 */
	public void highlightRatingText(int textMsgId) {
		// Uses the same id matching as selectUseLayout: the matching label takes the primary
		// colour and the others black1. An unknown id resets all three.
		for (int position = 0; position < ratingTexts.length; position++) {
			if (ratingTexts[position].getId() == textMsgId) {
				ratingTexts[position].setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
			} else {
				ratingTexts[position].setTextColor(ContextCompat.getColor(this, R.color.black1));
			}
		}

	}

}
