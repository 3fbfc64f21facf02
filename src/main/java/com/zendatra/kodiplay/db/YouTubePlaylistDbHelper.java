/*
 * Keeps one cached JSON string per playlist key in the yt_playlist_cache table of a
 * caller-supplied database. Saving deletes any row with the same playlist and then inserts a fresh
 * one, storing the new row id on the result. Loading reads back only the first matching row as a
 * YouTubePlaylistCacheResult, or returns null when nothing matches. The timestamp is converted
 * with TimeUtils when the row is written.
 */
package com.zendatra.kodiplay.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendatra.kodiplay.db.bean.YouTubePlaylistCacheResult;
import com.zendatra.util.TimeUtils;

public class YouTubePlaylistDbHelper {

  private SQLiteDatabase db_;

  public YouTubePlaylistDbHelper(SQLiteDatabase db) {
    db_ = db;
  }

  public void delete(YouTubePlaylistCacheResult result) {
    String[] args = new String[] { result.getPlaylist() };
    db_.delete("yt_playlist_cache", "playlist = ?", args);
  }

  public void delete(String playlist) {
    String[] args = new String[] { playlist };
    db_.delete("yt_playlist_cache", "playlist = ?", args);
  }

  public YouTubePlaylistCacheResult save(String playlist, String json) {
    YouTubePlaylistCacheResult result = new YouTubePlaylistCacheResult(playlist, json);
    this.save(result);
    return result;
  }

  public YouTubePlaylistCacheResult load(String playlist) {
    String[] args = new String[] { playlist };
    // A null column list selects every column, so the table's column order must match the
    // positions the YouTubePlaylistCacheResult cursor constructor reads.
    Cursor c = this.db_.query("yt_playlist_cache", null, "playlist = ?", args, null, null, null);
    YouTubePlaylistCacheResult result = null;
    if (c.moveToNext()) {
      result = new YouTubePlaylistCacheResult(c);
    }
    c.close();
    return result;
  }

  private void insert(YouTubePlaylistCacheResult result) {
    ContentValues values = this.getContentValues(result);
    long id = this.db_.insert("yt_playlist_cache", null, values);
    result.setId(id);
  }

  private ContentValues getContentValues(YouTubePlaylistCacheResult result) {
    ContentValues values = new ContentValues();
    values.put("playlist", result.getPlaylist());
    values.put("json", result.getJson().toString());
    values.put("ts", TimeUtils.getTime(result.getTs()));
    return values;
  }

  public void save(YouTubePlaylistCacheResult result) {
    // Deleting first keeps one row per playlist key, so saving the same playlist twice replaces
    // the cached JSON instead of duplicating it.
    this.delete(result);
    this.insert(result);
  }

  public void deleteAll() {
    db_.delete("yt_playlist_cache", null, null);
  }
}
