/*
 * Describes a playlist_entry table where each row is one entry of a playlist, identified by the
 * playlist and its position within it. The other columns hold text for the file, type, title,
 * description and thumbnail.
 */
package com.zendatra.kodiplay.db;

import com.zendatra.db.DbDefinition;

public final class PlaylistEntryDefinition extends DbDefinition {
    public static final String TABLE_NAME = "playlist_entry";
    public static final String COLUMN_PLAYLIST = "playlist";
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_FILE = "file";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_THUMBNAIL = "thumbnail";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getPKey() {
        // The key is composite, so a row is identified by both values, and the same position can
        // appear in different playlists.
        return new String[] {COLUMN_PLAYLIST, COLUMN_POSITION};
    }

    @Override
    public String[] getColumns() {
        return new String[] {
            COLUMN_PLAYLIST,
            COLUMN_POSITION,
            COLUMN_FILE,
            COLUMN_TYPE,
            COLUMN_TITLE,
            COLUMN_DESCRIPTION,
            COLUMN_THUMBNAIL
        };
    }

    @Override
    public int[] getColumnTypes() {
        // The first two types are integers for playlist and position. The remaining five are text,
        // in the same order as getColumns.
        return new int[] {
            TYPE_INT,
            TYPE_INT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT
        };
    }
}
