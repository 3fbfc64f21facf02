/*
 * Describes the search_suggestion_cache table: an _id key, the search term, a timestamp and the
 * suggestions stored as a JSON array.
 */
package com.zendatra.kodiplay.db;

import com.zendatra.db.DbDefinition;

public class SearchSuggestionCacheDefinition extends DbDefinition {
    public static final String TABLE_NAME = "search_suggestion_cache";

    public static final String SEARCH_TERM = "search_term";
    public static final String TS = "ts";
    public static final String SUGGESTIONS = "suggestions";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getPKey() {
        return new String[] {"_id"};
    }

    @Override
    public String[] getColumns() {
        return new String[] { SEARCH_TERM, TS, SUGGESTIONS };
    }

    @Override
    public int[] getColumnTypes() {
        // Types pair by index with getColumns.
        return new int[] { TYPE_TEXT, TYPE_TIME, TYPE_JSON_ARRAY };
    }
}
