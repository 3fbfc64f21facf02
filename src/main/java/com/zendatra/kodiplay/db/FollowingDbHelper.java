/*
 * Keeps followed items in the following table, reusing the history helper's row mapping but keying
 * rows by video id. follow writes a list by checking each item for an existing row, then updating
 * or inserting it. get returns every row ordered by title.
 */
package com.zendatra.kodiplay.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendatra.kodiplay.db.bean.HistoryItem;
import com.zendatra.yt.YouTubeItem;

import java.util.List;

/**
 * Maintains the followed items
 */
public class FollowingDbHelper extends HistoryDbHelper {

    public FollowingDbHelper(Context context) {
        // This constructor passes readOnly as true.
        super(context, new FollowingDefinition(), true);
    }

    public FollowingDbHelper(Context context, boolean readOnly) {
        super(context, new FollowingDefinition(), readOnly);
    }

    public void delete(YouTubeItem item) {
        HistoryItem bean = new HistoryItem(item);
        delete(bean);
    }

    @Override
    protected String[] getIdValues(HistoryItem bean) {
        // Keyed by video id to match FollowingDefinition's key, instead of the row id that history
        // uses.
        return new String[] {bean.getVideoId() + ""};
    }

    public List<HistoryItem> get() {
        SQLiteDatabase db = getDb();
        // All followed items come back sorted by title.
        String orderBy = "title";
        String table = getTableName();
        Cursor cursor = db.query(table, null, null, null, null, null, orderBy);
        return createBeanList(cursor);
    }

    public void follow(List<HistoryItem> historyList) {
        for (HistoryItem channel : historyList) {
            // A stored row for the item's key means update, otherwise insert, so an item that is
            // already followed is updated in place rather than inserted again.
            HistoryItem dbItem = retrieve(channel);
            if (dbItem != null) {
                update(channel);
            } else {
                insert(channel);
            }
        }
    }
}
