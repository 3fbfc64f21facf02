package com.zendatra.yt;

import java.util.Date;

/**
 * One watch of a YouTube item, as attached by YouTubeItem.setHistory.
 */
public interface YouTubeItemHistory {
	String getVideoId();

	Date getTs();
}
