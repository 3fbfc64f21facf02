package com.zendatra.yt;

import android.content.Context;

import com.zendatra.kodiplay.R;

/**
 * A few of the Data API's topic ids (the topicId parameter).
 */
public enum YouTubeApiTopic {
	MUSIC("/m/04rlf", R.string.yt_topic_music),
	GAMING("/m/0bzvm2", R.string.yt_topic_gaming),
	SPORTS("/m/06ntj", R.string.yt_topic_sports),
	ENTERTAINMENT("/m/02jjt", R.string.yt_topic_entertainment),
	FILM("/m/02vxn", R.string.yt_topic_film),
	LIFESTYLE("/m/019_rr", R.string.yt_topic_lifestyle),
	KNOWLEDGE("/m/01k8wb", R.string.yt_topic_knowledge),
	TECHNOLOGY("/m/07c1v", R.string.yt_topic_technology);

	private final String value_;
	private final int label_;

	YouTubeApiTopic(String value, int label) {
		value_ = value;
		label_ = label;
	}

	public String getValue() {
		return value_;
	}

	public String toString(Context context) {
		return context.getString(label_);
	}

	/**
	 * The label for the search summary, e.g. "topic: Music".
	 */
	public String getDisplay(Context context) {
		return context.getString(R.string.yt_topic_display, toString(context));
	}
}
