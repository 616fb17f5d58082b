package app.report;

/**
 * Receives the errors that the ad, media and editor code catches. One sink under every name
 * the callers use: the ad code reports through {@link #report}, the media code through
 * {@link app.media.CrashlyticsHelper#logException}.
 */
public interface ErrorReporter {

    void onError(Throwable throwable, String message);

    default void report(Throwable throwable, String message) {
        onError(throwable, message);
    }
}
