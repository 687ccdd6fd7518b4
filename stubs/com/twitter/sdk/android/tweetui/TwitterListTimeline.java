/*
 * Stand-in for Twitter Kit, which no registry serves, and Twitter's service, which can't be had
 * here: only the members this app calls. No tweets ever come back.
 */
package com.twitter.sdk.android.tweetui;

public class TwitterListTimeline extends Timeline {
	public final String slug;
	public final String ownerScreenName;

	private TwitterListTimeline(String slug, String ownerScreenName) {
		this.slug = slug;
		this.ownerScreenName = ownerScreenName;
	}

	public static class Builder {
		private String slug;
		private String ownerScreenName;

		public Builder slugWithOwnerScreenName(String slug, String ownerScreenName) {
			this.slug = slug;
			this.ownerScreenName = ownerScreenName;
			return this;
		}

		public TwitterListTimeline build() {
			return new TwitterListTimeline(slug, ownerScreenName);
		}
	}
}
