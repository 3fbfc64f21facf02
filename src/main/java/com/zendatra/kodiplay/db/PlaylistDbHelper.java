/*
 * Stores named playlists in the playlist table, one row per name, with the item list kept as JSON
 * alongside its count and its creation and update times. Lookups go through whereAll on the name
 * column. getIdValues uses the same name, so updates and deletes address the row by its key.
 */
package com.zendatra.kodiplay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendatra.db.AbstractDbDefinitionHelper;
import com.zendatra.kodiplay.db.bean.Playlist;

import java.util.List;

public class PlaylistDbHelper extends AbstractDbDefinitionHelper<Playlist> {
    public PlaylistDbHelper(Context context) {
        super(new KodiDbHelper(context), new PlaylistDefinition());
    }

    public PlaylistDbHelper(Context context, boolean readOnly) {
        super(new KodiDbHelper(context), new PlaylistDefinition(), readOnly);
    }

    public List<Playlist> getAllPlaylists() {
        return retrieve();
    }

    public  Playlist getPlaylist(String name) {
        String whereStatement = whereAll(PlaylistDefinition.COLUMN_NAME);
        // The name fills the single placeholder of the where clause, and no ordering is passed.
        return retrieveSingle(whereStatement, null, name);
    }

    @Override
    protected String[] getIdValues(Playlist bean) {
        return new String[] { bean.getName() };
    }

    @Override
    protected ContentValues getContentValues(Playlist bean) {
        ContentValues cv = new ContentValues();
        cv.put(PlaylistDefinition.COLUMN_NAME, bean.getName());
        // The count is derived from the item list at write time, so three items store 3. getItems
        // must not be null.
        cv.put(PlaylistDefinition.COLUMN_COUNT, bean.getItems().size());
        cv.put(PlaylistDefinition.COLUMN_ITEMS, val(bean.getItemsJSON()));
        cv.put(PlaylistDefinition.COLUMN_CREATED, val(bean.getCreated()));
        cv.put(PlaylistDefinition.COLUMN_UPDATED, val(bean.getUpdated()));

        return cv;
    }

    @Override
    protected Playlist createBean(Cursor cursor) {
        return new Playlist(cursor);
    }
}
