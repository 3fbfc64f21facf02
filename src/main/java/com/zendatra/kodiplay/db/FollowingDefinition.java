/*
 * Reuses the history columns for a table named following whose key is video_id rather than _id.
 */
package com.zendatra.kodiplay.db;

public final class FollowingDefinition extends HistoryDefinition {
    public static final String TABLE_NAME = "following";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getPKey() {
        return new String[] {VIDEO_ID};
    }
}
