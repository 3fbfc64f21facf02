/*
 * Describes the channel_updates table for the helper base: its name, video_id as the only key
 * column, and three columns whose types are listed in the same order as the names.
 */
package com.zendatra.kodiplay.db;

import com.zendatra.db.DbDefinition;

public class ChannelUpdatesDefinition extends DbDefinition {
    public static final String TABLE_NAME = "channel_updates";

    public static final String VIDEO_ID = "video_id";
    public static final String COUNT = "count";
    public static final String TS = "ts";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getPKey() {
        return new String[] {VIDEO_ID};
    }

    @Override
    public String[] getColumns() {
        return new String[] { VIDEO_ID, COUNT, TS };
    }

    @Override
    public int[] getColumnTypes() {
        // Each type pairs with the column at the same index in getColumns, so both arrays must
        // change together.
        return new int[] { TYPE_TEXT, TYPE_INT, TYPE_TIME };
    }
}
