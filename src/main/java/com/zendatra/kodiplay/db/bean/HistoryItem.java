package com.zendatra.kodiplay.db.bean;

import android.database.Cursor;

import com.zendatra.json.JSONObject;
import com.zendatra.util.TimeUtils;
import com.zendatra.yt.YouTubeItem;
import com.zendatra.yt.YouTubeItemHistory;

import java.util.Date;

public class HistoryItem implements YouTubeItemHistory {
  private Integer id_;
  private String videoId_;
  private String title_;
  private JSONObject json_;
  private Date ts_; // keep track of insertion time
  private Date updated_; // update the time based on history re-use

  /**
   * Columns by position: id, videoId, title, json, ts, updated.
   */
  public HistoryItem(Cursor c) {
    id_ = c.getInt(0); // id
    videoId_ = c.getString(1); // videoId
    title_ = c.getString(2); // title
    json_ = new JSONObject(c.getString(3)); // json
    ts_ = TimeUtils.getTime(c.getString(4)); // ts
    // updated_ is set to now first, so if column 5 cannot be read as a time, construction time is
    // kept.
    try {
      updated_ = new Date();
      updated_ = TimeUtils.getTime(c.getString(5)); // updated
    } catch (Exception e) {
      // updated could be null
    }
  }

  public HistoryItem(YouTubeItem item) {
    // Holds the history id (kind + item id), not a bare video id.
    videoId_ = getHistoryId(item);
    title_ = item.getTitle();
    json_ = item.getJSON();
    ts_ = new Date();
    updated_ = new Date();
  }

  /**
   * Get the proper history id for a YouTubeItem. Playlist items are stored
   * under the video kind.
   */
  public static String getHistoryId(YouTubeItem item) {
    // Keys are kind and item id joined with no separator; playlist items are keyed under the video
    // kind rather than their own.
    if (item.isPlaylistItem()) {
      return "youtube#video" + item.getItemId();
    } else {
      return item.getKind() + item.getItemId();
    }
  }

  public String getVideoId() {
    return videoId_;
  }

  public String getTitle() {
    return title_;
  }

  public JSONObject getJson() {
    return json_;
  }

  public Date getTs() {
    return ts_;
  }

  public Date getUpdated() {
    return updated_;
  }

  public void setUpdated(Date updated) {
    updated_ = updated;
  }

  public Integer getId() {
    return id_;
  }
}
