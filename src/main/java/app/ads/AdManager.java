/*
 * Fetches a remote ad configuration and sends each show request to one of several per-format ad
 * managers. The constructor reads or randomly assigns a persisted config server, then starts the
 * fetch. Unless ads are removed at build time, it starts the Mobile Ads SDK once consent allows,
 * either at once or later from the consent callback. The fetched AppConfig sits in a static field,
 * and each interstitial request advances its counters to decide whether a rewarded or an
 * interstitial ad is tried first. A failed fetch rewrites the stored server choice and fetches
 * again until the retry counter reaches two.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.ump.FormError;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callback.AdCallback;
import callback.InterstitialCallback;
import app.report.ErrorReporter;
import service.ServerConfigFetcher;

public class AdManager {

    /**
     * Shared by every AdManager instance. It stays null until a fetch returns a "success" response
     * with a non-empty data array, and each later success replaces it, counters included.
     */
    public static AppConfig serverConfig;
    private ServerConfigFetcher configFetcher = null;
    private InterstitialAdManager interstitialAd = null;
    private RewardedAdManager rewardedAd = null;
    private NativeAdManager nativeAd = null;
    private AppOpenAdManager appOpenAd = null;
    private final String packageName;
    private final String mrecAdUnitId;
    private final String bannerAdUnitId;
    private final String interstitialAdUnitId;
    private final String nativeAdUnitId;
    private final String freeServerUrl = "https://config-a.example/webservices/InHouseAds/AppConfig.php";
    private final String serverUrl = "https://config-b.example/webservices/InHouseAds/AppConfig.php";
    private final String fallbackServerUrl = "https://config-c.example/webservices/InHouseAds/AppConfig.php";
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    /**
     * retryCount counts server switches since the last response the fetcher delivered as success,
     * and onFailure stops retrying once it reaches this cap.
     */
    private final int maxRetries = 2;
    private int retryCount = 0;

    /**
     * Held weakly so the manager does not keep its context alive; the raw reference means every
     * read is cast, to Context here and to ErrorReporter for callbackRef.
     */
    private final WeakReference contextRef;

    private final WeakReference callbackRef;

    /**
     * Null when ads were removed at build time; each consent-dependent method checks it before
     * use.
     */
    private final ConsentManager consentManager;

    private boolean adsRemoved;

    /**
     * Set by the first initializeAds call, so the constructor, the consent callback,
     * requestConsent and showConsentForm can all call it without creating managers or starting the
     * SDK twice.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);

    private AdManager(Builder builder) {
        String serverType,ServerUrl;
        if (builder.context == null) throw new RuntimeException("Context is null.");
        contextRef = new WeakReference(builder.context);
        adsRemoved = builder.removeAds;
        packageName = builder.packageName;
        mrecAdUnitId = builder.mrecAdUnitId;
        bannerAdUnitId = builder.bannerAdUnitId;
        interstitialAdUnitId = builder.interstitialAdUnitId;
        nativeAdUnitId = builder.nativeAdUnitId;
        callbackRef = new WeakReference<ErrorReporter>(builder.listener);
        consentManager = adsRemoved == false
                ? ConsentManager.getInstance(builder.context)
                : null;

        if(contextRef != null && contextRef.get() != null) {
            preferences = PreferenceManager.getDefaultSharedPreferences((Context)contextRef.get());
            preferencesEditor = preferences.edit();
            // The choice persists across launches: a missing value means first run, and onFailure
            // may overwrite it, which changes the URL the next launch starts from.
            serverType = preferences.getString("Server_Config", null);
            if (serverType == null) {
                // Example: nextInt(2) returning 1 stores "cool" and uses serverUrl, and later
                // launches read "cool" back and skip the draw.
                Random generator = new Random();
                int i = generator.nextInt(2);
                if (i == 0) {
                    preferencesEditor.putString("Server_Config", "free");
                    ServerUrl = freeServerUrl;
                } else {
                    preferencesEditor.putString("Server_Config", "cool");
                    ServerUrl = serverUrl;
                }
                preferencesEditor.apply();
                preferencesEditor.commit();
            } else {
                // Matching ignores case, and an unknown stored value falls back to serverUrl
                // without being rewritten.
                if (serverType.equalsIgnoreCase("free"))
                    ServerUrl = freeServerUrl;
                else if (serverType.equalsIgnoreCase("cool"))
                    ServerUrl = serverUrl;
                else if (serverType.equalsIgnoreCase("aegis"))
                    ServerUrl = fallbackServerUrl;
                else
                    ServerUrl = serverUrl;
            }

            // The fetch does not depend on ad consent, and its result arrives later through the
            // fetcher callback.
            loadServerConfig(ServerUrl);
            if (!adsRemoved) {
                // Assigned before any consent request can run, since requestConsent and
                // showConsentForm pass this field on; it stays null when ads are removed.
                consentCallback = new ConsentManager.ConsentCallback() {
                    @Override
                    public void onConsentUpdate(@Nullable FormError error) {
                        if (error != null) {
                            Log.w("Ads", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
                        }
                        if (consentManager != null) {
                            // Consent may still deny requests after the form closes, and the SDK
                            // then stays uninitialized until a later update allows it.
                            if (consentManager.canRequestAds()) {
                                initializeAds();
                            }
                        }

                        Log.i("Ads", "Purpose Content String " + getPurposeConsents());
                    }
                };

                // Covers consent granted in an earlier session, so ads start without waiting for
                // requestConsent.
                if (consentManager.canRequestAds()) {
                    initializeAds();
                }

                if(builder.rewardedEnabled) {
                    rewardedAd = new RewardedAdManager((Context)contextRef.get(), packageName, (ErrorReporter) callbackRef.get());
                }
            }
            // The native ad manager is created whether or not ads are removed; showNativeAd passes
            // adsRemoved to it on each call.
            if(builder.appOpenEnabled) {
                nativeAd = new NativeAdManager((Context) contextRef.get(), packageName, (ErrorReporter) callbackRef.get());
            }
        }

    }

    /**
     * Context and package name are fixed here and the unit ids and listener through setters; build
     * runs the whole constructor, including the network fetch.
     */
    public static Builder builder(Context context, boolean removeAds, String packageName) {
        return new Builder(context, removeAds, packageName);
    }

    /**
     * A unit id left null disables its format: no interstitial or app-open manager is created, and
     * the banner loads without setting a unit id.
     */
    public static class Builder {
        private final Context context;
        private final String packageName;
        private final boolean removeAds;
        private String bannerAdUnitId = null;
        private ErrorReporter listener = null;
        private String interstitialAdUnitId = null;
        private String mrecAdUnitId = null;
        private String nativeAdUnitId = null;
        private boolean rewardedEnabled = true, appOpenEnabled = true;
        private Builder(Context context, boolean removeAds, String packageName) {
            this.context = context;
            this.removeAds = removeAds;
            this.packageName = packageName;
        }

        public AdManager build() {
            return new AdManager(this);
        }

        public Builder setBannerAdUnitId(String bannerAdUnitId) {
            this.bannerAdUnitId = bannerAdUnitId;
            return this;
        }

        public Builder setListener(ErrorReporter listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInterstitialAdUnitId(String interstitialAdUnitId) {
            this.interstitialAdUnitId = interstitialAdUnitId;
            return this;
        }

        public Builder setMrecAdUnitId(String mrecAdUnitId) {
            this.mrecAdUnitId = mrecAdUnitId;
            return this;
        }

        public Builder setNativeAdUnitId(String nativeAdUnitId) {
            this.nativeAdUnitId = nativeAdUnitId;
            return this;
        }
    }

    /**
     * Returns true when a rewarded ad should be tried before an interstitial. It decides from the
     * showIHA flag and the counters on the shared serverConfig, updating them on each call: flag 0
     * gives false and flag 4 gives true.
     */
    private boolean shouldShowInterstitial() {
        int showFlag;
        if(serverConfig == null)
            return false;
        else {
            int maxCount = serverConfig.getMaxCount();
            int noOfRewarded = serverConfig.getRewardedCount();
            int noOfInterstitial = serverConfig.getInterstitialCount();
            showFlag = serverConfig.getShowIha();
            if(showFlag == 0) {
                return false;
            }
            else if (showFlag == 2) {
                // With flag 2 the interstitial count toggles between 0 and 1, so every second call
                // returns true.
                if(noOfInterstitial < 1) {
                    serverConfig.setInterstitialCount(noOfInterstitial + 1);
                    return false;
                }
                else {
                    serverConfig.setInterstitialCount(0);
                    return true;
                }
            }
            else if(showFlag == 4) {
                return true;
            } else {
                // Example with flag 3 and zero counters: the first call raises the interstitial
                // count to 1 and returns false, and the next three raise the rewarded count to 3
                // and return true. The fifth resets the counts to 1 and 0 and returns false, so
                // three calls in four return true; flag 1 gives one in four.
                if(showFlag + noOfInterstitial < maxCount) {
                    serverConfig.setInterstitialCount(noOfInterstitial + 1);
                    return false;
                } else {
                    if(noOfInterstitial + noOfRewarded < maxCount) {
                        serverConfig.setRewardedCount(noOfRewarded + 1);
                        return true;
                    }
                    else {
                        serverConfig.setInterstitialCount(1);
                        serverConfig.setRewardedCount(0);
                        return false;
                    }
                }
            }
        }
    }

    public void setAdsRemoved(boolean adsRemoved) {
        this.adsRemoved = adsRemoved;
    }

    /**
     * The package name goes into the query string, and one fetcher is created and reused by every
     * retry.
     */
    private void loadServerConfig(String url) {
        String serverCallUrl;

        serverCallUrl = url + "?Package_Name=" + packageName;
        if(configFetcher == null)
            configFetcher = new ServerConfigFetcher();
        // A collected context ends the fetch and any retry chain without a callback.
        if(contextRef == null || contextRef.get() == null) return;
        configFetcher.fetch((Context)contextRef.get(), serverCallUrl, new ServerConfigFetcher.ConfigCallback() {
            @Override
            public void onSuccess(String jsonString) {
                JSONArray jArr;
                if((jsonString != null)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);

                        // Any other response leaves serverConfig as it was; if that is null,
                        // shouldShowInterstitial returns false.
                        if (jsonObject.optString("response").equals("success")) {
                            jArr = jsonObject.optJSONArray("data");
                            int arrLength = jArr != null ? jArr.length() : 0;
                            // Each element replaces the previous AppConfig, so only the last entry
                            // of the array is kept.
                            for (int j = 0; j < arrLength; j++) {
                                serverConfig = new AppConfig(jArr.getJSONObject(j));
                            }
                        }
                    } catch(JSONException e) {
                        // A malformed body is reported to the listener, if still alive, and
                        // serverConfig keeps its previous value.
                        e.printStackTrace();
                        if(callbackRef.get() != null)
                            ((ErrorReporter)callbackRef.get()).report(e, "JSONException");
                    }

                }
                // Any response delivered as success, even an unparsable or non-success one,
                // restarts the retry budget.
                retryCount = 0;
            }

            @Override
            public void onFailure() {
                // With no network, or once retryCount reaches maxRetries, the failure ends here.
                // retryCount is left unchanged, so later failures also stop until a success resets
                // it.
                String serverType;
                int nextRetry;
                String ServerUrl;

                // Switch to another config server and retry
                if(isNetworkAvailable() && retryCount < maxRetries) {
                    serverType = preferences.getString("Server_Config", null);
                    nextRetry = retryCount;
                    // Example starting from "cool": the first failure stores "free" and sets the
                    // count to 1. The second stores "aegis" and sets it to 2, and a third failure
                    // stops, leaving "aegis" for the next launch.
                    if(nextRetry == 1) {
                        preferencesEditor.putString("Server_Config", "aegis");
                        ServerUrl = fallbackServerUrl;
                        retryCount++;
                    } else if(!serverType.equalsIgnoreCase("free")) {
                        if(serverType.equalsIgnoreCase("cool")) {
                            preferencesEditor.putString("Server_Config", "free");
                            ServerUrl = freeServerUrl;
                            retryCount++;
                        } else if(serverType.equalsIgnoreCase("aegis")){
                            preferencesEditor.putString("Server_Config", "free");
                            ServerUrl = freeServerUrl;
                        } else
                            ServerUrl = serverUrl;
                    } else {
                        preferencesEditor.putString("Server_Config", "cool");
                        ServerUrl = serverUrl;
                        retryCount++;
                    }
                    // The new choice is stored before the next fetch starts, so the next launch
                    // uses it whatever this fetch returns.
                    preferencesEditor.apply();
                    preferencesEditor.commit();

                    // The new fetch gets a fresh callback with the same logic, which handles its
                    // result.
                    loadServerConfig(ServerUrl);
                }


            }
        });
    }

    /**
     * Returns the stored IAB TCF purpose consent string, or an empty string when none is stored;
     * its only caller is the log line in the consent callback.
     */
    private String getPurposeConsents(){
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences((Context)contextRef.get());
        String purposeConsents = prefs.getString("IABTCF_PurposeConsents","");
        if (!purposeConsents.isEmpty()) {
            String firstChar = String.valueOf(purposeConsents.charAt(0));
            if (firstChar.equals("1")){
                //Do Nothing
            }
        }

        return purposeConsents;
    }

    /**
     * The consent update runs asynchronously, so the check just after it reflects consent stored
     * earlier; if that already allows ads they start now, otherwise the consent callback starts
     * them. With no consent manager it goes straight to initializeAds.
     */
    public void requestConsent(Activity activity) {
        if(consentManager != null) {
            consentManager.requestConsent(activity, consentCallback);
            if (consentManager.canRequestAds()) {
            }
            else
                return;
        }
        initializeAds();
    }

    /**
     * False when ads were removed at build time, since there is then no consent manager.
     */
    public boolean isPrivacyOptionsRequired() {
        if (consentManager != null)
            return consentManager.isPrivacyOptionsRequired();
        else
            return false;
    }

    /**
     * As in requestConsent, the check reads consent stored before the form closes, and the
     * callback covers any change the user makes in it.
     */
    public void showConsentForm(Activity activity) {
        if(consentManager != null) {
            consentManager.showPrivacyOptionsForm(activity, consentCallback);
            if (consentManager.canRequestAds()) {
                initializeAds();
            }
        }
    }
    ConsentManager.ConsentCallback consentCallback;

    /**
     * Creates the interstitial and app-open managers before starting the SDK so onAdsInitialized
     * can load them. The same unit id checks guard creation here and loading there, so load never
     * reaches a missing manager; the app-open manager uses nativeAdUnitId.
     */
    private void initializeAds() {
        if (adsInitialized.getAndSet(true)) return;
        if (interstitialAdUnitId != null) interstitialAd = new InterstitialAdManager((Context)contextRef.get(), interstitialAdUnitId, (ErrorReporter)callbackRef.get());
        if (nativeAdUnitId != null) appOpenAd = new AppOpenAdManager((Context)contextRef.get(), nativeAdUnitId, (ErrorReporter)callbackRef.get());
        MobileAds.initialize((Context)contextRef.get(), this::onAdsInitialized);
    }

    /**
     * With no consent manager, canRequestAds is passed as true and adsRemoved alone decides
     * whether the banner shows.
     */
    public BannerAd createBannerAd(ViewGroup view) {
        return new BannerAd(view, bannerAdUnitId, adsRemoved, (ErrorReporter)callbackRef.get(), consentManager != null ? consentManager.canRequestAds() : true);
    }

    /**
     * Rewarded and interstitial fall back to each other, and shouldShowInterstitial only picks
     * which is tried first. Its counters advance even when neither ad is ready; with ads removed
     * they stay unchanged and the callback fails at once.
     */
    public void showInterstitialAd(Activity activity, InterstitialCallback interstitialCallback) {
        if (!adsRemoved) {
            if(shouldShowInterstitial() == true) {
                if (rewardedAd != null && rewardedAd.isReady()) {
                    rewardedAd.show(activity, interstitialCallback);
                } else if ((interstitialAd != null) && interstitialAd.isReady()) {
                    interstitialAd.show(activity, interstitialCallback);
                }else
                    interstitialCallback.onFailed();
            }
            else {
                if ((interstitialAd != null) && interstitialAd.isReady()) {
                    interstitialAd.show(activity, interstitialCallback);
                }else if (rewardedAd != null && rewardedAd.isReady()) {
                    rewardedAd.show(activity, interstitialCallback);
                }
                else
                    interstitialCallback.onFailed();
            }
        } else interstitialCallback.onFailed();
    }

    /**
     * When ads are removed, adCallback gets no call at all. A manager that is still null, because
     * nativeAdUnitId is null or initializeAds has not run, gets onFailed.
     */
    public void showAppOpenAd(Activity activity, boolean isWarmStart, AdCallback adCallback) {
        if (!adsRemoved) {
            if (appOpenAd != null) {
                appOpenAd.show(activity, isWarmStart, adCallback);
            } else if (adCallback != null) adCallback.onFailed();
        }
    }

    /**
     * When no native manager exists nothing happens and the callback is not called.
     */
    public void showNativeAd(Activity activity, ViewGroup view, NativeAdManager.NativeAdCallback nativeAdCallback) {
        if(nativeAd != null)
            nativeAd.show(activity, view, adsRemoved, nativeAdCallback);
    }

    /**
     * A new MrecAdManager is built on every call, and it gets a real unit only when there is both
     * consent and a unit id.
     */
    public void showMrecAd(ViewGroup viewGroup, boolean showAlways) {
        MrecAdManager mrecAd;
        if (mrecAdUnitId != null && consentManager != null && consentManager.canRequestAds()) {
            mrecAd = new MrecAdManager((Context)contextRef.get(), mrecAdUnitId, (ErrorReporter)callbackRef.get());
        } else {
            // No request without consent or a unit id: a manager without a unit hides the container.
            mrecAd = new MrecAdManager((Context)contextRef.get(), null, (ErrorReporter)callbackRef.get());
        }
        mrecAd.show(viewGroup, adsRemoved, showAlways);
    }

    /**
     * Runs once the SDK reports initialization; the interstitial is loaded only while ads are not
     * removed, the app-open ad regardless.
     */
    private void onAdsInitialized(InitializationStatus initializationStatus){
        if (!adsRemoved) {
            if (interstitialAdUnitId != null) interstitialAd.load();
        }
        if (nativeAdUnitId != null) appOpenAd.load();
    }

    /**
     * Returns true when the context has been collected, so onFailure still retries and
     * loadServerConfig then returns early on that same missing context.
     */
    private boolean isNetworkAvailable() {
        boolean isConnected = true;
        if(contextRef.get() == null) return isConnected;
        ConnectivityManager cm =
                (ConnectivityManager) ((Context)contextRef.get())
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        isConnected = (activeNetwork != null) &&
                (activeNetwork.isConnected());

        return isConnected;
    }
}
