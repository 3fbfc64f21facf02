/*
 * Describes the playlist table, keyed by name, with columns for the item count, the JSON item
 * array and two timestamps.
 */
package com.zendatra.kodiplay.db;

import com.zendatra.db.DbDefinition;

public final class PlaylistDefinition extends DbDefinition {
    public static final String TABLE_NAME = "playlist";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_ITEMS = "items";
    public static final String COLUMN_CREATED = "created";
    public static final String COLUMN_UPDATED = "updated";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getPKey() {
        return new String[] {COLUMN_NAME};
    }

    @Override
    public String[] getColumns() {
        return new String[] { COLUMN_NAME, COLUMN_COUNT, COLUMN_ITEMS, COLUMN_CREATED,  COLUMN_UPDATED };
    }

    @Override
    public int[] getColumnTypes() {
        // Types line up by index with getColumns: name as text, count as an integer, items as a
        // JSON array, then created and updated as times.
        return new int[] {
            TYPE_TEXT,
            TYPE_INT,
            TYPE_JSON_ARRAY,
            TYPE_TIME,
            TYPE_TIME
        };
    }

}
