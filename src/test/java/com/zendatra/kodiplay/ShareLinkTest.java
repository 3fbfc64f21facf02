/*
 * Tests the share path. An ACTION_SEND text with a YouTube link starts the main activity, which
 * looks up the video through the YouTube process from TestSupport.youtube. It then lists the
 * video, records it in history, caches it and queues it on Kodi. Recreating the activity must not
 * queue it again, while a new start with the same intent does. Kodi's queue is read with playing()
 * and history with history(). youTubeIdsFromSharedText checks the static id extraction on its own,
 * with no network.
 */
package com.zendatra.kodiplay;

import android.content.Intent;

import com.zendatra.json.JSONArray;
import com.zendatra.kodiplay.db.HistoryDbHelper;
import com.zendatra.kodiplay.db.YouTubeItemCacheDbHelper;
import com.zendatra.kodiplay.db.bean.HistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A YouTube link shared to the app plays on Kodi. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {

    @Test
    public void sharedLinkPlaysOnKodiOnceAndIsListed() throws Exception {
        try (TestSupport.Standin yt = TestSupport.youtube(); TestSupport.Standin kodi = TestSupport.kodi()) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "look at this https://www.youtube.com/watch?v=catvid00002&t=3");
            // buildActivity bypasses TestSupport.start, so Wi-Fi is set up here first.
            TestSupport.connectWifi();
            ActivityController<KodiPlayActivity> controller = Robolectric.buildActivity(KodiPlayActivity.class, share).setup();
            KodiPlayActivity activity = controller.get();
            // The history entry appears once the shared video has been looked up.
            TestSupport.waitFor(activity, () -> history().size() == 1);
            TestSupport.loaded(activity);

            assertEquals(Collections.singletonList("Cat vs cucumber part 1"), TestSupport.titles(activity));
            assertEquals("Cat vs cucumber part 1", history().get(0).getTitle());
            YouTubeItemCacheDbHelper cache = new YouTubeItemCacheDbHelper(activity, true);
            // The looked-up video is in the item cache, which the later start reads from.
            assertNotNull(cache.retrieveVideo("catvid00002"));
            cache.close();
            // The trailing "&" rules out a longer id that only starts with "catvid00002".
            TestSupport.waitFor(activity, () -> playing(kodi).contains("videoid=catvid00002&"));
            // Speed 1 is Kodi's normal playback speed, so the shared video is actually playing.
            assertEquals((Integer) 1, TestSupport.rpc(kodi, "Player.GetProperties", "{\"playerid\":1,\"properties\":[\"speed\"]}").getr("result.speed", 0));

            // Rotated: shown again, not played again.
            TestSupport.rpc(kodi, "Playlist.Clear", "{\"playlistid\":1}");
            // recreate keeps the same intent, as a rotation does, so the share must not be handled
            // twice.
            KodiPlayActivity rotated = controller.recreate().get();
            TestSupport.run(rotated, 1500);
            TestSupport.loaded(rotated);
            assertEquals(Collections.singletonList("Cat vs cucumber part 1"), TestSupport.titles(rotated));
            assertEquals(1, history().size());
            // Nothing was queued again and no second history entry was written.
            assertEquals("", playing(kodi));

            // Shared again at a later start: its data comes from the item cache, at once; Kodi still gets it.
            KodiPlayActivity again = Robolectric.buildActivity(KodiPlayActivity.class, share).setup().get();
            TestSupport.waitFor(again, () -> playing(kodi).contains("videoid=catvid00002&"));
            assertEquals(2, history().size());
        }
    }

    @Test
    public void youTubeIdsFromSharedText() {
        // The cases: a v parameter, a youtu.be path, a redirect holding the watch link
        // percent-encoded, a link to another site, and null.
        assertEquals(Arrays.asList("ID1"), KodiPlayActivity.getYouTubeIds("look at this https://www.youtube.com/watch?v=ID1&t=3"));
        assertEquals(Arrays.asList("ID1"), KodiPlayActivity.getYouTubeIds("https://youtu.be/ID1"));
        assertEquals(Arrays.asList("ID1"), KodiPlayActivity.getYouTubeIds(
                "https://www.google.com/url?sa=t&url=https%3A%2F%2Fwww.youtube.com%2Fwatch%3Fv%3DID1%26t%3D3&usg=AOv"));
        assertTrue(KodiPlayActivity.getYouTubeIds("no link https://example.com/watch").isEmpty());
        assertTrue(KodiPlayActivity.getYouTubeIds(null).isEmpty());
    }

    private static List<HistoryItem> history() {
        // Opens its own helper on the application context, so it also works between activities.
        HistoryDbHelper db = new HistoryDbHelper(RuntimeEnvironment.getApplication());
        List<HistoryItem> items = db.retrieve(1, 50);
        db.close();
        return items;
    }

    /** The files in Kodi's video playlist, joined. */
    private static String playing(TestSupport.Standin kodi) {
        try {
            JSONArray items = TestSupport.rpc(kodi, "Playlist.GetItems", "{\"playlistid\":1,\"properties\":[\"file\"]}")
                    .getJSONObject("result").getJSONArray("items");
            StringBuilder files = new StringBuilder();
            // items is null for an empty playlist, which makes the result "".
            for (int i = 0; items != null && i < items.length(); i++) {
                files.append(items.getJSONObject(i).getString("file"));
            }
            return files.toString();
        } catch (IOException e) {
            // Wrapped unchecked so playing can be called inside BooleanSupplier lambdas.
            throw new UncheckedIOException(e);
        }
    }
}
