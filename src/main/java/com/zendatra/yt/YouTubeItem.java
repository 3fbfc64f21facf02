package com.zendatra.yt;

import com.zendatra.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * One items[] element of a search, videos, playlists, channels or playlistItems reply, or the JSON
 * a YouTubeItem gave with getJSON(). A search result keeps its kind and resource id in "id"; a
 * playlist item counts as a video, the one in its snippet.resourceId.
 */
public class YouTubeItem {
	private static final String KIND_SEARCH_RESULT = "youtube#searchResult";
	private static final String KIND_VIDEO = "youtube#video";
	private static final String KIND_CHANNEL = "youtube#channel";
	private static final String KIND_PLAYLIST = "youtube#playlist";
	private static final String KIND_PLAYLIST_ITEM = "youtube#playlistItem";
	private static final String[] THUMBNAILS = {"maxres", "standard", "high", "medium", "default"};

	private JSONObject json_;
	private boolean selected_;
	private boolean expanded_;
	private List<? extends YouTubeItemHistory> history_;
	private YouTubeItemCache extra_;

	public YouTubeItem(JSONObject json) {
		json_ = json;
	}

	public JSONObject getJSON() {
		return json_;
	}

	public String getKind() {
		if(isSearchResult()) {
			return json_.getJSONObject("id").getString("kind");
		}
		return json_.getString("kind");
	}

	public boolean isVideo() {
		return KIND_VIDEO.equals(getKind()) || isPlaylistItem();
	}

	public boolean isChannel() {
		return KIND_CHANNEL.equals(getKind());
	}

	public boolean isPlaylist() {
		return KIND_PLAYLIST.equals(getKind());
	}

	public boolean isPlaylistItem() {
		return KIND_PLAYLIST_ITEM.equals(getKind());
	}

	/**
	 * The id of the video, channel or playlist; for a playlist item, its video's id.
	 */
	public String getItemId() {
		if(isVideo()) {
			return getVideoId();
		}
		if(isChannel()) {
			return getChannelId();
		}
		if(isPlaylist()) {
			return getPlaylistId();
		}
		return json_.getString("id");
	}

	public String getVideoId() {
		if(isPlaylistItem()) {
			JSONObject snippet = getSnippet();
			JSONObject resourceId = snippet == null ? null : snippet.getJSONObject("resourceId");
			return resourceId == null ? null : resourceId.getString("videoId");
		}
		return isVideo() ? getOwnId("videoId") : null;
	}

	/**
	 * The channel itself, or the channel that published the item.
	 */
	public String getChannelId() {
		return isChannel() ? getOwnId("channelId") : getSnippet("channelId");
	}

	public String getPlaylistId() {
		if(isPlaylistItem()) {
			return getSnippet("playlistId");
		}
		return isPlaylist() ? getOwnId("playlistId") : null;
	}

	public String getTitle() {
		return getSnippet("title");
	}

	/**
	 * The full description once setExtra gave it, else the reply's (a search's ends in "...").
	 */
	public String getDescription() {
		if(extra_ != null) {
			return new YouTubeItem(extra_.getJSON()).getSnippet("description");
		}
		return getSnippet("description");
	}

	/**
	 * Keeps the full description in the JSON, so a stored copy has it.
	 */
	public void updateJSONWithDescription() {
		JSONObject snippet = getSnippet();
		if(snippet == null) {
			return;
		}
		snippet.put("description", getDescription());
		json_.put("snippet", snippet);
	}

	/**
	 * snippet.publishedAt, e.g. "2020-05-01T10:00:00Z"; null when absent or unreadable.
	 */
	public Date getDate() {
		String published = getSnippet("publishedAt");
		if(published == null) {
			return null;
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// The fraction and the "Z" after the seconds are left unread.
			return format.parse(published);
		}
		catch(ParseException e) {
			return null;
		}
	}

	/**
	 * How long ago it was published, e.g. "3 days ago"; null without a date.
	 */
	public String getAge() {
		Date date = getDate();
		if(date == null) {
			return null;
		}

		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		long hours = minutes / 60;
		long days = hours / 24;
		if(minutes < 60) {
			return ago(minutes, "minute");
		}
		if(hours < 24) {
			return ago(hours, "hour");
		}
		if(days < 30) {
			return ago(days, "day");
		}
		if(days < 365) {
			return ago(days / 30, "month");
		}
		return ago(days / 365, "year");
	}

	private static String ago(long count, String unit) {
		return count + " " + unit + (count == 1 ? "" : "s") + " ago";
	}

	/**
	 * The largest thumbnail's URL, or null.
	 */
	public String getImageURL() {
		JSONObject snippet = getSnippet();
		JSONObject thumbnails = snippet == null ? null : snippet.getJSONObject("thumbnails");
		if(thumbnails == null) {
			return null;
		}

		for(String size : THUMBNAILS) {
			JSONObject thumbnail = thumbnails.getJSONObject(size);
			if(thumbnail != null) {
				return thumbnail.getString("url");
			}
		}
		return null;
	}

	public boolean isSelected() {
		return selected_;
	}

	public void setSelected(boolean selected) {
		selected_ = selected;
	}

	public boolean isExpanded() {
		return expanded_;
	}

	public void setExpanded(boolean expanded) {
		expanded_ = expanded;
	}

	public void setHistory(List<? extends YouTubeItemHistory> history) {
		history_ = history;
	}

	public int getWatchCount() {
		return history_ == null ? 0 : history_.size();
	}

	public void setExtra(YouTubeItemCache extra) {
		extra_ = extra;
	}

	public YouTubeItemCache getExtra() {
		return extra_;
	}

	public boolean isSameItem(YouTubeItem item) {
		return Objects.equals(getKind(), item.getKind()) && Objects.equals(getItemId(), item.getItemId());
	}

	public boolean isSameContent(YouTubeItem item) {
		return Objects.equals(getTitle(), item.getTitle())
				&& Objects.equals(getDescription(), item.getDescription())
				&& selected_ == item.selected_
				&& expanded_ == item.expanded_
				&& getWatchCount() == item.getWatchCount();
	}

	private boolean isSearchResult() {
		return KIND_SEARCH_RESULT.equals(json_.getString("kind"));
	}

	/**
	 * The resource's own id: id.<searchKey> in a search result, else id.
	 */
	private String getOwnId(String searchKey) {
		if(isSearchResult()) {
			return json_.getJSONObject("id").getString(searchKey);
		}
		return json_.getString("id");
	}

	private JSONObject getSnippet() {
		return json_.getJSONObject("snippet");
	}

	private String getSnippet(String key) {
		JSONObject snippet = getSnippet();
		return snippet == null ? null : snippet.getString(key);
	}
}
