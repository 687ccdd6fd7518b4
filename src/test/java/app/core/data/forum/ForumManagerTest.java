/*
 * Exercises the shared app.forumManager for module 1 against the forum server that AppTest starts.
 * It covers loading the module's permissions, signing in, reading the signed-in account, paging a
 * user's conversations, and the refusal when signed out. Each sign-in here comes after a
 * getModuleInfo(1) call. The credentials then stay on the manager for the rest of the test.
 */
package app.core.data.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.net.ApiClient.ApiResult;
import com.kripto.future.AppTest;
import org.junit.Test;

public class ForumManagerTest extends AppTest {

	/**
	 * Returns the shared manager rather than a new one, so the sign-in made here stays in effect
	 * for the caller's later calls.
	 */
	private ForumManager signedIn(String userName, String password) {
		ForumManager forum = app.forumManager;
		forum.getModuleInfo(1);
		forum.signIn(userName, password);
		return forum;
	}

	@Test
	public void loadModuleFillsThePermissions() {
		// The module object handed out before loading reports canViewPeople as false. After
		// loadModule the same object reports every permission, so the load fills that object in
		// place.
		ForumModuleInfo module = app.forumManager.getModuleInfo(1);
		assertFalse(module.canViewPeople());
		app.forumManager.loadModule(1);
		assertTrue(module.isEnabled() && module.canSignUp() && module.canViewPeople() && module.canViewStatistics()
				&& module.canViewMessages() && module.canViewConversations());
		// refreshModule returns false when called straight after loadModule has filled the module.
		assertFalse(app.forumManager.refreshModule(1));
	}

	@Test
	public void signInChecksThePassword() {
		app.forumManager.getModuleInfo(1);
		ApiResult<String> refused = app.forumManager.signIn("alice", "nope");
		// A refused sign-in returns success false with the server's own message, and leaves no
		// credentials on the manager.
		assertFalse(refused.success);
		assertEquals("Wrong user name or password", refused.errorMessage);
		assertFalse(app.forumManager.hasCredentials());

		assertTrue(app.forumManager.signIn("alice", "wonderland").success);
		assertTrue(app.forumManager.hasCredentials());
	}

	@Test
	public void refreshAccountGivesTheUserOrNull() {
		ForumManager forum = signedIn("alice", "wonderland");
		forum.refreshAccount(1);
		ForumModuleInfo module = forum.getModuleInfo(1);
		assertEquals("alice", module.account.userName);
		assertEquals("1", module.account.userId);
		assertEquals("http://localhost:18089/avatars/alice.png", module.account.avatarUrl);

		// Clearing the stored token and syncing drops the account from the same module object, so
		// its account field goes back to null.
		app.accountStore.writeToken(module, null);
		forum.syncAll();
		assertNull(module.account);
	}

	@Test
	public void getConversationsPagesTheUsersConversations() {
		ForumManager forum = signedIn("bob", "builder");
		// Pages are zero-based with 20 per page. bob's conversations fill page 0 with 20 and page
		// 1 with 2, 22 in all, so page 2 comes back empty.
		ApiResult<ForumConversationPage> first = forum.getConversations(1, 0, 20);
		assertEquals(20, first.data.conversations.size());
		ForumConversation newest = first.data.conversations.get(0);
		assertEquals("23", newest.id);
		assertEquals("2", newest.authorId);
		// Participants are keyed by user id, and each entry's username comes back as bytes, so it
		// is turned into a String before comparing.
		assertEquals("bob", new String((byte[]) ((java.util.Map<?, ?>) newest.participants.get("2")).get("username")));
		assertEquals(2, forum.getConversations(1, 1, 20).data.conversations.size());
		assertEquals(0, forum.getConversations(1, 2, 20).data.conversations.size());
	}

	@Test
	public void getConversationsFailsSignedOut() {
		ApiResult<ForumConversationPage> result = app.forumManager.getConversations(1, 0, 20);
		assertFalse(result.success);
		assertEquals("Please sign in to the forum first", result.errorMessage);
	}
}
