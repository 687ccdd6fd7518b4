package app.core.data.forum;

import java.util.Date;
import java.util.Map;

/**
 * A conversation as the forum hands it: participants maps each user id to a map with the user's
 * name (username, as bytes) and icon_url.
 */
public class ForumConversation {
	public String id;
	public String title;
	public String authorId;
	public Date date;
	public Map<String, Object> participants;

	@SuppressWarnings("unchecked")
	ForumConversation(Map<String, Object> conversation) {
		id = (String) conversation.get("id");
		title = (String) conversation.get("title");
		authorId = (String) conversation.get("author_id");
		date = (Date) conversation.get("date");
		participants = (Map<String, Object>) conversation.get("participants");
	}
}
