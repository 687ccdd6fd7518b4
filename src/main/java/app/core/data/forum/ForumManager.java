package app.core.data.forum;

import com.appyet.context.ApplicationContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.core.net.ApiClient;
import app.core.net.ApiClient.ApiResult;

/**
 * The forum modules and their calls to the forum. A sign-in lasts as long as the saved token.
 * hasCredentials and signIn work on the module that a screen asked for last (getModuleInfo).
 */
public class ForumManager {
	private final ApplicationContext appContext;
	private final Map<Long, ForumModuleInfo> modules = new HashMap<>();
	private ForumModuleInfo current;

	public ForumManager(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	public synchronized ForumModuleInfo getModuleInfo(long moduleId) {
		current = module(moduleId);
		return current;
	}

	/**
	 * Reads the forum's settings into info.
	 */
	public void loadModule(long moduleId) {
		ForumModuleInfo module = module(moduleId);
		ApiResult<Map<String, Object>> result = call(module, "forum.getConfig");
		if (result.success) {
			module.info = result.data;
		}
	}

	/**
	 * Reads the forum's settings again; true when they changed.
	 */
	public boolean refreshModule(long moduleId) {
		Map<String, Object> before = module(moduleId).info;
		loadModule(moduleId);
		Map<String, Object> after = module(moduleId).info;
		return after == null ? before != null : !after.equals(before);
	}

	public boolean hasCredentials() {
		return current != null && appContext.accountStore.readToken(current) != null;
	}

	/**
	 * On success the session token is saved; the data is the token.
	 */
	public ApiResult<String> signIn(String userName, String password) {
		ApiResult<String> result = call(current, "forum.login", userName, password);
		if (result.success) {
			appContext.accountStore.writeToken(current, result.data);
		}
		return result;
	}

	/**
	 * Reads the signed-in user into account; null when the forum knows no sign-in.
	 */
	public void refreshAccount(long moduleId) {
		ForumModuleInfo module = module(moduleId);
		ApiResult<Map<String, Object>> result = call(module, "forum.getUser", token(module));
		module.account = result.success ? new ForumModuleInfo.Account(result.data) : null;
	}

	/**
	 * Brings every module's account up to date with its saved sign-in.
	 */
	public void syncAll() {
		for (long moduleId : new ArrayList<>(modules.keySet())) {
			refreshAccount(moduleId);
		}
	}

	@SuppressWarnings("unchecked")
	public ApiResult<ForumConversationPage> getConversations(long moduleId, int page, int pageSize) {
		ForumModuleInfo module = module(moduleId);
		ApiResult<Object[]> list = call(module, "forum.getConversations", token(module), page * pageSize, pageSize);
		ApiResult<ForumConversationPage> result = new ApiResult<>();
		result.success = list.success;
		result.errorMessage = list.errorMessage;
		if (list.success) {
			result.data = new ForumConversationPage();
			for (Object conversation : list.data) {
				result.data.conversations.add(new ForumConversation((Map<String, Object>) conversation));
			}
		}
		return result;
	}

	private synchronized ForumModuleInfo module(long moduleId) {
		ForumModuleInfo module = modules.get(moduleId);
		if (module == null) {
			module = new ForumModuleInfo(moduleId, appContext.moduleRepository.getModule(moduleId).ForumUrl);
			modules.put(moduleId, module);
		}
		return module;
	}

	/**
	 * The saved token, or an empty one, which the forum refuses.
	 */
	private String token(ForumModuleInfo module) {
		String token = appContext.accountStore.readToken(module);
		return token == null ? "" : token;
	}

	private <T> ApiResult<T> call(ForumModuleInfo module, String method, Object... params) {
		return new ApiClient(module.forumUrl).call(method, params);
	}
}
