package app.core.text;

import android.content.Context;

public final class TitleFormatter {
	private TitleFormatter() {
	}

	/**
	 * A module name as an action bar title: trimmed, never null.
	 */
	public static String format(Context context, String title) {
		return title == null ? "" : title.trim();
	}
}
