package app.media;

/**
 * Error callback of the media screens; an ErrorReporter that the media helpers accept.
 */
public interface MediaCallback extends CrashlyticsHelper {
}
