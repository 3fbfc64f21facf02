/*
 * Stores watched YouTube items in the history table and serves them newest first, either a page at
 * a time or for a given set of video ids. Rows are written through getContentValues and read back
 * through createBean. Subclasses pass their own definition through the protected constructor to
 * reuse this mapping for other tables with the same columns.
 */
package com.zendatra.kodiplay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendatra.db.AbstractDbDefinitionHelper;
import com.zendatra.db.DbDefinition;
import com.zendatra.kodiplay.db.bean.HistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Maintains the youtube history
 */
public class HistoryDbHelper extends AbstractDbDefinitionHelper<HistoryItem> {

    public HistoryDbHelper(Context context) {
        super(new KodiDbHelper(context), new HistoryDefinition());
    }

    public HistoryDbHelper(Context context, boolean readOnly) {
        super(new KodiDbHelper(context), new HistoryDefinition(), readOnly);
    }

    protected HistoryDbHelper(Context context, DbDefinition originalDefinition, boolean readOnly) {
        super(new KodiDbHelper(context), originalDefinition, readOnly);
    }

    @Override
    protected String[] getIdValues(HistoryItem bean) {
        // Uses the row id, matching the _id key of HistoryDefinition.
        return new String[] {bean.getId() + ""};
    }

    public List<HistoryItem> retrieve(int page, int pageSize) {
        // Pages count from 1 and anything lower is clamped. Page 3 with pageSize 20 gives offset
        // 40 and the clause "ts DESC LIMIT 20 OFFSET 40", while page 0 or -2 reads from offset 0.
        int thePage = (page < 1) ? 1 : page;
        int offset = (thePage - 1) * pageSize;

        // The limit and offset are appended to the orderBy text, so they take effect after the ts
        // sort.
        String orderBy = "ts DESC LIMIT " + pageSize + " OFFSET " + offset;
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

    public List<HistoryItem> retrieve(List<String> ids) {
        // Null or empty ids return an empty list with no query. Otherwise the ids are bound as
        // positional arguments to the video_id IN clause.
        if (ids != null && !ids.isEmpty()) {
            String whereIn = whereIn("video_id", ids);
            String[] paramsArray = ids.toArray(new String[0]);
            return retrieve(whereIn, "ts DESC", paramsArray);
        }
        return new ArrayList<>();
    }

    @Override
    protected ContentValues getContentValues(HistoryItem bean) {
        ContentValues cv = new ContentValues();
        cv.put(HistoryDefinition.VIDEO_ID, bean.getVideoId());
        cv.put(HistoryDefinition.TITLE, bean.getTitle());
        // The JSON, TS and UPDATED values pass through val before storage, while the video id and
        // title are put as they are.
        cv.put(HistoryDefinition.JSON, val(bean.getJson()));
        cv.put(HistoryDefinition.TS, val(bean.getTs()));

        cv.put(HistoryDefinition.UPDATED, val(bean.getUpdated()));

        return cv;
    }

    @Override
    protected HistoryItem createBean(Cursor cursor) {
        return new HistoryItem(cursor);
    }
}
