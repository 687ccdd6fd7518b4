package app.core.data.forum;

/**
 * What the forum screens share: the conversation opened last.
 */
public class ForumState {
	public ForumConversation currentConversation;
}
