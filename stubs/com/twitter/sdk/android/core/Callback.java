/*
 * Stand-in for Twitter Kit, which no registry serves, and Twitter's service, which can't be had
 * here: only the members this app calls. No tweets ever come back.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
	public abstract void success(Result<T> result);

	public abstract void failure(TwitterException exception);
}
