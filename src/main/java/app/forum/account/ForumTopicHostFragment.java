/*
 * Hosts a single ForumTopicFragment inside its own layout frame and passes on the module id and
 * display mode it was given. onCreateView reads both values from the arguments. onActivityCreated
 * runs after that, so by the time it posts a runnable the fields are already filled. The runnable
 * adds the child under a fixed tag only when no child with that tag exists yet. Whenever the menu
 * becomes visible inside a MainActivity, the fragment registers itself as that activity's fragment
 * callback.
 */
package app.forum.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.kripto.future.R;

import app.core.callback.ActivityFragmentCallback;
import app.core.model.forum.DisplayMode;

public class ForumTopicHostFragment extends Fragment {
	private ApplicationContext appContext;
	private long moduleId;
	private DisplayMode displayMode;

	public ForumTopicHostFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A Handler built with no Looper argument binds to the current thread's looper. That is
		// the main thread here, because lifecycle callbacks run on it.
		Handler h = new Handler();

		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The posted runnable only runs after the current message finishes, and the
				// fragment may be detached by then. Returning early keeps the code from working
				// with a child fragment manager that no longer belongs to an attached fragment.
				if (!isAdded()) {
					return;
				}
				Fragment f = getChildFragmentManager().findFragmentByTag("ForumTopicFragment");
				// After recreation the child fragment manager may have restored the tagged child
				// already. The tag lookup keeps a second copy from being stacked into the frame.
				if (f == null) {
					f = new ForumTopicFragment();
					Bundle args = new Bundle();
					args.putLong("ARG_MODULE_ID", moduleId);
					args.putSerializable("ARG_DISPLAY_MODE", displayMode);
					f.setArguments(args);
					f.setRetainInstance(true);
					FragmentTransaction ft = getChildFragmentManager().beginTransaction();
					ft.replace(R.id.forum_topic_root_frame, f, "ForumTopicFragment");
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
				}
			}
		}, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		moduleId = args.getLong("ARG_MODULE_ID");
		displayMode = (DisplayMode) args.getSerializable("ARG_DISPLAY_MODE");

		return inflater.inflate(R.layout.forum_topic_root, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuVisibility(true);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Passing false does nothing here, so whatever callback was registered earlier stays on
		// the activity.
		if (menuVisible && getActivity() instanceof MainActivity) {
			MainActivity activity = (MainActivity) getActivity();
			if (activity != null)
				activity.setFragmentCallback(new ActivityFragmentCallback(activity, this));
		}
	}
}
