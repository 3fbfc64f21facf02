/*
 * Row bean for one cached playlist response. The cursor constructor reads _ID, playlist, json and
 * ts by position. The other constructor stamps the current time and leaves the id empty until
 * YouTubePlaylistDbHelper sets it after inserting the row.
 */
package com.zendatra.kodiplay.db.bean;

import android.database.Cursor;

import com.zendatra.util.TimeUtils;

import java.util.Date;

public class YouTubePlaylistCacheResult {
  private Long id_;
  private String playlist_;
  private String json_;
  private Date ts_;

  public YouTubePlaylistCacheResult(Cursor c) {
    id_ = c.getLong(0); // _ID
    playlist_ = c.getString(1); // playlist
    json_ = c.getString(2); // json
    ts_ = TimeUtils.getTime(c.getString(3)); // ts
  }
  
  public YouTubePlaylistCacheResult(String playlist, String json) {
    playlist_ = playlist;
    json_ = json;
    ts_ = new Date();
  }

  public Long getId() {
    return id_;
  }

  public String getPlaylist() {
    return playlist_;
  }

  public String getJson() {
    return json_;
  }

  public Date getTs() {
    return ts_;
  }

  public void setId(long id) {
    id_ = id;
  }
}
