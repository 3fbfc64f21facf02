/*
 * Row bean for one cached search response, keyed by request URL. The cursor constructor reads _ID,
 * url, json and ts by position. The other constructor stamps the current time and leaves the id
 * empty until setId is called.
 */
package com.zendatra.kodiplay.db.bean;

import android.database.Cursor;

import com.zendatra.util.TimeUtils;

import java.util.Date;

public class YouTubeSearchCacheResult {
  private Long id_;
  private String url_;
  private String json_;
  private Date ts_;

  public YouTubeSearchCacheResult(Cursor c) {
    id_ = c.getLong(0); // _ID
    url_ = c.getString(1); // url
    json_ = c.getString(2); // json
    ts_ = TimeUtils.getTime(c.getString(3)); // ts
  }
  
  public YouTubeSearchCacheResult(String url, String json) {
    url_ = url;
    json_ = json;
    ts_ = new Date();
  }

  public Long getId() {
    return id_;
  }

  public String getJson() {
    return json_;
  }

  public Date getTs() {
    return ts_;
  }

  public String getUrl() {
    return url_;
  }

  public void setId(long id) {
    id_ = id;
  }
}
