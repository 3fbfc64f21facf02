package com.zendatra.yt;

import android.content.Context;

import com.zendatra.kodiplay.R;

/**
 * The Data API's search order parameter. RELEVANCE comes first: the search dialog's reset selects
 * the first entry, which must be the default order.
 */
public enum YouTubeApiOrderType {
	RELEVANCE("relevance", R.string.yt_order_relevance),
	DATE("date", R.string.yt_order_date),
	RATING("rating", R.string.yt_order_rating),
	TITLE("title", R.string.yt_order_title),
	VIDEO_COUNT("videoCount", R.string.yt_order_video_count),
	VIEW_COUNT("viewCount", R.string.yt_order_view_count);

	private final String value_;
	private final int label_;

	YouTubeApiOrderType(String value, int label) {
		value_ = value;
		label_ = label;
	}

	public String getValue() {
		return value_;
	}

	public String toString(Context context) {
		return context.getString(label_);
	}
}
