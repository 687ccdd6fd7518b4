/*
 * Stand-in for Twitter Kit, which no registry serves, and Twitter's service, which can't be had
 * here: only the members this app calls. No tweets ever come back.
 */
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;

/**
 * A source of tweets. With no service to ask, a page is empty, or refused without a consumer.
 */
public abstract class Timeline {
	public void next(Long minPosition, Callback<TimelineResult<Tweet>> callback) {
		if (Twitter.hasConsumer()) {
			callback.success(new Result<>(new TimelineResult<>(new ArrayList<Tweet>())));
		} else {
			callback.failure(new TwitterException("Twitter refuses an app without a consumer key and secret"));
		}
	}
}
