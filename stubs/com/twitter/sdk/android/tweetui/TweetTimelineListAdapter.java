/*
 * Stand-in for Twitter Kit, which no registry serves, and Twitter's service, which can't be had
 * here: only the members this app calls. No tweets ever come back.
 */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

/**
 * Lists a timeline's tweets; refresh loads its newest page in their place.
 */
public class TweetTimelineListAdapter extends ArrayAdapter<Tweet> {
	public final Timeline timeline;
	public final int styleResId;
	public final Callback<Tweet> actionCallback;

	private TweetTimelineListAdapter(Builder builder) {
		super(builder.context, android.R.layout.simple_list_item_1);
		timeline = builder.timeline;
		styleResId = builder.styleResId;
		actionCallback = builder.actionCallback;
	}

	public void refresh(final Callback<TimelineResult<Tweet>> callback) {
		timeline.next(null, new Callback<TimelineResult<Tweet>>() {
			@Override
			public void success(Result<TimelineResult<Tweet>> result) {
				clear();
				addAll(result.data.items);
				callback.success(result);
			}

			@Override
			public void failure(TwitterException exception) {
				callback.failure(exception);
			}
		});
	}

	public static class Builder {
		private final Context context;
		private Timeline timeline;
		private int styleResId;
		private Callback<Tweet> actionCallback;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTimeline(Timeline timeline) {
			this.timeline = timeline;
			return this;
		}

		public Builder setViewStyle(int styleResId) {
			this.styleResId = styleResId;
			return this;
		}

		public Builder setOnActionCallback(Callback<Tweet> actionCallback) {
			this.actionCallback = actionCallback;
			return this;
		}

		public TweetTimelineListAdapter build() {
			return new TweetTimelineListAdapter(this);
		}
	}
}
