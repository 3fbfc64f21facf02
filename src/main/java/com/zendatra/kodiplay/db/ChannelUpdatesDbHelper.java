/*
 * Reads and writes rows of the channel_updates table through the generic
 * AbstractDbDefinitionHelper. Each row is keyed by a video id and holds a count and a timestamp.
 * Each constructor creates its own KodiDbHelper and pairs it with ChannelUpdatesDefinition or a
 * supplied definition. getContentValues and createBean convert beans to rows and back, and
 * getIdValues supplies the key that finds a single row.
 */
package com.zendatra.kodiplay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendatra.db.AbstractDbDefinitionHelper;
import com.zendatra.db.DbDefinition;
import com.zendatra.kodiplay.db.bean.ChannelUpdates;

import java.util.ArrayList;
import java.util.List;

public class ChannelUpdatesDbHelper extends AbstractDbDefinitionHelper<ChannelUpdates> {
    public ChannelUpdatesDbHelper(Context context) {
        super(new KodiDbHelper(context), new ChannelUpdatesDefinition());
    }

    public ChannelUpdatesDbHelper(Context context, boolean readOnly) {
        super(new KodiDbHelper(context), new ChannelUpdatesDefinition(), readOnly);
    }

    protected ChannelUpdatesDbHelper(Context context, DbDefinition dbDefinition, boolean readOnly) {
        super(new KodiDbHelper(context), dbDefinition, readOnly);
    }

    @Override
    protected String[] getIdValues(ChannelUpdates channelUpdates) {
        // The video id is concatenated into a string, so a null id becomes the text "null" rather
        // than a null argument.
        return new String[] { "" + channelUpdates.getVideoId() };
    }

    public List<ChannelUpdates> retrieve(List<String> ids) {
        // Null or empty input returns a new empty list without a query. Otherwise each id becomes
        // one positional argument of the video_id IN clause, and rows come back newest ts first.
        if (ids != null && !ids.isEmpty()) {
            String whereIn = whereIn("video_id", ids);
            String[] paramsArray = ids.toArray(new String[0]);
            return retrieve(whereIn, "ts DESC", paramsArray);
        }
        return new ArrayList<>();
    }

    @Override
    protected ContentValues getContentValues(ChannelUpdates bean) {
        ContentValues cv = new ContentValues();
        cv.put(ChannelUpdatesDefinition.VIDEO_ID, bean.getVideoId());
        cv.put(ChannelUpdatesDefinition.COUNT, bean.getCount());
        cv.put(ChannelUpdatesDefinition.TS, val(bean.getTs()));
        return cv;
    }

    /**
     * Deletes a single bean
     */
    public void deleteWithId(String id) {
        // The bean where clause gets exactly one argument here, which fits the single key column
        // video_id.
        String table = getTableName();
        String whereStatement = getBeanWhere();
        String[] whereArgs = new String[] {id};

        db_.delete(table, whereStatement, whereArgs);
    }

    @Override
    protected ChannelUpdates createBean(Cursor cursor) {
        return new ChannelUpdates(cursor);
    }
}
