/*
 * Stand-in for Twitter Kit, which no registry serves, and Twitter's service, which can't be had
 * here: only the members this app calls. No tweets ever come back.
 */
package com.twitter.sdk.android.tweetui;

public class UserTimeline extends Timeline {
	public final String screenName;
	public final Integer maxItemsPerRequest;

	private UserTimeline(String screenName, Integer maxItemsPerRequest) {
		this.screenName = screenName;
		this.maxItemsPerRequest = maxItemsPerRequest;
	}

	public static class Builder {
		private String screenName;
		private Integer maxItemsPerRequest;

		public Builder screenName(String screenName) {
			this.screenName = screenName;
			return this;
		}

		public Builder maxItemsPerRequest(Integer maxItemsPerRequest) {
			this.maxItemsPerRequest = maxItemsPerRequest;
			return this;
		}

		public UserTimeline build() {
			return new UserTimeline(screenName, maxItemsPerRequest);
		}
	}
}
