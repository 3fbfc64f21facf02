/*
 * Robolectric tests drive the search box of the started activity against a YouTube responder with
 * a request recorder in front of it. Each test runs the main loop for fixed spans, reads the
 * recorded request paths and then checks the list rows, the empty-view text, the search history or
 * the cache rows. The assertions rely on each requests call giving only what arrived since the
 * previous one, so a call whose result is ignored clears what came before it.
 */
package com.zendatra.kodiplay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.kodiplay.db.KodiDbHelper;
import com.zendatra.kodiplay.db.SearchHistoryDbHelper;
import com.zendatra.util.TimeUtils;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Searching YouTube from the search box. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeSearchTest {

    /**
     * Prefix shared by every expected request path.
     */
    private static final String API = "/youtube/v3/";

    @Test
    public void searchBoxShowsResultsAndAsksForTheNextPage() throws Exception {
        // Try-with-resources closes api before yt, in reverse order of opening.
        try (TestSupport.Standin yt = TestSupport.youtube(); MockWebServer api = TestSupport.recorder(yt)) {
            KodiPlayActivity activity = TestSupport.start();
            TestSupport.run(activity, 1500);
            // Result ignored: this clears the startup requests, so the next check sees only the
            // two search pages.
            TestSupport.requests(api);

            TestSupport.searchBox(activity).setQuery("cat", true);
            TestSupport.run(activity, 2000);

            // 57 videos, the channel and two playlists: a full page of 50 brings the next one.
            assertEquals(Arrays.asList(API + "search?part=snippet&q=cat&order=relevance&maxResults=50&key=k1",
                    API + "search?part=snippet&q=cat&order=relevance&pageToken=50&maxResults=50&key=k1"), TestSupport.requests(api));
            RecyclerView list = TestSupport.searchFragment(activity).getListView();
            // 57 videos, 1 channel and 2 playlists give 57 + 1 + 2 = 60 rows, spread over the two
            // pages.
            assertEquals(60, list.getAdapter().getItemCount());
            // Row 0 is the channel, so its subtitle is an age and its channel badge shows.
            View channel = list.getChildAt(0);
            assertEquals("Cat Corner", text(channel, R.id.listTitle));
            assertEquals("5 years ago", text(channel, R.id.listSubTitle));
            assertEquals("Cats doing cat things, every day. Funny, sleepy and curious cats from all over the world.", text(channel, R.id.listDescription));
            assertEquals(View.VISIBLE, channel.findViewById(R.id.image_channel).getVisibility());
            assertEquals(View.GONE, channel.findViewById(R.id.image_playlist).getVisibility());
            assertNotNull(((ImageView) channel.findViewById(R.id.listImage)).getDrawable());

            // findViewByPosition returns null for a row that is not laid out, so the last row,
            // index 59, is first scrolled into view.
            list.scrollToPosition(59);
            TestSupport.run(activity, 500);
            View playlist = list.getLayoutManager().findViewByPosition(59);
            assertEquals(View.VISIBLE, playlist.findViewById(R.id.image_playlist).getVisibility());

            assertEquals("Filter: cat", activity.getSupportActionBar().getSubtitle().toString());
            SearchHistoryDbHelper history = new SearchHistoryDbHelper(activity);
            assertEquals("cat", history.retrieveLatest().get(0).getSuggestion());
            history.close();

            // The history, asked for while a search is on its way, shows alone.
            activity.doSearch("cat");
            // There is no loop run between the two calls, so the search reply arrives after the
            // history was asked for; the count of 0 shows the reply added no rows.
            activity.showHistory();
            TestSupport.run(activity, 2000);
            assertEquals(0, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void refusedSearchesShowTheirTexts() throws Exception {
        // The same shown text is checked after each of three refused searches, one cause each.
        try (TestSupport.Standin yt = TestSupport.youtube("--quota", "0")) {
            KodiPlayActivity activity = TestSupport.start();
            TextView empty = TestSupport.searchFragment(activity).getView().findViewById(R.id.empty_view);

            activity.doSearch("cat");
            TestSupport.run(activity, 1000);
            assertEquals(activity.getString(R.string.err_daily_quota), empty.getText().toString());

            // A key the API rejects gives the invalid-key text rather than the quota text.
            activity.getPreferences().setCustomAPI("unknown");
            activity.doSearch("dog");
            TestSupport.run(activity, 1000);
            assertEquals(activity.getString(R.string.err_invalid_api_key), empty.getText().toString());

            // No personal key: the built-in one is blank, which the API refuses.
            activity.getPreferences().setCustomAPI(null);
            activity.doSearch("bird");
            TestSupport.run(activity, 1000);
            assertEquals("Invalid YouTube API Key. Your application version may be out of date. Please ensure you have the latest version "
                    + "from the Play Store, or enter a custom API in the app preferences.", empty.getText().toString());
        }
    }

    @Test
    public void emptyQueryGivesPopularListAndCachedRepliesServeWithinTheirAge() throws Exception {
        try (TestSupport.Standin yt = TestSupport.youtube(); MockWebServer api = TestSupport.recorder(yt)) {
            KodiPlayActivity activity = TestSupport.start();
            TestSupport.run(activity, 1500);
            // With an empty query at startup the first request is the most-popular chart.
            String popular = API + "videos?part=snippet&chart=mostPopular&regionCode=US&maxResults=50&key=k1";
            assertEquals(popular, TestSupport.requests(api).get(0));
            activity.doSearch("cat");
            TestSupport.run(activity, 1500);
            // The cat search needs two pages here as in the first test, so the count is 2.
            assertEquals(2, TestSupport.requests(api).size());

            // Sidebar Search: the popular list again, from the cache.
            activity.findViewById(R.id.button_search).performClick();
            TestSupport.run(activity, 1000);
            assertEquals(Collections.emptyList(), TestSupport.requests(api));
            assertEquals(65, TestSupport.searchFragment(activity).getListView().getAdapter().getItemCount());

            // 13 hours later the popular list (kept 12 hours) is asked again, a search (kept a day) is not.
            KodiDbHelper db = new KodiDbHelper(activity);
            // With no WHERE clause every cache row, both the popular list and the cat search, is
            // aged by 13 hours; against 12 and 24 hours only the popular list is stale.
            db.getWritableDatabase().execSQL("UPDATE yt_search_cache SET ts = ?",
                    new Object[]{TimeUtils.getTime(new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(13)))});
            db.close();
            activity.doSearch("cat");
            TestSupport.run(activity, 1000);
            assertEquals(Collections.emptyList(), TestSupport.requests(api));
            activity.doSearch("");
            TestSupport.run(activity, 1500);
            // The empty query is the one that asks again.
            assertEquals(popular, TestSupport.requests(api).get(0));
        }
    }

    /**
     * The cast fails if the id belongs to a view that is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
