/*
 * Starts MainActivity on Twitter modules 4 to 7 and checks the fragment's list. The checks cover
 * which timeline each module's metadata builds, the error toast when no timeline can be built, the
 * coloured title, refresh and pull-to-refresh with the list or empty view, and hiding the toolbar
 * on scroll. metadata edits a module's settings before the screen is started again, and adapter
 * unwraps the list's header adapter to reach the timeline adapter.
 */
package app.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.appyet.activity.MainActivity;
import com.appyet.metadata.MetadataModuleTwitter;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.kripto.future.AppTest;
import com.kripto.future.R;
import com.twitter.sdk.android.tweetui.CollectionTimeline;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.TwitterListTimeline;
import com.twitter.sdk.android.tweetui.UserTimeline;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class TwitterFragmentTest extends AppTest {
	/**
	 * Replaced on every adapter call, so it always refers to the last screen started.
	 */
	private MainActivity activity;

	private TweetTimelineListAdapter adapter(long moduleId) {
		activity = start(moduleId).get();
		ListView list = activity.findViewById(android.R.id.list);
		// A null adapter means no timeline was built. Otherwise the list holds the timeline
		// adapter wrapped in a HeaderViewListAdapter.
		return list.getAdapter() == null ? null : (TweetTimelineListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private MetadataModuleTwitter metadata(String guid) {
		return app.metadataRepository.getTwitterMetadata(guid);
	}

	private void pull() {
		SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
		// Calls the swipe layout's refresh listener, read by reflection, just as a pull gesture
		// would, without simulating touch.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
	}

	@Test
	public void eachTimelineTypeGetsItsTimeline() {
		// Module 4 is a user timeline asking 200 tweets per request, shown in the light tweet
		// style. Module 5 is a search, 6 a collection and 7 a list owned by the same screen name.
		// With Dark set, the next screen uses the dark tweet style.
		UserTimeline user = (UserTimeline) adapter(4).timeline;
		assertEquals("newsdesk", user.screenName);
		assertEquals(200, (int) user.maxItemsPerRequest);
		assertEquals(R.style.tw__TweetLightStyle, adapter(4).styleResId);
		assertEquals("#forum", ((SearchTimeline) adapter(5).timeline).query);
		assertEquals(539487832448843776L, (long) ((CollectionTimeline) adapter(6).timeline).id);
		TwitterListTimeline list = (TwitterListTimeline) adapter(7).timeline;
		assertEquals("team", list.slug);
		assertEquals("newsdesk", list.ownerScreenName);
		app.themeManager.getTheme().Dark = true;
		assertEquals(R.style.tw__TweetDarkStyle, adapter(5).styleResId);
	}

	@Test
	public void unknownTypeOrBadCollectionIdShowsTheErrorToast() {
		// An unknown timeline type, or a collection id that is not a number, leaves the list
		// without an adapter and shows the standard error toast.
		metadata("twitter-user").TimelineType = "Moments";
		assertNull(adapter(4));
		assertEquals(app.getString(R.string.standard_error_message), ShadowToast.getTextOfLatestToast());
		// Reset so the second check sees only its own toast.
		ShadowToast.reset();
		metadata("twitter-collection").TimelineTypeValue1 = "picks";
		assertNull(adapter(6));
		assertEquals(app.getString(R.string.standard_error_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void titleIsTheModuleNameInTheContrastColour() {
		adapter(4);
		Spanned title = (Spanned) activity.getSupportActionBar().getTitle();
		assertEquals("News", title.toString());
		// The title is a Spanned whose first ForegroundColorSpan carries the contrast colour,
		// white here.
		assertEquals(Color.WHITE, title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
	}

	@Test
	public void refreshShowsTheListOrTheEmptyView() {
		adapter(4);
		// A refresh that loads shows the list and hides the empty view.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(View.VISIBLE, activity.findViewById(android.R.id.list).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());

		// With an empty consumer key, the pull leaves the list hidden, the empty view shown and
		// the spinner stopped.
		metadata("twitter-search").ConsumerKey = "";
		adapter(5);
		pull();
		assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container)).isRefreshing());
	}

	@Test
	public void pullMayStartWhenTheShownChildIsAtItsTop() {
		adapter(4);
		SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
		// A pull may start only when the shown child is at its top. With the list at its top it is
		// allowed; with the list gone and the empty view not yet visible it is blocked; once the
		// empty view shows, it is allowed again.
		assertFalse(swipe.canChildScrollUp());
		activity.findViewById(android.R.id.list).setVisibility(View.GONE);
		assertTrue(swipe.canChildScrollUp());
		activity.findViewById(R.id.empty).setVisibility(View.VISIBLE);
		assertFalse(swipe.canChildScrollUp());
	}

	@Test
	public void pullWithoutAdapterStopsTheSpinner() {
		metadata("twitter-user").TimelineType = "Moments";
		adapter(4);
		SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
		// Even without an adapter, a pull must clear the spinner that was set before it.
		swipe.setRefreshing(true);
		pull();
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void scrollingUpHidesTheToolbarAndDownShowsIt() {
		adapter(4);
		TwitterFragment fragment = (TwitterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		// An UP scroll state hides the toolbar and the overlay. DOWN shows both again once settle
		// has run the main looper.
		fragment.onUpOrCancelMotionEvent(ScrollState.UP);
		assertFalse(activity.isToolbarVisible());
		assertEquals(View.GONE, activity.findViewById(R.id.overlay).getVisibility());
		fragment.onUpOrCancelMotionEvent(ScrollState.DOWN);
		settle();
		assertTrue(activity.isToolbarVisible());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay).getVisibility());
	}
}
