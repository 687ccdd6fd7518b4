package app.core.callback;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Ties the host activity to the fragment it shows, so that back first steps back inside the
 * fragment.
 */
public class ActivityFragmentCallback {
	private final Fragment fragment;

	public ActivityFragmentCallback(Activity activity, Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Pops the fragment's child back stack; false when it holds nothing.
	 */
	public boolean popChildBackStack() {
		if (!fragment.isAdded()) {
			return false;
		}
		FragmentManager children = fragment.getChildFragmentManager();
		if (children.getBackStackEntryCount() == 0) {
			return false;
		}
		children.popBackStack();
		return true;
	}
}
