/*
 * Tests the search box's suggestion list. It shows past searches from the app's history first,
 * then answers from a suggestion service reached through the HTTP proxy. The first test points
 * both the API and the proxy at the YouTube process from TestSupport.youtube. The second puts a
 * MockWebServer in as the proxy so each suggestion request is recorded, and seeds the suggestion
 * cache through the app's own database helpers. rows turns the shown rows into "text:h"/"text:s"
 * strings, so a whole list compares in one assertion.
 */
package com.zendatra.kodiplay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.kodiplay.db.KodiDbHelper;
import com.zendatra.kodiplay.db.SearchSuggestionCacheDbHelper;
import com.zendatra.kodiplay.db.bean.SearchSuggestionList;
import com.zendatra.util.TimeUtils;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Suggestions while typing in the search box. */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionTest {

    @Test
    public void typingShowsSuggestionsAndATapSearches() throws Exception {
        try (TestSupport.Standin yt = TestSupport.youtube()) {
            KodiPlayActivity activity = TestSupport.start();
            SearchView box = TestSupport.searchBox(activity);
            // The search history keeps whole seconds: searches a second apart keep their order.
            box.setQuery("cat", true);
            TestSupport.run(activity, 1000);
            // A real sleep, not looper time: history keeps wall-clock seconds, and 1100 ms
            // guarantees the next search lands in a later second.
            Thread.sleep(1100);
            box.setQuery("cats funny", true);
            TestSupport.run(activity, 1000);
            Thread.sleep(1100);

            // Passing false types without submitting, so only the suggestions change.
            box.setQuery("ca", false);
            TestSupport.run(activity, 1500);
            SearchFragment search = TestSupport.searchFragment(activity);
            // Page 1 of the pager, found by the tag the pager's adapter gives its fragments; the
            // playlist tab shows suggestions while typing too.
            PlaylistFragment playlist = (PlaylistFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
            // Past searches first with the history icon, then the service's with the search icon.
            assertEquals(Arrays.asList("cats funny:h", "cat:h", "cats:s", "cat corner:s"), rows(search.getSuggestionList()).subList(0, 4));
            assertEquals(View.GONE, search.getListView().getVisibility());
            assertEquals(View.VISIBLE, playlist.getSuggestionList().getVisibility());
            assertEquals(View.GONE, playlist.getListView().getVisibility());

            // Child 3 is "cat corner", the second service row; tapping it puts it in the box and
            // submits it.
            search.getSuggestionList().getChildAt(3).performClick();
            TestSupport.run(activity, 2000);
            assertEquals("cat corner", box.getQuery().toString());
            assertEquals("Filter: cat corner", activity.getSupportActionBar().getSubtitle().toString());
            assertEquals(View.GONE, search.getSuggestionList().getVisibility());
            assertEquals(View.VISIBLE, search.getListView().getVisibility());
            assertEquals(View.GONE, playlist.getSuggestionList().getVisibility());

            box.setQuery("", false);
            TestSupport.run(activity, 500);
            // With an empty box only history shows, and the tapped "cat corner" is now the newest
            // search.
            assertEquals(Arrays.asList("cat corner:h", "cats funny:h", "cat:h"), rows(search.getSuggestionList()));
            // The box's X closes it, and the list shows again.
            box.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
            assertEquals(View.GONE, search.getSuggestionList().getVisibility());
            assertEquals(View.VISIBLE, search.getListView().getVisibility());
        }
    }

    @Test
    public void freshCacheAsksNothingAndAnswersForAnOldTermAreDropped() throws Exception {
        // The dispatcher runs on the server's thread while the test reads the list on its own,
        // hence a thread-safe list.
        List<String> asked = new CopyOnWriteArrayList<>();
        try (MockWebServer google = new MockWebServer()) {
            google.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    String line = request.getRequestLine();  // as asked of a proxy: GET http://suggestqueries.google.com/...&q=term HTTP/1.1
                    if (!line.contains("/complete/search?")) {
                        return new MockResponse().setResponseCode(404);  // the app's YouTube calls
                    }
                    // Takes the term between "&q=" and the space before the protocol, e.g.
                    // "...&q=bird HTTP/1.1" gives "bird".
                    String q = line.substring(line.indexOf("&q=") + 3, line.lastIndexOf(' '));
                    asked.add(q);
                    // Answers in the service's shape, e.g. term "bird" gives ["bird",["bird
                    // answer"]].
                    return new MockResponse().setBody("[\"" + q + "\",[\"" + q + " answer\"]]");
                }
            });
            google.start();
            // The API is pointed at this server too, where the 404 branch answers it, so no
            // YouTube request reaches anything else.
            System.setProperty("youtube.api.url", google.url("/youtube/v3/").toString());
            System.setProperty("http.proxyHost", google.getHostName());
            System.setProperty("http.proxyPort", "" + google.getPort());
            KodiPlayActivity activity = TestSupport.start();
            SearchSuggestionCacheDbHelper cache = new SearchSuggestionCacheDbHelper(activity, false);
            cache.insert(new SearchSuggestionList("dog", Collections.singletonList("dog cached")));
            cache.insert(new SearchSuggestionList("bird", Collections.singletonList("bird cached")));
            cache.close();
            KodiDbHelper db = new KodiDbHelper(activity);
            // Moves the "bird" row 11 days into the past through the ts column, in the time format
            // TimeUtils gives, so it counts as stale.
            db.getWritableDatabase().execSQL("UPDATE search_suggestion_cache SET ts = ? WHERE search_term = 'bird'",
                    new Object[]{TimeUtils.getTime(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(11)))});
            db.close();
            SearchView box = TestSupport.searchBox(activity);
            RecyclerView suggestions = TestSupport.searchFragment(activity).getSuggestionList();

            box.setQuery("dog", false);
            TestSupport.run(activity, 1000);
            // "dog" is fresh in the cache, so nothing is asked and its cached answer shows with
            // the search icon.
            assertEquals(Collections.emptyList(), asked);
            assertEquals(Collections.singletonList("dog cached:s"), rows(suggestions));

            // Older than ten days: shown, and asked again.
            box.setQuery("bird", false);
            TestSupport.run(activity, 1000);
            // The stale "bird" row is asked for once, and the new answer replaces the cached one.
            assertEquals(Collections.singletonList("bird"), asked);
            assertEquals(Collections.singletonList("bird answer:s"), rows(suggestions));

            // The answer for "c" comes after "dog" was typed.
            box.setQuery("c", false);
            // No looper time passes between the two queries, so the answer for "c" arrives after
            // the box already says "dog".
            box.setQuery("dog", false);
            TestSupport.run(activity, 1000);
            assertEquals(Arrays.asList("bird", "c"), asked);
            // "c" was asked, but its late answer is not shown; "dog" comes from the cache.
            assertEquals(Collections.singletonList("dog cached:s"), rows(suggestions));

            // A row tapped as the list is replaced has no place in it: nothing is searched.
            View row = suggestions.getChildAt(0);
            // The list is replaced before the old row is clicked, so the box must keep "bird".
            box.setQuery("bird", false);
            row.performClick();
            assertEquals("bird", box.getQuery().toString());
        }
    }

    /** The rows shown, each as text:h for the history icon or text:s for the search icon. */
    private static List<String> rows(RecyclerView list) {
        // Reads only attached children, so rows outside the laid-out area are not listed.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Robolectric records the resource id a drawable was created from; any id other than
            // ic_history counts as the search icon.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.suggestion_icon)).getDrawable()).getCreatedFromResId();
            rows.add(((TextView) row.findViewById(R.id.suggestion)).getText() + (icon == R.drawable.ic_history ? ":h" : ":s"));
        }
        return rows;
    }
}
