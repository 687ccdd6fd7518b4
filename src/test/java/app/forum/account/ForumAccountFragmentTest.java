/*
 * Drives the forum account screen that MainActivity shows for module 1, reading its two cards as
 * lists of row labels. Signed out, or with refused stored credentials, the account card offers
 * Sign in and Sign up; after a successful sign-in it offers Messages, Conversations, Profile and
 * Sign out, with the user name as its header. The forum card offers People and Statistics. Tests
 * tap rows, the refresh and search menu items and the sign-out dialog, then check the activities
 * started, their extras and the reloaded cards, calling settle so background loads finish before
 * each check.
 */
package app.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.kripto.future.AppTest;
import com.kripto.future.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ForumAccountFragmentTest extends AppTest {

	/**
	 * Each card's second child is its row list, and each row's label is read from R.id.row_label
	 * in display order.
	 */
	private static List<String> rows(Activity activity, int cardId) {
		ViewGroup card = activity.findViewById(cardId);
		ViewGroup list = (ViewGroup) card.getChildAt(1);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			labels.add(((TextView) list.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
		}
		return labels;
	}

	/**
	 * Finds the row by its label's position. A label absent from the card gives index -1, for
	 * which getChildAt returns null and the click fails with a NullPointerException.
	 */
	private static void click(Activity activity, int cardId, String label) {
		ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(cardId)).getChildAt(1);
		list.getChildAt(rows(activity, cardId).indexOf(label)).performClick();
	}

	private static String headerTitle(Activity activity) {
		return ((TextView) activity.findViewById(R.id.card_account).findViewById(R.id.card_header_title)).getText().toString();
	}

	/**
	 * The fragment is the one MainActivity placed in R.id.content.
	 */
	private static ForumAccountFragment fragment(MainActivity activity) {
		return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void signedOutCardsOfferSignInAndTheForumsPages() {
		MainActivity activity = start(1).get();
		// With nothing saved, the header reads Account rather than a user name.
		assertEquals(Arrays.asList("Sign in", "Sign up"), rows(activity, R.id.card_account));
		assertEquals(Arrays.asList("People", "Statistics"), rows(activity, R.id.card_forum));
		assertEquals("Account", headerTitle(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.card_account).getVisibility());
	}

	@Test
	public void storedCredentialsSignInAndShowTheUser() {
		// Credentials saved before the activity starts are used by its first load, so once settle
		// has run the header shows the name.
		saveAccount("alice", "wonderland");
		MainActivity activity = start(1).get();
		assertEquals("alice", headerTitle(activity));
		assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(activity, R.id.card_account));
	}

	@Test
	public void darkThemeShowsTheCardsInItsLayouts() {
		// Dark is set on the theme before start, so the screen is built in its dark layouts, and
		// the rows must still be found under the same ids there.
		app.themeManager.getTheme().Dark = true;
		saveAccount("alice", "wonderland");
		MainActivity activity = start(1).get();
		assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(activity, R.id.card_account));
		assertEquals(Arrays.asList("People", "Statistics"), rows(activity, R.id.card_forum));
	}

	@Test
	public void wrongStoredPasswordStaysSignedOut() {
		// A refused stored password leaves the signed-out rows in place.
		saveAccount("alice", "nope");
		assertEquals(Arrays.asList("Sign in", "Sign up"), rows(start(1).get(), R.id.card_account));
	}

	@Test
	public void itemsStartTheirScreensWithTheirExtras() {
		saveAccount("alice", "wonderland");
		MainActivity activity = start(1).get();
		// Each entry gives a card, a row label and the activity the row should start. Every one
		// must carry ARG_MODULE_ID 1, and Profile also carries the signed-in user's name and id.
		Object[][] items = {{R.id.card_account, "Messages", ForumMessageActivity.class}, {R.id.card_account, "Conversations", ForumConversationActivity.class},
				{R.id.card_account, "Profile", ForumProfileActivity.class}, {R.id.card_forum, "People", ForumPeopleActivity.class},
				{R.id.card_forum, "Statistics", ForumStatisticsActivity.class}};
		for (Object[] item : items) {
			click(activity, (Integer) item[0], (String) item[1]);
			// These rows start plain activities recorded on the application, unlike Sign in and
			// Sign up below, which start for a result.
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(((Class<?>) item[2]).getName(), started.getComponent().getClassName());
			assertEquals(1L, started.getLongExtra("ARG_MODULE_ID", 0));
			if (item[1].equals("Profile")) {
				assertEquals("alice", started.getStringExtra("ARG_USER_NAME"));
				assertEquals("1", started.getStringExtra("ARG_USER_ID"));
			}
		}
	}

	@Test
	public void signInAndSignUpStartForResult() {
		MainActivity activity = start(1).get();
		click(activity, R.id.card_account, "Sign in");
		// Sign in and Sign up are started for a result on the activity with request codes 3 and 7,
		// so their outcome comes back to this screen.
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
		assertEquals(3, signIn.requestCode);
		click(activity, R.id.card_account, "Sign up");
		ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
		assertEquals(7, signUp.requestCode);
	}

	@Test
	public void signingInReloadsTheCardsSignedIn() {
		MainActivity activity = start(1).get();
		click(activity, R.id.card_account, "Sign in");
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The sign-in activity is launched with the intent the screen built, so it receives the
		// same module id.
		ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
		((TextView) signIn.findViewById(R.id.user_name)).setText("alice");
		((TextView) signIn.findViewById(R.id.password)).setText("wonderland");
		signIn.findViewById(R.id.sign_in).performClick();
		// The sign-in runs as a background task, and settle lets it finish before checking
		// RESULT_OK, finishing and the stored user name.
		settle();
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertTrue(signIn.isFinishing());
		assertEquals("alice", app.accountStore.readUserName(app.forumManager.getModuleInfo(1)));

		// Handing RESULT_OK back to MainActivity makes the account screen reload. settle runs that
		// load, after which the header shows alice.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		settle();
		assertEquals("alice", headerTitle(activity));
	}

	@Test
	public void refusedSignInShowsTheForumsMessageAndStays() {
		// Launched directly with module id 1. On refusal the server's message appears as a toast,
		// the activity stays open and no user name is stored.
		Intent intent = new Intent(app, ForumSignInActivity.class).putExtra("ARG_MODULE_ID", 1L);
		ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
		((TextView) signIn.findViewById(R.id.user_name)).setText("alice");
		((TextView) signIn.findViewById(R.id.password)).setText("nope");
		signIn.findViewById(R.id.sign_in).performClick();
		settle();
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertFalse(signIn.isFinishing());
		assertNull(app.accountStore.readUserName(app.forumManager.getModuleInfo(1)));
	}

	@Test
	public void refreshReloadsAndIsIgnoredWhileALoadRuns() {
		MainActivity activity = start(1).get();
		ForumAccountFragment fragment = fragment(activity);
		// The first refresh starts a load task that stays pending, because the paused executor
		// runs nothing until settle. A second refresh while it is pending keeps the same task.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		ForumAccountFragment.ForumLoadTask running = fragment.loadTask;
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		assertSame(running, fragment.loadTask);
		// Once signed in and settled, the earlier load has finished, so a new refresh replaces the
		// task and, after settling, shows alice.
		saveAccount("alice", "wonderland");
		app.forumManager.signIn("alice", "wonderland");
		settle();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertNotSame(running, fragment.loadTask);
		settle();
		assertEquals("alice", headerTitle(activity));
	}

	@Test
	public void searchSubmitsTheQuery() {
		MainActivity activity = start(1).get();
		// Submitting a query in the search action view starts the search activity with the query
		// and the module id.
		SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
		search.setQuery("rules", true);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("rules", started.getStringExtra("ARG_SEARCH_QUERY"));
		assertEquals(1L, started.getLongExtra("ARG_MODULE_ID", 0));
	}

	@Test
	public void signOutAsksThenEndsTheSignIn() {
		saveAccount("alice", "wonderland");
		MainActivity activity = start(1).get();
		click(activity, R.id.card_account, "Sign out");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("alice", headerTitle(activity));

		click(activity, R.id.card_account, "Sign out");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(Arrays.asList("Sign in", "Sign up"), rows(activity, R.id.card_account));
		assertNull(app.forumManager.getModuleInfo(1).account);
		assertNull(app.accountStore.readUserName(app.forumManager.getModuleInfo(1)));
		assertFalse(app.forumManager.hasCredentials());
	}
}
