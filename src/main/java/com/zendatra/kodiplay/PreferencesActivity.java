/*
 * Builds the app's settings screen: the activity hosts a PreferenceFragment that inflates
 * preferences from an XML resource and keeps them in step with KodiPlayPreferences and several
 * databases. On each resume the activity reloads the saved Kodi hosts from the database. The
 * fragment then rebuilds the host entries and the preferred-host list from that list, so changes
 * made in KodiServerActivity appear on return. Change listeners write each new choice back through
 * KodiPlayPreferences and refresh the summary. Click listeners open the server screen or delete
 * playlists, and after a confirm dialog they wipe history, saved-for-later items or caches.
 */
package com.zendatra.kodiplay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.bumptech.glide.Glide;
import com.zendatra.kodi.KodiHost;
import com.zendatra.kodi.db.KodiServerDbHelper;
import com.zendatra.kodiplay.db.HistoryDbHelper;
import com.zendatra.kodiplay.db.KodiDbHelper;
import com.zendatra.kodiplay.db.SavedForLaterDbHelper;
import com.zendatra.kodiplay.db.SearchHistoryDbHelper;
import com.zendatra.kodiplay.db.SearchSuggestionCacheDbHelper;
import com.zendatra.kodiplay.db.YouTubeCacheDbHelper;
import com.zendatra.kodiplay.db.YouTubeItemCacheDbHelper;
import com.zendatra.kodiplay.db.YouTubePlaylistDbHelper;
import com.zendatra.kodiplay.model.FirebaseHelper;
import com.zendatra.kodiplay.model.manager.PlaylistManager;
import com.zendatra.kodiplay.obf.model.SearchState;
import com.zendatra.kodiplay.obf.pref.KodiPlayConstants;
import com.zendatra.kodiplay.obf.pref.KodiPlayPreferences;
import com.zendatra.util.NotificationHelper;
import com.zendatra.util.StringUtils;

import java.util.List;

public class PreferencesActivity extends PreferenceActivity {

