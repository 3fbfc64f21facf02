/*
 * Checks that selected search results play on Kodi and tests KodiPlayer's calls directly against a
 * Kodi Standin. The app side is driven through SearchFragment rows and the action bar. Kodi's side
 * is read back with direct RPC calls: files, videoIds and position. until is the shared polling
 * loop; PlaylistTabTest uses it too, with or without an activity to run. connect builds a
 * KodiServerConnector from the stored preferences and waits until it is connected before any
 * KodiPlayer is made from it. search must wait for the first list to load before it types the
 * query.
 */
package com.zendatra.kodiplay;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;
import com.zendatra.kodi.KodiHost;
import com.zendatra.kodi.KodiItem;
import com.zendatra.kodi.KodiPlayer;
import com.zendatra.kodi.KodiServerConnector;
import com.zendatra.kodi.KodiUtils;
import com.zendatra.kodi.db.KodiServerDbHelper;
import com.zendatra.kodiplay.adapter.YouTubeClipAdapter;
import com.zendatra.kodiplay.db.KodiDbHelper;
import com.zendatra.kodiplay.obf.pref.KodiPlayPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search results played on Kodi. */
@RunWith(RobolectricTestRunner.class)
public class PlayOnKodiTest {

    /**
     * Plays two selected results, queues a third next, then opens one on the phone.
     */
    @Test
    public void selectResultsThenPlayQueueNextAndPlayOnPhone() throws Exception {
        try (TestSupport.Standin yt = TestSupport.youtube(); TestSupport.Standin kodi = TestSupport.kodi()) {
            KodiPlayActivity activity = TestSupport.start();
            SearchFragment fragment = search(activity);
            RecyclerView list = fragment.getListView();
            List<String> videos = new ArrayList<>();
            List<Integer> rows = new ArrayList<>();
            YouTubeClipAdapter adapter = (YouTubeClipAdapter) list.getAdapter();
            // Collects the first three rows that are videos, skipping other kinds of row such as
            // the channel that heads the "cat" results.
            for (int i = 0; rows.size() < 3; i++) {
                if (adapter.getItem(i).isVideo()) {
                    rows.add(i);
                    videos.add(adapter.getItem(i).getVideoId());
                }
            }

            tap(activity, list, rows.get(0));
            tap(activity, list, rows.get(1));
            View view = fragment.getView();
            // Two tapped rows are two selected items.
            assertEquals("2 items", ((TextView) view.findViewById(R.id.countItems)).getText().toString());
            view.findViewById(R.id.button_play).performClick();
            // Waits until Kodi's player is on the first entry, so the toast and playlist below are
            // settled.
            until(activity, () -> position(kodi) == 0);
            assertEquals("Playing 2 items", ShadowToast.getTextOfLatestToast());
            // Kodi's playlist holds the two videos in the order they were selected.
            assertEquals(Arrays.asList(videos.get(0), videos.get(1)), videoIds(kodi));
            assertEquals(0, position(kodi));

            // More -> Queue next: right after the playing entry
            tap(activity, list, rows.get(2));
            TestSupport.more(view, R.id.action_queue_next);
            until(activity, () -> files(kodi).size() == 3);
            // The third video goes right after the playing entry 0, pushing the second video to
            // the end: [v0, v2, v1].
            assertEquals(Arrays.asList(videos.get(0), videos.get(2), videos.get(1)), videoIds(kodi));

            tap(activity, list, rows.get(1));
            TestSupport.more(view, R.id.action_phone);
            // Playing on the phone starts an intent whose data is "vnd.youtube:" followed by the
            // video id.
            assertEquals("vnd.youtube:" + videos.get(1), shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void noServerShowsNoConnection() throws Exception {
        try (TestSupport.Standin yt = TestSupport.youtube()) {
            KodiPlayActivity activity = TestSupport.start();
            SearchFragment fragment = search(activity);
            // Selects row 3 directly; no Kodi Standin is open, so the play cannot connect.
            tap(activity, fragment.getListView(), 3);
            fragment.getView().findViewById(R.id.button_play).performClick();
            // Polls until the latest toast is the no-connection message; reading the toast once
            // could miss it.
            until(activity, () -> activity.getString(R.string.connector_no_connection).equals(ShadowToast.getTextOfLatestToast()));
            // the PLAYLIST tab says so too
            PlaylistFragment playlist = (PlaylistFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
            assertEquals(activity.getString(R.string.not_connected), ((TextView) playlist.getView().findViewById(R.id.empty_view)).getText().toString());
        }
    }

    /** Queue next inserts after the playing entry, or appends and starts there when nothing plays. */
    @Test
    public void queueNextPosition() throws Exception {
        // Kodi holds a, b, c with entry 1 (b) playing.
        try (TestSupport.Standin kodi = TestSupport.kodi("--seed", "a,b,c", "--playing", "1")) {
            KodiPlayer player = new KodiPlayer(connect(), null);
            // Inserts after b: a, b, x, y, c, and the player stays on 1.
            player.queueNext(1, items("x", "y"), true);
            until(null, () -> files(kodi).size() == 5);
            assertEquals(Arrays.asList("a", "b", "x", "y", "c"), files(kodi));
            assertEquals(1, position(kodi));

            // Stops the player, so nothing plays when z is queued.
            TestSupport.rpc(kodi, "Player.Stop", "{\"playerid\":1}");
            player.queueNext(1, items("z"), true);
            // With nothing playing, z is appended at index 5 and playback starts there.
            until(null, () -> position(kodi) == 5);
            assertEquals(Arrays.asList("a", "b", "x", "y", "c", "z"), files(kodi));
        }
    }

    /** getItemsAndStatus hands on the batch's two replies (Basic auth sent); failures come back as error replies. */
    @Test
    public void batchAndErrorReplies() throws Exception {
        try (TestSupport.Standin kodi = new TestSupport.Standin("kodi_standin.py", "--user", "kodi", "--password", "pw", "--seed", "a,b", "--playing", "0")) {
            Context context = RuntimeEnvironment.getApplication();
            KodiServerDbHelper db = new KodiServerDbHelper(context, new KodiDbHelper(context));
            // Stores the host with the right credentials; connect() below then reaches this
            // server.
            db.insert(new KodiHost(null, "Kodi", "127.0.0.1", null, kodi.port, "kodi", "pw", null));
            // The reply arrives on a callback, so it is kept in an AtomicReference and polled for.
            AtomicReference<JSONObject> reply = new AtomicReference<>();
            KodiServerConnector connector = connect();
            new KodiPlayer(connector, reply::set).getItemsAndStatus();
            until(null, () -> reply.get() != null);
            assertFalse(KodiUtils.isError(reply.get()));
            JSONArray batch = reply.get().getJSONArray("batch");
            // getr reads a dotted path with a default; batch entry 0 is the playlist, whose item 1
            // is "b".
            assertEquals("b", batch.getJSONObject(0).getr("result.items", new JSONArray()).getJSONObject(1).getString("file"));
            // Batch entry 1 is the player status: on entry 0 at speed 1.
            assertEquals(0, (int) batch.getJSONObject(1).getr("result.position", -1));
            assertEquals(1, (int) batch.getJSONObject(1).getr("result.speed", -1));

            // Kodi's error reply (nothing plays), an HTTP error (wrong password), and no server
            new KodiPlayer(connector, null).stop();
            reply.set(null);
            new KodiPlayer(connector, reply::set).playPause(1);
            until(null, () -> reply.get() != null);
            assertTrue(KodiUtils.isError(reply.get()));
            // Changes the stored password; a new connector reads it, so its call fails at the HTTP
            // level.
            db.update(new KodiHost(db.getAllHosts().get(0).getDbId(), "Kodi", "127.0.0.1", null, kodi.port, "kodi", "wrong", null));
            db.close();
            reply.set(null);
            new KodiPlayer(connect(), reply::set).playPause(1);
            until(null, () -> reply.get() != null);
            assertTrue(KodiUtils.isError(reply.get()));
            reply.set(null);
            // A connector with no preferences has no server; the error then sits in the batch's
            // second entry.
            new KodiPlayer(new KodiServerConnector(context, null), reply::set).getItemsAndStatus();
            until(null, () -> reply.get() != null);
            assertTrue(KodiUtils.isError(reply.get().getJSONArray("batch").getJSONObject(1)));
            // A missing reply also counts as an error.
            assertTrue(KodiUtils.isError(null));
        }
    }

    /** Searches "cat" in the action bar's search box; the SEARCH tab once it lists the results (channel Cat Corner first). */
    private static SearchFragment search(KodiPlayActivity activity) throws Exception {
        SearchFragment fragment = (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        YouTubeClipAdapter adapter = (YouTubeClipAdapter) fragment.getListView().getAdapter();
        // Waits for the first list to load before searching, so its reply cannot replace the
        // search results.
        until(activity, () -> adapter.getItemCount() > 0);
        TestSupport.searchBox(activity).setQuery("cat", true);
        // More than ten rows with Cat Corner first tells the "cat" results apart from the first
        // list.
        until(activity, () -> adapter.getItemCount() > 10 && "Cat Corner".equals(adapter.getItem(0).getTitle()));
        return fragment;
    }

    static KodiServerConnector connect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KodiServerConnector connector = new KodiServerConnector(context, new KodiPlayPreferences(context));
        connector.connect();
        // Waits until the connector is connected, since KodiPlayer calls made before that would
        // have no server.
        until(null, connector::isConnected);
        return connector;
    }

    /**
     * A check that may throw, unlike a plain BooleanSupplier.
     */
    interface Condition {
        boolean met() throws Exception;
    }

    /** Lets the app (or only the main looper, without an activity) run until the condition holds, for at most 10 s. */
    static void until(KodiPlayActivity activity, Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            if (activity != null) {
                TestSupport.run(activity, 100);
            } else {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
    }

    /**
     * Each item's URL and title are the same string, so the file Kodi stores is exactly that
     * string.
     */
    private static List<KodiItem> items(String... files) {
        List<KodiItem> items = new ArrayList<>();
        for (String file : files) {
            items.add(new KodiItem() {
                public String getUrl() {
                    return file;
                }

                public String getTitle() {
                    return file;
                }
            });
        }
        return items;
    }

    static List<String> files(TestSupport.Standin kodi) throws Exception {
        // An empty playlist may have no result.items, so an empty array is used then.
        JSONArray items = TestSupport.rpc(kodi, "Playlist.GetItems", "{\"playlistid\":1}").getr("result.items", new JSONArray());
        List<String> files = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            files.add(items.getJSONObject(i).getString("file"));
        }
        return files;
    }

    private static List<String> videoIds(TestSupport.Standin kodi) throws Exception {
        List<String> ids = new ArrayList<>();
        for (String file : files(kodi)) {
            assertTrue(file, file.startsWith("plugin://plugin.video.youtube/?path=/root/video&action=play_video&videoid="));
            // Keeps the videoid value up to the next "&" or the end:
            // "...videoid=catvid00001&title=..." gives "catvid00001".
            ids.add(file.replaceAll(".*videoid=([^&]*).*", "$1"));
        }
        return ids;
    }

    static int position(TestSupport.Standin kodi) throws Exception {
        // -2 when the reply has no result.position, so a missing position is not taken for a real
        // index.
        return TestSupport.rpc(kodi, "Player.GetProperties", "{\"playerid\":1,\"properties\":[\"position\"]}").getr("result.position", -2);
    }

    private static void tap(KodiPlayActivity activity, RecyclerView list, int position) throws Exception {
        // Scrolls to the row first through PlaylistTabTest.row, so rows off screen can be tapped.
        PlaylistTabTest.row(activity, list, position).findViewById(R.id.textContainer).performClick();
    }
}
