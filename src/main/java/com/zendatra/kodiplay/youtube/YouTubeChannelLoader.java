/*
 * Reuses YouTubePlaylistLoader's loading for a channel, changing only the API search type to
 * CHANNEL and the cache lifetime to one day.
 */
package com.zendatra.kodiplay.youtube;

import android.content.Context;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.kodiplay.obf.pref.KodiPlayPreferences;
import com.zendatra.yt.YouTubeApiSearchType;
import com.zendatra.yt.YouTubeItem;

import java.util.List;

public class YouTubeChannelLoader extends YouTubePlaylistLoader {

    public YouTubeChannelLoader(YouTubeItem from, Context context, ActionCallbackInterface<List<YouTubeItem>> callback, KodiPlayPreferences preferences) {
        super(from, context, callback, preferences);
    }

    @Override
    protected YouTubeApiSearchType getType() {
        return YouTubeApiSearchType.CHANNEL;
    }

    /**
     * The base loader uses this value as the cache lifetime in days.
     */
    @Override
    protected int getExpiryDays() {
        return 1;
    }
}
