/*
 * Describes the history table: an _id row key plus five columns for the video id, title, JSON
 * payload and two timestamps, with types given in matching order. The following and saved tables
 * extend it and keep these columns.
 */
package com.zendatra.kodiplay.db;

import com.zendatra.db.DbDefinition;

public class HistoryDefinition extends DbDefinition {
    public static final String TABLE_NAME = "history";
    public static final String VIDEO_ID = "video_id";
    public static final String TITLE = "title";
    public static final String JSON = "json";
    public static final String TS = "ts";
    public static final String UPDATED = "UPDATED";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getPKey() {
        // _id is not among getColumns, and HistoryDbHelper's getContentValues never writes it.
        return new String[] {"_id"};
    }

    @Override
    public String[] getColumns() {
        return new String[] { VIDEO_ID, TITLE, JSON, TS, UPDATED };
    }

    @Override
    public int[] getColumnTypes() {
        return new int[] { TYPE_TEXT, TYPE_TEXT, TYPE_JSON_OBJECT, TYPE_TIME, TYPE_TIME };
    }
}
