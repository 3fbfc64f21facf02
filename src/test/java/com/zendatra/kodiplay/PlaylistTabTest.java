/*
 * Tests the PLAYLIST tab against a Kodi Standin. It checks how the tab lists Kodi's playlist, how
 * its player bar and the tap-current-video setting control playback, and how a refresh keeps or
 * drops a selection. It also covers the phone URL for a file and the tab's text when Kodi stops
 * answering, and it parses KodiPlaylistEntry alone. open switches the pager to page 1 and waits
 * for a given number of entries. row scrolls a position into view before reading its view holder,
 * and rows turns each row into its title, prefixed "> " when the row's play marker shows.
 * PlayOnKodiTest uses row and open.
 */
package com.zendatra.kodiplay;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zendatra.json.JSONObject;
import com.zendatra.kodi.KodiPlaylistEntry;
import com.zendatra.kodi.KodiPlaylistEntryType;
import com.zendatra.kodiplay.db.YouTubeItemCacheDbHelper;
import com.zendatra.kodiplay.obf.kodi.KodiPlaylistAdapter;
import com.zendatra.kodiplay.obf.pref.KodiPlayPreferences;
import com.zendatra.yt.YouTubeItemCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PLAYLIST tab. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTabTest {
    /**
     * Two YouTube plugin URLs that differ only in id and title.
     */
    static final String VIDEO1 = "plugin://plugin.video.youtube/?path=/root/video&action=play_video&videoid=catvid00001&title=Funny+cat&thumbnail=";
    static final String VIDEO2 = "plugin://plugin.video.youtube/?path=/root/video&action=play_video&videoid=catvid00002&title=Cat+vs+cucumber&thumbnail=";
    /**
     * The space and "#" in the path check the URL-encoding used when a file plays on the phone.
     */
    static final String FILE = "/media/movies/holiday #1.mkv";

    @Test
    public void tabListsKodisPlaylistAndPlayerBarControlsIt() throws Exception {
        YouTubeItemCacheDbHelper cache = new YouTubeItemCacheDbHelper(RuntimeEnvironment.getApplication(), false);
        // Caches a title for catvid00002 that differs from the one in its URL; row 1 must show the
        // cached title.
        cache.updateInsert(new YouTubeItemCache(new JSONObject("{\"kind\":\"youtube#video\",\"id\":\"catvid00002\",\"snippet\":{\"title\":\"Cat vs cucumber, from YouTube\"}}")));
        cache.close();
        // Enables tapping the playing entry to pause, used further down.
        new KodiPlayPreferences(RuntimeEnvironment.getApplication()).setTapCurrentVideo(true);
        try (TestSupport.Standin kodi = TestSupport.kodi("--seed", VIDEO1 + "," + VIDEO2 + "," + FILE, "--playing", "1")) {
            KodiPlayActivity activity = TestSupport.start();
            PlaylistFragment fragment = open(activity, 3);
            RecyclerView list = fragment.getListView();
            // Row 1 is playing, so it alone carries the "> " mark.
            assertEquals(Arrays.asList("Funny cat", "> Cat vs cucumber, from YouTube", "holiday #1.mkv"), rows(activity, list));
            ImageButton play = fragment.getView().findViewById(R.id.button_play);
            // While Kodi plays, the player bar's button shows the pause icon.
            PlayOnKodiTest.until(activity, () -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause);

            fragment.getView().findViewById(R.id.button_next).performClick();
            // Next moves Kodi to entry 2, and the mark moves from row 1 to row 2.
            PlayOnKodiTest.until(activity, () -> PlayOnKodiTest.position(kodi) == 2
                    && rows(activity, list).equals(Arrays.asList("Funny cat", "Cat vs cucumber, from YouTube", "> holiday #1.mkv")));

            // "tap current video": tapping the playing entry pauses
            row(activity, list, 2).findViewById(R.id.textContainer).performClick();
            // Speed 0 means Kodi paused after the tap on the playing row.
            PlayOnKodiTest.until(activity, () -> speed(kodi) == 0);
            PlayOnKodiTest.until(activity, () -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_play_arrow);
            play.performClick();
            // The bar's button resumes play at speed 1.
            PlayOnKodiTest.until(activity, () -> speed(kodi) == 1);

            // The reply to a refresh comes after the tab is gone, with an entry selected.
            row(activity, list, 0).findViewById(R.id.textContainer).performClick();
            fragment.refreshPlaylist();
            // commitNow removes the tab at once, before the refresh reply arrives.
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            // Runs a second so the reply lands after the tab is gone; the test passes if handling
            // it does not throw.
            TestSupport.run(activity, 1000);
        }
    }

    /** A refresh keeps the selection of an entry still at its place (its row stays checked), and drops it otherwise. */
    @Test
    public void refreshKeepsSelection() throws Exception {
        // Kodi plays entry 2, the file.
        try (TestSupport.Standin kodi = TestSupport.kodi("--seed", VIDEO1 + "," + VIDEO2 + "," + FILE, "--playing", "2")) {
            KodiPlayActivity activity = TestSupport.start();
            PlaylistFragment fragment = open(activity, 3);
            RecyclerView list = fragment.getListView();
            row(activity, list, 0).findViewById(R.id.textContainer).performClick();
            Object before = ((KodiPlaylistAdapter) list.getAdapter()).getItem(0);
            // Waits until entry 0 is a new object, which shows a refresh replaced the list.
            PlayOnKodiTest.until(activity, () -> ((KodiPlaylistAdapter) list.getAdapter()).getItem(0) != before);
            // The row is still checked, so the selection survived the refresh.
            assertTrue(row(activity, list, 0).findViewById(R.id.image_check).isShown());
            assertEquals("1 item", ((TextView) fragment.getView().findViewById(R.id.countItems)).getText().toString());

            // Removes entry 0 on Kodi's side; after the refresh a different entry sits at 0, so
            // its row is unchecked.
            TestSupport.rpc(kodi, "Playlist.Remove", "{\"playlistid\":1,\"position\":0}");
            PlayOnKodiTest.until(activity, () -> list.getAdapter().getItemCount() == 2);
            assertFalse(row(activity, list, 0).findViewById(R.id.image_check).isShown());

            // A file plays on the phone from Kodi's /vfs/, its path URL-encoded.
            row(activity, list, 1).findViewById(R.id.textContainer).performClick();
            TestSupport.more(fragment.getView(), R.id.action_phone);
            // Each "/" becomes %2F, the space %20 and "#" %23.
            assertEquals("http://127.0.0.1:" + kodi.port + "/vfs/%2Fmedia%2Fmovies%2Fholiday%20%231.mkv", shadowOf(activity).getNextStartedActivity().getDataString());

            // Kodi stops answering.
            kodi.close();
            TextView empty = fragment.getView().findViewById(R.id.empty_view);
            // Polls until the empty view shows once the Standin is closed.
            PlayOnKodiTest.until(activity, () -> empty.getVisibility() == View.VISIBLE);
            assertEquals("Not connected to a Kodi server", empty.getText().toString());
        }
    }

    @Test
    public void entryTypeAndIdFromItsFile() {
        // The title is empty, so the label gives the title; the plugin URL makes the type YOUTUBE.
        KodiPlaylistEntry video = new KodiPlaylistEntry(new JSONObject().put("file", VIDEO1).put("title", "").put("label", "Funny cat"));
        assertEquals(KodiPlaylistEntryType.YOUTUBE, video.getType());
        assertEquals("catvid00001", video.getItemId());
        assertEquals("Funny cat", video.getTitle());
        // The id is read even when videoid is the last parameter.
        KodiPlaylistEntry last = new KodiPlaylistEntry(new JSONObject().put("file", "plugin://plugin.video.youtube/?action=play_video&videoid=catvid00003"));
        assertEquals("catvid00003", last.getItemId());
        KodiPlaylistEntry file = new KodiPlaylistEntry(new JSONObject().put("file", FILE));
        assertEquals(KodiPlaylistEntryType.KODI_MEDIA, file.getType());
        // A plain file is KODI_MEDIA and has no item id.
        assertNull(file.getItemId());
        // A plugin other than the YouTube one is also KODI_MEDIA.
        assertEquals(KodiPlaylistEntryType.KODI_MEDIA, new KodiPlaylistEntry(new JSONObject().put("file", "plugin://plugin.video.vimeo/?videoid=1")).getType());
    }

    /** The PLAYLIST tab, once it lists the given number of entries. */
    static PlaylistFragment open(KodiPlayActivity activity, int entries) throws Exception {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        PlaylistFragment fragment = (PlaylistFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        // The entries arrive from Kodi later, so the count is polled.
        PlayOnKodiTest.until(activity, () -> fragment.getListView().getAdapter().getItemCount() == entries);
        return fragment;
    }

    private static int speed(TestSupport.Standin kodi) throws Exception {
        // -1 when the reply has no result.speed.
        return TestSupport.rpc(kodi, "Player.GetProperties", "{\"playerid\":1,\"properties\":[\"speed\"]}").getr("result.speed", -1);
    }

    /** Each row's title and whether it is marked playing. */
    private static List<String> rows(KodiPlayActivity activity, RecyclerView list) throws Exception {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(activity, list, i);
            String title = ((TextView) row.findViewById(R.id.listTitle)).getText().toString();
            // A visible play marker adds "> " before the title, so the playing row shows in the
            // list of strings.
            rows.add(row.findViewById(R.id.image_play).getVisibility() == View.VISIBLE ? "> " + title : title);
        }
        return rows;
    }

    static View row(KodiPlayActivity activity, RecyclerView list, int position) throws Exception {
        // Only rows on screen have view holders, so the list is scrolled to the row first.
        list.scrollToPosition(position);
        // Lets the list lay out the scrolled row before its holder is read.
        TestSupport.run(activity, 50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
