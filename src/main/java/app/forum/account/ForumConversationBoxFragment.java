/*
 * Shows a paged list of forum conversations for one module. LoadConversationsTask fetches page
 * `page + 1` of pageSize entries in the background. Its onPostExecute advances page, creates or
 * extends the ConversationAdapter, and removes the loading footer once a page comes back short.
 * The scroll listener starts the next task when the last row is visible and the previous task has
 * finished. The refresh item and a result from the new-conversation screen reset page to -1 and
 * load from the start. Tapping a row stores the conversation in the shared forumState and passes
 * its ids to the host activity.
 */
package app.forum.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.core.data.forum.ForumConversation;
import app.core.data.forum.ForumConversationPage;
import app.core.data.forum.ForumModuleInfo;
import app.core.support.BackgroundTask;
import app.core.support.IconTinter;
import app.core.net.ApiClient.ApiResult;
import app.core.util.ColorUtils;
import app.core.util.DateUtils;
import app.core.util.DimensionUtils;
import app.core.util.ErrorLogger;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kripto.future.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ForumConversationBoxFragment extends Fragment {

	public ApplicationContext appContext;
	public OnConversationSelectedListener listener;
	public ListView listView;
	public TextView emptyView;
	public ConversationAdapter adapter;
	public long moduleId;
	public ForumModuleInfo module;
	public View footerView;
	public LoadConversationsTask loadTask;

	/**
	 * Holds the index of the last page loaded; -1 means none, so the first fetch asks for page 0.
	 */
	public int page = -1;
	/**
	 * Also serves as the end test: a page with fewer entries than this sets hasMore to false.
	 */
	public int pageSize = 20;
	/**
	 * Controls both scroll-triggered loading and whether the loading footer is in the list.
	 */
	public boolean hasMore = true;
	public boolean loading = false;

	public int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		// Resolves the action bar size attribute from the activity's theme. If it has no
		// dimension, getDimensionPixelSize returns -1.
		TypedArray actionbarSizeTypedArray = getActivity().obtainStyledAttributes(tv.data, new int[] { R.attr.actionBarSize });
		int actionBarHeight = actionbarSizeTypedArray.getDimensionPixelSize(0, -1);
		// Recycling returns the TypedArray to the framework pool once its single value has been
		// read.
		actionbarSizeTypedArray.recycle();
		return actionBarHeight;
	}

	public final void hideProgressBar() {
		try {
			if (getView() != null) {
				ProgressBar progressBar = getView().findViewById(R.id.progress);
				// Start outro animation
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				// The fade only animates; the bar stays laid out until HideProgressListener sets
				// it to GONE when the animation ends.
				animation.setAnimationListener(new HideProgressListener(progressBar));
				progressBar.startAnimation(animation);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	public final void openConversation(int position) {
		// ListView positions include the top spacer header, so position 1 is adapter item 0; the
		// loading footer after the last item opens nothing.
		if (position > adapter.getCount()) {
			return;
		}
		ForumConversation item = adapter.getItem(position - 1);
		// The full item goes into shared state for the next screen, because the listener receives
		// only the ids.
		appContext.forumState.currentConversation = item;
		listener.onConversationSelected(moduleId, item.id);
	}

	public final void showProgressBar() {
		try {
			// There is no view check here; if the view is gone, the lookup throws and the error is
			// only logged.
			ProgressBar progressBar = getView().findViewById(R.id.progress);
			progressBar.setVisibility(ProgressBar.VISIBLE);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View layout = getView();
		try {
			// Requires the host to be an AppCompatActivity; any failure in this setup is caught
			// and logged at the end.
			ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setHomeButtonEnabled(true);

			// Module Id
			moduleId = getArguments().getLong("ARG_MODULE_ID");
			// module is used later by the new-conversation menu item to check sign-in.
			module = appContext.forumManager.getModuleInfo(moduleId);

			emptyView = layout.findViewById(R.id.empty);
			emptyView.setVisibility(View.GONE);
			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
			}

			// Setup listview
			listView = layout.findViewById(R.id.list);
			listView.setVisibility(View.GONE);

			// add space on top so that first item doesn't start under the actionbar
			View topSpace = new View(getActivity());
			// The height is the action bar height plus 2 dp. For example, a 112 px bar plus 2 dp
			// converted to 4 px gives a 116 px spacer.
			topSpace.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, getActionBarHeight() + DimensionUtils.dpToPx(appContext, 2)));
			topSpace.setMinimumHeight(getActionBarHeight());
			// Consume clicks so the spacer doesn't open an item
			topSpace.setClickable(true);
			// This header shifts every list position by one, which openConversation undoes.
			listView.addHeaderView(topSpace);

			// Set click listener
			listView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openConversation(position);
				}
			});

			// Set scroll listener, load the next page when the end of the list is reached
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// True only when the last row, counting header and footer, is on screen. For
					// example, first 15 plus 6 visible equals a total of 21.
					boolean loadmore = hasMore && visibleItemCount > 0 && totalItemCount > 0 && (firstVisibleItem + visibleItemCount) == totalItemCount;

					// Load more if needed
					if (!loading && loadmore) {
						// Requires an earlier task that has finished. page only advances in
						// onPostExecute, so overlapping tasks would request the same page.
						if (loadTask != null && loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
							loadTask = new LoadConversationsTask();
							loadTask.execute();
						}

					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}
			});

			// Show footer if has more
			if (hasMore) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				footerView = inflater.inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView);
			}

			// Start async task to load conversations
			if (loadTask != null) {
				if (loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
					if (adapter != null) {
						if (adapter.getCount() > 0) {
							listView.setAdapter(adapter);
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						} else {
							listView.setAdapter(adapter);
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				loadTask = new LoadConversationsTask();
				loadTask.execute();
			}

		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		// Request code 8 matches the one used when starting ForumNewConversationActivity; only
		// result code 1 triggers a reload.
		if (requestCode == 8 && resultCode == 1) {
			// Reload the list after returning from the new conversation screen

			if (adapter != null) {
				// The same adapter is emptied rather than replaced, so the next onPostExecute
				// appends page 0 into it.
				adapter.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}

			// Resetting page to -1 makes the next task fetch page 0 again, and the footer returns
			// for the pages after it.
			page = -1;
			// Puts back the footer that was removed when the last page came back short.
			if (!hasMore) {
				hasMore = true;
				listView.addFooterView(footerView);
			}
			loadTask = new LoadConversationsTask();
			loadTask.execute();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// Casting at attach time makes a host that lacks the interface fail immediately, not
			// on the first tap.
			listener = (OnConversationSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnConversationSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

		try {
			MenuItem refresh = menu.findItem(R.id.menu_refresh);
			MenuItem newconversation = menu.findItem(R.id.menu_new_conversation);

			// Set icon color
			if (ColorUtils.contrastColor(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
				// tint action bar icon color to white
				refresh.setIcon(R.drawable.refresh);
				IconTinter.tint(appContext, refresh, R.color.white);
				newconversation.setIcon(R.drawable.pencil_outline);
				IconTinter.tint(appContext, newconversation, R.color.white);
			} else {
				// tint action bar icon color to grey
				refresh.setIcon(R.drawable.refresh);
				IconTinter.tint(appContext, refresh, R.color.grey600);
				newconversation.setIcon(R.drawable.pencil_outline);
				IconTinter.tint(appContext, newconversation, R.color.grey600);
			}

		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout container fragment
		return inflater.inflate(R.layout.forum_conversation_box, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Refresh is ignored while a load is running, so clearing the list cannot overlap an
			// append.
			if (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
				page = -1;
				if (!hasMore) {
					hasMore = true;
					listView.addFooterView(footerView);
				}
				loadTask = new LoadConversationsTask();
				loadTask.execute();
			}
			break;
		case R.id.menu_new_conversation:
			// Users who are not signed in go to the sign-in screen instead; it is started without
			// a request code, so no reload follows.
			if (!module.isSignedIn()) {
				Intent intent = new Intent(appContext, ForumSignInActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				appContext.startActivity(intent);
			} else {
				Intent intent = new Intent(appContext, ForumNewConversationActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				// Request code 8 ties this launch to the reload check in onActivityResult.
				getActivity().startActivityForResult(intent, 8);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem refresh = menu.findItem(R.id.menu_refresh);
		refresh.setEnabled(true);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuVisibility(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * ArrayAdapter keeps the list it is given, so addAll appends to the same list that the
	 * `conversations` field points at, and getView sees the new items.
	 */
	public class ConversationAdapter extends ArrayAdapter<ForumConversation> {

		public ApplicationContext appContext;
		public List<ForumConversation> conversations;
		public LayoutInflater inflater;
		public int layoutResId;

		public ConversationAdapter(Context context, int resource, List<ForumConversation> conversations, int layoutId) {
			super(context, resource, conversations);
			appContext = (ApplicationContext) context.getApplicationContext();
			this.conversations = conversations;
			layoutResId = layoutId;
			inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Rows are recycled: a fresh row stores its views in a holder tag, and a reused row
			// reads them back instead of searching again.
			ConversationViewHolder holder;
			try {
				if (v == null) {
					// Inflate view
					v = inflater.inflate(layoutResId, null, false);

					// Save it to viewholder
					holder = new ConversationViewHolder();
					holder.authorView = v.findViewById(R.id.conversationauthor);
					holder.timeView = v.findViewById(R.id.conversationtime);
					holder.titleView = v.findViewById(R.id.conversationtitle);
					holder.contentView = v.findViewById(R.id.shortcontent);
					holder.avatarView = v.findViewById(R.id.usericon);

					v.setTag(holder);
				} else {
					// Get view holder
					holder = (ConversationViewHolder) v.getTag();
				}

				// Set data
				ForumConversation conversation = conversations.get(position);

				// Set user name
				String username = null;
				String iconUrl = null;
				if (conversation.participants != null) {
					if (conversation.participants.containsKey(conversation.authorId)) {
						// participants maps an author id to a property map. In it, username is
						// stored as bytes and decoded with the platform default charset.
						HashMap props = (HashMap) conversation.participants.get(conversation.authorId);

						// Parse icon url
						if (props.containsKey("icon_url")) {
							iconUrl = (String) props.get("icon_url");
						}

						if (props.containsKey("username")) {
							username = new String((byte[]) props.get("username"));
						}
					}
				}

				// Download Icon
				if (iconUrl != null && iconUrl.length() > 0) {
					Uri uri = Uri.parse(iconUrl);
					// Passing the old controller lets Fresco reuse the recycled row's controller
					// when it loads the new avatar.
					DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(holder.avatarView.getController()).build();
					holder.avatarView.setController(controller);
				} else if (appContext.themeManager.isDarkTheme()) {
					holder.avatarView.setImageResource(R.drawable.default_avatar_dark);
				} else {
					holder.avatarView.setImageResource(R.drawable.default_avatar_light);
				}

				// Fall back to the author id if username is not set
				if (username == null) {
					username = conversation.authorId;
				}
				holder.authorView.setText(username);

				if (conversation.date != null) {
					holder.timeView.setVisibility(View.VISIBLE);
					// Today's conversations show the time and older ones show the date, both in
					// the device time zone.
					if (DateUtils.isSameDay(conversation.date, new Date())) {
						holder.timeView.setText(DateUtils.formatTime(appContext, conversation.date, TimeZone.getDefault()));
					} else {
						holder.timeView.setText(DateUtils.formatDate(appContext, conversation.date, TimeZone.getDefault()));
					}
				} else {
					// Clearing the text keeps a recycled row from showing the previous row's time.
					holder.timeView.setVisibility(View.VISIBLE);
					holder.timeView.setText("");
				}

				// Font Color
				if (appContext.themeManager.isDarkTheme()) {
					holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					holder.contentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
				} else {
					holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					holder.contentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
				}
				// Hide or show title
				if (conversation.title != null && conversation.title.length() > 0) {
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(conversation.title);
				} else {
					holder.titleView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			return v;
		}
	}

	public class ConversationViewHolder {
		public TextView titleView;
		public TextView authorView;
		public SimpleDraweeView avatarView;
		public TextView contentView;
		public TextView timeView;
	}

	public class LoadConversationsTask extends BackgroundTask<Void, Void, ApiResult<ForumConversationPage>> {

		public LoadConversationsTask() {
		}

		@Override
		public void onPreExecute() {
			// Show loading
			emptyView.setVisibility(View.GONE);
			showProgressBar();
		}

		@Override
		public ApiResult<ForumConversationPage> doInBackground(Void... params) {
			try {
				// page is read when the task runs; it only changes on the main thread in
				// onPostExecute.
				int currentPage = page + 1;
				return appContext.forumManager.getConversations(moduleId, currentPage, pageSize);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(ApiResult<ForumConversationPage> result) {
			// Check to avoid crash if the fragment is detached
			if (!isAdded()) {
				return;
			}

			if (result != null && result.success && result.data != null && result.data.conversations != null && result.data.conversations.size() >= 0) {

				// page advances only on success, so a failed load asks for the same page next
				// time.
				page++;

				if (adapter == null) {
					if (appContext.themeManager.isDarkTheme()) {
						// The resource passed to ArrayAdapter is not used for rows; getView
						// inflates the dark or light card given as layoutResId.
						adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_dark);
					} else {
						adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_light);
					}

					listView.setAdapter(adapter);

				} else {
					adapter.addAll(result.data.conversations);
					if (listView.getAdapter() == null) {
						listView.setAdapter(adapter);
					}
				}

				// Check if there are more conversations
				if (result.data.conversations.size() < pageSize) {
					hasMore = false;
				}

				// Hide footer if no more
				if (!hasMore) {
					listView.removeFooterView(footerView);
				}

				if (adapter != null && adapter.getCount() != 0) {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

				// Scroll to first conversation
				if (page == 0) {
					listView.setSelectionAfterHeaderView();
				}

				// Loading complete
				loading = false;
				hideProgressBar();
			} else {
				// On failure, page is left unchanged. The server's message is shown when present,
				// otherwise the standard error text.
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				String errorMsg = null;
				if (result != null && result.errorMessage != null && result.errorMessage.length() > 0) {
					errorMsg = result.errorMessage;
				} else {
					errorMsg = getString(R.string.standard_error_message);
				}
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
			}
			hideProgressBar();
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

	}

	public class HideProgressListener implements Animation.AnimationListener {
		/**
		 * Holds the bar passed in so it can be set to GONE once the fade-out finishes.
		 */
		public ProgressBar progressBar;

		public HideProgressListener(ProgressBar bar) {
			this.progressBar = bar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Hide progress bar
			progressBar.setVisibility(ProgressBar.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	// Container Activity must implement this interface
	public interface OnConversationSelectedListener {
		/**
		 * Receives the module id and the id of the tapped conversation; the conversation itself is
		 * already in forumState.
		 */
		public void onConversationSelected(Long moduleId, String conversationId);
	}
}
