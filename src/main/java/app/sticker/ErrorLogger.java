package app.sticker;

import app.media.MediaCallback;
import app.report.ErrorReporter;

/**
 * Error callback that ignores the reported errors.
 */
public class ErrorLogger implements ErrorReporter, MediaCallback {

	/**
	 * The body is empty, so every reported error and message is dropped.
	 */
	@Override
	public void onError(Throwable throwable, String message) {

	}
}
