/*
 * Tests following channels and the new-video badges on their sidebar buttons, against a recorded
 * YouTube API. The first test follows a channel from a search row and toggles follow and unfollow
 * on the channel's listing. It then ages the follow and seeds a cached listing, so that a fresh
 * activity's updater counts the newer videos. The second test seeds three followed channels
 * directly in the database and covers three cases: nothing cached, a cached video no longer
 * listed, and a cached video that is still the newest. Badges are compared by the drawable
 * resource each button was created from.
 */
package com.zendatra.kodiplay;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.zendatra.json.JSONObject;
import com.zendatra.kodiplay.db.ChannelUpdatesDbHelper;
import com.zendatra.kodiplay.db.FollowingDbHelper;
import com.zendatra.kodiplay.db.KodiDbHelper;
import com.zendatra.kodiplay.db.YouTubePlaylistDbHelper;
import com.zendatra.kodiplay.db.bean.HistoryItem;
import com.zendatra.yt.YouTubeApiSearchType;
import com.zendatra.yt.YouTubeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Followed channels in the sidebar, with the new-video badges MyChannelUpdater counts. */
@RunWith(RobolectricTestRunner.class)
public class FollowedChannelsTest {
    /**
     * Used both by the tests and in the cache key that cache() builds.
     */
    private static final String CAT_CORNER = "UCcatcorner0000000000001";

    @Test
    public void followFromSearchThenTheBadgeCountsNewVideos() throws Exception {
        try (TestSupport.Standin yt = TestSupport.youtube()) {
            KodiPlayActivity activity = TestSupport.start();
            TestSupport.run(activity, 2000); // the updater's pass at the start: nothing followed yet
            TestSupport.search(activity, "cat");
            assertEquals("Cat Corner", TestSupport.titles(activity).get(0));
            TestSupport.row(activity, 0).findViewById(R.id.textContainer).performClick();
            TestSupport.more(TestSupport.searchFragment(activity).getView(), R.id.action_follow);
            // Once a channel is followed, the empty-list note is hidden and the button list shows
            // its title.
            assertEquals(View.GONE, activity.findViewById(R.id.my_channels_empty).getVisibility());
            assertEquals(Arrays.asList("Cat Corner"), channels(activity));

            channelButton(activity, 0).performClick();
            TestSupport.loaded(activity);
            assertEquals(Arrays.asList("Funny cat compilation part 1", "Cat vs cucumber part 1", "Sleepy cat ASMR part 1"),
                    TestSupport.titles(activity).subList(0, 3));
            // The toolbar is found by type in the window's view tree; the same Menu object is
            // rechecked after each click, so item visibility must change in place.
            Menu menu = TestSupport.find(activity.getWindow().getDecorView(), Toolbar.class).getMenu();
            assertTrue(menu.findItem(R.id.action_unfollow).isVisible());
            assertFalse(menu.findItem(R.id.action_follow).isVisible());
            shadowOf(activity).clickMenuItem(R.id.action_unfollow);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.my_channels_empty).getVisibility());
            assertTrue(menu.findItem(R.id.action_follow).isVisible());
            shadowOf(activity).clickMenuItem(R.id.action_follow);
            assertEquals(Arrays.asList("Cat Corner"), channels(activity));
            activity.findViewById(R.id.button_history).performClick(); // the channel no longer shown: neither
            assertFalse(menu.findItem(R.id.action_unfollow).isVisible() || menu.findItem(R.id.action_follow).isVisible());

