/*
 * Stand-in for Twitter Kit, which no registry serves, and Twitter's service, which can't be had
 * here: only the members this app calls. No tweets ever come back.
 */
package com.twitter.sdk.android.core;

public class Twitter {
	private static TwitterConfig config;

	public static void initialize(TwitterConfig twitterConfig) {
		config = twitterConfig;
	}

	/**
	 * Whether the app was initialized with a consumer key and secret, without which the service
	 * refuses every request.
	 */
	public static boolean hasConsumer() {
		TwitterAuthConfig auth = config == null ? null : config.authConfig;
		return auth != null && auth.consumerKey != null && !auth.consumerKey.isEmpty()
				&& auth.consumerSecret != null && !auth.consumerSecret.isEmpty();
	}
}
