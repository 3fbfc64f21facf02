/*
 * Describes yt_item_cache, keyed by the pair of type and id, with the item JSON and its timestamp.
 * Column types are listed in the same order as the columns.
 */
package com.zendatra.kodiplay.db;

import com.zendatra.db.DbDefinition;

public final class YouTubeItemCacheDefinition extends DbDefinition {
    public static final String TABLE_NAME = "yt_item_cache";
    public static final String COL_TYPE = "type";
    public static final String COL_ID = "id";
    public static final String COL_JSON = "json";
    public static final String COL_TS = "ts";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getPKey() {
        return new String[] {COL_TYPE, COL_ID};
    }

    @Override
    public String[] getColumns() {
        return new String[] { COL_TYPE, COL_ID, COL_JSON, COL_TS };
    }

    @Override
    public int[] getColumnTypes() {
        return new int[] { TYPE_TEXT, TYPE_TEXT, TYPE_JSON_OBJECT, TYPE_TIME };
    }
}