            // Days later: the channel is due, and its cached listing began at catvid00009.
            age();
            cache(CAT_CORNER, "catvid00009");
            // A new activity is started after the database changes, so its updater pass sees the
            // aged follow and the cached listing.
            KodiPlayActivity later = TestSupport.start();
            // The badge appears only once the updater has counted after the start, so the test
            // polls until the first button shows any badge.
            TestSupport.waitFor(later, () -> badge(later, 0) != 0);
            // catvid00001..00008 are new; the playlist "Sleepy cats" among them is not counted.
            assertEquals(R.drawable.ic_updates_8, badge(later, 0));
            channelButton(later, 0).performClick();
            // Opening the channel's listing clears its badge.
            assertEquals(0, badge(later, 0));
        }
    }

    @Test
    public void updaterCountsNewVideosUpToTheOneCachedNewest() throws Exception {
        try (TestSupport.Standin yt = TestSupport.youtube()) {
            Context context = RuntimeEnvironment.getApplication();
            FollowingDbHelper db = new FollowingDbHelper(context, false);
            db.follow(Arrays.asList(channel(CAT_CORNER, "Cat Corner"), channel("UCgardenbirds00000000001", "Garden Birds Daily"),
                    channel("UCkitchenbasics000000001", "Kitchen Basics")));
            db.close();
            age();
            cache("UCgardenbirds00000000001", "gone0000001"); // no longer listed: each listed video is new
            cache("UCkitchenbasics000000001", "omelette5mn"); // still the newest: nothing new

            KodiPlayActivity activity = TestSupport.start();
            // The updater is treated as done once the updates table holds three rows, as many as
            // the followed channels, including the one with nothing new.
            TestSupport.waitFor(activity, () -> {
                ChannelUpdatesDbHelper updates = new ChannelUpdatesDbHelper(context);
                int counted = updates.retrieve().size();
                updates.close();
                return counted == 3;
            });
            assertEquals(Arrays.asList("Cat Corner", "Garden Birds Daily", "Kitchen Basics"), channels(activity));
            assertEquals(R.drawable.ic_updates_9_plus, badge(activity, 0)); // nothing cached: the first 10 count
            assertEquals(R.drawable.ic_updates_4, badge(activity, 1)); // 4 videos and a playlist
            assertEquals(0, badge(activity, 2));
        }
    }

    private static HistoryItem channel(String id, String title) {
        // Builds a search result whose id object has the channel kind, so YouTubeItem reports it
        // as a channel and reads its id from id.channelId; the title is concatenated into the JSON
        // text, so it must not contain a quote.
        return new HistoryItem(new YouTubeItem(new JSONObject("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#channel\",\"channelId\":\""
                + id + "\"},\"snippet\":{\"channelId\":\"" + id + "\",\"title\":\"" + title + "\"}}")));
    }

    /** The followed channels were last updated 31 days ago. */
    private static void age() {
        FollowingDbHelper db = new FollowingDbHelper(RuntimeEnvironment.getApplication(), false);
        for (HistoryItem channel : db.get()) {
            // Each followed channel's updated time is moved 31 days back and written with update,
            // so the updater treats it as due.
            channel.setUpdated(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)));
            db.update(channel);
        }
        db.close();
    }

    /** The channel's cached listing (the locked one): its newest video, two weeks old. */
    private static void cache(String channel, String newest) {
        // Instant.toString gives ISO-8601 UTC text ending in Z; truncating to seconds drops the
        // fraction, matching the publishedAt shape of a reply.
        String published = Instant.now().minus(14, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
        SQLiteDatabase db = new KodiDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The key joins the enum constant's name CHANNEL, a "#", the channel id and "-locked"; the
        // stored JSON is a one-item search page whose only video is the given id.
        new YouTubePlaylistDbHelper(db).save(YouTubeApiSearchType.CHANNEL + "#" + channel + "-locked", "{\"items\":[{\"kind\":\"youtube#searchResult\","
                + "\"id\":{\"kind\":\"youtube#video\",\"videoId\":\"" + newest + "\"},\"snippet\":{\"publishedAt\":\"" + published + "\"}}]}");
        db.close();
    }

    private static Button channelButton(KodiPlayActivity activity, int index) {
        return (Button) ((LinearLayout) activity.findViewById(R.id.my_channels)).getChildAt(index);
    }

    private static List<String> channels(KodiPlayActivity activity) {
        LinearLayout list = activity.findViewById(R.id.my_channels);
        List<String> titles = new ArrayList<>();
        // The visibility check ends the loop at once when the list is hidden, so a hidden list
        // reads as empty even if it still has buttons.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            titles.add(((Button) list.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** The badge's drawable resource, 0 for none. */
    private static int badge(KodiPlayActivity activity, int index) {
        // Index 0 of getCompoundDrawables is the left drawable; the shadow's getCreatedFromResId
        // gives the resource it was loaded from.
        Drawable badge = channelButton(activity, index).getCompoundDrawables()[0];
        return badge == null ? 0 : shadowOf(badge).getCreatedFromResId();
    }
}
