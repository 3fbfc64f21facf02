/*
 * A YoutTubeKodiItem subtype that adds no state or behavior of its own.
 */
package com.zendatra.kodiplay.obf.kodi;

import com.zendatra.yt.YouTubeItem;

public class YoutTubePlaylistKodiItem extends YoutTubeKodiItem  {

    public YoutTubePlaylistKodiItem(YouTubeItem item) {
        super(item);

    }

}
