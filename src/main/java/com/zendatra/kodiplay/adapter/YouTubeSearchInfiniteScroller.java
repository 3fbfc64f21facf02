/*
 * Loads pages of YouTube items for an infinite-scrolling list from one source, picked by a shared
 * SearchState. The sources are the YouTube API through YouTubeLoader, the history and
 * saved-for-later databases, and a custom in-memory list. The show*, search and setState methods
 * change that state, and start saves it as the last search before the base class begins loading.
 * The base class then calls loadInitialPage and loadNextPage, which both route through
 * searchNextPage to the source's loader and hand results back through the callback. Database and
 * custom-list sources call back within the same call, while the API source answers through its
 * loader's callback.
 */
package com.zendatra.kodiplay.adapter;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.gui.ProgressDialogBuilder;
import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.json.JSONObject;
import com.zendatra.kodiplay.R;
import com.zendatra.kodiplay.db.FollowingDbHelper;
import com.zendatra.kodiplay.db.HistoryDbHelper;
import com.zendatra.kodiplay.db.SavedForLaterDbHelper;
import com.zendatra.kodiplay.db.bean.HistoryItem;
import com.zendatra.kodiplay.obf.model.SearchState;
import com.zendatra.kodiplay.obf.pref.KodiPlayPreferences;
import com.zendatra.kodiplay.youtube.YouTubeHistoryLoader;
import com.zendatra.kodiplay.youtube.YouTubeLoader;
import com.zendatra.yt.YouTubeItem;
import com.zendatra.yt.YouTubeResult;

import java.util.ArrayList;
import java.util.List;

public class YouTubeSearchInfiniteScroller extends InfiniteScroller<YouTubeItem> {

    private SearchState state_;
    private KodiPlayPreferences preferences_;
    private ProgressDialogBuilder progress_;
    private Context context_;

    public YouTubeSearchInfiniteScroller(Context context, ProgressDialogBuilder progress, RecyclerView recyclerView,
            TextView emptyView, InfiniteScrollAdapter<YouTubeItem> adapter, SearchState state, KodiPlayPreferences preferences) {
        // The page size handed to the base class is read from the state once, here.
        super(recyclerView, emptyView, adapter, state.getResultsPerPage());
        context_ = context;
        progress_ = progress;
        state_ = state;
        preferences_ = preferences;
    }

    public SearchState getState() {
        return state_;
    }

    @Override
    public void start()
    {
        // Saving the state's JSON before loading keeps the stored last search in the same form
        // that setState reads back.
        preferences_.setLastSearch(state_.toJSON());
        super.start();
    }

    @Override
    public int getResultsPerPage() {
        return super.getResultsPerPage();
    }

    @Override
    protected boolean hasMore(List<YouTubeItem> result) {
        return super.hasMore(result);
    }

    @Override
    public String getEmptyViewText() {
        // In offline mode the empty list shows the no-network message instead of the base text.
        if(preferences_.isOfflineMode())
            return context_.getString(R.string.no_network_connection);
        return super.getEmptyViewText();
    }

    public void setState(JSONObject json) {
        // Updates the existing state object in place, so the reference returned by getState stays
        // valid.
        state_.fromJSON(json);
    }

    public void showHistory() {
        state_.resetPage();
        // The item is cleared because isYouTube is true whenever an item is set, and it is tested
        // first in searchNextPage. A leftover item would send history, saved-for-later or
        // custom-list loading to the API instead.
        state_.setItem(null);
        state_.setSource(SearchState.SearchSource.HISTORY);
        start();
    }

    public void showSavedForLater() {
        state_.resetPage();
        state_.setItem(null);
        state_.setSource(SearchState.SearchSource.SAVED_FOR_LATER);
        start();
    }

    public void showClips(List<YouTubeItem> clips) {
        state_.resetPage();
        state_.setItem(null);
        state_.setCustomList(clips);
        state_.setSource(SearchState.SearchSource.CUSTOM_LIST);
        start();
    }

    public void search(String search) {
        state_.setFilter(search);
        state_.setSource(SearchState.SearchSource.YOU_TUBE);
        state_.setItem(null);

        start();
    }

    @Override
    protected void loadInitialPage(ActionCallbackInterface<List<YouTubeItem>> callback)
    {
        state_.setNextPageToken(null); //reset token to load first page
        searchNextPage(callback);
    }

    @Override
    protected void loadNextPage(ActionCallbackInterface<List<YouTubeItem>> callback)
    {
        searchNextPage(callback);
    }

