package com.appyet.data;

import org.json.JSONObject;

/**
 * One module of the app, as its settings describe it. Type is ForumAccount, ForumBrowse,
 * ForumTopics or Twitter.
 */
public class Module {
	public final long Id;
	public final String Guid;
	public final String Name;
	public final String Type;
	public final String ForumUrl;
	public final String DisplayMode;

	public Module(JSONObject json) {
		Id = json.optLong("Id");
		Guid = json.optString("Guid");
		Name = json.optString("Name");
		Type = json.optString("Type");
		ForumUrl = json.optString("ForumUrl", null);
		DisplayMode = json.optString("DisplayMode", null);
	}

	public String getName() {
		return Name;
	}

	public String getGuid() {
		return Guid;
	}
}
