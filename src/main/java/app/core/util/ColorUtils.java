package app.core.util;

import android.graphics.Color;

public final class ColorUtils {
	public static final int DARK_GREY = 0xFF424242;

	private ColorUtils() {
	}

	/**
	 * The colour that reads on the given one: white on a dark colour, else a dark grey.
	 */
	public static int contrastColor(String color) {
		int c = Color.parseColor(color);
		double luminance = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255;
		return luminance < 0.5 ? Color.WHITE : DARK_GREY;
	}
}
