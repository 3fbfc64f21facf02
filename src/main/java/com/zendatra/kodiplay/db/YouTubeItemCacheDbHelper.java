/*
 * Caches YouTube items as JSON in yt_item_cache, keyed by the pair of item kind and item id. Both
 * lookups build the same two-column where clause, so the argument order must stay type then id to
 * match whereAll's column order.
 */
package com.zendatra.kodiplay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendatra.db.AbstractDbDefinitionHelper;
import com.zendatra.yt.YouTubeItem;
import com.zendatra.yt.YouTubeItemCache;

public class YouTubeItemCacheDbHelper extends AbstractDbDefinitionHelper<YouTubeItemCache> {
    public YouTubeItemCacheDbHelper(Context context) {
        super(new KodiDbHelper(context), new YouTubeItemCacheDefinition());
    }

    public YouTubeItemCacheDbHelper(Context context, boolean readOnly) {
        super(new KodiDbHelper(context), new YouTubeItemCacheDefinition(), readOnly);
    }

    public YouTubeItemCache retrieve(YouTubeItem item) {
        // The item's kind goes to type and its item id to id.
        return retrieveSingle(whereAll("type", "id"), null, item.getKind(), item.getItemId());
    }

    public YouTubeItemCache retrieveVideo(String videoId) {
        // Fixes the type to "youtube#video", the kind string the YouTube API gives videos, so only
        // video entries match.
        return retrieveSingle(whereAll("type", "id"), null, "youtube#video", videoId);
    }

    @Override
    protected String[] getIdValues(YouTubeItemCache bean) {
        // Type then id, matching the composite key order in YouTubeItemCacheDefinition.
        return new String[] {bean.getType(), bean.getId()};
    }

    @Override
    protected ContentValues getContentValues(YouTubeItemCache bean) {
        ContentValues cv = new ContentValues();
        cv.put("type", bean.getType());
        cv.put("id", bean.getId());
        cv.put("json", val(bean.getJSON()));
        cv.put("ts", val(bean.getTs()));

        return cv;
    }

    @Override
    protected YouTubeItemCache createBean(Cursor cursor) {
        return new YouTubeItemCache(cursor);
    }
}
