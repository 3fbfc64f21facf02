/*
 * Hosts the two-page pager (search results at position 0, playlist at position 1), the sidebar
 * drawer and the action bar's search box. onCreate builds the shared helpers, then either handles
 * a shared link or flags the search page to start its listing. Menu items, suggestion clicks, the
 * back key and the player bar buttons are passed to the fragments, which are looked up by pager
 * tag on each call and may be null. shownItem_ and the two follow menu items keep the subtitle and
 * the Follow/Unfollow choice in step with what the search page shows.
 */
package com.zendatra.kodiplay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.zendatra.interfaces.ClickListener;
import com.zendatra.kodi.KodiServerConnector;
import com.zendatra.kodiplay.adapter.SearchSuggestionAdapter;
import com.zendatra.kodiplay.db.FollowingDbHelper;
import com.zendatra.kodiplay.db.bean.HistoryItem;
import com.zendatra.kodiplay.db.bean.Playlist;
import com.zendatra.kodiplay.db.bean.SearchSuggestion;
import com.zendatra.kodiplay.dialog.AdvancedSearchDialog;
import com.zendatra.kodiplay.model.FirebaseHelper;
import com.zendatra.kodiplay.model.MyChannelUpdater;
import com.zendatra.kodiplay.model.manager.PlaylistManager;
import com.zendatra.kodiplay.obf.model.SearchState;
import com.zendatra.kodiplay.obf.pref.KodiPlayConstants;
import com.zendatra.kodiplay.obf.pref.KodiPlayPreferences;
import com.zendatra.kodiplay.obf.suggest.SearchSuggestionBuilder;
import com.zendatra.kodiplay.youtube.PlayYouTubeItemTask;
import com.zendatra.util.StringUtils;
import com.zendatra.yt.YouTubeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The main screen: the SEARCH and PLAYLIST pages, the sidebar drawer and the action bar's search
 * box and menu. It owns the objects the fragments share.
 */
public class KodiPlayActivity extends AppCompatActivity implements ClickListener<SearchSuggestion> {

    private KodiPlayPreferences preferences_;
    private FirebaseHelper firebase_;
    private KodiServerConnector connector_;
    private SearchSuggestionAdapter suggestionsAdapter_;
    private SearchSuggestionBuilder suggestionBuilder_;
    private PlaylistManager playlistManager_;

    private DrawerLayout drawer_;
    private ViewPager pager_;
    private SearchView searchView_;
    /**
     * Null until onCreateOptionsMenu runs; updateFollowUnfollow checks this before touching the
     * menu.
     */
    private MenuItem follow_;
    private MenuItem unfollow_;
    /**
     * The item whose videos are shown; follow() stores or deletes it, and a menu created later
     * reads it.
     */
    private YouTubeItem shownItem_;

