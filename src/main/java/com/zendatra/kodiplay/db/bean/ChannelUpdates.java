/*
 * Row bean for a channel update count. The cursor constructor reads id, videoId, count and ts by
 * position, while the other constructor builds an unsaved record with no id and the current time.
 */
package com.zendatra.kodiplay.db.bean;

import android.database.Cursor;

import com.zendatra.util.TimeUtils;

import java.util.Date;

public class ChannelUpdates {
  private Integer id_;
  private String videoId_;
  private Integer count_;
  private Date ts_;

  public ChannelUpdates(Cursor c) {
    id_ = c.getInt(0); // id
    videoId_ = c.getString(1); // videoId
    count_ = c.getInt(2); // count
    ts_ = TimeUtils.getTime(c.getString(3)); // ts
  }
  
  public ChannelUpdates(String videoId, int count) {
    videoId_ = videoId;
    count_ = count;
    ts_ = new Date();
  }
  
  public String getVideoId() {
    return videoId_;
  }
  
  public Date getTs() {
    return ts_;
  }

  public Integer getId() {
    return id_;
  }
  
  public Integer getCount() {
    return count_;
  }

}
