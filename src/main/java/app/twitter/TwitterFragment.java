/*
 * Shows a Twitter timeline chosen by a module's metadata in a list with pull-to-refresh.
 * onViewCreated looks up the module, titles the action bar, binds the views and starts
 * TimelineLoadTask. That task initialises the Twitter SDK in the background, builds one adapter
 * for a User, Search, Collection or List timeline, then attaches it on the main thread or shows an
 * error toast. The menu refresh item and the swipe gesture both call adapter.refresh and switch
 * between the list and the empty view. Scroll gestures hide or show the activity toolbar and the
 * application overlay together.
 */
package app.twitter;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.metadata.MetadataModuleTwitter;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.kripto.future.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.CollectionTimeline;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.TwitterListTimeline;
import com.twitter.sdk.android.tweetui.UserTimeline;

import app.core.fragment.HostFragment;
import app.core.text.TitleFormatter;
import app.core.util.ColorUtils;
import app.core.util.DimensionUtils;
import app.core.util.ErrorLogger;

public class TwitterFragment extends Fragment implements ObservableScrollViewCallbacks {
	private MainActivity activity;
	public ApplicationContext appContext;
	private long moduleId;
	private Module module;
	private MetadataModuleTwitter twitterMetadata;
	/**
	 * Stays null until TimelineLoadTask builds it, and stays null if building fails. Both refresh
	 * paths check for null before using it.
	 */
	private TweetTimelineListAdapter adapter;
	/**
	 * All four adapter variants share this callback. It switches between the list and the empty
	 * view after a tweet action succeeds or fails.
	 */
	private Callback<Tweet> tweetCallback;
	private ProgressBar progressBar;
	private TextView emptyView;
	private ObservableListView listView;

