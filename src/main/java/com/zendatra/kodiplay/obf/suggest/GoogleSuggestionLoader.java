/*
 * Runs one suggestion lookup off the UI thread and hands the result back on it. doInBackground
 * asks GoogleSuggestionApi for the filter term. A returned list is written to the suggestion cache
 * database; on failure the kept exception is reported through the activity's getFirebase() object.
 * onPostExecute then passes the result to the callback as a SearchSuggestionList carrying the
 * term, whose list is null when the request failed.
 */
package com.zendatra.kodiplay.obf.suggest;

import android.os.AsyncTask;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.kodiplay.KodiPlayActivity;
import com.zendatra.kodiplay.db.SearchSuggestionCacheDbHelper;
import com.zendatra.kodiplay.db.bean.SearchSuggestionList;
import com.zendatra.kodiplay.obf.model.SearchState;

import java.util.List;

public class GoogleSuggestionLoader extends AsyncTask<Void, Void, SearchSuggestionList> {

    private ActionCallbackInterface<SearchSuggestionList> callback_;
    private SearchState state_;
    private KodiPlayActivity context_;
    private String filter_;
    private GoogleSuggestionApi api_;

    public GoogleSuggestionLoader(KodiPlayActivity context, String filter, ActionCallbackInterface<SearchSuggestionList> callback) {
        this.context_ = context;
        this.filter_ = filter;

        callback_ = callback;
    }

    @Override
    protected SearchSuggestionList doInBackground(Void... params) {
        return this.retrieveResults();
    }

    private SearchSuggestionList retrieveResults() {
        api_ = new GoogleSuggestionApi();

        List<String> list = api_
                .q(filter_)
                .search();

        // The term travels with the list so the receiver can discard results for a term the user
        // has since changed.
        SearchSuggestionList result = new SearchSuggestionList(filter_, list);

        // Only a returned list is cached; a failed lookup writes nothing, so any older cached
        // entry stays as it was.
        if(list != null)
            this.writeToCache(result);
        else if(api_.getException() != null)
            this.logToFirebase(api_.getException());

        return result;
    }

    /**
     * Errors raised while reporting are swallowed, so a missing or failing reporter cannot break
     * the background task.
     */
    private void logToFirebase(Exception exception) {
        try {
            context_.getFirebase().logException(exception);
        }
        catch (Exception e) {
            //Do nothing
        }
    }

    /**
     * Cache write errors are swallowed, so the suggestions still reach the callback even when they
     * could not be stored.
     */
    private void writeToCache(SearchSuggestionList list) {
        try {
            SearchSuggestionCacheDbHelper db = new SearchSuggestionCacheDbHelper(context_, false);
            db.insert(list);
            db.close();
        }
        catch (Exception e) {
        }
    }

    @Override
    protected void onPostExecute(SearchSuggestionList data) {
        callback_.onCallback(data);
    }
}
