/*
 * Holds a named playlist of Kodi entries with created and updated times. A stored row is rebuilt
 * from a cursor by parsing a JSON array column into KodiPlaylistEntryWrapper objects. getItemsJSON
 * turns the entries back into such an array, carrying each entry's selected and expanded flags
 * with it. A playlist built from a name alone has no id, which is what isNew reports.
 */
package com.zendatra.kodiplay.db.bean;

import android.database.Cursor;

import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;
import com.zendatra.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Playlist {
  private Long id_;
  private String name_;
  private List<KodiPlaylistEntryWrapper> items_;
  private Date created_;
  private Date updated_;

  public Playlist(Cursor c) {
    id_ = c.getLong(0); // id
    name_ = c.getString(1); // name
    JSONArray jsonItems = new JSONArray(c.getString(3));
    items_ = new ArrayList<KodiPlaylistEntryWrapper>();
    for (JSONObject json : jsonItems.toJSONObjectList()) {
      KodiPlaylistEntryWrapper wrapper = new KodiPlaylistEntryWrapper(json);
      items_.add(wrapper);
    }
    created_ = TimeUtils.getTime(c.getString(4)); // created
    updated_ = TimeUtils.getTime(c.getString(5)); // updated
  }

  /**
   * Items stay null here, so setItems must be called before getItemsJSON or any iteration over
   * getItems.
   */
  public Playlist(String name) {
    name_ = name;
    created_ = new Date();
    updated_ = new Date();
  }

  public String getName() {
    return name_;
  }

  public Date getCreated() {
    return created_;
  }

  public Date getUpdated() {
    return updated_;
  }

  public long getId() {
    return id_;
  }

  public void setUpdated(Date updated) {
    updated_ = updated;
  }

  /**
   * Is this list a new one?
   */
  public boolean isNew() {
    return id_ == null;
  }

  public void setItems(List<KodiPlaylistEntryWrapper> items) {
    items_ = items;
  }

  public List<KodiPlaylistEntryWrapper> getItems() {
    return items_;
  }

  public JSONArray getItemsJSON() {
    JSONArray list = new JSONArray();
    for (KodiPlaylistEntryWrapper item : items_) {
      list.put(item.getJSON());
    }
    return list;
  }
}
