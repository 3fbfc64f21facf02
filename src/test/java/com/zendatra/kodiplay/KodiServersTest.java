/*
 * Exercises the Kodi server screens: adding, listing, editing, choosing and deleting servers from
 * Settings, and rejecting a bad form. The main activity is held by an ActivityController.
 * openSettings clicks its Settings menu item and builds PreferencesActivity from the intent it
 * started. openServer does the same for a settings entry and KodiServerActivity. save presses Save
 * or Delete, checks that the server screen starts KodiPlayActivity and finishes, then restarts the
 * main activity with that intent. The settings helpers find entries by title in the settings
 * fragment's ListView, and fill and fields both read FIELDS in one order.
 */
package com.zendatra.kodiplay;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zendatra.kodi.db.KodiServerDbHelper;
import com.zendatra.kodiplay.db.KodiDbHelper;
import com.zendatra.kodiplay.obf.pref.KodiPlayPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KodiServersTest {

    /**
     * The order of the form fields; fill and fields use it, so their value arrays are title, IP,
     * host, port, user name, password.
     */
    private static final int[] FIELDS = {R.id.server_title, R.id.server_ip, R.id.server_host, R.id.server_port, R.id.server_username, R.id.server_password};

    @Test
    public void addListEditDeleteServer() throws Exception {
        // The Standin asks for the user name "kodi" and password "pw" and holds one file, so a
        // working connection shows exactly one playlist entry.
        try (TestSupport.Standin kodi = new TestSupport.Standin("kodi_standin.py", "--user", "kodi", "--password", "pw", "--seed", "/movies/a.mkv")) {
            TestSupport.connectWifi();
            // setup() takes the main activity through create, start and resume.
            ActivityController<KodiPlayActivity> main = Robolectric.buildActivity(KodiPlayActivity.class).setup();

            // On a new server's form, Delete is hidden.
            KodiServerActivity server = openServer(openSettings(main), "Add a Kodi server");
            assertEquals(View.GONE, server.findViewById(R.id.server_delete).getVisibility());
            // The host name is left empty; the IP address alone is enough to reach the server.
            fill(server, "Living room", "127.0.0.1", "", "" + kodi.port, "kodi", "pw");
            save(main, server, R.id.server_save);
            // Connected to the new server: its playlist shows with the stored user name and password.
            assertEquals("Living room", main.get().getConnector().getServer().getName());
            // The single seeded file shows, proving the stored user name and password were used.
            assertEquals(1, waitForPlaylist(main.get()));

            PreferencesActivity settings = openSettings(main);
            // Each server row gives a numbered title and the summary "address:port".
            assertEquals(List.of("1.Living room", "127.0.0.1:" + kodi.port), serverRows(settings));
            server = openServer(settings, "1.Living room");
            // Opening the saved server fills all six fields back from storage.
            assertArrayEquals(new String[]{"Living room", "127.0.0.1", "", "" + kodi.port, "kodi", "pw"}, fields(server));
            ((EditText) server.findViewById(R.id.server_title)).setText("Den");
            save(main, server, R.id.server_save);

            server = openServer(openSettings(main), "Add a Kodi server");
            fill(server, "Attic", "127.0.0.1", "", "" + kodi.port, "kodi", "pw");
            save(main, server, R.id.server_save);
            settings = openSettings(main);
            // "Add a Kodi server" sorts after every server.
            assertEquals(List.of("1.Den", "127.0.0.1:" + kodi.port, "2.Attic", "127.0.0.1:" + kodi.port), serverRows(settings));
            click(settings, "Preferred server");
            AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
            // The choices are "Auto" followed by each server's name in list order.
            assertArrayEquals(new CharSequence[]{"Auto", "Den", "Attic"}, shadowOf(choice).getItems());
            // Index 1 of {"Auto", "Den", "Attic"} is Den, and it is stored as host 1, the number
            // in "1.Den".
            shadowOf(choice).clickOnItem(1);
            // Runs the click handler posted on the main looper before the preference is read.
            shadowOf(getMainLooper()).idle();
            assertEquals(1, new KodiPlayPreferences(settings).getSelectedHost());
            assertEquals("Den", find(settings, "Preferred server").getSummary().toString());

            server = openServer(settings, "1.Den");
            // Deletes the preferred server; afterwards the preference falls back to "Auto" and
            // DEFAULT_HOST.
            save(main, server, R.id.server_delete);
            settings = openSettings(main);
            assertEquals(List.of("2.Attic", "127.0.0.1:" + kodi.port), serverRows(settings));
            assertEquals("Auto", find(settings, "Preferred server").getSummary().toString());
            assertEquals(KodiPlayPreferences.DEFAULT_HOST, new KodiPlayPreferences(settings).getSelectedHost());
        }
    }

    /**
     * Each bad form only shows a toast: the screen stays open and nothing is stored.
     */
    @Test
    public void refusesPortThatIsNoNumberAndFormWithoutAddress() throws Exception {
        KodiServerActivity server = Robolectric.buildActivity(KodiServerActivity.class).setup().get();

        // An empty port is not a whole number, so this message comes first even though an address
        // is given.
        fill(server, "Den", "127.0.0.1", "", "", "", "");
        server.findViewById(R.id.server_save).performClick();
        assertEquals("The port must be a whole number", ShadowToast.getTextOfLatestToast());

        // With a valid port but neither IP address nor host name, the address message shows.
        fill(server, "Den", "", "", "8080", "", "");
        server.findViewById(R.id.server_save).performClick();
        assertEquals("Enter an IP address or a host name", ShadowToast.getTextOfLatestToast());

        assertFalse(server.isFinishing());
        KodiServerDbHelper db = new KodiServerDbHelper(server, new KodiDbHelper(server));
        // Reads the stored hosts straight from the database to prove neither save stored a server.
        assertTrue(db.getAllHosts().isEmpty());
        db.close();
    }

    /** Menu, Settings: a new settings screen over the main one, which pauses. */
    private static PreferencesActivity openSettings(ActivityController<KodiPlayActivity> main) {
        PreferencesActivity settings = openSettings(main.get());
        main.pause().stop();
        return settings;
    }

    /**
     * This form leaves the main activity running; HistoryTest uses it and finishes Settings
     * itself.
     */
    static PreferencesActivity openSettings(KodiPlayActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The menu click only records the intent to start Settings; the activity is built from
        // that intent.
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs the work Settings posted on the main looper so its list is filled.
        shadowOf(getMainLooper()).idle();
        return settings;
    }

    private static KodiServerActivity openServer(PreferencesActivity settings, String title) {
        click(settings, title);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The settings entry's click starts KodiServerActivity; building it from that intent gives
        // it the chosen server or an empty form.
        return Robolectric.buildActivity(KodiServerActivity.class, intent).setup().get();
    }

    /** Save or Delete: the server screen brings back the main screen (clearing Settings), which resumes. */
    private static void save(ActivityController<KodiPlayActivity> main, KodiServerActivity server, int button) throws InterruptedException {
        server.findViewById(button).performClick();
        Intent back = shadowOf(server).getNextStartedActivity();
        // Both Save and Delete lead back to the main activity by an intent rather than by just
        // finishing.
        assertEquals(KodiPlayActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(server.isFinishing());
        // restart, newIntent, resume is the order in which a stopped activity comes back to the
        // front with a new intent.
        main.restart().newIntent(back).resume();
        // Gives the main activity 500 ms to act on the changed servers.
        TestSupport.run(main.get(), 500);
    }

    /**
     * Polls the PLAYLIST tab up to 20 times, 500 ms apart (about 10 s), and returns the count,
     * which is still 0 if nothing arrived, so the caller's assertion fails.
     */
    private static int waitForPlaylist(KodiPlayActivity main) throws InterruptedException {
        PlaylistFragment playlist = (PlaylistFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        for (int i = 0; i < 20 && playlist.getListView().getAdapter().getItemCount() == 0; i++) {
            TestSupport.run(main, 500);
        }
        return playlist.getListView().getAdapter().getItemCount();
    }

    /**
     * Needs at least as many values as FIELDS; each value goes into the field at the same index.
     */
    private static void fill(KodiServerActivity server, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) server.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    private static String[] fields(KodiServerActivity server) {
        String[] values = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = ((EditText) server.findViewById(FIELDS[i])).getText().toString();
        }
        return values;
    }

    /** Title and summary of each server listed above "Add a Kodi server". */
    private static List<String> serverRows(PreferencesActivity settings) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list(settings).getAdapter();
        for (int i = 1; !"Add a Kodi server".equals(((Preference) adapter.getItem(i)).getTitle().toString()); i++) {
            rows.add(((Preference) adapter.getItem(i)).getTitle().toString());
            rows.add(((Preference) adapter.getItem(i)).getSummary().toString());
        }
        return rows;
    }

    static Preference find(PreferencesActivity settings, String title) {
        return (Preference) list(settings).getAdapter().getItem(position(settings, title));
    }

    /**
     * Returns the first entry whose title matches; entries without a title are skipped, and an
     * AssertionError is thrown when none matches.
     */
    private static int position(PreferencesActivity settings, String title) {
        ListAdapter adapter = list(settings).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence entry = ((Preference) adapter.getItem(i)).getTitle();
            if (entry != null && title.equals(entry.toString())) {
                return i;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /** The settings fragment's list (the activity's own list of headers stays empty). */
    static ListView list(PreferencesActivity settings) {
        // The settings fragment sits in android.R.id.content, and its list has the id
        // android.R.id.list.
        return settings.getFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(android.R.id.list);
    }

    /** Taps the settings entry with this title, as in the list. */
    static void click(PreferencesActivity settings, String title) {
        int position = position(settings, title);
        // Clicks by position with no row view, passing the position as the id too, which is how
        // the settings list handles a tap.
        list(settings).performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
    }
}
