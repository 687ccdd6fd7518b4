/*
 * Holds one page of conversations; the list starts empty, never null.
 */
package app.core.data.forum;

import java.util.ArrayList;
import java.util.List;

public class ForumConversationPage {
	public List<ForumConversation> conversations = new ArrayList<>();
}
