package com.zendatra.kodi;

import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;
import com.zendatra.util.StringUtils;
import com.zendatra.yt.YouTubeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One entry of Kodi's playlist, over an item of Playlist.GetItems (or a saved copy of one). The
 * JSON is the live backing object: flags written into it travel with it.
 */
public class KodiPlaylistEntry {
    /**
     * YoutTubeKodiItem.getUrl builds "plugin://plugin.video.youtube/?...&videoid=ID&title=...".
     */
    private static final String YOUTUBE_PLUGIN = "plugin://plugin.video.youtube/";
    private static final String VIDEO_ID = "videoid=";

    private final JSONObject json_;
    private YouTubeItem youTubeItem_;

    public KodiPlaylistEntry(JSONObject json) {
        json_ = json;
    }

    /**
     * Builds the JSON of a Kodi list item: type, artist (an array, as Kodi gives it), title and
     * label, file, year.
     */
    public KodiPlaylistEntry(String kind, String artist, String title, String path, String year) {
        json_ = new JSONObject()
                .put("type", kind)
                .put("artist", artist == null ? new JSONArray() : new JSONArray().put(artist))
                .put("title", title)
                .put("label", title)
                .put("file", path)
                .put("year", StringUtils.isBlank(year) ? 0 : Integer.parseInt(year));
    }

    public JSONObject getJSON() {
        return json_;
    }

    public String getFile() {
        return json_.getString("file");
    }

    public KodiPlaylistEntryType getType() {
        String file = getFile();
        if (file != null && file.startsWith(YOUTUBE_PLUGIN)) {
            return KodiPlaylistEntryType.YOUTUBE;
        }
        return KodiPlaylistEntryType.KODI_MEDIA;
    }

    public boolean isYouTube() {
        return getType() == KodiPlaylistEntryType.YOUTUBE;
    }

    /**
     * The plugin URL's videoid parameter for YouTube entries, else null.
     */
    public String getItemId() {
        if (!isYouTube()) {
            return null;
        }
        String file = getFile();
        int start = file.indexOf(VIDEO_ID);
        if (start < 0) {
            return null;
        }
        start += VIDEO_ID.length();
        int end = file.indexOf('&', start);
        return end < 0 ? file.substring(start) : file.substring(start, end);
    }

    /**
     * May be null: the loader found no item for the id.
     */
    public void setYouTubeItem(YouTubeItem item) {
        youTubeItem_ = item;
    }

    /**
     * Kept in the JSON so that the playlist adapter's content check sees the change.
     */
    public boolean isPlaying() {
        return json_.getBoolean("playing", false);
    }

    public void setPlaying(boolean playing) {
        json_.put("playing", playing);
    }

    public String getTitle() {
        if (youTubeItem_ != null) {
            return youTubeItem_.getTitle();
        }
        String title = json_.getString("title");
        return StringUtils.isBlank(title) ? json_.getString("label") : title;
    }

    public String getDescription() {
        if (youTubeItem_ != null) {
            return youTubeItem_.getDescription();
        }
        return json_.getString("plot");
    }

    public String getThumbnail() {
        if (youTubeItem_ != null) {
            return youTubeItem_.getImageURL();
        }
        return json_.getString("thumbnail");
    }

    /**
     * The YouTube item's age, else Kodi's artists and year, e.g. "Artist, 1999".
     */
    public String getSummary() {
        if (youTubeItem_ != null) {
            return youTubeItem_.getAge();
        }
        List<String> parts = new ArrayList<>();
        JSONArray artists = json_.getJSONArray("artist");
        for (int i = 0; artists != null && i < artists.length(); i++) {
            parts.add(artists.getString(i));
        }
        int year = json_.getInt("year", 0);
        if (year > 0) {
            parts.add("" + year);
        }
        return StringUtils.join(parts, ", ");
    }

    public int getWatchCount() {
        if (youTubeItem_ != null) {
            return youTubeItem_.getWatchCount();
        }
        return json_.getInt("playcount", 0);
    }

    /**
     * The same Kodi entry is the same file, whatever the flags in the JSON.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KodiPlaylistEntry)) {
            return false;
        }
        return Objects.equals(getFile(), ((KodiPlaylistEntry) o).getFile());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getFile());
    }
}
