/*
 * Tests the settings screen opened through KodiServersTest.openSettings: the home screen choice
 * and its effect at the next start, and the Clear caches action. A restart finishes the activities
 * and starts a new main activity, so only what the app stored in preferences and databases carries
 * over. counts reads the row counts of the cache tables in CACHES straight from the app's
 * database. cached counts Glide's thumbnail files on disk. chooseHome and answer idle the main
 * looper after each click, so the choice is applied before anything is asserted.
 */
package com.zendatra.kodiplay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendatra.kodiplay.db.KodiDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.zendatra.kodiplay.KodiServersTest.click;
import static com.zendatra.kodiplay.KodiServersTest.find;
import static com.zendatra.kodiplay.KodiServersTest.openSettings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The order sets the order of counts' output: "[4, 0, 0, 1, 2]" means 4 rows in
     * yt_search_cache, 1 in search_history and 2 in search_suggestion_cache.
     */
    private static final String[] CACHES = {"yt_search_cache", "yt_item_cache", "yt_playlist_cache", "search_history", "search_suggestion_cache"};

    @Test
    public void homeScreenChosenInSettingsOpensAtNextStart() throws Exception {
        try (TestSupport.Standin yt = TestSupport.youtube()) {
            KodiPlayActivity main = TestSupport.start();
            // With nothing chosen yet, the app opens on "Most popular".
            assertEquals("Most popular", main.getSupportActionBar().getSubtitle());
            TestSupport.search(main, "cat");
            assertEquals("Cat Corner", firstRow(main));

            PreferencesActivity settings = openSettings(main);
            assertEquals("1.4.59", find(settings, "Version").getSummary().toString());
            // Index 3 of the list checked in chooseHome is "Last search".
            chooseHome(settings, 3);
            assertEquals("Last search", find(settings, "Home screen").getSummary().toString());

            main = restart(main, settings);
            // The next start reopens the last search, "cat".
            assertEquals("Filter: cat", main.getSupportActionBar().getSubtitle());
            assertEquals("Cat Corner", firstRow(main));

            // Follow the channel, show it from the sidebar: the next start opens on it.
            TestSupport.row(main, 0).findViewById(R.id.view_items_btn).performClick();
            TestSupport.run(main, 500);
            shadowOf(main).clickMenuItem(R.id.action_follow);
            ((ViewGroup) main.findViewById(R.id.my_channels)).getChildAt(0).performClick();
            TestSupport.run(main, 500);
            main = restart(main, null);
            // A channel shown last now wins over the last search at the next start.
            assertEquals("Cat Corner", main.getSupportActionBar().getSubtitle().toString());
            assertEquals("Funny cat compilation part 1", firstRow(main));
        }
    }

    @Test
    public void currentSearchIsTheLastSearchWhenChosenAndStays() throws Exception {
        try (TestSupport.Standin yt = TestSupport.youtube()) {
            KodiPlayActivity main = TestSupport.start();
            TestSupport.search(main, "cat");
            PreferencesActivity settings = openSettings(main);
            // Index 4, "Current search", records the search shown at the time of choosing; the
            // summary shows it as "Filter: cat".
            chooseHome(settings, 4);
            assertEquals("Filter: cat", find(settings, "Home screen").getSummary().toString());
            settings.finish();

            // A later search must not change the recorded home.
            TestSupport.search(main, "birds");
            main = restart(main, null);
            assertEquals("Filter: cat", main.getSupportActionBar().getSubtitle());
            assertEquals("Cat Corner", firstRow(main));
        }
    }

    @Test
    public void clearCachesAsksFirstThenEmptiesTheCaches() throws Exception {
        // Glide outlives a test in this class; a fresh one keeps its disk cache in this test's files.
        Glide.tearDown();
        try (TestSupport.Standin yt = TestSupport.youtube()) {
            KodiPlayActivity main = TestSupport.start();
            TestSupport.search(main, "cat");
            // Typing without submitting fills the suggestion cache, giving its 2 rows.
            TestSupport.searchBox(main).setQuery("ca", false);
            TestSupport.run(main, 1000);
            File thumbnails = new File(main.getCacheDir(), "image_manager_disk_cache");
            assertEquals("[4, 0, 0, 1, 2]", counts(main));
            // Polls up to 20 times, 500 ms each, for Glide to write a thumbnail in the background.
            for (int i = 0; i < 20 && cached(thumbnails) == 0; i++) {
                TestSupport.run(main, 500);
            }
            assertTrue(cached(thumbnails) > 0);

            PreferencesActivity settings = openSettings(main);
            click(settings, "Clear caches");
            // Declining leaves every table as it was and shows no toast.
            answer(DialogInterface.BUTTON_NEGATIVE);
            assertEquals("[4, 0, 0, 1, 2]", counts(main));
            assertNull(ShadowToast.getTextOfLatestToast());

            click(settings, "Clear caches");
            assertEquals("Clear all cached search results, suggestions and thumbnails?",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals("All caches cleared", ShadowToast.getTextOfLatestToast());
            assertEquals("[0, 0, 0, 0, 0]", counts(main));
            // Glide empties its disk cache off the main thread; this polls up to 50 × 100 ms of
            // real time.
            for (int i = 0; i < 50 && cached(thumbnails) > 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(0, cached(thumbnails));
        }
    }

    /**
     * The item index is 0-based in the order the assertion below lists.
     */
    private static void chooseHome(PreferencesActivity settings, int item) {
        click(settings, "Home screen");
        AlertDialog homes = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"Most popular", "History", "Saved for later", "Last search", "Current search"}, shadowOf(homes).getItems());
        shadowOf(homes).clickOnItem(item);
        shadowOf(getMainLooper()).idle();
    }

    private static void answer(int button) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * settings may be null when it is already closed; the new main activity starts on Wi-Fi
     * through TestSupport.start.
     */
    private static KodiPlayActivity restart(KodiPlayActivity main, PreferencesActivity settings) throws InterruptedException {
        if (settings != null) {
            settings.finish();
        }
        main.finish();
        return TestSupport.start();
    }

    /** Glide's cached thumbnails (besides its journal). */
    private static int cached(File thumbnails) {
        // Only names ending in ".0" count, which leaves out the journal; a missing folder lists
        // null and counts 0.
        String[] files = thumbnails.list((dir, name) -> name.endsWith(".0"));
        return files == null ? 0 : files.length;
    }

    private static String counts(KodiPlayActivity main) {
        // A fresh helper on the app's database; queryNumEntries gives each table's row count.
        SQLiteDatabase db = new KodiDbHelper(main).getReadableDatabase();
        long[] counts = new long[CACHES.length];
        for (int i = 0; i < CACHES.length; i++) {
            counts[i] = DatabaseUtils.queryNumEntries(db, CACHES[i]);
        }
        db.close();
        return Arrays.toString(counts);
    }

    /** The title of the SEARCH tab's first row, once it has one. */
    static String firstRow(KodiPlayActivity main) throws InterruptedException {
        RecyclerView list = TestSupport.searchFragment(main).getListView();
        // Polls up to 20 times, 500 ms each, until row 0 is laid out.
        for (int i = 0; i < 20 && list.findViewHolderForAdapterPosition(0) == null; i++) {
            TestSupport.run(main, 500);
        }
        return ((TextView) TestSupport.row(main, 0).findViewById(R.id.listTitle)).getText().toString();
    }
}
