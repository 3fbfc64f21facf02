/*
 * Drives KodiPlayActivity under Robolectric through its sidebar lists: the history of plays, the
 * saved-for-later list, a playlist's items, and the Back and Search ways out of them. Each test
 * starts the activity with TestSupport, searches, selects rows by tapping their text, and acts
 * with the buttons on the SEARCH fragment's view. It then reads that same fragment's list and the
 * action bar subtitle. The helpers play, sidebar, watchCounts and emptyText all work on that one
 * fragment, because every list shown here replaces its rows. A play must be followed by a short
 * run of the activity before the history is read.
 */
package com.zendatra.kodiplay;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** History, saved for later, a playlist's items and Back. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Plays two search results, replays one from the history, then clears the history through
     * Settings, checking the order and counts at each stage.
     */
    @Test
    public void historyListsEachPlayNewestFirstWithItsCount() throws Exception {
        // Both Standins stay open for the whole test, and try-with-resources closes them even when
        // an assertion fails.
        try (TestSupport.Standin yt = TestSupport.youtube(); TestSupport.Standin kodi = TestSupport.kodi()) {
            KodiPlayActivity activity = TestSupport.start();
            TestSupport.search(activity, "cat");
            // Keeps the search order, so results.get(1) and results.get(2) name the videos played
            // below.
            List<String> results = TestSupport.titles(activity);
            play(activity, 1);
            Thread.sleep(1100); // history is ordered by its time in seconds
            play(activity, 2);

            sidebar(activity, R.id.button_history);
            // Newest first: row 2 was played last, so it heads the list, giving [results(2),
            // results(1)].
            assertEquals(Arrays.asList(results.get(2), results.get(1)), TestSupport.titles(activity));
            assertEquals("History", activity.getSupportActionBar().getSubtitle());
            // Each video has been played once, so both rows show the watched marker with the count
            // "1".
            assertEquals(Arrays.asList("1", "1"), watchCounts(activity, 2));

            // A second pause gives the third play a later time than the second, so it sorts on
            // top.
            Thread.sleep(1100);
            // In the history [results(2), results(1)], row 1 is the first video played.
            play(activity, 1); // the first video again, from the history
            sidebar(activity, R.id.button_history);
            // Each play is its own row, but the count is per video: both rows of results(1) show
            // "2" and the single play of results(2) shows "1".
            assertEquals(Arrays.asList(results.get(1), results.get(2), results.get(1)), TestSupport.titles(activity));
            assertEquals(Arrays.asList("2", "1", "2"), watchCounts(activity, 3));

            PreferencesActivity settings = KodiServersTest.openSettings(activity);
            KodiServersTest.click(settings, "Clear history");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Closes Settings so that the sidebar is used on the main activity again.
            settings.finish();

            sidebar(activity, R.id.button_history);
            // An empty list shows the empty view's text instead of rows.
            assertEquals("No results found", emptyText(activity));
        }
    }

    /**
     * Saves one result from the More menu, finds it in Saved for later, then removes it there.
     */
    @Test
    public void savedForLaterListedThenRemoved() throws Exception {
        try (TestSupport.Standin yt = TestSupport.youtube()) {
            KodiPlayActivity activity = TestSupport.start();
            TestSupport.search(activity, "cat");
            String title = TestSupport.titles(activity).get(3);
            // Tapping the text container selects the row, which enables the action bar's actions.
            TestSupport.row(activity, 3).findViewById(R.id.textContainer).performClick();
            TestSupport.more(TestSupport.searchFragment(activity).getView(), R.id.action_save_later);
            assertEquals("Saved for later: " + title, ShadowToast.getTextOfLatestToast());

            sidebar(activity, R.id.button_saved_for_later);
            assertEquals(Arrays.asList(title), TestSupport.titles(activity));
            // The action bar with Remove is part of the fragment's view, not of a row.
            View bar = TestSupport.searchFragment(activity).getView();
            TestSupport.row(activity, 0).findViewById(R.id.textContainer).performClick();
            assertEquals(View.VISIBLE, bar.findViewById(R.id.action_button_remove).getVisibility());
            bar.findViewById(R.id.action_button_remove).performClick();
            assertEquals("Removed " + title, ShadowToast.getTextOfLatestToast());
            // Waits for the list to reload after the removal before reading it.
            TestSupport.loaded(activity);
            assertEquals(0, TestSupport.titles(activity).size());
            assertEquals("No results found", emptyText(activity));
        }
    }

    /**
     * Opens a playlist's items from a search result, goes Back to the results, then uses the
     * sidebar's Search.
     */
    @Test
    public void viewPlaylistItemsThenBack() throws Exception {
        try (TestSupport.Standin yt = TestSupport.youtube()) {
            KodiPlayActivity activity = TestSupport.start();
            TestSupport.loaded(activity);
            // The list shown before any search; the sidebar's Search must bring this list back at
            // the end.
            List<String> popular = TestSupport.titles(activity);
            TestSupport.search(activity, "best of");
            List<String> results = TestSupport.titles(activity);
            // Kept so that Back can be checked to restore the search subtitle as well as the rows.
            CharSequence summary = activity.getSupportActionBar().getSubtitle();
            assertEquals("Best of Cat Corner", results.get(0));

            // The row's own items button opens the playlist without selecting the row first.
            TestSupport.row(activity, 0).findViewById(R.id.view_items_btn).performClick();
            TestSupport.loaded(activity);
            assertEquals(6, TestSupport.titles(activity).size());
            assertEquals("Funny cat compilation part 1", TestSupport.titles(activity).get(0));
            assertEquals("Funny cat compilation part 6", TestSupport.titles(activity).get(5));
            // While the items are shown, the subtitle is the playlist's title.
            assertEquals("Best of Cat Corner", activity.getSupportActionBar().getSubtitle().toString());

            activity.onBackPressed();
            TestSupport.loaded(activity);
            assertEquals(results, TestSupport.titles(activity));
            assertEquals(summary, activity.getSupportActionBar().getSubtitle());

            sidebar(activity, R.id.button_search);
            // Search from the sidebar shows the starting list, not the "best of" results.
            assertEquals(popular, TestSupport.titles(activity));
        }
    }

    /** Selects the row and plays it with the action bar's Play. */
    private static void play(KodiPlayActivity activity, int position) throws InterruptedException {
        TestSupport.row(activity, position).findViewById(R.id.textContainer).performClick();
        TestSupport.searchFragment(activity).getView().findViewById(R.id.button_play).performClick();
        // Gives the activity 300 ms to handle the play before the next step reads or replays
        // anything.
        TestSupport.run(activity, 300);
    }

    /** Opens the drawer, taps the sidebar's button, and waits for the list; the drawer closes. */
    private static void sidebar(KodiPlayActivity activity, int button) throws InterruptedException {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // Lets the drawer finish opening, so the button in it can take the click.
        TestSupport.run(activity, 300);
        activity.findViewById(button).performClick();
        TestSupport.loaded(activity);
        // The extra 600 ms lets the drawer finish closing, which the assertion below needs.
        TestSupport.run(activity, 600);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * Reads the watched count of the first rows rows, asserting the watched marker is visible on
     * each, so a row without a count fails instead of yielding old text.
     */
    private static List<String> watchCounts(KodiPlayActivity activity, int rows) throws InterruptedException {
        String[] counts = new String[rows];
        for (int i = 0; i < rows; i++) {
            View row = TestSupport.row(activity, i);
            assertEquals(View.VISIBLE, row.findViewById(R.id.listWatched).getVisibility());
            counts[i] = ((TextView) row.findViewById(R.id.listWatchedCount)).getText().toString();
        }
        return Arrays.asList(counts);
    }

    /**
     * Text of the SEARCH fragment's empty view, shown when a list has no rows.
     */
    private static String emptyText(KodiPlayActivity activity) {
        return ((TextView) TestSupport.searchFragment(activity).getView().findViewById(R.id.empty_view)).getText().toString();
    }
}