    /**
     * Snapshot of the stored hosts, replaced on every onResume and read by the fragment through
     * getHosts(); it is null until the first onResume has run.
     */
    private List<KodiHost> hosts_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PreferencesFragment())
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The server helper works over a KodiDbHelper and is closed right after the read; the
        // returned list is kept for the fragment to use while the screen is showing.
        KodiServerDbHelper db = new KodiServerDbHelper(this, new KodiDbHelper(this));
        hosts_ = db.getAllHosts();
        db.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the field itself, so the fragment always sees the list loaded by the latest
     * onResume.
     */
    public List<KodiHost> getHosts() {
        return hosts_;
    }

    /**
     * Holds all preference wiring; it reaches the host list only through the enclosing activity,
     * so it must be shown inside a PreferencesActivity.
     */
    public static class PreferencesFragment extends PreferenceFragment{

        /**
         * Created once in onCreate and used only by the preferred-host listener; onResume and the
         * other listeners build a fresh KodiPlayPreferences each time.
         */
        private KodiPlayPreferences preferences_;
        /**
         * Used by the custom API listener to log whether a key was set or cleared.
         */
        private FirebaseHelper firebase_;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            preferences_ = new KodiPlayPreferences(getActivity());
            firebase_ = new FirebaseHelper(getActivity());
            addPreferencesFromResource(R.xml.preferences);

            // Listeners are attached only after the XML is inflated, because findPreference can
            // only return inflated preferences.
            addListeners();

            initVersion();
        }

        private void initVersion() {
            try {
                PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                // Joins name and code with a dot, so versionName 2.3 and versionCode 41 give
                // 2.3.41; if the package lookup fails, the summary keeps whatever the XML set.
                String version = packageInfo.versionName + "." + packageInfo.versionCode;
                findPreference(R.string.pref_version_info).setSummary(version);
            } catch (PackageManager.NameNotFoundException e) {}
        }

        @Override
        public void onResume() {
            super.onResume();

            // Everything below runs on every resume rather than once in onCreate, so the host
            // entries and summaries reflect changes made elsewhere.
            KodiPlayPreferences preferences = createPreferences();

            // addKodiHosts and setKodiHostPreference both read getHosts(), so they depend on the
            // activity having already loaded its host list.
            addKodiHosts();
            setKodiHostPreference(preferences);
            setHomeScreenPreference(preferences);
            setLongClickPreference(preferences);
            setTapCurrentVideoPreference(preferences);
            setCustomAPIPreference(preferences);
            initPreferences();
        }

        private KodiPlayPreferences createPreferences() {
            return new KodiPlayPreferences(getActivity());
        }

        private void addKodiHosts() {
            PreferenceCategory category = (PreferenceCategory)findPreference(R.string.pref_cat_kodi_key);

            // Removes every child except the final one, walking from the end so removals do not
            // shift the indices still to visit; with four children, indices 2, 1 and 0 go and
            // index 3 stays, and with one or zero children nothing is removed.
            for (int i = category.getPreferenceCount() - 2; i >= 0; i--) {
                category.removePreference(category.getPreference(i));
            }

            // Hosts get orders 0, 1, 2 and so on, following the list order.
            int i = 0;
            for (KodiHost host : getHosts()) {
                addKodiHost(category, host, i++);
            }
        }

        /**
         * Overload taking a string resource id, which is resolved to the key before the framework
         * lookup.
         */
        private Preference findPreference(int name) {
            return findPreference(this.getString(name));
        }

        private void setHomeScreenPreference(KodiPlayPreferences preferences) {
            ListPreference homePreference =
                    (ListPreference)findPreference(R.string.pref_home_screen);

            KodiPlayPreferences.HomeScreen[] screens = KodiPlayPreferences.HomeScreen.values();
            // Display names and stored values are filled in parallel, so entry i and value i name
            // the same enum constant; the values are enum names, which the change listener maps
            // back with valueOf.
            CharSequence[] dsp_screens = new CharSequence[screens.length];
            CharSequence[] val_screens = new CharSequence[screens.length];
            int i = 0;
            for (KodiPlayPreferences.HomeScreen screen : screens) {
                dsp_screens[i] = screen.toString(getActivity());
                val_screens[i] = screen.name();
                i++;
            }

            homePreference.setDefaultValue(KodiPlayPreferences.DEFAULT_HOME.toString(getActivity()));
            homePreference.setEntries(dsp_screens);
            homePreference.setEntryValues(val_screens);
            // Selects the entry from the stored setting rather than from the list's own persisted
            // value.
            homePreference.setValue(preferences.getHome().name());
            setHomeSummary(homePreference, preferences);
            homePreference.setOnPreferenceChangeListener(createHomeScreenChangeListener());
        }

        private void setTapCurrentVideoPreference(KodiPlayPreferences preferences) {
            CheckBoxPreference tapCurrent =
                    (CheckBoxPreference) findPreference(R.string.pref_tap_playing_item);

            // The checkbox state is taken from KodiPlayPreferences on each resume.
            tapCurrent.setChecked(preferences.isTapCurrentVideo());

            tapCurrent.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The checkbox delivers a Boolean; returning true lets it take the new state.
                    KodiPlayPreferences preferences = createPreferences();
                    preferences.setTapCurrentVideo((Boolean)newValue);
                    return true;
                }
            });
        }

        private void setLongClickPreference(KodiPlayPreferences preferences) {
            ListPreference longClickPreference =
                    (ListPreference)findPreference(R.string.pref_long_press_action);

            KodiPlayPreferences.LongClickAction[] actions = KodiPlayPreferences.LongClickAction.values();
            CharSequence[] dsp_actions = new CharSequence[actions.length];
            CharSequence[] val_actions = new CharSequence[actions.length];
            int i = 0;
            for (KodiPlayPreferences.LongClickAction action : actions) {
                dsp_actions[i] = action.toString(getActivity());
                val_actions[i] = action.name();
                i++;
            }

            longClickPreference.setDefaultValue(KodiPlayPreferences.DEFAULT_LONG_CLICK.toString(getActivity()));
            longClickPreference.setEntries(dsp_actions);
            longClickPreference.setEntryValues(val_actions);
            longClickPreference.setValue(preferences.getLongClickAction().name());
            // The summary uses the action's display text, while the value is the enum name.
            longClickPreference.setSummary(preferences.getLongClickAction().toString(getActivity()));
            longClickPreference.setOnPreferenceChangeListener(createLongClickChangeListener());
        }

        private void setHomeSummary(Preference homePreference, KodiPlayPreferences preferences) {
            KodiPlayPreferences.HomeScreen home = preferences.getHome();

            String summary = home.toString(getActivity());
            // For the saved-search home screen, the summary describes that search, rebuilt from
            // the JSON stored in preferences, instead of showing the plain screen name.
            if (home == KodiPlayPreferences.HomeScreen.CURRENT_SEARCH) {
                SearchState state = new SearchState(getActivity());
                state.fromJSON(preferences.getCurrentSearch());
                summary = state.getSummary();
            }

            homePreference.setSummary(summary);
        }

        private void setCustomAPIPreference(KodiPlayPreferences preferences) {
            Preference customAPIPreference =
                    findPreference(R.string.pref_custom_api);
            setCustomAPISummary(customAPIPreference, preferences.getCustomAPI());
            customAPIPreference.setOnPreferenceChangeListener(createCustomAPIChangeListener());
        }

        private void setCustomAPISummary(Preference customAPIPreference, String api) {
            // Blank or null keys show the not-using-personal-key text; any other value is shown
            // exactly as given.
            customAPIPreference.setSummary(StringUtils.isBlank(api) ? this.getString(R.string.not_using_personal_key) : api);
        }



        private void setKodiHostPreference(KodiPlayPreferences preferences) {
            ListPreference preferredHost = getPreferredHostPreference();

            // One extra slot at index 0 holds the automatic choice with value -1. For example,
            // hosts with ids 3 and 7 and a stored id of 7 give values -1, 3, 7, select 7, and show
            // that host's name as the summary.
            CharSequence[] names = new CharSequence[getHosts().size() + 1];
            CharSequence[] values = new CharSequence[getHosts().size() + 1];

            names[0] = getString(R.string.auto);
            values[0] = "-1";

            int i = 1;

            KodiHost selectedHost = null;
            int preferredId = preferences.getSelectedHost();

            for (KodiHost host : getHosts()) {
                names[i] = host.getName();
                values[i] = "" + host.getDbId();

                i++;

                // If the stored id matches no current host, for example after that host was
                // deleted, selectedHost stays null and the list falls back to "auto".
                if (host.getDbId() == preferredId) {
                    selectedHost = host;
                }
            }

            preferredHost.setDefaultValue("-1");
            preferredHost.setEntries(names);
            preferredHost.setEntryValues(values);
            preferredHost.setValue((selectedHost == null ? "" + values[0] : selectedHost.getDbId() + ""));
            preferredHost.setSummary((selectedHost == null ? "" + names[0] : selectedHost.getName() + ""));
            preferredHost.setOnPreferenceChangeListener(createKodiHostChangeListener());
        }

        private void addKodiHost(PreferenceCategory category, KodiHost host, int i) {
            Preference hostPref = new Preference(this.getActivity());
            // The key is the pref_kodi_server string followed by the host's database id; the click
            // listener strips that prefix to recover the id, so the two must stay in step.
            hostPref.setKey(this.getString(R.string.pref_kodi_server) + host.getDbId());
            // A host with id 5 named Den gets the title 5.Den.
            hostPref.setTitle(host.getDbId() + "." + host.getName());
            hostPref.setSummary(host.getUrl());
            hostPref.setOrder(i);
            hostPref.setIcon(R.drawable.tv);
            hostPref.setOnPreferenceClickListener(createKodiHostClickListener());
            category.addPreference(hostPref);
        }

        /**
         * A single listener serves every host entry; it finds the host from the clicked
         * preference's key.
         */
        private Preference.OnPreferenceClickListener createKodiHostClickListener() {
            return new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    KodiHost host = getHost(preference.getKey());

                    if (host != null) {
                        showAddServer(host);
                    }

                    // Returns true even when no host matches, so the click counts as handled
                    // either way.
                    return true;
                }

                private KodiHost getHost(String key) {

                    Integer hostId = getHostId(key);

                    if (hostId == null) {
                        return null;
                    }

                    for (KodiHost host : getHosts()) {
                        // Compares int values rather than Integer references, so equal ids held in
                        // different boxed objects still match.
                        if (host.getDbId().intValue() == hostId.intValue()) {
                            return host;
                        }
                    }

                    return null;
                }

                private Integer getHostId(String key) {
                    String prefix = getString(R.string.pref_kodi_server);

                    try {
                        // Any failure here, such as a null key, a key shorter than the prefix or a
                        // non-numeric remainder, yields null, and the click then opens nothing.
                        String str = key.substring(prefix.length());
                        return Integer.parseInt(str);
                    }
                    catch (Exception e) {}

                    return null;
                }
            };
        }

        public List<KodiHost> getHosts() {
            // The cast fails if the fragment is attached to any other activity.
            return ((PreferencesActivity)getActivity()).getHosts();
        }

        private ListPreference getPreferredHostPreference() {
            return (ListPreference)findPreference(R.string.pref_preferred_host_key);
        }

        /**
         * Each listener returns its handler's result, which is always true here, so the click is
         * consumed.
         */
        private void addListeners() {
            findPreference(this.getString(R.string.pref_kodi_add)).setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(android.preference.Preference preference) {
                    return onAddServer();
                }
            });

            findPreference(this.getString(R.string.pref_delete_playlist)).setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(android.preference.Preference preference) {
                    return onDeletePlaylist();
                }
            });

            findPreference(this.getString(R.string.pref_delete_all_playlists)).setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(android.preference.Preference preference) {
                    return onDeleteAllPlaylists();
                }
            });

            findPreference(this.getString(R.string.pref_clear_history)).setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(android.preference.Preference preference) {
                    return onClearHistory();
                }
            });

            findPreference(this.getString(R.string.pref_clear_saved_for_later)).setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(android.preference.Preference preference) {
                    return onClearSavedForLater();
                }
            });

            findPreference(getString(R.string.pref_clear_caches)).
                    setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(android.preference.Preference preference) {
                            return onClearCaches();
                        }
                    });
        }

        private boolean onClearHistory() {

            // The dialog answers through a callback, so this method returns before anything is
            // deleted.
            NotificationHelper.confirm(this.getMessageContext(), getString(R.string.clear_history), getString(R.string.clear_history_confirm), (is) -> this.deleteHistory(is));

            return true;
        }

        private void deleteHistory(Boolean is) {
            // Only an explicit true deletes; false or null from the dialog leaves the history
            // untouched.
            if (is != null && is) {
                HistoryDbHelper historyDB = new HistoryDbHelper(getActivity(), false);
                historyDB.deleteAll();
                historyDB.close();

                showMessage(getString(R.string.all_history_deleted));
            }
        }

        private boolean onClearSavedForLater() {
            // Same confirm pattern as history; deletion happens only in the callback.
            NotificationHelper.confirm(this.getMessageContext(), getString(R.string.clear_saved_for_later), getString(R.string.clear_saved_for_later_confirm), (is) -> this.deleteSavedForLater(is));

            return true;
        }

        private Context getMessageContext() {
            // Wraps the activity in AppTheme so dialogs built from this context use that theme.
            return new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        }

        private boolean onClearCaches() {

            // The cache clearing also runs only from the dialog callback.
            NotificationHelper.confirm(this.getMessageContext(), getString(R.string.clear_cache), getString(R.string.clear_cache_confirm), (is) -> this.clearCaches(is));

            return true;
        }

        private void clearCaches(Boolean is) {
            if (is != null && is) {
                // The handler posts to the looper of the thread that delivers the confirm result,
                // so the clearing runs later on that same thread, but for Glide's disk cache, which
                // Glide clears only off the main thread.
                Handler h = new Handler();
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Each of these three helpers opens its own database and is closed
                            // after its delete.
                            YouTubeItemCacheDbHelper youtube = new YouTubeItemCacheDbHelper(getActivity(), false);
                            youtube.deleteAll();
                            youtube.close();

                            SearchSuggestionCacheDbHelper youtubeSearch = new SearchSuggestionCacheDbHelper(getActivity(), false);
                            youtubeSearch.deleteAll();
                            youtubeSearch.close();

                            SearchHistoryDbHelper youtubeHistory = new SearchHistoryDbHelper(getActivity(), false);
                            youtubeHistory.deleteAll();
                            youtubeHistory.close();

                            // The last two caches share one writable database opened from
                            // KodiDbHelper, which is closed once both have been emptied.
                            SQLiteDatabase db = new KodiDbHelper(getActivity()).getWritableDatabase();
                            YouTubeCacheDbHelper dbCache = new YouTubeCacheDbHelper(db);
                            dbCache.deleteAll();

                            YouTubePlaylistDbHelper dbPlaylist = new YouTubePlaylistDbHelper(db);
                            dbPlaylist.deleteAll();
                            db.close();

                            // The disk-cache thread is started but not awaited, so the toast below
                            // can appear before Glide finishes.
                            new Thread(Glide.get(getActivity())::clearDiskCache).start();

                            showMessage(getString(R.string.all_caches_cleared));
                        } catch (Exception ex) {
                            // Any failure stops the remaining steps and skips the toast; tables
                            // already emptied stay emptied.
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }

        private void deleteSavedForLater(Boolean is) {
            // An explicit true from the dialog is required, as with history.
            if (is != null && is) {
                SavedForLaterDbHelper savedForLaterDB = new SavedForLaterDbHelper(getActivity(), false);
                savedForLaterDB.deleteAll();
                savedForLaterDB.close();

                showMessage(getString(R.string.saved_for_later_cleared));
            }
        }

        private void showMessage(String message) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }

        private boolean onDeletePlaylist() {

            // PlaylistManager receives the fragment's view along with the activity; what it
            // deletes and how it asks is decided there.
            new PlaylistManager(getActivity(), getView()).delete();

            return true;
        }

        private boolean onDeleteAllPlaylists() {

            new PlaylistManager(getActivity(), getView()).deleteAll();

            return true;
        }

        private boolean onAddServer() {
            // Adding a server sends no host id; clicking a host entry passes that host instead.
            showAddServer(null);
            return true;
        }

        private Preference.OnPreferenceChangeListener createHomeScreenChangeListener() {
            return new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is one of the entry values, which are enum names, so valueOf maps
                    // it straight back.
                    KodiPlayPreferences.HomeScreen home = KodiPlayPreferences.HomeScreen.valueOf(newValue.toString());

                    KodiPlayPreferences preferences = createPreferences();
                    preferences.setHome(home);

                    if (home == KodiPlayPreferences.HomeScreen.CURRENT_SEARCH) {
                        // Choosing the saved-search screen copies the last search into the current
                        // search, so setHomeSummary below can describe it.
                        preferences.setCurrentSearch(preferences.getLastSearch());
                    }

                    setHomeSummary(preference, preferences);

                    // Returning true also lets the ListPreference keep the new value.
                    return true;
                }
            };
        }

        private Preference.OnPreferenceChangeListener createCustomAPIChangeListener() {
            return new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    KodiPlayPreferences preferences = createPreferences();

                    String api = (String)newValue;

                    boolean isBlank = StringUtils.isBlank(api);
                    // Blank input is stored as null and other input is trimmed before storing,
                    // while the summary gets the text as entered.
                    preferences.setCustomAPI(isBlank ? null : api.trim());
                    setCustomAPISummary(preference, api);

                    logSetApiKey(preferences, isBlank);

                    return true;
                }

                private void logSetApiKey(KodiPlayPreferences preferences, boolean isBlank) {
                    if (isBlank) {
                        firebase_.logApiKeyUnSet();
                    }
                    else {
                        firebase_.logApiKeySet();
                    }

                    // The logged flag is set after either event.
                    preferences.setLoggedApiKey(true);
                }
            };
        };

        private Preference.OnPreferenceChangeListener createLongClickChangeListener() {
            return new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    KodiPlayPreferences.LongClickAction action = KodiPlayPreferences.LongClickAction.valueOf(newValue.toString());

                    KodiPlayPreferences preferences = createPreferences();
                    // The enum is written through a fresh KodiPlayPreferences, and the summary is
                    // updated to the action's display text.
                    preferences.setLongClickAction(action);

                    preference.setSummary(action.toString(getActivity()));

                    return true;
                }
            };
        };

        public Preference.OnPreferenceChangeListener createKodiHostChangeListener() {
            return new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Starts from the automatic choice, so -1 or any id not among the current
                    // hosts leaves DEFAULT_HOST and the auto label.
                    String name = getString(R.string.auto);
                    int id = KodiPlayPreferences.DEFAULT_HOST;

                    for (KodiHost host : getHosts()) {
                        // Entry values are strings, so each id is turned into text before it is
                        // compared with newValue.
                        if (("" + host.getDbId()).equals(newValue)) {
                            id = host.getDbId();
                            name = host.getName();
                        }
                    }

                    // Writes through preferences_, the instance built in onCreate.
                    preferences_.setPreferredHost(id);
                    preference.setSummary(name);

                    return true;
                }
            };
        }

        private void showAddServer(KodiHost host) {
            Intent intent = new Intent(getActivity(), KodiServerActivity.class);

            if (host != null) {
                // The host's database id travels under the KODI_HOST extra; for a new server no
                // extra is added.
                intent.putExtra(KodiPlayConstants.KODI_HOST, host.getDbId());
            }

            startActivity(intent);
        }

        private void initPreferences() {

        }

        /**
         * Returns the parsed integer, or null for null or non-numeric text.
         */
        protected Integer getIntValue(String key) {
            try {
                return Integer.parseInt(key);
            }
            catch (Exception e) {}


            return null;
        }
    }
}
