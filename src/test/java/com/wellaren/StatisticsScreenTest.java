/*
 * Checks the forum statistics screen against a live ForumServer. Each test starts the server on an
 * edited copy of the stubs' data, which also points the app's settings at it. open() then starts
 * ForumStatisticsActivity and waits until a load has shown either the statistics card or the empty
 * view. Rows are read as "label value" strings through ForumTestSupport. The last test skips the
 * screen and calls ForumDataStore directly to check how the server counts posts, members and
 * online clients. Every test must assign server, since stopServer stops it after each test.
 */
package com.wellaren;

import static com.wellaren.ForumTestSupport.await;
import static com.wellaren.ForumTestSupport.click;
import static com.wellaren.ForumTestSupport.loadTask;
import static com.wellaren.ForumTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.movie.news.app.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.ForumDataStore;
import com.wellaren.task.BackgroundTask;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatisticsScreenTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    private ForumServer server;
    private ForumStatisticsActivity activity;
    private CardViewNative card;
    private TextView empty;

    @After
    public void stopServer() {
        server.stop();
    }

    private void open() throws Exception {
        // ARG_MODULE_ID picks the forum module, which is 1 in every test here.
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        card = activity.findViewById(R.id.card_statistics_stats);
        empty = activity.findViewById(R.id.empty);
        // A finished load shows one of these two views, so waiting on either covers both success
        // and failure; await fails with "timed out" after ten seconds.
        await(() -> card.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void showsTheServersNumbersWithGrouping() throws Exception {
        // The stubs' data has two threads with four posts. One more thread of 1234 posts makes 3
        // threads and 1238 posts, which the row groups as "1,238". Active members stays 2, so
        // bob's posts add no new poster.
        server = ForumTestSupport.startServer(app, data -> {
            JSONArray posts = new JSONArray();
            for (int post = 0; post < 1234; post++) {
                posts.put("bob");
            }
            data.getJSONArray("threads").put(new JSONObject().put("title", "Long").put("posts", posts));
        });
        open();
        // The online counts come from the screen's own call. It has no session, so the server
        // counts its client as the one guest.
        assertEquals(Arrays.asList("Total threads 3", "Total posts 1,238", "Total members 3", "Active members 2",
                "Total online 1", "Guests online 1"), rows(card));
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void tappingARowToastsItsValue() throws Exception {
        server = ForumTestSupport.startServer(app, data -> { });
        open();
        click(card, "Total posts");
        // The toast gives the raw number, without the grouping the row shows.
        assertEquals("4", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failuresShowTheEmptyView() throws Exception {
        // When guestStatistics is not "1", the server refuses a caller without a session and
        // answers with the data's statisticsMessage, which the screen toasts.
        server = ForumTestSupport.startServer(app, data -> data.getJSONObject("config").put("guestStatistics", "0"));
        open();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, card.getVisibility());
        assertEquals("Sign in to see this forum's statistics.", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the load cannot connect; the count taken before open() shows
        // that this failure brings up the empty view without a toast.
        server.stop();
        int toasts = ShadowToast.shownToastCount();
        open();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("no toast when the server can't be reached", toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void refreshAsksTheServerAgainOnceWhileALoadRuns() throws Exception {
        server = ForumTestSupport.startServer(app, data -> { });
        open();
        // Under the default settings the refresh icon is the white one.
        assertEquals(R.drawable.ic_refresh_white_24dp,
                shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertTrue(rows(card).contains("Guests online 1"));

        app.forumStore.setCredentials("carol", "singer");
        // Signing in through the app's own store turns its client from a guest into a member,
        // because the server drops the client from its guests on sign-in.
        app.forumStore.signIn(1);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Object running = loadTask(activity);
        // A second refresh while the first load runs must keep the same task rather than start
        // another.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertSame(running, loadTask(activity));
        await(() -> ((BackgroundTask) running).status == BackgroundTask.Status.FINISHED);
        // Carol's session makes the one member online, and no guest is left.
        assertTrue(rows(card).contains("Total online 1"));
        assertTrue(rows(card).contains("Guests online 0"));

        // Once the load has finished, refresh starts a new task.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertNotSame(running, loadTask(activity));
    }

    @Test
    public void darkSettingPicksTheDarkLayoutsAndALightBarBlackIcons() throws Exception {
        // Both settings are set before open() so that the activity reads them when it builds its
        // card and menu: DARK gives white text, and a white action bar gives the black refresh
        // icon.
        app.configManager.metadata.PrimaryBgColor = "DARK";
        app.configManager.metadata.ActionBarBgColor = "#FFFFFF";
        server = ForumTestSupport.startServer(app, data -> { });
        open();
        assertEquals(Color.WHITE, ((TextView) card.getChildAt(1).findViewById(R.id.row_label)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getCurrentTextColor());
        assertEquals(R.drawable.ic_refresh_black_24dp,
                shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }

    @Test
    public void serverComputesStatisticsFromItsDataAndSessions() throws Exception {
        // The base data plus one post by a name that matches no member gives 2 threads, 5 posts, 3
        // members and still 2 active; the guest store's own call is the one guest online.
        server = ForumTestSupport.startServer(app, data -> data.getJSONArray("threads").getJSONObject(1).getJSONArray("posts").put("a former member"));
        ForumDataStore guest = new ForumDataStore(app.configManager);
        // Called on the test thread; the result's data holds the server's numbers.
        ForumStatistics numbers = guest.getForumStatistics(1).data;
        assertEquals(Arrays.asList(2, 5, 3, 2, 1, 1), Arrays.asList(numbers.totalThreads, numbers.totalPosts,
                numbers.totalMembers, numbers.activeMembers, numbers.totalOnline, numbers.guestOnline));

        ForumDataStore phone = new ForumDataStore(app.configManager);
        ForumDataStore tablet = new ForumDataStore(app.configManager);
        for (ForumDataStore member : Arrays.asList(phone, tablet)) {
            member.setCredentials("alice", "wonderland");
            assertTrue(member.signIn(1).success);
        }
        // The phone's call carries its session, so it does not make the phone a guest.
        phone.loadForumConfig(1);
        numbers = guest.getForumStatistics(1).data;
        assertEquals("alice counts once, and not as a guest", Integer.valueOf(2), numbers.totalOnline);
        assertEquals(Integer.valueOf(1), numbers.guestOnline);
        assertTrue(phone.signOut(1));
        // This second call has no live session, so the server counts the phone's client as a
        // guest: two guests plus alice on the tablet make 3 online.
        assertFalse("a session ends once", phone.signOut(1));
        numbers = guest.getForumStatistics(1).data;
        assertEquals("alice on the tablet and two guests", Arrays.asList(3, 2), Arrays.asList(numbers.totalOnline, numbers.guestOnline));
        // Stopped here because stopServer only stops the last server assigned. The new server
        // starts with no sessions, so the tablet must sign in again.
        server.stop();

        server = ForumTestSupport.startServer(app, data -> data.getJSONObject("config").put("guestStatistics", "0"));
        ForumDataStore.ServiceResult<ForumStatistics> refused = guest.getForumStatistics(1);
        assertFalse(refused.success);
        assertEquals("Sign in to see this forum's statistics.", refused.message);
        tablet.setCredentials("alice", "wonderland");
        tablet.signIn(1);
        assertTrue("members see them", tablet.getForumStatistics(1).success);
    }
}
