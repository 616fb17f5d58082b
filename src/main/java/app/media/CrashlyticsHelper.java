package app.media;

import app.report.ErrorReporter;

/**
 * Error sink of the media helpers (MediaUtils and the media package).
 */
public interface CrashlyticsHelper extends ErrorReporter {

    default void logException(Throwable throwable, String message) {
        onError(throwable, message);
    }
}
