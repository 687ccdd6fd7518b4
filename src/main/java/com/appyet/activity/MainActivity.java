/*
 * Shows one module's screen in the content container, choosing the fragment by the module's Type,
 * and handles back presses and results for that screen. On first creation it opens the module
 * named by the ModuleId extra, or the first module in the settings. A child screen can register an
 * ActivityFragmentCallback so that back first pops the screen's own back stack. It also shows and
 * hides the action bar, header and footer for the fragments it hosts.
 */
package com.appyet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.kripto.future.R;

import app.core.callback.ActivityFragmentCallback;
import app.core.model.forum.DisplayMode;
import app.forum.account.ForumAccountFragment;
import app.forum.account.ForumBrowseHostFragment;
import app.forum.account.ForumTopicHostFragment;
import app.twitter.TwitterFragment;

/**
 * Shows the screen of one module: the one named by the intent's long extra ModuleId, else the first.
 */
public class MainActivity extends AppCompatActivity {
	private ApplicationContext appContext;
	private ActivityFragmentCallback fragmentCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplicationContext();
		setContentView(R.layout.main);
		appContext.overlayController.setView(findViewById(R.id.overlay));
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.themeManager.getTheme().ActionBarBgColor)));
		// On recreation the FragmentManager restores the shown fragment itself, so a reload here
		// would only replace it and lose its state.
		if (savedInstanceState == null) {
			// Needs at least one module in the settings; get(0) on an empty list throws.
			long firstModuleId = appContext.moduleRepository.getModules().get(0).Id;
			reload(false, false, getIntent().getLongExtra("ModuleId", firstModuleId));
		}
	}

	/**
	 * Shows the module's screen afresh, by the module's type.
	 */
	public void reload(boolean resetToolbar, boolean addToBackStack, long moduleId) {
		// moduleId must name a module in the settings; getModule returns null otherwise.
		Module module = appContext.moduleRepository.getModule(moduleId);
		Fragment fragment;
		Bundle args = new Bundle();
		// The argument key differs by screen: ForumBrowse and Twitter read ModuleId, the other two
		// read ARG_MODULE_ID.
		if (module.Type.equals("ForumAccount")) {
			fragment = new ForumAccountFragment();
			args.putLong("ARG_MODULE_ID", moduleId);
		} else if (module.Type.equals("ForumBrowse")) {
			fragment = new ForumBrowseHostFragment();
			args.putLong("ModuleId", moduleId);
		} else if (module.Type.equals("ForumTopics")) {
			fragment = new ForumTopicHostFragment();
			args.putLong("ARG_MODULE_ID", moduleId);
			// DisplayMode must be exactly List or Card; valueOf throws on any other name and on
			// null.
			args.putSerializable("ARG_DISPLAY_MODE", DisplayMode.valueOf(module.DisplayMode));
		} else {
			fragment = new TwitterFragment();
			args.putLong("ModuleId", moduleId);
		}
		fragment.setArguments(args);
		setTitle(module.getName());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment);
		// With the back stack, back returns to the previous module's screen instead of leaving the
		// activity.
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
		if (resetToolbar) {
			resetToolbar();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A finished sign-in (3) or sign-up (7) reaches the shown screen as its reload code, 111
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content);
		if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK && shown != null) {
			shown.onActivityResult(111, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// A registered callback gets the first back press; only when its fragment is detached or
		// its child back stack is empty does the activity handle back itself.
		if (fragmentCallback == null || !fragmentCallback.popChildBackStack()) {
			super.onBackPressed();
		}
	}

	public void setFragmentCallback(ActivityFragmentCallback callback) {
		fragmentCallback = callback;
	}

	public void setHeaderViewVisibility(int visibility) {
		findViewById(R.id.header).setVisibility(visibility);
	}

	public void setFooterViewVisibility(int visibility) {
		findViewById(R.id.footer).setVisibility(visibility);
	}

	public void resetToolbar() {
		showToolbar(null);
	}

	public boolean isToolbarVisible() {
		return getSupportActionBar().isShowing();
	}

	/**
	 * Hides the action bar, then runs after, if given.
	 */
	public void hideToolbar(Runnable after) {
		getSupportActionBar().hide();
		if (after != null) {
			after.run();
		}
	}

	/**
	 * Shows the action bar, then runs after, if given.
	 */
	public void showToolbar(Runnable after) {
		getSupportActionBar().show();
		if (after != null) {
			after.run();
		}
	}
}
