/*
 * Maps each search type to the string the Data API's type parameter takes and to two string
 * resources, one singular and one plural, which are resolved through a Context only when a label
 * is asked for.
 */
package com.zendatra.yt;

import android.content.Context;

import com.zendatra.kodiplay.R;

/**
 * The Data API's search type parameter.
 */
public enum YouTubeApiSearchType {
	VIDEO("video", R.string.yt_type_video, R.string.yt_type_videos),
	CHANNEL("channel", R.string.yt_type_channel, R.string.yt_type_channels),
	PLAYLIST("playlist", R.string.yt_type_playlist, R.string.yt_type_playlists);

	private final String value_;
	private final int singular_;
	private final int plural_;

	YouTubeApiSearchType(String value, int singular, int plural) {
		value_ = value;
		singular_ = singular;
		plural_ = plural;
	}

	public String getValue() {
		return value_;
	}

	public String getSingular(Context context) {
		return context.getString(singular_);
	}

	public String getPlural(Context context) {
		return context.getString(plural_);
	}
}
