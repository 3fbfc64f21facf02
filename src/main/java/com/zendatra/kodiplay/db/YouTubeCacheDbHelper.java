/*
 * Caches raw JSON responses by URL in the yt_search_cache table, using a SQLiteDatabase supplied
 * by the caller. This class stores that database but never opens or closes it. save replaces any
 * row for the URL by deleting before inserting, load returns the first row for a URL or null, and
 * deleteAll empties the table.
 */
package com.zendatra.kodiplay.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendatra.kodiplay.db.bean.YouTubeSearchCacheResult;
import com.zendatra.util.TimeUtils;

public class YouTubeCacheDbHelper {
    private SQLiteDatabase db_;

    public YouTubeCacheDbHelper(SQLiteDatabase db) {
        this.db_ = db;
    }

    public void delete(YouTubeSearchCacheResult cache) {
        delete(cache.getUrl());
    }

    public void delete(String url) {
        String[] args = new String[] { url };
        db_.delete("yt_search_cache", "url = ?", args);
    }

    public YouTubeSearchCacheResult save(String url, String json) {
        YouTubeSearchCacheResult cache = new YouTubeSearchCacheResult(url, json);
        save(cache);
        return cache;
    }

    public YouTubeSearchCacheResult load(String url) {
        String[] args = new String[] {url};
        Cursor cursor = db_.query("yt_search_cache", null, "url=?", args, null, null, null);

        YouTubeSearchCacheResult bean = null;

        // The loop reads at most the first row and then stops. With no row, the bean stays null,
        // and the cursor is closed before returning.
        while (cursor.moveToNext()) {
            bean = new YouTubeSearchCacheResult(cursor);
            break;
        }

        cursor.close();

        return bean;
    }

    private void insert(YouTubeSearchCacheResult result) {
        ContentValues cv = getContentValues(result);
        // The new row id, or -1 if SQLite reports an error, is written back into the result.
        long id = db_.insert("yt_search_cache", null, cv);
        result.setId(id);

    }

    private ContentValues getContentValues(YouTubeSearchCacheResult result) {
        ContentValues cv = new ContentValues();
        cv.put("url", result.getUrl());
        // The JSON is stored as its toString text, so a null JSON value throws here.
        cv.put("json", result.getJson().toString());
        cv.put("ts", TimeUtils.getTime(result.getTs()));

        return cv;
    }

    public void save(YouTubeSearchCacheResult cache) {
        // Deleting by URL first leaves a single row for that URL after each save.
        delete(cache);
        insert(cache);
    }

    public void deleteAll() {
        db_.delete("yt_search_cache", null, null);
    }
}
