/*
 * Gives DbHelperBase the database name and version and lists the table definitions it manages. The
 * AbstractDbDefinitionHelper subclasses in this package each create their own instance with the
 * same name.
 */
package com.zendatra.kodiplay.db;

import android.content.Context;

import com.zendatra.db.DbDefinition;
import com.zendatra.db.DbHelperBase;
import com.zendatra.kodi.db.KodiServerDefinition;

import java.util.List;

public class KodiDbHelper extends DbHelperBase {
    public KodiDbHelper(Context ctx) {
        // Database name KodiPlay.db with version 10.
        super(ctx, "KodiPlay.db", 10);
    }

    @Override
    protected void populateTables(List<DbDefinition> tables) {
        // Eleven definitions are registered. A definition not listed here is not among the tables
        // handed to DbHelperBase.
        tables.add(new KodiServerDefinition());
        tables.add(new PlaylistDefinition());
        tables.add(new HistoryDefinition());
        tables.add(new SavedForLaterDefinition());
        tables.add(new YouTubeSearchCacheDefinition());
        tables.add(new YouTubePlaylistCacheDefinition());
        tables.add(new YouTubeItemCacheDefinition());
        tables.add(new SearchHistoryDefinition());
        tables.add(new SearchSuggestionCacheDefinition());
        tables.add(new FollowingDefinition());
        tables.add(new ChannelUpdatesDefinition());
    }
}
