package callback;

/**
 * Steps after a rewarded (app open) ad: onRewardEarned when the ad was watched, then
 * onCompleted. When no ad is shown, onFailed leads to onCompleted without a reward.
 */
public interface AdCallback {

    void onRewardEarned();

    void onCompleted();

    default void onFailed() {
        onCompleted();
    }
}
