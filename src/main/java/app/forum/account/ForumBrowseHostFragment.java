/*
 * Shows the forum browser by placing a child fragment into this fragment's frame. onCreateView
 * reads the module id from the arguments and inflates the root layout. onActivityCreated then
 * queues a runnable that adds a ForumBrowseFragment carrying that id, unless a child with the same
 * tag already exists. onResume registers a callback with MainActivity for this fragment.
 */
package app.forum.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.core.callback.ActivityFragmentCallback;
import app.core.util.ErrorLogger;

import androidx.fragment.app.FragmentTransaction;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.kripto.future.R;

public class ForumBrowseHostFragment extends Fragment {

	public ApplicationContext appContext;
	public long moduleId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// A zero delay still defers the child transaction to a later message, so it runs after
			// this lifecycle callback has returned.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					// The fragment can be detached before the queued runnable runs; in that case
					// nothing is added.
					if (!isAdded()) {
						return;
					}
					// Check whether the browse fragment is already shown, add it if not
					Fragment content = getChildFragmentManager().findFragmentByTag("ForumBrowseFragment");
					// Looking up by tag means a child restored after recreation is kept, so no
					// duplicate is added.
					if (content == null) {
						// Make new fragment to show the forum browser
						content = new ForumBrowseFragment();
						Bundle args = new Bundle();
						// moduleId was set in onCreateView, which runs before onActivityCreated.
						// The child therefore gets the host's module id.
						args.putLong("ModuleId", moduleId);
						content.setArguments(args);
						content.setRetainInstance(true);

						// Execute a transaction, replacing any existing fragment
						// with this one inside the frame
						FragmentTransaction ft = getChildFragmentManager().beginTransaction();
						ft.replace(R.id.forum_browse_root_frame, content, "ForumBrowseFragment");
						// The new child animates in with the fragment open transition.
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.commit();
					}
				}
			}, 0);

		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a "ModuleId" entry, getLong returns 0.
		moduleId = getArguments().getLong("ModuleId");
		return inflater.inflate(R.layout.forum_browse_root, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			setMenuVisibility(true);
			MainActivity activity = (MainActivity) this.getActivity();
			// The callback is registered again on every resume, so the activity routes its calls
			// to whichever fragment resumed last.
			activity.setFragmentCallback(new ActivityFragmentCallback(activity, this));
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

}
