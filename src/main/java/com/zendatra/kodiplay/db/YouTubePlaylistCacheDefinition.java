/*
 * Describes yt_playlist_cache: one row per playlist key, holding the playlist JSON object and the
 * time it was stored, with types given in column order.
 */
package com.zendatra.kodiplay.db;

import com.zendatra.db.DbDefinition;

public final class YouTubePlaylistCacheDefinition extends DbDefinition {
    public static final String TABLE_NAME = "yt_playlist_cache";
    public static final String COL_PLAYLIST = "playlist";
    public static final String COL_JSON = "json";
    public static final String COL_TS = "ts";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getPKey() {
        return new String[] {COL_PLAYLIST};
    }

    @Override
    public String[] getColumns() {
        return new String[] { COL_PLAYLIST, COL_JSON, COL_TS };
    }

    @Override
    public int[] getColumnTypes() {
        return new int[] { TYPE_TEXT, TYPE_JSON_OBJECT, TYPE_TIME };
    }
}
