package pk.branolia.texter.library;

import android.util.Log;

/**
 * Logging helper for the app.
 * 
 */
public class AppLog {
    
    /**
     * Tag that is set for all log messages.
     */
	private static final String APP_TAG = "Texter";

	/**
	 * Logs a message at info level.
	 * 
	 * @param message
	 *            The message to be logged.
	 */
	public static int logString(String message) {
		// Returns the number of bytes Log.i wrote. Every message is tagged "Texter".
		return Log.i(APP_TAG, message);
	}
}
