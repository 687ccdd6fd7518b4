/*
 * Builds, once at start-up and before any screen runs, the shared objects that screens reach
 * through its public fields: theme, modules, per-type metadata, saved accounts, forum calls, forum
 * state and the overlay controller. Settings that can't be read or parsed stop start-up with an
 * IllegalStateException.
 */
package com.appyet.context;

import android.app.Application;
import android.content.Intent;

import com.appyet.data.ModuleRepository;
import com.appyet.metadata.MetadataRepository;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import app.core.data.forum.AccountStore;
import app.core.data.forum.ForumManager;
import app.core.data.forum.ForumState;
import app.core.support.OverlayController;
import app.core.theme.ThemeManager;

/**
 * The application: reads the app's settings (assets/settings.json) and holds what every screen
 * shares.
 */
public class ApplicationContext extends Application {
	public ForumManager forumManager;
	public AccountStore accountStore;
	public ThemeManager themeManager;
	public ForumState forumState;
	public ModuleRepository moduleRepository;
	public MetadataRepository metadataRepository;
	public OverlayController overlayController;

	@Override
	public void onCreate() {
		super.onCreate();
		// Fresco must be initialized before any of its image views is inflated.
		Fresco.initialize(this);
		JSONObject settings;
		try (InputStream in = getAssets().open("settings.json")) {
			// The \A delimiter makes next() return the whole stream as one token.
			settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("The app's settings can't be read", e);
		}
		themeManager = new ThemeManager(settings.optJSONObject("Theme"));
		moduleRepository = new ModuleRepository(settings.optJSONArray("Modules"));
		// Both repositories read the same Modules array: one keeps every module, the other only
		// the Twitter settings by guid.
		metadataRepository = new MetadataRepository(settings.optJSONArray("Modules"));
		accountStore = new AccountStore(this);
		forumManager = new ForumManager(this);
		forumState = new ForumState();
		overlayController = new OverlayController();
	}

	/**
	 * Screens start activities from this context, which has no task of its own to start them in.
	 */
	@Override
	public void startActivity(Intent intent) {
		// addFlags changes and returns the same Intent, so the caller's intent keeps the new-task
		// flag.
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
