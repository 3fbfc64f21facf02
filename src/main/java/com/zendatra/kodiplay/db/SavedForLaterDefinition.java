/*
 * Reuses the history columns for a table named saved whose key is video_id rather than _id.
 */
package com.zendatra.kodiplay.db;

public final class SavedForLaterDefinition extends HistoryDefinition {
    public static final String TABLE_NAME = "saved";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getPKey() {
        return new String[] {VIDEO_ID};
    }
}
