/*
 * Tests the save and load playlist menu actions against a local Kodi process that TestSupport.kodi
 * starts for each test. Each test opens the playlist tab, then changes Kodi's playlist 1 directly
 * through TestSupport.rpc, behind the app's back. It then waits with PlayOnKodiTest.until until
 * the tab's row count catches up before the next click. Results are read from toasts, dialogs, the
 * app's PlaylistDbHelper and Kodi's own answers. Both tests save under the name "evening".
 */
package com.zendatra.kodiplay;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zendatra.kodiplay.db.PlaylistDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Kodi's playlist saved under a name and loaded back. */
@RunWith(RobolectricTestRunner.class)
public class SavedPlaylistTest {

    @Test
    public void saveThenLoadPlaysTheSavedEntries() throws Exception {
        // Kodi starts seeded with VIDEO1 then FILE, so the saved playlist has two known entries in
        // a known order to compare at the end.
        try (TestSupport.Standin kodi = TestSupport.kodi("--seed", PlaylistTabTest.VIDEO1 + "," + PlaylistTabTest.FILE, "--playing", "0")) {
            KodiPlayActivity activity = TestSupport.start();
            PlaylistFragment playlist = PlaylistTabTest.open(activity, 2);
            shadowOf(activity).clickMenuItem(R.id.action_save_playlist);
            AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) save.findViewById(R.id.fileName)).setText("evening");
            save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Gives the save time to finish and post its toast before the toast is read.
            TestSupport.run(activity, 100);
            assertEquals(activity.getString(R.string.saved_playlist), ShadowToast.getTextOfLatestToast());

            // Clears Kodi's playlist outside the app, so the entries found at the end can only
            // come back from the saved copy.
            TestSupport.rpc(kodi, "Playlist.Clear", "{\"playlistid\":1}");
            // Without this wait, the load could race the tab still showing the old rows.
            PlayOnKodiTest.until(activity, () -> entries(playlist) == 0);
            shadowOf(activity).clickMenuItem(R.id.action_load_playlist);
            AlertDialog load = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView names = load.findViewById(R.id.fileList);
            // "evening" is the only saved name, so it is the first row of the load dialog's list.
            assertEquals("evening", names.getItemAtPosition(0));
            // Selects the row first; the positive button then loads whichever name is selected.
            names.performItemClick(null, 0, 0);
            load.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Kodi reporting position 0 shows the load also started playback at the first entry.
            PlayOnKodiTest.until(activity, () -> PlayOnKodiTest.position(kodi) == 0);
            // The seeded order VIDEO1 then FILE must survive the round trip through the database.
            assertEquals(Arrays.asList(PlaylistTabTest.VIDEO1, PlaylistTabTest.FILE), PlayOnKodiTest.files(kodi));
        }
    }

    /** Saving under a taken name asks first (no keeps the old playlist); an empty Kodi playlist is refused. */
    @Test
    public void overwriteAsksAndEmptyIsRefused() throws Exception {
        // One seeded entry, so a plain save stores one item.
        try (TestSupport.Standin kodi = TestSupport.kodi("--seed", PlaylistTabTest.VIDEO1, "--playing", "0")) {
            KodiPlayActivity activity = TestSupport.start();
            PlaylistFragment playlist = PlaylistTabTest.open(activity, 1);
            // Three rounds over the same name. "first" saves with no question. "no" meets the
            // overwrite question and declines. "yes" first adds FILE to Kodi, giving two entries,
            // then accepts.
            for (String answer : new String[]{"first", "no", "yes"}) {
                if (answer.equals("yes")) {
                    TestSupport.rpc(kodi, "Playlist.Add", "{\"playlistid\":1,\"item\":{\"file\":\"" + PlaylistTabTest.FILE + "\"}}");
                    PlayOnKodiTest.until(activity, () -> entries(playlist) == 2);
                }
                shadowOf(activity).clickMenuItem(R.id.action_save_playlist);
                AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
                ((EditText) save.findViewById(R.id.fileName)).setText("evening");
                save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                TestSupport.run(activity, 100);
                if (!answer.equals("first")) {
                    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
                    assertEquals(activity.getString(R.string.playlist_exists_overwrite), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
                    confirm.getButton(answer.equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                    TestSupport.run(activity, 100);
                }
                // A fresh helper reads the stored playlist straight from the app's database and is
                // closed each round.
                PlaylistDbHelper db = new PlaylistDbHelper(activity);
                // Worked out: first saves 1 item, no keeps the stored 1, yes overwrites with
                // Kodi's 2 entries.
                assertEquals(answer.equals("yes") ? 2 : 1, db.getPlaylist("evening").getItems().size());
                db.close();
            }

            TestSupport.rpc(kodi, "Playlist.Clear", "{\"playlistid\":1}");
            PlayOnKodiTest.until(activity, () -> entries(playlist) == 0);
            // Forgets earlier dialogs, so the null check below sees only a dialog opened by this
            // last click.
            ShadowDialog.reset();
            shadowOf(activity).clickMenuItem(R.id.action_save_playlist);
            // With Kodi's playlist empty, saving shows only the error toast and opens no name
            // dialog.
            assertEquals(activity.getString(R.string.err_save_empty), ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog() == null);
        }
    }

    /**
     * Counts the playlist tab's rows through its RecyclerView adapter.
     */
    private static int entries(PlaylistFragment playlist) {
        return playlist.getListView().getAdapter().getItemCount();
    }
}
