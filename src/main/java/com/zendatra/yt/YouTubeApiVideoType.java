package com.zendatra.yt;

import android.content.Context;

import com.zendatra.kodiplay.R;

/**
 * The Data API's videoType parameter. ANY comes first: it is the default and the dialog's reset
 * selects the first entry.
 */
public enum YouTubeApiVideoType {
	ANY("any", R.string.yt_video_any, R.string.yt_video_any),
	EPISODE("episode", R.string.yt_video_episode, R.string.yt_video_episodes),
	MOVIE("movie", R.string.yt_video_movie, R.string.yt_video_movies);

	private final String value_;
	private final int singular_;
	private final int plural_;

	YouTubeApiVideoType(String value, int singular, int plural) {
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
