/*
 * Keeps items saved for later in the saved table, reusing the history mapping but keying rows by
 * video id and paging them by title instead of time. saveForLater writes a list, updating items
 * that are already stored and inserting the rest.
 */
package com.zendatra.kodiplay.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendatra.kodiplay.db.bean.HistoryItem;
import com.zendatra.yt.YouTubeItem;

import java.util.List;

/**
 * Maintains the items saved for later
 */
public class SavedForLaterDbHelper extends HistoryDbHelper {
    public SavedForLaterDbHelper(Context context) {
        // This constructor passes readOnly as true.
        super(context, new SavedForLaterDefinition(), true);
    }

    public SavedForLaterDbHelper(Context context, boolean readOnly) {
        super(context, new SavedForLaterDefinition(), readOnly);
    }

    public void delete(YouTubeItem item) {
        HistoryItem bean = new HistoryItem(item);
        delete(bean);
    }

    @Override
    protected String[] getIdValues(HistoryItem bean) {
        // The video id matches the key declared by SavedForLaterDefinition.
        return new String[] {bean.getVideoId() + ""};
    }

    @Override
    public List<HistoryItem> retrieve(int page, int pageSize) {
        // Same paging rule as history: a page below 1 reads from the start, and page 2 with
        // pageSize 10 gives "title LIMIT 10 OFFSET 10".
        int thePage = (page < 1) ? 1 : page;
        int offset = (thePage - 1) * pageSize;

        String orderBy = "title LIMIT " + pageSize + " OFFSET " + offset;
        SQLiteDatabase db = getDb();
        String table = getTableName();

        String[] columns = null;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;

        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        return createBeanList(cursor);
    }

    public void saveForLater(List<HistoryItem> historyList) {
        for (HistoryItem item : historyList) {
            // An existing row for the item's key is updated; otherwise the item is inserted.
            HistoryItem dbItem = retrieve(item);
            if (dbItem != null) {
                update(item);
            } else {
                insert(item);
            }
        }
    }
}
