/*
 * Keeps each forum module's saved user name, password and session token in one private preferences
 * file. Every key is prefixed with the module id, so module 5 uses 5.user_name, 5.password and
 * 5.token. The account and the token are written apart: writeAccount leaves the token as it is,
 * and writeToken leaves the name and password.
 */
package app.core.data.forum;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves, per forum module, the signed-in user's name and password and the session token.
 */
public class AccountStore {

	public static class Credentials {
		public final String userName;
		public final String password;

		public Credentials(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}
	}

	private final SharedPreferences preferences;

	public AccountStore(Context context) {
		preferences = context.getSharedPreferences("forum_accounts", Context.MODE_PRIVATE);
	}

	public String readUserName(ForumModuleInfo module) {
		return preferences.getString(module.moduleId + ".user_name", null);
	}

	public String readPassword(ForumModuleInfo module) {
		return preferences.getString(module.moduleId + ".password", null);
	}

	public String readToken(ForumModuleInfo module) {
		return preferences.getString(module.moduleId + ".token", null);
	}

	/**
	 * Null clears the saved account.
	 */
	public void writeAccount(ForumModuleInfo module, Credentials credentials) {
		// Passing null to putString removes the key, so null credentials clear both name and
		// password; apply updates the in-memory values at once and writes them to disk later.
		preferences.edit()
				.putString(module.moduleId + ".user_name", credentials == null ? null : credentials.userName)
				.putString(module.moduleId + ".password", credentials == null ? null : credentials.password)
				.apply();
	}

	/**
	 * Null clears the saved token, which ends the sign-in.
	 */
	public void writeToken(ForumModuleInfo module, String token) {
		preferences.edit().putString(module.moduleId + ".token", token).apply();
	}
}
