/*
 * Stand-in for Twitter Kit, which no registry serves, and Twitter's service, which can't be had
 * here: only the members this app calls. No tweets ever come back.
 */
package com.twitter.sdk.android.core.models;

public class Tweet {
}
