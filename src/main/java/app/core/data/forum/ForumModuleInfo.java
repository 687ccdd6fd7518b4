/*
 * Holds one forum module's settings map and signed-in account, both filled by ForumManager; the
 * permission checks read flags from those settings.
 */
package app.core.data.forum;

import java.util.Map;

/**
 * One forum module: the forum's settings (info, null until loaded) and the signed-in user (account,
 * null when signed out).
 */
public class ForumModuleInfo {

	public static class Account {
		public String userName;
		public String userId;
		public String avatarUrl;

		Account(Map<String, Object> user) {
			userName = (String) user.get("username");
			userId = (String) user.get("user_id");
			avatarUrl = (String) user.get("icon_url");
		}
	}

	public final long moduleId;
	public final String forumUrl;
	public Map<String, Object> info;
	public Account account;

	public ForumModuleInfo(long moduleId, String forumUrl) {
		this.moduleId = moduleId;
		this.forumUrl = forumUrl;
	}

	public boolean isEnabled() {
		return flag("is_open");
	}

	/**
	 * Goes by account alone, which refreshAccount sets, so a saved token does not count until the
	 * account has been read.
	 */
	public boolean isSignedIn() {
		return account != null;
	}

	public boolean canSignUp() {
		return flag("can_sign_up");
	}

	public boolean canViewPeople() {
		return flag("can_view_people");
	}

	public boolean canViewStatistics() {
		return flag("can_view_statistics");
	}

	public boolean canViewMessages() {
		return flag("can_view_messages");
	}

	public boolean canViewConversations() {
		return flag("can_view_conversations");
	}

	/**
	 * Boolean.TRUE.equals makes unloaded settings, a missing key or a non-Boolean value all read
	 * as false.
	 */
	private boolean flag(String key) {
		return info != null && Boolean.TRUE.equals(info.get(key));
	}
}