	/**
	 * Builds the adapter on a worker thread and hands the outcome back only through the shared
	 * adapter field. onPostExecute treats a null adapter as failure.
	 */
	public class TimelineLoadTask extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {

			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... values) {
			try {
				// The SDK is initialised again on every load, using the consumer key and secret
				// from this module's metadata.
				TwitterAuthConfig authConfig = new TwitterAuthConfig(twitterMetadata.ConsumerKey, twitterMetadata.ConsumerSecret);
				Twitter.initialize(new TwitterConfig.Builder(appContext).logger(new DefaultLogger(Log.ERROR)).twitterAuthConfig(authConfig).debug(false).build());

				// TimelineType is matched case-sensitively against four literals. Any other value
				// leaves adapter untouched, which on a first load means null and therefore the
				// error toast.
				if (twitterMetadata.TimelineType.equals("User")) {
					// Only the user timeline sets a page size, 200 tweets per request. The other
					// timeline types use the SDK default.
					UserTimeline userTimeline = new UserTimeline.Builder().screenName(twitterMetadata.TimelineTypeValue1).maxItemsPerRequest(200).build();
					// The tweet view style follows the app theme. This dark/light choice is
					// repeated in each branch.
					if (appContext.themeManager.isDarkTheme()) {
						adapter = new TweetTimelineListAdapter.Builder(getActivity()).setTimeline(userTimeline).setViewStyle(R.style.tw__TweetDarkStyle).setOnActionCallback(tweetCallback).build();
					} else {
						adapter = new TweetTimelineListAdapter.Builder(getActivity()).setTimeline(userTimeline).setViewStyle(R.style.tw__TweetLightStyle).setOnActionCallback(tweetCallback).build();
					}
				} else if (twitterMetadata.TimelineType.equals("Search")) {
					SearchTimeline searchTimeline = new SearchTimeline.Builder().query(twitterMetadata.TimelineTypeValue1).build();
					if (appContext.themeManager.isDarkTheme()) {
						adapter = new TweetTimelineListAdapter.Builder(getActivity()).setTimeline(searchTimeline).setViewStyle(R.style.tw__TweetDarkStyle).setOnActionCallback(tweetCallback).build();
					} else {
						adapter = new TweetTimelineListAdapter.Builder(getActivity()).setTimeline(searchTimeline).setViewStyle(R.style.tw__TweetLightStyle).setOnActionCallback(tweetCallback).build();
					}
				} else if (twitterMetadata.TimelineType.equals("Collection")) {
					// A non-numeric collection id makes Long.parseLong throw
					// NumberFormatException. The catch below logs it and adapter stays null.
					CollectionTimeline collectionTimeline = new CollectionTimeline.Builder().id(Long.parseLong(twitterMetadata.TimelineTypeValue1)).build();
					if (appContext.themeManager.isDarkTheme()) {
						adapter = new TweetTimelineListAdapter.Builder(getActivity()).setTimeline(collectionTimeline).setViewStyle(R.style.tw__TweetDarkStyle).setOnActionCallback(tweetCallback).build();
					} else {
						adapter = new TweetTimelineListAdapter.Builder(getActivity()).setTimeline(collectionTimeline).setViewStyle(R.style.tw__TweetLightStyle).setOnActionCallback(tweetCallback).build();
					}
				} else if (twitterMetadata.TimelineType.equals("List")) {
					// The argument order is TimelineTypeValue2 as the list slug and
					// TimelineTypeValue1 as the owner's screen name. This is the only branch that
					// reads TimelineTypeValue2.
					TwitterListTimeline listTimeline = new TwitterListTimeline.Builder().slugWithOwnerScreenName(twitterMetadata.TimelineTypeValue2, twitterMetadata.TimelineTypeValue1).build();
					if (appContext.themeManager.isDarkTheme()) {
						adapter = new TweetTimelineListAdapter.Builder(getActivity()).setTimeline(listTimeline).setViewStyle(R.style.tw__TweetDarkStyle).setOnActionCallback(tweetCallback).build();
					} else {
						adapter = new TweetTimelineListAdapter.Builder(getActivity()).setTimeline(listTimeline).setViewStyle(R.style.tw__TweetLightStyle).setOnActionCallback(tweetCallback).build();
					}
				}
			} catch (Exception ex) {
				// Exceptions are logged and swallowed here. The caller learns about failure only
				// through adapter being null.
				ErrorLogger.log(ex);
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		protected void onPostExecute(Void result) {
			try {
				// The task can finish after the fragment was detached. Returning first avoids
				// getString and view updates, which need an attached fragment.
				if (!TwitterFragment.this.isAdded()) {
					return;
				}
				if (adapter != null) {
					listView.setAdapter(adapter);
				} else {
					Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
				}

				// The progress bar is hidden on both outcomes, success and toast.
				progressBar.setVisibility(View.GONE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		protected void onProgressUpdate(Void... values) {
		}
	}

	public TwitterFragment() {
	}

	/**
	 * A new TypedValue has data zero, so no explicit style resource is passed and actionBarSize is
	 * resolved from the activity theme. If the attribute cannot be found the method returns -1.
	 */
	public int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		int[] attribute = new int[]{R.attr.actionBarSize};
		TypedArray array = getActivity().obtainStyledAttributes(tv.data, attribute);
		int actionBarSize = array.getDimensionPixelSize(0, -1);
		array.recycle();
		return actionBarSize;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity.setHeaderViewVisibility(View.GONE);
		activity.setFooterViewVisibility(View.GONE);
		// Only a fragment hosted directly, and not nested in a HostFragment, resets the activity
		// toolbar.
		if (!(getParentFragment() instanceof HostFragment)) {
			activity.resetToolbar();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This cast requires the host to be a MainActivity. Any other activity throws
		// ClassCastException here.
		activity = (MainActivity) getActivity();
		appContext = (ApplicationContext) getActivity().getApplicationContext();

		// This callback uses listView and emptyView, which are assigned later in onViewCreated.
		// That works because the callback can only fire through an adapter built after those
		// assignments.
		tweetCallback = new Callback<Tweet>() {
			public void success(Result<Tweet> result) {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}

			public void failure(TwitterException exception) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		};
		// Without this call onCreateOptionsMenu would never be called, and the refresh item would
		// not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.twitter_option_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the layout parameters on the layout's root element are not applied.
		return inflater.inflate(R.layout.twitter, null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// Until the load task has produced an adapter, the refresh item does nothing.
				if (adapter != null) {
					adapter.refresh(new Callback<TimelineResult<Tweet>>() {
						@Override
						public void failure(TwitterException exception) {

							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}

						@Override
						public void success(Result<TimelineResult<Tweet>> result) {

							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						}
					});
				}
				break;
		}
		// The refresh case breaks out of the switch instead of returning true, so the result comes
		// from the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		// UP hides the toolbar and the overlay, and DOWN shows them. The visibility checks stop
		// repeated gestures from re-triggering either call.
		if (scrollState == ScrollState.UP) {
			if (activity.isToolbarVisible()) {
				activity.hideToolbar(null);
				appContext.overlayController.hide();
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (!activity.isToolbarVisible()) {
				activity.showToolbar(null);
				appContext.overlayController.show();
			}
		}
	}


	@SuppressWarnings("deprecation")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			Bundle bundle = getArguments();
			// Arguments must carry a "ModuleId" long. A missing Bundle or an unknown module
			// throws, the catch at the end logs it, and setup stops at that point.
			moduleId = bundle.getLong("ModuleId");
			module = appContext.moduleRepository.getModule(moduleId);
			ActionBar actionBar = activity.getSupportActionBar();
			SpannableString s = new SpannableString(TitleFormatter.format(appContext, module.getName()));
			// The span covers the whole title, from 0 to length. It colours the text with a
			// contrast colour computed from the theme's action bar background.
			s.setSpan(new ForegroundColorSpan(ColorUtils.contrastColor(appContext.themeManager.getTheme().ActionBarBgColor)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionBar.setTitle(s);
			twitterMetadata = appContext.metadataRepository.getTwitterMetadata(module.getGuid());

			final MultiSwipeRefreshLayout swipeContainer = getView().findViewById(R.id.swipe_container);
			progressBar = getView().findViewById(R.id.progress);
			emptyView = getView().findViewById(R.id.empty);
			listView = getView().findViewById(android.R.id.list);
			listView.setScrollViewCallbacks(this);
			listView.setVerticalFadingEdgeEnabled(false);

			// onPostExecute runs on the main thread only after this method returns. So the header
			// below is always added before setAdapter, the order older ListView versions require.
			new TimelineLoadTask().execute();

			// Spacer header that keeps the first tweet below the action bar
			View headerView = new View(getActivity());
			// The spacer is the action bar height plus 2dp. For example, a 168px bar at density 3
			// gives 168 + 6 = 174px.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight() + DimensionUtils.dpToPx(appContext, 2.0f));
			headerView.setLayoutParams(params);
			headerView.setMinimumHeight(getActionBarHeight());
			headerView.setClickable(true);
			listView.addHeaderView(headerView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id) {
					Toast.makeText(TwitterFragment.this.getActivity(), "Click", Toast.LENGTH_LONG).show();
				}
			});
			swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// With no adapter there is nothing to refresh, so the spinner is cleared
					// straight away.
					if (adapter == null) {
						swipeContainer.setRefreshing(false);
						return;
					}
					// Both callbacks below stop the spinner, so it never stays on after a refresh
					// completes.
					swipeContainer.setRefreshing(true);
					adapter.refresh(new Callback<TimelineResult<Tweet>>() {
						@Override
						public void failure(TwitterException exception) {
							swipeContainer.setRefreshing(false);
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}

						@Override
						public void success(Result<TimelineResult<Tweet>> result) {
							swipeContainer.setRefreshing(false);
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						}
					});
				}
			});
			swipeContainer.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
			int startMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
			int endMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
			int actionBarHeight = getActionBarHeight();
			// The spinner travels from actionBarHeight + startMargin to actionBarHeight +
			// endMargin, keeping it below the action bar that overlays the list.
			swipeContainer.setProgressViewOffset(false, actionBarHeight + startMargin, actionBarHeight + endMargin);
			// Both the list and the empty view are registered because the callbacks show only one
			// of the two at a time.
			swipeContainer.setSwipeableChildren(android.R.id.list, R.id.empty);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
