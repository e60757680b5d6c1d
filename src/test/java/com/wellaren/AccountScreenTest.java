/*
 * Drives the account screen end to end under Robolectric against a local forum server. Each test
 * starts that server with its own edit of the server's data, then reads the account and forum
 * cards' titles and rows through helper functions. Within one test the application object survives
 * from launch to launch, and with it the forum store and the stored credentials. A test that
 * launches twice therefore stops the server in between and seeds credentials before the later
 * launch. Loading runs through BackgroundTask, so assertions on loaded content wait with await
 * instead of reading right after setup.
 */
package com.wellaren;

import static com.wellaren.ForumTestSupport.await;
import static com.wellaren.ForumTestSupport.click;
import static com.wellaren.ForumTestSupport.loadTask;
import static com.wellaren.ForumTestSupport.rows;
import static com.wellaren.ForumTestSupport.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.movie.news.app.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.task.BackgroundTask;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {
    /**
     * This is the same application every launch uses, so store and credential state set here is
     * what the activity sees.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    private ForumServer server;
    private MainActivity activity;
    /**
     * The account and forum cards; each launch reassigns them to the newest activity's views.
     */
    private CardViewNative account;
    private CardViewNative forum;

    @After
    public void stopServer() {
        // A test that fails before starting a server leaves this null.
        if (server != null) {
            server.stop();
        }
    }

    private void launch(ForumTestSupport.DataChange change) throws Exception {
        server = ForumTestSupport.startServer(app, change);
        // The app loads a forum's config once; a launch here starts as the app does, with none.
        app.forumStore.getAccount(1).config = null;
        // setup() takes the activity through creation to a visible state, which shows the account
        // fragment and starts its load.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        account = activity.findViewById(R.id.card_account);
        forum = activity.findViewById(R.id.card_forum);
        // The forum card turns visible only once the load has finished, including any sign-in from
        // stored credentials, so callers read the cards without waiting again.
        await(() -> forum.getVisibility() == View.VISIBLE);
    }

    private void storeCredentials(String userName, String password) {
        // The key is the settings' module id, the same one the sign-in screen writes, so the next
        // launch finds these credentials.
        ForumAccount forumAccount = app.forumStore.getAccount(app.configManager.metadata.ForumModuleId);
        app.credentialStore.setUserName(forumAccount, userName);
        app.credentialStore.setPassword(forumAccount, password);
    }

    @Test
    public void guestSeesSignInSignUpPeopleAndStatistics() throws Exception {
        // An empty change serves the server's data unchanged; a guest then sees the default rows.
        launch(data -> { });
        assertEquals("Account", title(account));
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(account));
        assertEquals(Arrays.asList("People", "Statistics"), rows(forum));
    }

    @Test
    public void rowsFollowConfigFlagsAndSignInState() throws Exception {
        launch(data -> {
            // Removing signUpEnabled drops the Sign up row, and guestPeopleAccess "0" drops People
            // for a guest.
            data.getJSONObject("config").remove("signUpEnabled");
            data.getJSONObject("config").put("guestPeopleAccess", "0");
        });
        assertEquals(Arrays.asList("Sign in"), rows(account));
        assertEquals(Arrays.asList("Statistics"), rows(forum));
        // Stopped so that the next launch can start a new server with different data.
        server.stop();

        // With credentials stored, the next launch signs in as bob during its load.
        storeCredentials("bob", "builder");
        launch(data -> {
            data.getJSONObject("config").put("privateMessages", "0").put("guestPeopleAccess", "0");
        });
        // privateMessages "0" hides Messages for the signed-in member.
        assertEquals(Arrays.asList("Conversations", "Profile", "Sign out"), rows(account));
        assertEquals("signed in, people show without guest access", Arrays.asList("People", "Statistics"), rows(forum));
        server.stop();

        // The credentials are still stored, so this third launch signs in again; hidePeople hides
        // People even for a member, and conversations "0" drops Conversations.
        launch(data -> data.getJSONObject("config").put("hidePeople", "1").put("conversations", "0"));
        assertEquals(Arrays.asList("Messages", "Profile", "Sign out"), rows(account));
        assertEquals(Arrays.asList("Statistics"), rows(forum));
    }

    @Test
    public void signInScreenSignsInAndTheAccountCardShowsTheMember() throws Exception {
        launch(data -> { });
        click(account, "Sign in");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 3 is one of the two codes MainActivity.onActivityResult reacts to.
        assertEquals(3, started.requestCode);
        assertEquals(ForumSignInActivity.class.getName(), started.intent.getComponent().getClassName());

        // The sign-in screen is built from the exact intent the account screen started, so it
        // receives the same module id extra.
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
        ((TextView) signIn.findViewById(R.id.user_name)).setText("alice");
        ((TextView) signIn.findViewById(R.id.password)).setText("wonderland");
        signIn.findViewById(R.id.sign_in_button).performClick();
        // The sign-in task runs on the background worker; finishing shows that onPostExecute took
        // the success branch.
        await(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("alice", app.credentialStore.getUserName(app.forumStore.getAccount(1)));

        // Delivers the finished screen's result to MainActivity, whose onActivityResult for code 3
        // calls refreshAccountState and reloads the card.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        await(() -> title(account).equals("alice"));
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(account));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
        // Starts only the server and builds the sign-in screen directly with module 1 in its
        // intent, without any account screen.
        server = ForumTestSupport.startServer(app, data -> { });
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class,
                new Intent(app, ForumSignInActivity.class).putExtra("ARG_MODULE_ID", 1L)).setup().get();
        ((TextView) signIn.findViewById(R.id.user_name)).setText("alice");
        ((TextView) signIn.findViewById(R.id.password)).setText("rabbit");
        signIn.findViewById(R.id.sign_in_button).performClick();
        // Only the failure branch that has a server message shows a toast, so waiting for one
        // waits for that branch.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Incorrect user name or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        // Nothing was persisted, and signIn's refusal branch dropped the store's held pair.
        assertNull(app.credentialStore.getUserName(app.forumStore.getAccount(1)));
        assertFalse(app.forumStore.hasCredentials());
    }

    @Test
    public void storedCredentialsSignInAtTheNextStart() throws Exception {
        storeCredentials("bob", "builder");
        launch(data -> { });
        assertEquals("bob", title(account));
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(account));
    }

    @Test
    public void signOutAsksThenSignsOutAndStaysSignedOut() throws Exception {
        storeCredentials("bob", "builder");
        launch(data -> { });

        click(account, "Sign out");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button must keep the member signed in.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> true);
        assertEquals("bob", title(account));

        click(account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The card is rebuilt by the reload, which runs after the sign-out task.
        await(() -> title(account).equals("Account"));
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(account));
        // Sign-out clears the stored user name, the session token and the held pair, so the next
        // start stays signed out.
        assertNull(app.credentialStore.getUserName(app.forumStore.getAccount(1)));
        assertNull(app.forumStore.sessionData);
        assertNull(app.forumStore.sessionCache);
    }

    /** Sign-out rests on this: the reload queued after the sign-out task runs after it. */
    @Test
    public void backgroundTasksRunOneAfterAnotherInOrder() throws Exception {
        // The list is synchronized because doInBackground appends on the worker thread while the
        // test thread reads it.
        List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        List<BackgroundTask> tasks = new ArrayList<BackgroundTask>();
        for (final String name : Arrays.asList("slow sign-out", "reload")) {
            BackgroundTask task = new BackgroundTask() {
                @Override
                protected Object doInBackground() {
                    try {
                        // The first task sleeps 300 ms and the second not at all, so with parallel
                        // workers the reload would finish first and the order check would fail.
                        Thread.sleep(name.startsWith("slow") ? 300 : 0);
                    } catch (InterruptedException ex) {
                        throw new IllegalStateException(ex);
                    }
                    // add returns true; that result reaches onPostExecute, whose default ignores
                    // it.
                    return ran.add(name);
                }
            };
            task.execute();
            tasks.add(task);
        }
        // status turns FINISHED only inside the runnable posted to the main thread, after
        // onPostExecute.
        await(() -> tasks.get(0).status == BackgroundTask.Status.FINISHED && tasks.get(1).status == BackgroundTask.Status.FINISHED);
        assertEquals(Arrays.asList("slow sign-out", "reload"), ran);
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        storeCredentials("bob", "builder");
        launch(data -> { });
        // Screens and labels are paired by index.
        List<Class<?>> screens = Arrays.asList(ForumMessageActivity.class, ForumConversationActivity.class, ForumProfileActivity.class);
        List<String> labels = Arrays.asList("Messages", "Conversations", "Profile");
        Intent intent = null;
        for (int index = 0; index < labels.size(); index++) {
            click(account, labels.get(index));
            // These rows start activities without a result, so their intents are read from the
            // application's started list.
            intent = shadowOf(app).getNextStartedActivity();
            assertEquals(screens.get(index).getName(), intent.getComponent().getClassName());
            assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        }
        // Only the last intent, Profile's, is checked for the member's name and id; "2" is the id
        // the test server gives bob.
        assertEquals("bob", intent.getStringExtra("ARG_USER_NAME"));
        assertEquals("2", intent.getStringExtra("ARG_USER_ID"));

        click(forum, "People");
        assertEquals(ForumPeopleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(forum, "Statistics");
        Intent statistics = shadowOf(app).getNextStartedActivity();
        // Building this screen from the intent runs MainActivity.show with a statistics fragment
        // and the intent's module id.
        ForumStatisticsActivity screen = Robolectric.buildActivity(ForumStatisticsActivity.class, statistics).setup().get();
        CardViewNative card = screen.findViewById(R.id.card_statistics_stats);
        // The statistics card turns visible after its own background load.
        await(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("Statistics", title(card));
    }

    @Test
    public void signUpRowStartsSignUpFromTheActivity() throws Exception {
        launch(data -> { });
        click(account, "Sign up");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 7 is the other code MainActivity.onActivityResult reacts to.
        assertEquals(7, started.requestCode);
        assertEquals(ForumSignUpActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1L, started.intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void searchSubmitsTheQueryToTheSearchScreen() throws Exception {
        launch(data -> { });
        Menu menu = shadowOf(activity).getOptionsMenu();
        // With the default config a guest may search, and the icons expected for the settings'
        // action bar colour are the white ones.
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        android.widget.SearchView search = (android.widget.SearchView) menu.findItem(R.id.menu_search).getActionView();
        assertEquals("Search the forum", search.getQueryHint().toString());
        menu.findItem(R.id.menu_search).expandActionView();

        // Submitting starts the search screen with the query and module id, and the search action
        // view collapses again.
        search.setQuery("welcome", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("welcome", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertFalse(menu.findItem(R.id.menu_search).isActionViewExpanded());
    }

    @Test
    public void searchShowsForGuestSearchOrSignInAndIconsFollowTheActionBar() throws Exception {
        // Set before launch, so show paints the action bar white; white's luminance in
        // ColorUtils.getContrastColor is (0.299·255 + 0.587·255 + 0.114·255) / 255 = 1.0, above
        // 0.5, so the icons switch to their black versions.
        app.configManager.metadata.ActionBarBgColor = "#FFFFFF";
        launch(data -> data.getJSONObject("config").put("guestSearch", "0"));
        // A guest with guestSearch "0" gets no search item.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        server.stop();

        storeCredentials("bob", "builder");
        launch(data -> data.getJSONObject("config").put("guestSearch", "0"));
        Menu menu = shadowOf(activity).getOptionsMenu();
        // A signed-in member sees search even when guestSearch is "0".
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }

    @Test
    public void refreshReloadsOnceWhileALoadRuns() throws Exception {
        launch(data -> { });
        Object first = account.getCard();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Object running = loadTask(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // A second refresh while the first reload is still running keeps the same task instead of
        // queuing another.
        assertSame(running, loadTask(activity));
        await(() -> ((BackgroundTask) running).status == BackgroundTask.Status.FINISHED);
        // The finished reload builds a new card object.
        assertNotSame(first, account.getCard());
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(account));

        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Once the earlier task has finished, a refresh starts a new one.
        assertNotSame(running, loadTask(activity));
    }

    @Test
    public void darkSettingPicksTheDarkLayouts() throws Exception {
        // "DARK" selects the dark layouts, whose header and row text are white.
        app.configManager.metadata.PrimaryBgColor = "DARK";
        launch(data -> { });
        // Child 0 of the card is its header and child 1 its first row.
        TextView label = account.getChildAt(1).findViewById(R.id.row_label);
        assertEquals(Color.WHITE, label.getCurrentTextColor());
        TextView header = account.getChildAt(0).findViewById(R.id.card_header_title);
        assertEquals(Color.WHITE, header.getCurrentTextColor());
    }
}
