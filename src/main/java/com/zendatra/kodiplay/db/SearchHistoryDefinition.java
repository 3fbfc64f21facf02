/*
 * Describes the search_history table: an _id key, the search term as text and its time, with types
 * in the same order as the columns.
 */
package com.zendatra.kodiplay.db;

import com.zendatra.db.DbDefinition;

public class SearchHistoryDefinition extends DbDefinition {
    public static final String TABLE_NAME = "search_history";

    public static final String SEARCH_TERM = "search_term";
    public static final String TS = "ts";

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
        return new String[] { SEARCH_TERM, TS };
    }

    @Override
    public int[] getColumnTypes() {
        // Two columns and two types, paired by index.
        return new int[] { TYPE_TEXT, TYPE_TIME };
    }
}
