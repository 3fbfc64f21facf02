/*
 * Caches suggestion lists per search term in search_suggestion_cache, storing each list as JSON
 * with a timestamp. insert first looks up the newest cached list for the same term and deletes it,
 * so writing a term again replaces that entry. retrieveSuggestions reads back by term and
 * retrieveLatest by recency.
 */
package com.zendatra.kodiplay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendatra.db.AbstractDbDefinitionHelper;
import com.zendatra.db.DbDefinition;
import com.zendatra.kodiplay.db.bean.SearchSuggestionList;

import java.util.List;

public class SearchSuggestionCacheDbHelper extends AbstractDbDefinitionHelper<SearchSuggestionList> {
    public SearchSuggestionCacheDbHelper(Context context) {
        super(new KodiDbHelper(context), new SearchSuggestionCacheDefinition());
    }

    public SearchSuggestionCacheDbHelper(Context context, boolean readOnly) {
        super(new KodiDbHelper(context), new SearchSuggestionCacheDefinition(), readOnly);
    }

    protected SearchSuggestionCacheDbHelper(Context context, DbDefinition originalDefinition, boolean readOnly) {
        super(new KodiDbHelper(context), originalDefinition, readOnly);
    }

    @Override
    protected String[] getIdValues(SearchSuggestionList bean) {
        return new String[] {bean.getId() + ""};
    }

    public List<SearchSuggestionList> retrieveLatest() {
        // The literal selection "true" matches every row, and the 30 newest are returned.
        return retrieve("true", "ts DESC LIMIT 30");
    }

    public SearchSuggestionList retrieveSuggestions(String searchTerm) {
        // The term is bound as a LIKE pattern with no added wildcards, so it must match the whole
        // stored term, ignoring ASCII case under SQLite's default LIKE. A % or _ in the term acts
        // as a wildcard. Only the newest match is read, and no match gives null.
        List<SearchSuggestionList> items = retrieve(SearchSuggestionCacheDefinition.SEARCH_TERM + " LIKE ?", "ts DESC LIMIT 1", searchTerm);
        if (items.isEmpty()) {
            return null;
        }
        return items.get(0);
    }

    @Override
    public void insert(SearchSuggestionList searchSuggestionList) {
        // Only the newest matching row is deleted before the insert; older rows for the same term
        // stay.
        SearchSuggestionList cachedList = retrieveSuggestions(searchSuggestionList.getSearchTerm());
        if (cachedList != null) {
            delete(cachedList);
        }
        super.insert(searchSuggestionList);
    }

    @Override
    protected ContentValues getContentValues(SearchSuggestionList bean) {
        ContentValues cv = new ContentValues();
        cv.put(SearchSuggestionCacheDefinition.SEARCH_TERM, bean.getSearchTerm());
        cv.put(SearchSuggestionCacheDefinition.TS, val(bean.getTs()));
        cv.put(SearchSuggestionCacheDefinition.SUGGESTIONS, val(bean.getSuggestionListAsJSON()));
        return cv;
    }

    @Override
    protected SearchSuggestionList createBean(Cursor cursor) {
        return new SearchSuggestionList(cursor);
    }
}
