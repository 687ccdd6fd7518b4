/*
 * Opens the conversation list activity for module 1, signed in or not, and checks the list
 * fragment it hosts. The checks cover the first page of 20 rows, further pages loaded when the
 * list is scrolled to its end, the empty view, refresh, the new-conversation menu item and opening
 * a conversation from a row. Paging state is read straight from the fragment's page, adapter,
 * listView, footerView and emptyView fields.
 */
package app.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kripto.future.AppTest;
import com.kripto.future.R;
import java.util.Date;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ForumConversationBoxFragmentTest extends AppTest {
	/**
	 * Set by open, so tests can reach the menu and action bar of the last activity opened.
	 */
	private ForumConversationActivity activity;

	/**
	 * A null user name opens the screen signed out. Otherwise it signs in and refreshes the
	 * account first, then settles so the first page has loaded.
	 */
	private ForumConversationBoxFragment open(String userName, String password) {
		app.forumManager.getModuleInfo(1);
		if (userName != null) {
			app.forumManager.signIn(userName, password);
			app.forumManager.refreshAccount(1);
		}
		Intent intent = new Intent(app, ForumConversationActivity.class).putExtra("ARG_MODULE_ID", 1L);
		activity = Robolectric.buildActivity(ForumConversationActivity.class, intent).setup().get();
		settle();
		return (ForumConversationBoxFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void scrollToEnd(ForumConversationBoxFragment box) {
		ListView list = box.listView;
		// Reports a scroll whose visible items span the whole list, which the fragment treats as
		// reaching the end, so it starts loading the next page.
		shadowOf(list).getOnScrollListener().onScroll(list, 0, list.getCount(), list.getCount());
		settle();
	}

	@Test
	public void firstPageShowsTwentyConversationsNewestFirst() {
		ForumConversationBoxFragment box = open("alice", "wonderland");
		assertEquals(20, box.adapter.getCount());
		assertEquals(View.VISIBLE, box.listView.getVisibility());

		// The first row shows its date formatted as a time, while the older second row shows its
		// date formatted as a date. bob's row shows the light default avatar drawable, and alice's
		// row loads her avatar address.
		View today = box.adapter.getView(0, null, box.listView);
		assertEquals("Lunch on Friday", text(today, R.id.conversationtitle));
		assertEquals("bob", text(today, R.id.conversationauthor));
		Date date = box.adapter.getItem(0).date;
		assertEquals(DateFormat.getTimeFormat(app).format(date), text(today, R.id.conversationtime));
		SimpleDraweeView bobAvatar = today.findViewById(R.id.usericon);
		assertEquals(R.drawable.default_avatar_light, shadowOf(bobAvatar.getDrawable()).getCreatedFromResId());

		View older = box.adapter.getView(1, null, box.listView);
		assertEquals("alice", text(older, R.id.conversationauthor));
		assertEquals(DateFormat.getDateFormat(app).format(box.adapter.getItem(1).date), text(older, R.id.conversationtime));
		String request = String.valueOf(((SimpleDraweeView) older.findViewById(R.id.usericon)).getController());
		assertTrue(request, request.contains("http://localhost:18089/avatars/alice.png"));

		// Further rows cover one whose title view is hidden and one whose author column shows 9.
		assertEquals(View.GONE, box.adapter.getView(4, null, box.listView).findViewById(R.id.conversationtitle).getVisibility());
		assertEquals("9", text(box.adapter.getView(15, null, box.listView), R.id.conversationauthor));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilAShortOne() {
		ForumConversationBoxFragment box = open("alice", "wonderland");
		// One footer is shown while more pages may follow. The second page adds 3 rows for 23 in
		// all; being shorter than 20, it removes the footer, and a further scroll loads nothing.
		assertEquals(1, box.listView.getFooterViewsCount());
		scrollToEnd(box);
		assertEquals(23, box.adapter.getCount());
		assertEquals("Notes to self", box.adapter.getItem(22).title);
		assertEquals(0, box.listView.getFooterViewsCount());
		scrollToEnd(box);
		assertEquals(23, box.adapter.getCount());
	}

	@Test
	public void emptyBoxShowsTheEmptyView() {
		// carol has no conversations, so the list is hidden and the empty view is shown.
		ForumConversationBoxFragment box = open("carol", "songbird");
		assertEquals(View.VISIBLE, box.emptyView.getVisibility());
		assertEquals(View.GONE, box.listView.getVisibility());
	}

	@Test
	public void refusedCallShowsTheForumsMessage() {
		// Signed out, the server's refusal appears as a toast and the empty view is shown.
		ForumConversationBoxFragment box = open(null, null);
		assertEquals("Please sign in to the forum first", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, box.emptyView.getVisibility());
	}

	@Test
	public void refreshReloadsFromTheFirstPage() {
		ForumConversationBoxFragment box = open("alice", "wonderland");
		scrollToEnd(box);
		// Refreshing after two pages returns to page 0 with 20 rows and the footer restored, and
		// scrolling to the end then loads the second page again.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertEquals(0, box.page);
		assertEquals(20, box.adapter.getCount());
		assertEquals(1, box.listView.getFooterViewsCount());
		scrollToEnd(box);
		assertEquals(23, box.adapter.getCount());
	}

	@Test
	public void menuIconsContrastWithTheActionBar() {
		open(null, null);
		Drawable icon = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_new_conversation).getIcon();
		// The new-conversation icon is tinted through a colour filter whose colour, read by
		// reflection, is white against the action bar.
		assertEquals(Color.WHITE, (int) ReflectionHelpers.<Integer>callInstanceMethod(icon.getColorFilter(), "getColor"));
	}

	@Test
	public void newConversationAsksSignedOutUsersToSignIn() {
		open(null, null);
		// Signed out, the menu item starts the sign-in activity instead of the new-conversation
		// one.
		shadowOf(activity).clickMenuItem(R.id.menu_new_conversation);
		assertEquals(ForumSignInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sentNewConversationReloadsTheBox() {
		ForumConversationBoxFragment box = open("alice", "wonderland");
		scrollToEnd(box);
		shadowOf(activity).clickMenuItem(R.id.menu_new_conversation);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ForumNewConversationActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(8, started.requestCode);
		// Result code 1 from the new-conversation activity makes the box reload from page 0, with
		// 20 rows and the footer back.
		shadowOf(activity).receiveResult(started.intent, 1, null);
		settle();
		assertEquals(0, box.page);
		assertEquals(20, box.adapter.getCount());
		assertEquals(1, box.listView.getFooterViewsCount());
	}

	@Test
	public void rowTapOpensTheConversation() {
		ForumConversationBoxFragment box = open("alice", "wonderland");
		// The footer sits at the last list position and is tapped first. The row tap at list
		// position 2 then sets the current conversation and shows its title as the action bar
		// subtitle.
		box.listView.performItemClick(box.footerView, box.listView.getCount() - 1, 0);
		View row = box.adapter.getView(1, null, box.listView);
		box.listView.performItemClick(row, 2, 0);
		assertEquals("22", app.forumState.currentConversation.id);
		assertEquals("Reading list", activity.getSupportActionBar().getSubtitle());
	}
}
