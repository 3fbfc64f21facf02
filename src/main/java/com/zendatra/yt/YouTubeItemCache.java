package com.zendatra.yt;

import android.database.Cursor;

import com.zendatra.json.JSONObject;
import com.zendatra.util.TimeUtils;

import java.util.Date;

/**
 * The full JSON of one API item, keyed by its kind and id (a row of yt_item_cache).
 */
public class YouTubeItemCache {
	private String type_;
	private String id_;
	private JSONObject json_;
	private Date ts_;

	/**
	 * Columns by position: _id, type, id, json, ts.
	 */
	public YouTubeItemCache(Cursor c) {
		type_ = c.getString(1);
		id_ = c.getString(2);
		json_ = new JSONObject(c.getString(3));
		ts_ = TimeUtils.getTime(c.getString(4));
	}

	/**
	 * From an items[] element of the API; ts is now.
	 */
	public YouTubeItemCache(JSONObject item) {
		YouTubeItem youTubeItem = new YouTubeItem(item);
		type_ = youTubeItem.getKind();
		id_ = youTubeItem.getItemId();
		json_ = item;
		ts_ = new Date();
	}

	public String getType() {
		return type_;
	}

	public String getId() {
		return id_;
	}

	public JSONObject getJSON() {
		return json_;
	}

	public Date getTs() {
		return ts_;
	}
}