    /**
     * Clips received before the search page has a view; null when none are waiting.
     */
    private List<YouTubeItem> initialClips_;
    /**
     * Set only in onCreate when no shared link was handled; nothing in this class sets it back to
     * false.
     */
    private boolean startInfiniteScroller_;
    /**
     * True once the current intent has been looked at; it is saved with the instance state so a
     * recreated activity does not play the shared videos again.
     */
    private boolean consumedIntent_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The connector must exist before the fragments' views are created, they ask for it.
        preferences_ = new KodiPlayPreferences(this);
        firebase_ = new FirebaseHelper(this);
        connector_ = new KodiServerConnector(this, preferences_);
        suggestionsAdapter_ = new SearchSuggestionAdapter(this);
        suggestionBuilder_ = new SearchSuggestionBuilder(this, suggestionsAdapter_);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        drawer_ = findViewById(R.id.drawer_layout);
        pager_ = findViewById(R.id.pager);
        pager_.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(), this));
        playlistManager_ = new PlaylistManager(this, pager_);
        new MyChannelUpdater(this, preferences_);

        consumedIntent_ = savedInstanceState != null && savedInstanceState.getBoolean(KodiPlayConstants.STATE_CONSUMED_INTENT);
        // A shared link's videos fill the SEARCH list: the home screen's listing, coming later,
        // would replace them.
        if (handleIntent(getIntent())) {
            return;
        }
        // The SEARCH page has no view yet: it starts the home screen's listing once it has one.
        setStartInfiniteScroller();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new share, and the reset flag lets its videos play
        // rather than only be shown.
        setIntent(intent);
        consumedIntent_ = false;
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Servers may have changed in the settings.
        preferences_.reload();
        // Runs after the preferences reload on every resume, so the connection uses the current
        // server settings.
        connector_.connect();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KodiPlayConstants.STATE_CONSUMED_INTENT, consumedIntent_);
    }

    /**
     * A shared text plays the YouTube videos it links to, once: a recreated activity only shows
     * them. True when it links to any.
     */
    private boolean handleIntent(Intent intent) {
        // Only ACTION_SEND counts; a launcher start or a null intent returns false and leaves
        // consumedIntent_ as it was.
        if (intent == null || !Intent.ACTION_SEND.equals(intent.getAction())) {
            return false;
        }
        // A missing EXTRA_TEXT gives null, which getYouTubeIds turns into an empty list.
        List<String> ids = getYouTubeIds(intent.getStringExtra(Intent.EXTRA_TEXT));
        if (!ids.isEmpty()) {
            // The task's call to Kodi is sent after this connect; onResume's may come too late.
            connector_.connect();
            new PlayYouTubeItemTask(this, ids, consumedIntent_).execute();
        }
        // Marked even when no ids were found: the flag records that this intent has been looked
        // at.
        consumedIntent_ = true;
        return !ids.isEmpty();
    }

    static List<String> getYouTubeIds(String text) {
        List<String> ids = new ArrayList<>();
        if (text == null) {
            return ids;
        }
        // A Google redirect carries the YouTube address encoded in its url parameter.
        Matcher google = Pattern.compile(KodiPlayConstants.EXTRACT_GOOGLE_SEARCH_PATTERN).matcher(text);
        // The url marker is looked for only after the end of the Google match; if either is
        // missing, urlIndex stays -1 and the text is used unchanged.
        int urlIndex = google.find() ? text.indexOf(KodiPlayConstants.PATTERN_URL_EQ, google.end()) : -1;
        if (urlIndex >= 0) {
            // Only the part after the marker up to the first "&" is kept, so the redirect's other
            // parameters are dropped before percent-decoding.
            String target = text.substring(urlIndex + KodiPlayConstants.PATTERN_URL_EQ.length()).split("&")[0];
            text = Uri.decode(target);
        }
        Matcher youtube = Pattern.compile(KodiPlayConstants.EXTRACT_YOUTUBE_PATTERN).matcher(text);
        // Every match is added in order, duplicates included; empty matches are skipped.
        while (youtube.find()) {
            if (!youtube.group().isEmpty()) {
                ids.add(youtube.group());
            }
        }
        return ids;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        follow_ = menu.findItem(R.id.action_follow);
        unfollow_ = menu.findItem(R.id.action_unfollow);
        searchView_ = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // onQueryTextChange fires on every keystroke and rebuilds the suggestions for both pages;
        // returning true marks both events as handled.
        searchView_.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                doSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String term) {
                suggestionBuilder_.build(term, getSearchFragment(), getPlaylistFragment());
                return true;
            }
        });
        // Returning false lets the SearchView do its own clearing and closing once the suggestions
        // are hidden.
        searchView_.setOnCloseListener(() -> {
            hideSuggestions();
            return false;
        });
        // The menu can be created after updateFollowUnfollow has run, so the stored item is
        // applied to it now.
        updateFollowUnfollow(shownItem_);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known id consumes the click; any other id falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.action_advanced_search:
                showAdvancedSearch();
                return true;
            case R.id.action_save_playlist:
                getPlaylistManager().save();
                return true;
            case R.id.action_load_playlist:
                getPlaylistManager().load();
                return true;
            case R.id.action_follow:
                follow(true);
                return true;
            case R.id.action_unfollow:
                follow(false);
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, PreferencesActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAdvancedSearch() {
        SearchFragment search = getSearchFragment();
        if (search == null) {
            return;
        }
        // The callback receives a Boolean that may be null; only true runs the search.
        new AdvancedSearchDialog(this, search.getSearchState(), ok -> {
            if (ok != null && ok) {
                // On OK the SEARCH page comes to the front, the fragment searches with the state
                // the dialog edited, and both the subtitle and the log use that state's summary.
                pager_.setCurrentItem(0);
                search.search();
                setSearchFilter(search.getSearchState());
                firebase_.logAdvancedSearch(search.getSearchState().getSummary());
            }
        }).show();
    }

    private void follow(boolean follow) {
        // Follow stores a one-element list built from shownItem_, and unfollow deletes that same
        // item; afterwards the sidebar and the menu are both refreshed from the database.
        FollowingDbHelper db = new FollowingDbHelper(this, false);
        if (follow) {
            List<HistoryItem> channels = new ArrayList<>();
            channels.add(new HistoryItem(shownItem_));
            db.follow(channels);
        } else {
            db.delete(shownItem_);
        }
        db.close();
        updateMyChannelsSidebar();
        updateFollowUnfollow(shownItem_);
    }

    private boolean isFollowing(YouTubeItem item) {
        FollowingDbHelper db = new FollowingDbHelper(this);
        // A channel counts as followed when a row exists for it; each check opens and closes its
        // own helper.
        boolean following = db.retrieve(new HistoryItem(item)) != null;
        db.close();
        return following;
    }

    /**
     * Told the item whose videos are shown, null for none. A channel offers Follow or Unfollow.
     */
    public void updateFollowUnfollow(YouTubeItem item) {
        shownItem_ = item;
        SearchFragment search = getSearchFragment();
        // With an item, its title is parsed as HTML and becomes the subtitle; with null the search
        // summary comes back, but only once the search page is set up.
        if (item != null) {
            getSupportActionBar().setSubtitle(Html.fromHtml(item.getTitle()));
        } else if (search != null && !search.isNotInitialised()) {
            setSearchFilter(search.getSearchState());
        }
        if (follow_ == null) {
            return;
        }
        // A non-channel hides both items; a followed channel shows only Unfollow, an unfollowed
        // one only Follow.
        boolean channel = item != null && item.isChannel();
        boolean following = channel && isFollowing(item);
        follow_.setVisible(channel && !following);
        unfollow_.setVisible(following);
    }

    @Override
    public void onBackPressed() {
        // Each step consumes the press in turn: close the drawer, clear the current page's
        // selection, then on SEARCH leave the item listing; only after all three does the default
        // back run.
        if (drawer_.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
            return;
        }
        KodiPlayFragment current = pager_.getCurrentItem() == 0 ? getSearchFragment() : getPlaylistFragment();
        if (current != null && current.clearSelectedItems()) {
            return;
        }
        SearchFragment search = getSearchFragment();
        if (pager_.getCurrentItem() == 0 && search != null && search.getSearchState().getItem() != null) {
            search.goBack();
            return;
        }
        super.onBackPressed();
    }

    private SearchFragment getSearchFragment() {
        // Builds the tag from the constant, the pager's view id and position 0; the result is null
        // until the pager has added that fragment, so every caller checks it.
        return (SearchFragment) getSupportFragmentManager().findFragmentByTag(KodiPlayConstants.ANDROID_SWITCHER + R.id.pager + ":0");
    }

    private PlaylistFragment getPlaylistFragment() {
        return (PlaylistFragment) getSupportFragmentManager().findFragmentByTag(KodiPlayConstants.ANDROID_SWITCHER + R.id.pager + ":1");
    }

    public static void showMessage(View anchor, String message) {
        // Uses the anchor's context, so any attached view can show the short toast.
        Toast.makeText(anchor.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void doSearch(String query) {
        SearchFragment search = getSearchFragment();
        if (search == null) {
            return;
        }
        pager_.setCurrentItem(0);
        // A blank query is passed on as null; the query is logged as it came in, blank or not.
        search.search(StringUtils.isBlank(query) ? null : query);
        // Shows the new search's summary and offers neither Follow nor Unfollow.
        updateFollowUnfollow(null);
        firebase_.logSearch(query);
        if (searchView_ != null) {
            // Focus is cleared only when the menu, and with it the search box, has been created.
            searchView_.clearFocus();
        }
    }

    @Override
    public void itemClicked(View view, int position, SearchSuggestion item) {
        if (item == null) {
            return;
        }
        if (searchView_ != null) {
            // A non-empty text submitted this way fires onQueryTextSubmit, which calls doSearch,
            // so both branches end in the same search; this branch also puts the text into the
            // box.
            searchView_.setQuery(item.getSuggestionForSearch(), true);
        } else {
            doSearch(item.getSuggestionForSearch());
        }
    }

    @Override
    public void itemLongClicked(View view, int position, SearchSuggestion item) {
    }

    public void hideSuggestions() {
        // A suggestion answer arriving after the search is dropped: it is for no term being typed.
        suggestionsAdapter_.setSearchTerm(null);
        suggestionBuilder_.hide(getSearchFragment(), getPlaylistFragment());
    }

    public void setSearchFilter(SearchState state) {
        getSupportActionBar().setSubtitle(state.getSummary());
    }

    public void showHistory() {
        SearchFragment search = getSearchFragment();
        if (search != null) {
            pager_.setCurrentItem(0);
            search.showHistory();
            // Clearing the shown item hides Follow and Unfollow and brings back the search
            // summary.
            updateFollowUnfollow(null);
            firebase_.logViewHistory();
        }
    }

    public void showSavedForLater() {
        SearchFragment search = getSearchFragment();
        if (search != null) {
            pager_.setCurrentItem(0);
            search.showSavedForLater();
            updateFollowUnfollow(null);
            firebase_.logViewSavedForLater();
        }
    }

    public void showChannel(HistoryItem channel) {
        SearchFragment search = getSearchFragment();
        if (search != null) {
            pager_.setCurrentItem(0);
            search.showChannel(channel);
        }
    }

    public void closeDrawer() {
        drawer_.closeDrawer(GravityCompat.START);
    }

    public void updateMyChannelsSidebar() {
        SidebarFragment sidebar = (SidebarFragment) getSupportFragmentManager().findFragmentById(R.id.sidebar);
        // The sidebar is refreshed only once its view exists.
        if (sidebar != null && sidebar.getView() != null) {
            sidebar.updateMyChannels();
        }
    }

    public void loadPlaylist(Playlist playlist) {
        PlaylistFragment fragment = getPlaylistFragment();
        if (fragment != null) {
            // Switches to the PLAYLIST page and plays the playlist's items; nothing happens while
            // that fragment is missing.
            pager_.setCurrentItem(1);
            fragment.play(playlist.getItems());
            firebase_.logLoadPlaylist();
        }
    }

    /**
     * Clips loaded before the search page has its view are kept until it asks for them.
     */
    public void setClipList(List<YouTubeItem> list) {
        SearchFragment search = getSearchFragment();
        if (search == null || search.isNotInitialised()) {
            // Replaces any clips kept earlier, so only the latest list waits.
            initialClips_ = list;
        } else {
            search.loadClips(list);
        }
    }

    public List<YouTubeItem> getInitialClips() {
        return initialClips_;
    }

    public void clearInitialClips() {
        initialClips_ = null;
    }

    public boolean isStartInfiniteScroller() {
        return startInfiniteScroller_;
    }

    public void setStartInfiniteScroller() {
        startInfiniteScroller_ = true;
    }

    // Player bar buttons (android:onClick in fragment_playlist)

    public void onPlayPause(View view) {
        // Each player bar handler passes the click to the PLAYLIST fragment and does nothing while
        // it has not been added.
        PlaylistFragment fragment = getPlaylistFragment();
        if (fragment != null) fragment.onPlayPause();
    }

    public void onNext(View view) {
        PlaylistFragment fragment = getPlaylistFragment();
        if (fragment != null) fragment.onNext();
    }

    public void onPrev(View view) {
        PlaylistFragment fragment = getPlaylistFragment();
        if (fragment != null) fragment.onPrev();
    }

    public void onKodiStop(View view) {
        PlaylistFragment fragment = getPlaylistFragment();
        if (fragment != null) fragment.onKodiStop();
    }

    public void onShuffle(View view) {
        PlaylistFragment fragment = getPlaylistFragment();
        if (fragment != null) fragment.onShuffle();
    }

    public void onRepeat(View view) {
        PlaylistFragment fragment = getPlaylistFragment();
        if (fragment != null) fragment.onRepeat();
    }

    public void onDragMode(View view) {
        PlaylistFragment fragment = getPlaylistFragment();
        if (fragment != null) fragment.onDragMode();
    }

    public KodiServerConnector getConnector() {
        return connector_;
    }

    public SearchSuggestionAdapter getSuggestionsAdapter() {
        return suggestionsAdapter_;
    }

    public PlaylistManager getPlaylistManager() {
        return playlistManager_;
    }

    public KodiPlayPreferences getPreferences() {
        return preferences_;
    }

    public FirebaseHelper getFirebase() {
        return firebase_;
    }
}
