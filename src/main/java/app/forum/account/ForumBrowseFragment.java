package app.forum.account;

import androidx.fragment.app.Fragment;

/**
 * The child screen its host adds; its own content lies outside this part of the app.
 */
public class ForumBrowseFragment extends Fragment {
}
