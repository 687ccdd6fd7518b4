/*
 * Stand-in for Twitter Kit, which no registry serves, and Twitter's service, which can't be had
 * here: only the members this app calls. No tweets ever come back.
 */
package com.twitter.sdk.android.tweetui;

public class CollectionTimeline extends Timeline {
	public final Long id;

	private CollectionTimeline(Long id) {
		this.id = id;
	}

	public static class Builder {
		private Long id;

		public Builder id(Long id) {
			this.id = id;
			return this;
		}

		public CollectionTimeline build() {
			return new CollectionTimeline(id);
		}
	}
}
