/*
 * Holds the two flags from one config entry plus the counters AdManager uses to pick the first
 * interstitial format. Missing keys read as 0 through optInt, and the cap is fixed at 4.
 */
package app.ads;

import org.json.JSONObject;

public class AppConfig {

    private final int showIha;
    private final int showFbp;
    private final int maxCount = 4;
    private int interstitialCount = 0;
    /**
     * Counters start at zero on each new config, so a refetch restarts the rotation.
     */
    private int rewardedCount = 0;
    private int fbpCount = 0;

    public AppConfig(JSONObject jsonObject){
        showIha = jsonObject.optInt("showIHA");
        showFbp = jsonObject.optInt("showFBP");
    }

    public int getMaxCount(){
        return maxCount;
    }

    public int getInterstitialCount() {
        return interstitialCount;
    }

    public int getRewardedCount() {
        return rewardedCount;
    }

    public int getShowIha() {
        return showIha;
    }

    public void setInterstitialCount(int value) {
        interstitialCount = value;
    }

    public void setRewardedCount(int value) {
        rewardedCount = value;
    }
}