    private void searchNextPage(ActionCallbackInterface<List<YouTubeItem>> callback)
    {
        // Order matters: YouTube is tested first, so it wins over any other source while an item
        // is set. If no source matches, the callback is not invoked.
        if(isYouTube()) searchYouTube(callback);
        else if(isHistory()) searchHistory(callback);
        else if(isSavedForLater()) searchSavedForLater(callback);
        else if(isCustomList()) searchCustomList(callback);
    }

    private void searchCustomList(ActionCallbackInterface<List<YouTubeItem>> callback)
    {
        // Later pages return an empty list rather than repeating the custom list.
        if(getPage() <= 1) //custom list retrieves all on the first page
            callback.onCallback(state_.getCustomList());
        else
            callback.onCallback(new ArrayList<>()); //no more results
    }

    private void searchSavedForLater(ActionCallbackInterface<List<YouTubeItem>> callback)
    {
        callback.onCallback(retrieveSavedForLater(getPage()));
    }

    private void searchHistory(ActionCallbackInterface<List<YouTubeItem>> callback)
    {
        callback.onCallback(retrieveHistory(getPage()));
    }

    private void searchYouTube(ActionCallbackInterface<List<YouTubeItem>> callback)
    {
        // The loader reads the state, including the page token that loadInitialPage clears, and
        // its result goes to loadCallback.
        new YouTubeLoader(context_, state_, result -> loadCallback(result, callback), preferences_).execute();
    }

    private Void loadCallback(YouTubeResult result, ActionCallbackInterface<List<YouTubeItem>> callback) {
        // The error is recorded before the callback runs, so the base class already holds it when
        // the results arrive.
        setErrorMessage(result);
        callback.onCallback(result.getResult());
        return null;
    }

    private void setErrorMessage(YouTubeResult result) {
        if (!result.hasError())
            return;

        String msg = result.getErrorMessage();
        // Precedence runs as follows. An invalid key with a custom API gets the custom-key
        // message, then quota exhaustion gets the quota message, then an invalid built-in key gets
        // the fixed text. Any other error keeps the result's own message.
        if(result.isInvalidKey() && preferences_.isUsingCustomAPI())
            msg = context_.getString(R.string.err_invalid_api_key);
        else if(result.isQuotaExceeded())
            msg = context_.getString(R.string.err_daily_quota);
        else if(result.isInvalidKey())
            msg = "Invalid YouTube API Key. Your application version may be out of date. Please ensure you have the latest version from the Play Store, or enter a custom API in the app preferences.";
        setError(msg);
    }

    private Void loadCallback(List<YouTubeItem> result, ActionCallbackInterface<List<YouTubeItem>> callback) {
        callback.onCallback(result);
        return null;
    }

    private List<YouTubeItem> retrieveHistory(int page) {
        // Each call opens a helper, reads one page of getResultsPerPage rows for the given page
        // number, and closes the helper before conversion.
        HistoryDbHelper db = new HistoryDbHelper(context_);
        List<HistoryItem> items = db.retrieve(page, getResultsPerPage());
        db.close();
        return convertToYouTubeItems(items);
    }

    private List<YouTubeItem> retrieveSavedForLater(int page) {
        SavedForLaterDbHelper db = new SavedForLaterDbHelper(context_);
        List<HistoryItem> items = db.retrieve(page, getResultsPerPage());
        db.close();
        return convertToYouTubeItems(items);
    }

    private List<YouTubeItem> retrieveMyChannels() {
        FollowingDbHelper db = new FollowingDbHelper(context_);
        List<HistoryItem> items = db.retrieve(1, 1000);
        db.close();
        return convertToYouTubeItems(items);
    }

    private List<YouTubeItem> convertToYouTubeItems(List<HistoryItem> items) {
        List<YouTubeItem> clips = new ArrayList<>();
        // Each stored row's JSON is rebuilt into a YouTubeItem, and the whole list then goes
        // through loadHistory.
        for (HistoryItem item : items) {
            clips.add(new YouTubeItem(item.getJson()));
        }
        return loadHistory(clips);
    }

    private List<YouTubeItem> loadHistory(List<YouTubeItem> clips) {
        // Returns the same list object it was given, after the history loader has run over those
        // items.
        YouTubeHistoryLoader loader = new YouTubeHistoryLoader(context_, clips);
        loader.load();
        return clips;
    }

    public boolean isYouTube() {
        // True for an API search, and also whenever an item is set, whatever the source.
        return state_.getSource() == SearchState.SearchSource.YOU_TUBE || state_.getItem() != null;
    }

    public boolean isHistory() {
        return state_.getSource() == SearchState.SearchSource.HISTORY;
    }

    public boolean isSavedForLater() {
        return state_.getSource() == SearchState.SearchSource.SAVED_FOR_LATER;
    }

    public boolean isCustomList() {
        return state_.getSource() == SearchState.SearchSource.CUSTOM_LIST;
    }

}
