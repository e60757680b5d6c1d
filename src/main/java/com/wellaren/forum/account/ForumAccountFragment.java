/*
 * Shows a forum module's account screen as two list cards: one for account actions and one for
 * browsing people and statistics. onActivityCreated reads the module id, fetches the matching
 * ForumAccount, hides both cards and starts LoadCardsTask. In the background that task loads the
 * forum config if it is missing and signs in when no user is set. On the UI thread it then
 * rebuilds both cards from the account and fades out the progress bar. The fragment shares
 * applicationContext, moduleId and forumAccount with every nested card, row and task. The refresh
 * menu item and request code 111 reuse the same load, and search hands off to ForumSearchActivity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.movie.news.app.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own SearchView listener. A submitted query leaves this screen for
 * ForumSearchActivity, while close and text-change events return false and so keep the widget's
 * default handling.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Set in onCreate, which runs before onCreateView and onActivityCreated, both of which read
     * config and stores through it.
     */
    protected ApplicationContext applicationContext;
    /**
     * Read from the ARG_MODULE_ID argument in onActivityCreated, and stays 0 until then. Every
     * store call and every started activity receives this id.
     */
    protected long moduleId;
    /**
     * Holds the latest card load. Refresh starts a new one only when this is null or FINISHED,
     * while onActivityCreated and onActivityResult replace it without checking.
     */
    private LoadCardsTask loadTask;
    /**
     * Both card views stay GONE until the first onPostExecute fills them, so a half-built card is
     * never shown.
     */
    private CardViewNative accountCard;
    private CardViewNative browseCard;
    private SearchView searchView;
    /**
     * Stays null until onCreateOptionsMenu runs. onQueryTextSubmit collapses it, which depends on
     * the menu having been created first.
     */
    protected MenuItem searchMenuItem = null;
    /**
     * This single object is shared by the load task, the menu, both cards and the sign-out
     * handler, which clears its user field. Each rebuild therefore reads whatever state these have
     * left on it.
     */
    private ForumAccount forumAccount;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, so the refresh and search items
        // would not appear.
        setHasOptionsMenu(true);
        this.applicationContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Only the exact, case-sensitive string DARK selects the dark layout; any other value gets
        // the light one.
        if (applicationContext.configManager.metadata.PrimaryBgColor.equals("DARK")) {
            view = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_account_light, null);
        }
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the key is absent, getLong returns 0, and the account is then looked up for module
        // 0.
        this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        this.forumAccount = this.applicationContext.forumStore.getAccount(moduleId);

        // The cards are found in the activity's view hierarchy rather than in getView(), and they
        // stay hidden until the load finishes.
        accountCard = getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);
        browseCard = getActivity().findViewById(R.id.card_forum);
        browseCard.setVisibility(View.GONE);
        // The first load starts only after forumAccount is set, because loadSession and both cards
        // read it.
        loadTask = new LoadCardsTask();
        loadTask.execute(new Void[0]);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        // Any exception during menu setup, including a failed color parse, is logged here and
        // leaves the items as already inflated or configured.
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

            searchMenuItem = menu.findItem(R.id.menu_search);
            // Search needs guest search support or a signed-in user, and MainActivity as host.
            // LoadCardsTask invalidates the menu after each load, so this check is re-evaluated
            // against fresh sign-in state.
            if ((forumAccount.supportsGuestSearch() || forumAccount.isSignedIn()) && (this.getActivity() instanceof MainActivity)) {
                searchMenuItem.setVisible(true);

                searchView = (SearchView) searchMenuItem.getActionView();
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // When the system search service exists, the activity's searchable
                    // configuration is bound to the view; a null manager just skips that step.
                    SearchManager searchManager = (SearchManager) applicationContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        SearchableInfo info = searchManager.getSearchableInfo(this.getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }

                    // These listeners route submits and closes back into this fragment's
                    // onQueryTextSubmit and onClose.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // Icons follow contrast with the action bar color. A WHITE contrast result selects
                // white icons, and any other result selects black. Color.parseColor throws on a
                // malformed ActionBarBgColor, and the outer catch logs it.
                int iconColor = ColorUtils.getContrastColor(Color.parseColor(applicationContext.configManager.metadata.ActionBarBgColor));
                if (iconColor == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                searchMenuItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // This guard stops overlapping loads: a refresh tapped while a load is still
                // running does nothing. In every case the item is then passed to the superclass
                // handler.
                if ((loadTask == null) || (loadTask.status == BackgroundTask.Status.FINISHED)) {
                    loadTask = new LoadCardsTask();
                    loadTask.execute(new Void[0]);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload, and it starts a new task even if one is
        // running. Other codes fall through to the superclass alone.
        if (requestCode == 111) {
            loadTask = new LoadCardsTask();
            loadTask.execute(new Void[0]);
        }
    }


    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The module id and the raw query go to ForumSearchActivity. Collapsing the action view
        // then returns the bar to its icon, and returning true marks the submit as handled.
        Intent intent = new Intent(applicationContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        applicationContext.startActivity(intent);

        searchMenuItem.collapseActionView();
        return true;
    }

    /**
     * onPreExecute shows the progress bar, doInBackground prepares config and session, and
     * onPostExecute rebuilds both cards and fades the bar out.
     */
    private final class LoadCardsTask extends BackgroundTask {
        @Override
        protected final void onPreExecute() {
            try {
                // getView() can be null if the view is not created yet, and the resulting
                // exception is only logged.
                ProgressBar progressBar = getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            return loadSession();
        }

        /**
         * Config is loaded only when absent, and sign-in runs only when no user is set, so a
         * repeat load with both present makes neither store call. Any exception is logged and
         * gives false. onPostExecute rebuilds the cards whether the result is true or false.
         */
        private Boolean loadSession() {
            try {
                if (forumAccount.config == null) {
                    applicationContext.forumStore.loadForumConfig(moduleId);
                }

                if (forumAccount.user == null) {
                    // Saved credentials are copied into forumStore only when it holds none, so
                    // credentials already set there take precedence over the credential store.
                    if (!applicationContext.forumStore.hasCredentials()) {
                        String username = applicationContext.credentialStore.getUserName(forumAccount);
                        String password = applicationContext.credentialStore.getPassword(forumAccount);
                        applicationContext.forumStore.setCredentials(username, password);
                    }

                    // signIn runs whenever user is null, using whatever credentials forumStore
                    // holds at this point.
                    applicationContext.forumStore.signIn(moduleId);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
            return true;
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(final Object result) {
            // The fragment may have been detached while the task ran, and the card code below
            // calls getActivity and getString, which need an attached fragment.
            if (isAdded()) {
                // The menu's search item follows the config and sign-in state loaded just now.
                getActivity().invalidateOptionsMenu();
                // A new card object is created on every load, so its header and rows reflect the
                // current forumAccount rather than the previous load's.
                ForumAccountCard card = new ForumAccountCard(applicationContext);
                card.w();

                // On the first load the view has no card and gets it through setCard. On later
                // loads the new card is passed to the view's a method instead.
                if (accountCard.getCard() == null) {
                    accountCard.setCard(card);
                } else {
                    accountCard.a(card);
                }
                accountCard.setVisibility(View.VISIBLE);


                // The browse card follows the same first-load versus reload branching as the
                // account card above.
                ForumBrowseCard forumCard = new ForumBrowseCard(applicationContext);
                forumCard.w();

                if (browseCard.getCard() == null) {
                    browseCard.setCard(forumCard);
                } else {
                    browseCard.a(forumCard);
                }
                browseCard.setVisibility(View.VISIBLE);

                try {
                    // getView can be null even while the fragment is added, and then the fade is
                    // skipped. A view animation does not change visibility, so the listener sets
                    // GONE once the fade ends.
                    if (getView() != null) {
                        ProgressBar progressBar = getView().findViewById(R.id.progress);
                        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        fadeOut.setAnimationListener(new HideProgressListener(progressBar));
                        progressBar.startAnimation(fadeOut);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);

                }
            }
        }
    }

    /**
     * Runs forumStore.signOut off the UI thread and then drops the store's session data and cache.
     */
    private final class SignOutTask extends BackgroundTask {

        private boolean signOutResult;

        @Override
        protected final void onPreExecute() {

        }

        @Override
        protected final Object doInBackground() {
            signOutResult = applicationContext.forumStore.signOut(moduleId);
            // The session fields are cleared after signOut returns, whatever result it gave.
            applicationContext.forumStore.sessionData = null;
            applicationContext.forumStore.sessionCache = null;
            return null;
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(final Object result) {
            try {
                ForumAccountFragment.this.isAdded();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Keeps the progress bar it was created for and hides it when the animation ends; start and
     * repeat need no action.
     */
    final class HideProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressListener(final ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(final Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(final Animation animation) {
        }

        @Override
        public final void onAnimationEnd(final Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Each row is a ForumBrowseItem, and its action string decides which activity is started.
     */
    public final class ForumBrowseCard extends a_2 {
        private List<a_2.c_2> items;

        public ForumBrowseCard(Context context) {
            super(context);
        }

        @Override
        protected final i a() {
            // This header never receives an imageUrl, so its a method finds it empty and hides the
            // logo.
            ForumBrowseHeader header = new ForumBrowseHeader(v);
            header.A = ForumAccountFragment.this.getString(R.string.forum);
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<a_2.c_2> c() {
            // A new list is built on each call, so a later call reflects any change in config or
            // sign-in state.
            items = new ArrayList<a_2.c_2>();

            // People is listed only when config is loaded, people is not hidden, and either
            // guestPeopleAccess is exactly "1" or the user is signed in. For example, a guest with
            // guestPeopleAccess "0" gets only the Statistics row, which is always added.
            if ((forumAccount.config != null && !forumAccount.isPeopleHidden())
                    && ((forumAccount.config.guestPeopleAccess != null && forumAccount.config.guestPeopleAccess.equals("1")) || forumAccount.isSignedIn())) {
                ForumBrowseItem item = new ForumBrowseItem(this);
                item.label = getString(R.string.people);
                item.action = "PEOPLE";
                item.iconResId = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            ForumBrowseItem item = new ForumBrowseItem(this);
            item.label = getString(R.string.statistics);
            item.action = "STATISTICS";
            item.iconResId = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);
            return items;
        }

        @Override
        public final int d() {
            if (applicationContext.configManager.metadata.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * The cast assumes every row in this card is a ForumBrowseItem. This card never sets
         * value, so setText receives null and that field shows empty.
         */
        @Override
        public final View a(final a_2.c_2 listItem, View contentView) {
            TextView lbl = contentView.findViewById(R.id.row_label);
            TextView val = contentView.findViewById(R.id.row_value);
            ImageView ico = contentView.findViewById(R.id.icon);
            ForumBrowseItem item = (ForumBrowseItem) listItem;

            lbl.setText(item.label);
            val.setText(item.value);
            ico.setImageResource(item.iconResId);
            // The icon tint is a fixed color with alpha 200, the same in both themes.
            ico.setColorFilter(Color.argb(200, 60, 178, 239));
            return contentView;
        }

        /**
         * The callback passed to a in the constructor casts the item back and dispatches on
         * action. STATISTICS starts ForumStatisticsActivity and PEOPLE starts ForumPeopleActivity,
         * both with the module id; any other action does nothing.
         */
        public final class ForumBrowseItem extends a_2.a_3 {
            public String label;
            public String value;
            public int iconResId;
            public String action;

            public ForumBrowseItem(b_2 card) {
                super(card);
                a(new a_2.d_2() {
                    @Override
                    public void a(final a_2.c_2 listItem) {
                        ForumBrowseItem item = (ForumBrowseItem) listItem;
                        if (item.action.equals("STATISTICS")) {
                            Intent intent = new Intent(applicationContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            applicationContext.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(applicationContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            applicationContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        public final class ForumBrowseHeader extends i {
            public String imageUrl;

            public ForumBrowseHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * An empty or null imageUrl hides the logo; otherwise the image is set from the parsed
             * URI, and any failure is logged. The title is then set from A and colored by theme.
             */
            @Override
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView logo = view.findViewById(R.id.card_header_ico);
                    if (logo != null) {
                        if (TextUtils.isEmpty(imageUrl)) {
                            logo.setVisibility(View.GONE);
                        } else {
                            try {
                                Uri imgUri = Uri.parse(imageUrl);
                                logo.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(imgUri).a())
                                        .a(false)
                                        .a(logo.getController())
                                        .c());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView title = view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);

                        // The title color uses the same DARK check as the layouts, so it matches
                        // the inflated theme.
                        if (applicationContext.configManager.metadata.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
                        }

                    }
                }
            }
        }
    }

    /**
     * The header and every row depend on whether forumAccount is signed in.
     */
    public final class ForumAccountCard extends a_2 {
        private List<a_2.c_2> items;

        public ForumAccountCard(Context context) {
            super(context);
        }

        @Override
        protected final i a() {
            ForumAccountHeader header = new ForumAccountHeader(v);
            // A signed-in user with a non-empty userName gets that name and avatar. Otherwise the
            // header shows the generic account title and leaves imageUrl null, so the header shows
            // the theme's default avatar.
            if (forumAccount.isSignedIn() && !TextUtils.isEmpty(forumAccount.user.userName)) {
                header.A = forumAccount.user.userName;
                header.imageUrl = forumAccount.user.avatarUrl;
            } else {
                header.A = ForumAccountFragment.this.getString(R.string.account);
            }
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<a_2.c_2> c() {
            // Rows depend on sign-in state. A guest sees Sign in, plus Sign up when signUpEnabled
            // is exactly "1". A signed-in user sees Messages and Conversations when supported,
            // then Profile and Sign out. For example, signed in with messages supported but not
            // conversations gives Messages, Profile and Sign out.
            items = new ArrayList<a_2.c_2>();

            if ((!forumAccount.isSignedIn())) {
                ForumAccountItem item = new ForumAccountItem(this);
                item.label = getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Sign up also requires loaded config, so a guest whose config failed to load sees
            // only Sign in.
            if ((!forumAccount.isSignedIn()) && (forumAccount.config != null && forumAccount.config.signUpEnabled != null && forumAccount.config.signUpEnabled.equals("1"))) {
                ForumAccountItem item = new ForumAccountItem(this);
                item.label = getString(R.string.sign_up);
                item.action = "SIGNUP";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            if ((forumAccount.isSignedIn()) && (forumAccount.supportsMessages())) {
                ForumAccountItem item = new ForumAccountItem(this);
                item.label = getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if ((forumAccount.isSignedIn()) && forumAccount.supportsConversations()) {
                ForumAccountItem item = new ForumAccountItem(this);
                item.label = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (forumAccount.isSignedIn()) {
                ForumAccountItem item = new ForumAccountItem(this);
                item.label = getString(R.string.profile);
                item.action = "PROFILE";
                item.iconResId = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

            if ((forumAccount.isSignedIn())) {
                ForumAccountItem item = new ForumAccountItem(this);
                item.label = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }


            return items;
        }

        @Override
        public final int d() {
            // Same theme-based row layout choice as the browse card.
            if (applicationContext.configManager.metadata.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public final View a(final a_2.c_2 listItem, final View contentView) {
            TextView lbl = contentView.findViewById(R.id.row_label);
            TextView val = contentView.findViewById(R.id.row_value);
            ImageView ico = contentView.findViewById(R.id.icon);
            ForumAccountItem item = (ForumAccountItem) listItem;

            lbl.setText(item.label);
            val.setText(item.value);
            ico.setImageResource(item.iconResId);
            ico.setColorFilter(Color.argb(200, 60, 178, 239));
            return contentView;
        }


        public final class ForumAccountHeader extends i {
            public String imageUrl;

            public ForumAccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * Unlike the browse header, the logo is always shown. An empty imageUrl uses the
             * theme's default avatar drawable, and otherwise the URI is used. An exception is
             * logged, and the logo keeps its previous controller.
             */
            @Override
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView logo = view.findViewById(R.id.card_header_ico);
                    if (logo != null) {
                        try {
                            if (TextUtils.isEmpty(imageUrl)) {
                                if (applicationContext.configManager.metadata.PrimaryBgColor.equals("DARK")) {
                                    logo.setController(com.facebook.drawee.a.a.a_2.a.b()
                                            .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a())
                                            .a(false)
                                            .a(logo.getController())
                                            .c());
                                } else {
                                    logo.setController(com.facebook.drawee.a.a.a_2.a.b()
                                            .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a())
                                            .a(false)
                                            .a(logo.getController())
                                            .c());
                                }
                            } else {
                                Uri imgUri = Uri.parse(imageUrl);
                                logo.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(imgUri).a())
                                        .a(false)
                                        .a(logo.getController())
                                        .c());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }

                    TextView title = view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);

                        // Title color follows the theme in the same way as the browse header.
                        if (applicationContext.configManager.metadata.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * The callback passed to a in the constructor dispatches on the row's action. SIGNIN and
         * SIGNUP are started through the hosting activity with request codes 3 and 7. The other
         * actions are started from the application context.
         */
        public final class ForumAccountItem extends a_2.a_3 {
            public String label;
            public String value;
            public int iconResId;
            public String action;

            public ForumAccountItem(b_2 card) {
                super(card);
                a(new a_2.d_2() {
                    @Override
                    public void a(final a_2.c_2 listItem) {


                        ForumAccountItem item = (ForumAccountItem) listItem;
                        if (item.action.equals("MESSAGE")) {
                            Intent intent = new Intent(applicationContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            applicationContext.startActivity(intent);
                        } else if (item.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(applicationContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            applicationContext.startActivity(intent);
                        } else if (item.action.equals("SETTINGS")) {
                            Intent intent = new Intent(applicationContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            applicationContext.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(applicationContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            applicationContext.startActivity(intent);
                        } else if (item.action.equals("PROFILE")) {
                            // Sign-in state is checked again at dispatch time, because user is
                            // read for both extras below.
                            if (forumAccount.isSignedIn()) {
                                Intent intent = new Intent(applicationContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", forumAccount.user.userName);
                                intent.putExtra("ARG_USER_ID", forumAccount.user.userId);
                                applicationContext.startActivity(intent);
                            }
                        } else if (item.action.equals("SIGNIN")) {
                            Intent intent = new Intent(applicationContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.action.equals("SIGNUP")) {
                            Intent intent = new Intent(applicationContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.action.equals("SIGNOUT")) {
                            // The confirmation dialog gates sign-out: No dismisses it with no
                            // further action, and Yes runs the steps below on the UI thread.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // remove stored account first
                                            forumAccount.user = null;
                                            // These are the values loadSession copies into
                                            // forumStore whenever forumStore has no credentials.
                                            applicationContext.credentialStore.setUserName(forumAccount, null);
                                            applicationContext.credentialStore.setPassword(forumAccount, null);

                                            // then sign out in the background
                                            SignOutTask signOutTask = new SignOutTask();
                                            // execute returns at once, so the refreshAccountState
                                            // call that follows can run before the background
                                            // sign-out completes.
                                            signOutTask.execute(new Void[0]);

                                            ((MainActivity) getActivity()).refreshAccountState();
                                        }

                                    })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                });
            }
        }
    }
}
