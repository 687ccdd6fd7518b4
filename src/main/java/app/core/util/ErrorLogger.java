/*
 * Logs an error and its stack trace under the tag App.
 */
package app.core.util;

import android.util.Log;

public final class ErrorLogger {
	private ErrorLogger() {
	}

	public static void log(Throwable e) {
		Log.e("App", String.valueOf(e.getMessage()), e);
	}
}
