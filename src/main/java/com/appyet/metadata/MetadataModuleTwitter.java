package com.appyet.metadata;

import org.json.JSONObject;

/**
 * A Twitter module's settings: the app's consumer key and secret and the timeline it shows.
 * TimelineType is User, Search, Collection or List; the values mean what TwitterFragment reads.
 */
public class MetadataModuleTwitter {
	public String ConsumerKey;
	public String ConsumerSecret;
	public String TimelineType;
	public String TimelineTypeValue1;
	public String TimelineTypeValue2;

	public MetadataModuleTwitter(JSONObject json) {
		ConsumerKey = json.optString("ConsumerKey");
		ConsumerSecret = json.optString("ConsumerSecret");
		TimelineType = json.optString("TimelineType");
		TimelineTypeValue1 = json.optString("TimelineTypeValue1");
		TimelineTypeValue2 = json.optString("TimelineTypeValue2");
	}
}
