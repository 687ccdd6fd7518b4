/*
 * Stand-in for Twitter Kit, which no registry serves, and Twitter's service, which can't be had
 * here: only the members this app calls. No tweets ever come back.
 */
package com.twitter.sdk.android.tweetui;

public class SearchTimeline extends Timeline {
	public final String query;

	private SearchTimeline(String query) {
		this.query = query;
	}

	public static class Builder {
		private String query;

		public Builder query(String query) {
			this.query = query;
			return this;
		}

		public SearchTimeline build() {
			return new SearchTimeline(query);
		}
	}
}
