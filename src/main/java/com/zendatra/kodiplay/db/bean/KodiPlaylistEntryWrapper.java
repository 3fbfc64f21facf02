/*
 * Adds selected and expanded flags to a Kodi playlist entry by writing them into the entry's own
 * JSON. The flags therefore go wherever that JSON goes, and they read as false until they are set.
 */
package com.zendatra.kodiplay.db.bean;

import com.zendatra.json.JSONObject;
import com.zendatra.kodi.KodiPlaylistEntry;

public class KodiPlaylistEntryWrapper extends KodiPlaylistEntry {
  public KodiPlaylistEntryWrapper(JSONObject json) {
    super(json);
  }

  public KodiPlaylistEntryWrapper(String kind, String artist, String title, String path, String year) {
    super(kind, artist, title, path, year);
  }

  public void setSelected(boolean selected) {
    this.getJSON().put("selected", selected);
  }

  public boolean isSelected() {
    return this.getJSON().getBoolean("selected", false);
  }
  
  public void setExpanded(boolean expanded) {
    this.getJSON().put("expanded", expanded);
  }

  public boolean isExpanded() {
    return this.getJSON().getBoolean("expanded", false);
  }
  
}
