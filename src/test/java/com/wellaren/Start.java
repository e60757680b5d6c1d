package com.wellaren;

import android.net.Uri;
import android.view.View;

import com.movie.news.app.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, with Robolectric as its Android host: starts the forum server of the stubs'
 * data at the settings' address, opens the app as a user does, and prints the account screen.
 * Left out of the test run; README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Listens on the port in the settings' address, so the app finds it unchanged. Creating
        // the server throws when that port is taken.
        ForumServer server = ForumServer.start(ForumTestSupport.DATA, Uri.parse(app.configManager.metadata.ForumServerUrl).getPort());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            CardViewNative account = activity.findViewById(R.id.card_account);
            CardViewNative forum = activity.findViewById(R.id.card_forum);
            // The forum card turns visible only once its load is done, so the printed rows are
            // filled.
            ForumTestSupport.await(() -> forum.getVisibility() == View.VISIBLE);
            for (CardViewNative card : new CardViewNative[] {account, forum}) {
                System.out.println("[" + ForumTestSupport.title(card) + "]");
                for (String row : ForumTestSupport.rows(card)) {
                    System.out.println("  " + row);
                }
            }
        } finally {
            // Frees the port even when the activity fails.
            server.stop();
        }
    }
}
