/*
 * Records past search terms with a timestamp and reads back the 30 most recent, either overall or
 * only those containing a given text. Each row is keyed by its _id, and getContentValues writes
 * only the term and the timestamp.
 */
package com.zendatra.kodiplay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendatra.db.AbstractDbDefinitionHelper;
import com.zendatra.db.DbDefinition;
import com.zendatra.kodiplay.db.bean.SearchSuggestion;

import java.util.List;

public class SearchHistoryDbHelper extends AbstractDbDefinitionHelper<SearchSuggestion> {
    public SearchHistoryDbHelper(Context context) {
        super(new KodiDbHelper(context), new SearchHistoryDefinition());
    }

    public SearchHistoryDbHelper(Context context, boolean readOnly) {
        super(new KodiDbHelper(context), new SearchHistoryDefinition(), readOnly);
    }

    protected SearchHistoryDbHelper(Context context, DbDefinition originalDefinition, boolean readOnly) {
        super(new KodiDbHelper(context), originalDefinition, readOnly);
    }

    @Override
    protected String[] getIdValues(SearchSuggestion bean) {
        return new String[] {bean.getId() + ""};
    }

    public List<SearchSuggestion> retrieveLatest() {
        // A null selection reads every row and keeps the 30 newest.
        return retrieve(null, "ts DESC LIMIT 30");
    }

    public List<SearchSuggestion> retrieveMatching(String term) {
        // Matching lower-cases both sides, so term "Cat" becomes "%cat%" and matches a stored
        // "Funny CATS". A % or _ inside the term also acts as a wildcard, and a null term throws
        // NullPointerException.
        return retrieve("lower(" + SearchHistoryDefinition.SEARCH_TERM + ") LIKE ?", "ts DESC LIMIT 30", "%" + term.toLowerCase() + "%");
    }

    @Override
    protected ContentValues getContentValues(SearchSuggestion bean) {
        ContentValues cv = new ContentValues();

        cv.put(SearchHistoryDefinition.SEARCH_TERM, bean.getSuggestion());
        cv.put(SearchHistoryDefinition.TS, val(bean.getTs()));

        return cv;
    }

    @Override
    protected SearchSuggestion createBean(Cursor cursor) {
        return new SearchSuggestion(cursor);
    }
}
