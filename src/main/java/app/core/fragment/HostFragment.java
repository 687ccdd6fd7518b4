package app.core.fragment;

import androidx.fragment.app.Fragment;

/**
 * A fragment that hosts other screens as its children and keeps the toolbar for them.
 */
public abstract class HostFragment extends Fragment {
}
