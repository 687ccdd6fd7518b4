package app.core.theme;

import org.json.JSONObject;

/**
 * The app's theme from its settings: dark or light, and the action bar colour.
 */
public class ThemeManager {

	public static class Theme {
		public boolean Dark;
		public String ActionBarBgColor;
	}

	private final Theme theme = new Theme();

	public ThemeManager(JSONObject settings) {
		theme.Dark = settings.optBoolean("Dark");
		theme.ActionBarBgColor = settings.optString("ActionBarBgColor", "#3F51B5");
	}

	public boolean isDarkTheme() {
		return theme.Dark;
	}

	public Theme getTheme() {
		return theme;
	}
}
