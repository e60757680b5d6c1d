package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.movie.news.app.R;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the start and the tests share: the forum server on its data, waiting, and reading a card. */
public final class ForumTestSupport {
    /**
     * Shared by Start and the tests. startServer only reads it, so no change reaches this file.
     */
    public static final File DATA = new File("stubs/forum-data.json");

    /**
     * Edits the parsed data before the server sees it. Any exception it throws fails the start.
     */
    public interface DataChange {
        void apply(JSONObject data) throws Exception;
    }

    private ForumTestSupport() {
    }

    /** Starts the forum server on a changed copy of the stubs' data, on a free port, and points the app at it. */
    public static ForumServer startServer(ApplicationContext app, DataChange change) throws Exception {
        // A temp copy keeps each test's changes out of the shared file and out of other tests.
        File copy = File.createTempFile("forum-data", ".json");
        copy.deleteOnExit();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
        change.apply(data);
        Files.write(copy.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 takes a free port, so servers of several tests never collide.
        ForumServer server = ForumServer.start(copy, 0);
        // Set only after start, because the port is known only then.
        app.configManager.metadata.ForumServerUrl = server.url();
        return server;
    }

    /** Runs the main thread until the condition holds, while background tasks go on. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // A ten-second limit, so a condition that never holds fails the test instead of hanging
        // it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs what background tasks have posted to the main thread. Otherwise their results
            // would never land.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle and check, so a condition that turned true during the last sleep still
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The load task that the activity's fragment started last. */
    public static Object loadTask(Activity activity) throws Exception {
        Fragment fragment = activity.getFragmentManager().findFragmentById(android.R.id.content);
        // getDeclaredField looks only at the fragment's own class, not its superclasses. Renaming
        // the field breaks this.
        Field field = fragment.getClass().getDeclaredField("loadTask");
        field.setAccessible(true);
        return field.get(fragment);
    }

    /** Taps the card's row with that label. */
    public static void click(CardViewNative card, String label) {
        // Starts at 1 because child 0 of a card is its header.
        for (int index = 1; index < card.getChildCount(); index++) {
            View row = card.getChildAt(index);
            if (((TextView) row.findViewById(R.id.row_label)).getText().toString().equals(label)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label + " in " + rows(card));
    }

    public static String title(CardViewNative card) {
        return ((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString();
    }

    /** Each row of a card as its label, then its value when it has one. */
    public static List<String> rows(CardViewNative card) {
        List<String> rows = new ArrayList<String>();
        for (int index = 1; index < card.getChildCount(); index++) {
            View row = card.getChildAt(index);
            String value = ((TextView) row.findViewById(R.id.row_value)).getText().toString();
            // A row with an empty value gives its label alone, for example "Total posts 1,238"
            // against a bare label.
            rows.add(((TextView) row.findViewById(R.id.row_label)).getText() + (value.isEmpty() ? "" : " " + value));
        }
        return rows;
    }
}
