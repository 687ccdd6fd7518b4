/*
 * Shows a forum module's account and forum options as two lists of cards inside its host activity,
 * with a refresh action and a search box in the options menu. The module id comes from the
 * fragment arguments, and the module's info is looked up once and shared by the menu, the load
 * tasks and the card lists. ForumLoadTask loads the module info, signs in and fetches the account
 * in the background, then rebuilds both cards from that info and invalidates the menu. Card item
 * clicks and search submissions open other forum activities, each given the same module id.
 * Sign-out clears the stored account and reloads the main activity.
 */
package app.forum.account;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSettingsActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.kripto.future.R;

import app.core.data.forum.ForumModuleInfo;
import app.core.util.ColorUtils;
import app.core.util.ErrorLogger;
import app.core.support.BackgroundTask;
import app.core.support.IconTinter;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the toolbar search box itself: query submission and closing are routed here by
 * setupSearchView.
 */
public class ForumAccountFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    /**
     * Read from the ARG_MODULE_ID argument in onActivityCreated and passed on to every forum
     * activity this fragment starts.
     */
    public long moduleId;
    /**
     * Holds the state that decides which menu actions and card items appear. It stays null until
     * onActivityCreated runs, so anything reading it earlier throws.
     */
    public ForumModuleInfo moduleInfo;
    /**
     * Stays null until the options menu is inflated. onQueryTextSubmit checks for null before
     * collapsing it.
     */
    public MenuItem searchMenuItem = null;
    public SearchView searchView;
    public CardViewNative accountCard;
    public CardViewNative forumCard;
    public ApplicationContext applicationContext;
    /**
     * Holds the most recently started load. The refresh action reads its status so that it does
     * not start a second load while one is still running.
     */
    public ForumLoadTask loadTask;

    /**
     * Runs after onCreate has set applicationContext and after onCreateView, so the cards can be
     * looked up here. Both cards start hidden and are shown by ForumLoadTask once their lists are
     * built.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get arguments
        moduleId = getArguments().getLong("ARG_MODULE_ID");

        // The cards, the menu and both tasks all read this shared instance. Changes the load makes
        // to it are visible to each of them without a further lookup.
        moduleInfo = applicationContext.forumManager.getModuleInfo(moduleId);

        // Looked up through the activity rather than the fragment's view, so the card ids must
        // exist in the activity's view tree by this point.
        accountCard = getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);
        forumCard = getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Load CardView
        loadTask = new ForumLoadTask();
        // Starts the first load. It does not check loadTask, unlike the refresh action.
        loadTask.execute();
    }

    /**
     * Rebuilds the cards when a result comes back for request code 111. Results for any other
     * request code do nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111:
                // Load CardView
                loadTask = new ForumLoadTask();
                loadTask.execute();

                break;
        }
    }

    /**
     * Sets up menu participation and caches the application context before any other lifecycle
     * method needs it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The cast requires that the app's Application class is ApplicationContext. Every method
        // here reaches the forum manager, theme manager and account store through this field.
        applicationContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    /**
     * Search is offered only when the module is enabled or signed in and the host is MainActivity.
     * In every other case the search item is hidden. Any exception is caught and logged, including
     * one from moduleInfo still being null. The load's later menu invalidation rebuilds the menu
     * from the loaded state.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);
            if (moduleInfo.isEnabled() || moduleInfo.isSignedIn()) {
                // Hosts other than MainActivity get no search box, even when the module would
                // allow one.
                if (getActivity() instanceof MainActivity) {
                    // Show search
                    searchMenuItem.setVisible(true);

                    // Get SearchView object.
                    searchView = (SearchView) searchMenuItem.getActionView();

                    // Setup search
                    setupSearchView();

                    // Tint icons to contrast with the action bar
                    if (ColorUtils.contrastColor(applicationContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
                        // Icons are tinted to contrast with the theme's action bar colour. When
                        // contrastColor returns white for the bar (a dark bar), both icons are
                        // tinted white; for any other result they are tinted grey600.
                        refreshItem.setIcon(R.drawable.refresh);
                        IconTinter.tint(applicationContext, refreshItem, R.color.white);

                        searchMenuItem.setIcon(R.drawable.magnify);
                        IconTinter.tint(applicationContext, searchMenuItem, R.color.white);
                    } else {
                        refreshItem.setIcon(R.drawable.refresh);
                        IconTinter.tint(applicationContext, refreshItem, R.color.grey600);

                        searchMenuItem.setIcon(R.drawable.magnify);
                        IconTinter.tint(applicationContext, searchMenuItem, R.color.grey600);
                    }
                } else {
                    // Hidden because the host is not MainActivity.
                    searchMenuItem.setVisible(false);
                }
            } else {
                // Hidden because the module is neither enabled nor signed in.
                searchMenuItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Picks the dark or light layout from the current theme. Both layouts must contain the
     * progress bar with id progress, which showProgress and fadeOutProgress use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        if (applicationContext.themeManager.isDarkTheme()) {
            v = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            v = inflater.inflate(R.layout.forum_account_light, null);
        }

        return v;
    }

    /**
     * Refresh starts a new load only when no load exists or the last one has finished. A tap
     * during a running load is ignored. Every item is still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            if (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                loadTask = new ForumLoadTask();
                loadTask.execute();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes sure this fragment's menu items are shown again each time it resumes.
        setMenuVisibility(true);
    }

    /**
     * Hides the progress bar when its fade-out animation ends. A view animation only changes how
     * the bar is drawn, not its visibility.
     */
    public class ProgressFadeListener implements Animation.AnimationListener {

        public ProgressBar progressBar;

        public ProgressFadeListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Without this the bar would appear again after the fade completes.
            this.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Refreshes the module and syncs all forum data, and is started after sign-out. Its completion
     * step does nothing past checking that the fragment is still added.
     */
    public class ForumRefreshTask extends BackgroundTask<Void, Void, Void> {

        /**
         * Set in doInBackground to whatever refreshModule reports for this module.
         */
        public boolean changed;

        public ForumRefreshTask() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... params) {
            // The refresh runs first, then the sync of all modules.
            changed = applicationContext.forumManager.refreshModule(moduleId);

            // Sync
            applicationContext.forumManager.syncAll();

            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPostExecute(Void result) {

            try {
                // Stops here once the fragment is detached, so nothing touches views that may no
                // longer exist.
                if (!isAdded()) return;

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Loads any missing module data and account, then rebuilds both cards and refreshes the menu.
     * The options menu, onActivityCreated and onActivityResult all start new instances of it.
     */
    public class ForumLoadTask extends BackgroundTask<Void, Void, Boolean> {
        public ForumLoadTask() {
        }

        @Override
        public void onPreExecute() {
            // Shows the progress bar before the work begins. fadeOutProgress hides it again in
            // onPostExecute.
            showProgress();
        }

        /**
         * Each step runs only when its data is missing. For example, if both info and account are
         * null, it calls loadModule, then signIn with the stored name and password if the forum
         * manager has no credentials, then refreshAccount. If both are already set, it does
         * nothing and returns TRUE.
         */
        @Override
        public Boolean doInBackground(Void... params) {

            try {
                // Load data
                if (moduleInfo.info == null) {
                    // Fetches module info that was not loaded yet. The card lists later read
                    // permissions from moduleInfo.
                    applicationContext.forumManager.loadModule(moduleId);
                }

                // Refresh data
                if (moduleInfo.account == null) {
                    // Sign in
                    if (!applicationContext.forumManager.hasCredentials()) {
                        // The user name and password are read from the account store for this
                        // module.
                        String userName = applicationContext.accountStore.readUserName(moduleInfo);
                        String password = applicationContext.accountStore.readPassword(moduleInfo);
                        applicationContext.forumManager.signIn(userName, password);
                    }

                    // Runs whether or not a sign-in was attempted just above.
                    applicationContext.forumManager.refreshAccount(moduleId);
                }

                // Return
                return Boolean.TRUE;
            } catch (Exception ex) {
                // Any failure in loading, sign-in or refresh is logged and reported as FALSE
                // instead of being thrown.
                ErrorLogger.log(ex);
                return Boolean.FALSE;
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        /**
         * Rebuilds both cards whether the load returned TRUE or FALSE, so they show whatever state
         * moduleInfo holds now.
         */
        @Override
        public void onPostExecute(Boolean result) {

            // Returns early once the fragment is detached. The steps below need getActivity() and
            // resources.
            if (!isAdded()) return;

            // Account Card

            // Create a Card
            AccountCardList accountCardList = new AccountCardList(applicationContext);

            // Init Card
            accountCardList.init();

            // Associate a layout to Card
            if (accountCard.getCard() == null) {
                // The first load attaches a card to the view. Later loads replace the card already
                // shown there.
                accountCard.setCard(accountCardList);
            } else {
                accountCard.replaceCard(accountCardList);
            }
            // Shown only now, after onActivityCreated hid it, so the user never sees an empty
            // card.
            accountCard.setVisibility(View.VISIBLE);

            // Forum Card

            // Create a Card
            ForumCardList forumCardList = new ForumCardList(applicationContext);

            // Init Card
            forumCardList.init();

            // Associate a layout to Card
            if (forumCard.getCard() == null) {
                // Same set-or-replace rule as the account card.
                forumCard.setCard(forumCardList);
            } else {
                forumCard.replaceCard(forumCardList);
            }
            // Becomes visible even when the list has no items, which happens when the module
            // allows neither people nor statistics.
            forumCard.setVisibility(View.VISIBLE);

            // Hide progress
            fadeOutProgress();

            // The menu offers search by the loaded state
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Card listing forum-wide pages the module permits. Items are rebuilt from moduleInfo each
     * time a load completes.
     */
    public class ForumCardList extends CardWithList {

        public List<ListObject> items;

        public ForumCardList(Context context) {
            super(context);
        }

        @Override
        public void initCard() {
        }

        /**
         * The row layout follows the current theme. setupChildView expects the row_label,
         * row_value and icon views to be in it.
         */
        @Override
        public int getChildLayoutId() {
            if (applicationContext.themeManager.isDarkTheme()) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Always titled with the forum string. The header's avatarUrl is not set here, so its
         * avatar is hidden.
         */
        @Override
        public CardHeader initCardHeader() {

            // Create a CardHeader
            ForumCardHeader header = new ForumCardHeader(getContext());

            // Set the header title
            header.setTitle(getString(R.string.forum));

            return header;
        }

        /**
         * Adds an item only for each page the module permits, in the order people then statistics.
         * For example, if people may be viewed but statistics may not, the list holds one PEOPLE
         * item. If neither is allowed, the list is empty.
         */
        @Override
        public List<ListObject> initChildren() {
            // Init the list
            items = new ArrayList();

            // People
            if (moduleInfo.canViewPeople()) {
                // The key must match a string tested in ForumCardItem's click handler for the tap
                // to open anything.
                ForumCardItem people = new ForumCardItem(this);
                people.label = getString(R.string.people);
                people.key = "PEOPLE";
                people.iconRes = R.drawable.account_outline;
                items.add(people);
            }

            // Statistics
            if (moduleInfo.canViewStatistics()) {
                // The key STATISTICS routes a tap to the statistics activity.
                ForumCardItem statistics = new ForumCardItem(this);
                statistics.label = getString(R.string.statistics);
                statistics.key = "STATISTICS";
                statistics.iconRes = R.drawable.label_variant_outline;
                items.add(statistics);
            }

            return items;
        }

        /**
         * Fills a recycled row from the item. The value is set even when it is null, so any text
         * left from the row's earlier use is overwritten.
         */
        @Override
        public View setupChildView(int position, ListObject object, View convertView, ViewGroup parent) {
            TextView labelText = convertView.findViewById(R.id.row_label);
            TextView valueText = convertView.findViewById(R.id.row_value);
            ImageView iconView = convertView.findViewById(R.id.icon);

            ForumCardItem forumCardItem = (ForumCardItem) object;

            labelText.setText(forumCardItem.label);
            valueText.setText(forumCardItem.value);
            iconView.setImageResource(forumCardItem.iconRes);
            // Tints the icon with the value text's colour, so icons follow the light or dark row
            // layout without a separate colour resource.
            iconView.setColorFilter(valueText.getCurrentTextColor());

            return convertView;
        }

        /**
         * One row of the forum card. The key string, not the label, decides which activity a tap
         * opens.
         */
        public class ForumCardItem extends DefaultListObject {

            public String label;
            public String value;
            public int iconRes;
            public String key;

            public ForumCardItem(Card card) {
                super(card);
                // Every item gets its click listener when constructed, so no row can be added
                // without one.
                bindClickAction();
            }

            public final void bindClickAction() {

                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView parent, View view, int position, ListObject object) {

                        ForumCardItem item = (ForumCardItem) object;

                        // Each branch starts its activity from the application context with only
                        // the module id. A key that matches no branch does nothing.
                        if (item.key.equals("STATISTICS")) {
                            Intent intent = new Intent(applicationContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            applicationContext.startActivity(intent);
                        } else if (item.key.equals("PEOPLE")) {
                            Intent intent = new Intent(applicationContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            applicationContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Header with an optional remote avatar and a themed title.
         */
        public class ForumCardHeader extends CardHeader {

            public String avatarUrl;

            public ForumCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                if (view == null) return;

                SimpleDraweeView avatar = view.findViewById(R.id.card_header_ico);
                if (avatar != null) {
                    // With no URL the avatar view is hidden instead of showing a placeholder.
                    if (TextUtils.isEmpty(avatarUrl)) {
                        avatar.setVisibility(View.GONE);
                    } else {
                        try {
                            // Builds the avatar request from the URL and reuses the view's old
                            // controller. setAutoPlayAnimations(false) stops animated images from
                            // playing on their own. A bad URL or request error is logged and the
                            // avatar is left as it was.
                            DraweeController controller = Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl))
                                            .build())
                                    .setAutoPlayAnimations(false)
                                    .setOldController(avatar.getController())
                                    .build();

                            avatar.setController(controller);

                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }

                // Retrieve elements
                TextView textView = view.findViewById(R.id.card_header_title);
                if (textView != null) {
                    // mTitle is the title given through setTitle in initCardHeader.
                    textView.setText(mTitle);

                    if (applicationContext.themeManager.isDarkTheme()) {
                        textView.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        textView.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    /**
     * Card of account actions. Its rows depend on whether the module is signed in and on the
     * module's permissions.
     */
    public class AccountCardList extends CardWithList {

        public List<ListObject> items;

        public AccountCardList(Context context) {
            super(context);
        }

        @Override
        public void initCard() {
        }

        @Override
        public int getChildLayoutId() {
            if (applicationContext.themeManager.isDarkTheme()) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Uses the user name as the title and loads the avatar only when signed in with a
         * non-empty name. In every other case the title is the generic account string and
         * avatarUrl stays null, so the header falls back to the default avatar.
         */
        @Override
        public CardHeader initCardHeader() {

            // Create a CardHeader
            AccountCardHeader header = new AccountCardHeader(getContext());

            // Set the header title
            if (moduleInfo.isSignedIn() && !TextUtils.isEmpty(moduleInfo.account.userName)) {
                header.setTitle(moduleInfo.account.userName);
                header.avatarUrl = moduleInfo.account.avatarUrl;
            } else {
                header.setTitle(getString(R.string.account));
            }

            return header;
        }

        /**
         * Builds the rows in a fixed order from the sign-in state and permissions. Signed out with
         * sign-up allowed gives SIGNIN then SIGNUP. Signed in with messages and conversations
         * allowed gives MESSAGE, CONVERSATION, PROFILE and SIGNOUT. The two states never share a
         * row.
         */
        @Override
        public List<ListObject> initChildren() {
            // Init the list
            items = new ArrayList();

            // Sign in
            if (!moduleInfo.isSignedIn()) {
                // Shown to every signed-out user, whatever the module permits.
                AccountCardItem signin = new AccountCardItem(this);
                signin.label = getString(R.string.sign_in);
                signin.key = "SIGNIN";
                signin.iconRes = R.drawable.account_outline;
                items.add(signin);
            }

            // Sign up
            if (!moduleInfo.isSignedIn() && moduleInfo.canSignUp()) {
                // Also needs the module to allow sign-up, so signed-out users of a closed module
                // see only SIGNIN.
                AccountCardItem signup = new AccountCardItem(this);
                signup.label = getString(R.string.sign_up);
                signup.key = "SIGNUP";
                signup.iconRes = R.drawable.account_outline;
                items.add(signup);
            }

            // Messages
            if (moduleInfo.isSignedIn() && moduleInfo.canViewMessages()) {
                // The key MESSAGE opens the messages activity in the click handler.
                AccountCardItem messages = new AccountCardItem(this);
                messages.label = getString(R.string.messages);
                messages.key = "MESSAGE";
                messages.iconRes = R.drawable.message_text_outline;
                items.add(messages);
            }

            // Conversations
            if (moduleInfo.isSignedIn() && moduleInfo.canViewConversations()) {
                AccountCardItem conversations = new AccountCardItem(this);
                conversations.label = getString(R.string.conversations);
                conversations.key = "CONVERSATION";
                conversations.iconRes = R.drawable.message_text_outline;
                items.add(conversations);
            }

            // Profile
            if (moduleInfo.isSignedIn()) {
                // PROFILE and SIGNOUT are added for every signed-in user, with no permission
                // check.
                AccountCardItem profile = new AccountCardItem(this);
                profile.label = getString(R.string.profile);
                profile.key = "PROFILE";
                profile.iconRes = R.drawable.account_outline;
                items.add(profile);
            }

            // Sign out
            if (moduleInfo.isSignedIn()) {
                AccountCardItem signout = new AccountCardItem(this);
                signout.label = getString(R.string.sign_out);
                signout.key = "SIGNOUT";
                signout.iconRes = R.drawable.logout_variant;
                items.add(signout);
            }

            return items;
        }

        /**
         * Same row binding as the forum card: the label, value and icon come from the item, and
         * the icon is tinted with the value text's colour.
         */
        @Override
        public View setupChildView(int position, ListObject object, View convertView, ViewGroup parent) {
            TextView labelText = convertView.findViewById(R.id.row_label);
            TextView valueText = convertView.findViewById(R.id.row_value);
            ImageView iconView = convertView.findViewById(R.id.icon);

            AccountCardItem accountCardItem = (AccountCardItem) object;

            labelText.setText(accountCardItem.label);
            valueText.setText(accountCardItem.value);
            iconView.setImageResource(accountCardItem.iconRes);
            iconView.setColorFilter(valueText.getCurrentTextColor());

            return convertView;
        }

        /**
         * One row of the account card. Each key built in initChildren has a matching branch in the
         * click handler below.
         */
        public class AccountCardItem extends DefaultListObject {

            public String label;
            public String value;
            public int iconRes;
            public String key;

            public AccountCardItem(Card card) {
                super(card);
                bindClickAction();
            }

            public final void bindClickAction() {

                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView parent, View view, int position, ListObject object) {

                        AccountCardItem item = (AccountCardItem) object;

                        // Dispatches on the item key. Most branches start an activity from the
                        // application context with the module id, and a key that matches no branch
                        // does nothing.
                        if (item.key.equals("MESSAGE")) {
                            Intent intent = new Intent(applicationContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            applicationContext.startActivity(intent);

                        } else if (item.key.equals("CONVERSATION")) {
                            Intent intent = new Intent(applicationContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            applicationContext.startActivity(intent);

                        } else if (item.key.equals("SETTINGS")) {
                            Intent intent = new Intent(applicationContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            applicationContext.startActivity(intent);

                        } else if (item.key.equals("PEOPLE")) {
                            Intent intent = new Intent(applicationContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            applicationContext.startActivity(intent);

                        } else if (item.key.equals("PROFILE")) {
                            // Sign-in is checked again at tap time, because the row was built
                            // earlier and the account's name and id are read here.
                            if (moduleInfo.isSignedIn()) {
                                Intent intent = new Intent(applicationContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", moduleInfo.account.userName);
                                intent.putExtra("ARG_USER_ID", moduleInfo.account.userId);
                                applicationContext.startActivity(intent);
                            }
                        } else if (item.key.equals("SIGNIN")) {
                            // Sign-in and sign-up are started through the host activity with
                            // request codes 3 and 7. onActivityResult in this fragment acts only
                            // on code 111.
                            Intent intent = new Intent(applicationContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.key.equals("SIGNUP")) {
                            Intent intent = new Intent(applicationContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);

                        } else if (item.key.equals("SIGNOUT")) {

                            // Asks for confirmation first. Choosing no dismisses the dialog with
                            // no listener, so nothing changes.
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // Sign out
                                                    moduleInfo.account = null;

                                                    // Clear saved account
                                                    applicationContext.accountStore.writeAccount(moduleInfo, null);

                                                    // Clear saved tokens
                                                    applicationContext.accountStore.writeToken(moduleInfo, null);

                                                    // Refresh the forum module in the background
                                                    new ForumRefreshTask().execute();

                                                    // Reload activity
                                                    ((MainActivity) getActivity()).reload(true, false, moduleId);

                                                }
                                            }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }

        /**
         * Header showing the signed-in user's avatar, or a theme-specific default avatar when no
         * URL was set.
         */
        public class AccountCardHeader extends CardHeader {

            public String avatarUrl;

            public AccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                if (view == null) return;

                SimpleDraweeView avatar = view.findViewById(R.id.card_header_ico);
                if (avatar != null) {
                    try {
                        // No URL, as for a signed-out account, picks the bundled default avatar
                        // matching the dark or light theme.
                        if (TextUtils.isEmpty(avatarUrl)) {
                            if (applicationContext.themeManager.isDarkTheme()) {
                                // Loads the avatar from a drawable resource id. The old controller
                                // is reused and animations do not autoplay.
                                DraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark)
                                                .build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(avatar.getController())
                                        .build();

                                avatar.setController(controller);
                            } else {
                                DraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)
                                                .build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(avatar.getController())
                                        .build();

                                avatar.setController(controller);
                            }
                        } else {
                            // Loads the remote avatar. Any failure in this block is logged and
                            // leaves the view unchanged.
                            DraweeController controller = Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl))
                                            .build())
                                    .setAutoPlayAnimations(false)
                                    .setOldController(avatar.getController())
                                    .build();

                            avatar.setController(controller);
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }

                // Retrieve elements
                TextView textView = view.findViewById(R.id.card_header_title);
                if (textView != null) {
                    // The title is the user name or the account string chosen in initCardHeader,
                    // coloured by the current theme.
                    textView.setText(mTitle);

                    if (applicationContext.themeManager.isDarkTheme()) {
                        textView.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        textView.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    /**
     * Returning false leaves typing to the SearchView's default handling. Only a submitted query
     * is acted on.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Opens the forum search for this module with the typed query, then collapses the search box
     * if it is expanded. Returning true marks the submission as handled here, so the SearchView
     * does not run its own search intent.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(applicationContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        applicationContext.startActivity(intent);

        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
        return true;
    }

    /**
     * Returning false lets the SearchView close and clear itself as usual.
     */
    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Configures the toolbar SearchView and registers this fragment for submit and close events.
     * searchView must already be set from the menu item. Any exception is logged, so the menu
     * still builds.
     */
    public final void setupSearchView() {
        try {
            searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            searchView.setIconifiedByDefault(true);
            searchView.setQueryHint(getString(R.string.search));
            // The searchable configuration is taken from the host activity's component. If the
            // search service is unavailable, that step is skipped but the listeners are still
            // attached.
            SearchManager searchManager = (SearchManager) applicationContext.getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                SearchableInfo info = searchManager.getSearchableInfo(getActivity()
                        .getComponentName());
                searchView.setSearchableInfo(info);
            }

            // Without these two registrations, a submitted query would not reach
            // onQueryTextSubmit.
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Fades the progress bar out, and ProgressFadeListener sets it to GONE when the fade ends. It
     * is skipped when the fragment has no view, and errors are logged.
     */
    public final void fadeOutProgress() {
        try {
            if (getView() != null) {
                ProgressBar progressBar = getView().findViewById(R.id.progress);
                Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                fadeOut.setAnimationListener(new ProgressFadeListener(progressBar));
                progressBar.startAnimation(fadeOut);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Makes the progress bar visible at the start of a load. If the fragment has no view yet, the
     * resulting exception is caught and logged, and the load goes on without a visible bar.
     */
    public final void showProgress() {
        try {
            getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
