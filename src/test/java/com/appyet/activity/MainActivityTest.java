/*
 * Checks which fragment MainActivity puts in R.id.content for each module type, and the arguments
 * it passes. It also checks the action bar colour taken from the theme, that the browse and topic
 * host fragments hold exactly one child after the activity is recreated, and that back pops a
 * host's child back stack before finishing.
 */
package com.appyet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.core.model.forum.DisplayMode;
import app.forum.account.ForumAccountFragment;
import app.forum.account.ForumBrowseFragment;
import app.forum.account.ForumBrowseHostFragment;
import app.forum.account.ForumTopicFragment;
import app.forum.account.ForumTopicHostFragment;
import app.twitter.TwitterFragment;
import com.kripto.future.AppTest;
import com.kripto.future.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTest {

	/**
	 * Returns the fragment MainActivity placed in R.id.content.
	 */
	private static Fragment shown(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void showsEachModuleTypesScreen() {
		// Started without a module id, the activity opens module 1's forum account screen with
		// ARG_MODULE_ID. The Twitter fragment receives its id under ModuleId instead.
		Fragment account = shown(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertTrue(account instanceof ForumAccountFragment);
		assertEquals(1L, account.getArguments().getLong("ARG_MODULE_ID"));
		assertTrue(shown(start(2).get()) instanceof ForumBrowseHostFragment);
		assertTrue(shown(start(3).get()) instanceof ForumTopicHostFragment);
		Fragment twitter = shown(start(4).get());
		assertTrue(twitter instanceof TwitterFragment);
		assertEquals(4L, twitter.getArguments().getLong("ModuleId"));
	}

	@Test
	public void actionBarTakesTheThemeColour() {
		MainActivity activity = start(1).get();
		// The colour is read, by reflection, from the action bar container's private background
		// field, which holds a ColorDrawable.
		Object background = ReflectionHelpers.getField(activity.findViewById(R.id.action_bar_container), "mBackground");
		assertEquals(0xFF3F51B5, ((ColorDrawable) background).getColor());
	}

	@Test
	public void browseHostAddsItsChildOnce() {
		ActivityController<MainActivity> controller = start(2);
		// After recreate, the restored host must not add a second child, so its child manager
		// holds exactly one fragment, found by its tag.
		controller.recreate();
		settle();
		Fragment host = shown(controller.get());
		Fragment child = host.getChildFragmentManager().findFragmentByTag("ForumBrowseFragment");
		assertTrue(child instanceof ForumBrowseFragment);
		assertEquals(1, host.getChildFragmentManager().getFragments().size());
		assertEquals(2L, child.getArguments().getLong("ModuleId"));
	}

	@Test
	public void topicHostAddsItsChildWithTheDisplayMode() {
		ActivityController<MainActivity> controller = start(3);
		controller.recreate();
		settle();
		Fragment host = shown(controller.get());
		Bundle args = host.getChildFragmentManager().findFragmentByTag("ForumTopicFragment").getArguments();
		assertEquals(1, host.getChildFragmentManager().getFragments().size());
		assertTrue(host.getChildFragmentManager().getFragments().get(0) instanceof ForumTopicFragment);
		assertEquals(3L, args.getLong("ARG_MODULE_ID"));
		// Module 3's topic child is given Card as its display mode.
		assertEquals(DisplayMode.Card, args.getSerializable("ARG_DISPLAY_MODE"));
	}

	@Test
	public void backPopsTheHostsChildBackStack() {
		MainActivity activity = start(2).get();
		FragmentManager children = shown(activity).getChildFragmentManager();
		// Pushes a plain fragment over the browse child onto the host's child back stack.
		children.beginTransaction().replace(R.id.forum_browse_root_frame, new Fragment()).addToBackStack(null).commit();
		settle();
		// The first back pops that fragment, restoring the browse fragment, without finishing. The
		// second back, with the child stack empty, finishes the activity.
		activity.onBackPressed();
		settle();
		assertEquals(0, children.getBackStackEntryCount());
		assertTrue(children.findFragmentById(R.id.forum_browse_root_frame) instanceof ForumBrowseFragment);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
