/*
 * Wraps a YouTube JSON object as a YouTubeItem without adding behaviour.
 */
package com.zendatra.kodiplay.db.bean;

import com.zendatra.json.JSONObject;
import com.zendatra.yt.YouTubeItem;

public class YouTubePlaylistItem extends YouTubeItem {

  public YouTubePlaylistItem(JSONObject json) {
    super(json);
  }

}
