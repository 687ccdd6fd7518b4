/*
 * Keeps the Twitter settings of each module that has a Twitter object, keyed by guid;
 * getTwitterMetadata returns null for any other guid.
 */
package com.appyet.metadata;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The per-type settings of the app's modules, by module guid.
 */
public class MetadataRepository {
	private final Map<String, MetadataModuleTwitter> twitter = new HashMap<>();

	public MetadataRepository(JSONArray modules) {
		for (int i = 0; i < modules.length(); i++) {
			JSONObject module = modules.optJSONObject(i);
			if (module.has("Twitter")) {
				// A repeated guid keeps the later module's settings.
				twitter.put(module.optString("Guid"), new MetadataModuleTwitter(module.optJSONObject("Twitter")));
			}
		}
	}

	public MetadataModuleTwitter getTwitterMetadata(String guid) {
		return twitter.get(guid);
	}
}
