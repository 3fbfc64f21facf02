/*
 * Wraps a YouTubeItem as a KodiItem by copying its title, video id, description, thumbnail and
 * JSON once, in the constructor. getUrl builds the link Kodi plays by formatting KODI_YOU_TUBE_URL
 * with the video id, the encoded title and the encoded thumbnail.
 */
package com.zendatra.kodiplay.obf.kodi;

import com.zendatra.json.JSONObject;
import com.zendatra.kodi.KodiItem;
import com.zendatra.kodiplay.obf.pref.KodiPlayConstants;
import com.zendatra.util.HttpUtils;
import com.zendatra.yt.YouTubeItem;

public class YoutTubeKodiItem extends KodiItem {

    private String videoId_;

    private String description_;

    private String thumb_;

    private String title_;

    private final JSONObject json_;

    public YoutTubeKodiItem(YouTubeItem item) {
        thumb_ = item.getImageURL();
        title_ = item.getTitle();
        videoId_ = item.getVideoId();
        description_ = item.getDescription();
        // Runs before getJSON, so the stored JSON reflects this update.
        item.updateJSONWithDescription();
        json_ = item.getJSON();
    }


    @Override
    public String getUrl() {
        String title = title_;
        if (title == null) title = "";
        // Each ampersand becomes a space before encoding, and a null title or thumbnail becomes an
        // empty string; the two values go through different HttpUtils encoders.
        title = title.replaceAll("&", " ");
        title = HttpUtils.encodeUrlXSpace(title);

        String thumb = thumb_;
        if (thumb == null) thumb = "";
        thumb = HttpUtils.encodeUrl20(thumb);

        return String.format(KodiPlayConstants.KODI_YOU_TUBE_URL, videoId_, title, thumb);
    }

    @Override
    public String getTitle() {
        return title_;
    }

    public String getVideoId() {
        return videoId_;
    }

    public String getThumbnail() {
        return thumb_;
    }

    public String getDescription() {
        return description_;
    }

    public JSONObject getJSON() {
        return json_;
    }
}
