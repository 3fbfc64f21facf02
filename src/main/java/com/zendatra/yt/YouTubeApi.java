package com.zendatra.yt;

import android.content.Context;

import com.zendatra.json.JSONObject;
import com.zendatra.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Request builder over the YouTube Data API v3. The builder methods set what the next search()
 * asks for: a search, a channel's listing, a playlist's items or the popular videos. getVideos,
 * getChannels and getPlaylists ask for items by id at once. A failed call returns null and keeps
 * the API's error object for getError().
 */
public class YouTubeApi {
	private static final OkHttpClient CLIENT = new OkHttpClient();

	private final Context context_;
	private final String key_;
	private boolean packageNameHeader_;
	private JSONObject error_;

	private String q_;
	private YouTubeApiSearchType type_;
	private YouTubeApiOrderType order_;
	private YouTubeApiTopic topic_;
	private YouTubeApiVideoType videoType_;
	private String page_;
	private int results_;
	private String channelId_;
	private String playlistId_;
	private boolean popular_;
	private String regionCode_;

	public YouTubeApi(Context context, String key) {
		context_ = context;
		key_ = key;
	}

	public YouTubeApi includePackageNameHeader() {
		packageNameHeader_ = true;
		return this;
	}

	public YouTubeApi clear() {
		q_ = null;
		type_ = null;
		order_ = null;
		topic_ = null;
		videoType_ = null;
		page_ = null;
		results_ = 0;
		channelId_ = null;
		playlistId_ = null;
		popular_ = false;
		regionCode_ = null;
		return this;
	}

	public YouTubeApi q(String q) {
		q_ = q;
		return this;
	}

	public YouTubeApi type(YouTubeApiSearchType type) {
		type_ = type;
		return this;
	}

	public YouTubeApi order(YouTubeApiOrderType order) {
		order_ = order;
		return this;
	}

	public YouTubeApi topic(YouTubeApiTopic topic) {
		topic_ = topic;
		return this;
	}

	public YouTubeApi videoType(YouTubeApiVideoType videoType) {
		videoType_ = videoType;
		return this;
	}

	public YouTubeApi page(String token) {
		page_ = token;
		return this;
	}

	public YouTubeApi results(int results) {
		results_ = results;
		return this;
	}

	/**
	 * A channel's listing: a search within the channel (the caller orders it by date).
	 */
	public YouTubeApi channel(String channelId) {
		channelId_ = channelId;
		return this;
	}

	public YouTubeApi playlist(String playlistId) {
		playlistId_ = playlistId;
		return this;
	}

	public YouTubeApi popular(String regionCode) {
		popular_ = true;
		regionCode_ = regionCode;
		return this;
	}

	public JSONObject search() {
		return get(getEndpoint(), getParameters());
	}

	public JSONObject getVideos(List<String> ids) {
		return getByIds("videos", ids);
	}

	public JSONObject getChannels(List<String> ids) {
		return getByIds("channels", ids);
	}

	public JSONObject getPlaylists(List<String> ids) {
		return getByIds("playlists", ids);
	}

	/**
	 * The API's "error" object of the last call, or null when it succeeded.
	 */
	public JSONObject getError() {
		return error_;
	}

	/**
	 * What search() asks for, without the key, e.g. "search?part=snippet&q=cat&maxResults=50".
	 */
	public String getURLParameters() {
		return getEndpoint() + "?" + getUrl(getEndpoint(), getParameters()).encodedQuery();
	}

	private String getEndpoint() {
		if(playlistId_ != null) {
			return "playlistItems";
		}
		if(popular_) {
			return "videos";
		}
		return "search";
	}

	private Map<String, String> getParameters() {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("part", "snippet");

		if(playlistId_ != null) {
			params.put("playlistId", playlistId_);
		}
		else if(popular_) {
			params.put("chart", "mostPopular");
			if(!StringUtils.isBlank(regionCode_)) {
				params.put("regionCode", regionCode_);
			}
		}
		else {
			if(!StringUtils.isBlank(q_)) {
				params.put("q", q_);
			}
			if(channelId_ != null) {
				params.put("channelId", channelId_);
			}
			if(type_ != null) {
				params.put("type", type_.getValue());
			}
			if(order_ != null) {
				params.put("order", order_.getValue());
			}
			if(topic_ != null) {
				params.put("topicId", topic_.getValue());
			}
			// The API takes videoType only with type=video.
			if(videoType_ != null && videoType_ != YouTubeApiVideoType.ANY) {
				params.put("type", YouTubeApiSearchType.VIDEO.getValue());
				params.put("videoType", videoType_.getValue());
			}
		}

		if(!StringUtils.isBlank(page_)) {
			params.put("pageToken", page_);
		}
		if(results_ > 0) {
			params.put("maxResults", String.valueOf(results_));
		}
		return params;
	}

	private JSONObject getByIds(String endpoint, List<String> ids) {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("part", "snippet");
		params.put("id", StringUtils.join(ids, ","));
		return get(endpoint, params);
	}

	private HttpUrl getUrl(String endpoint, Map<String, String> params) {
		String base = System.getProperty("youtube.api.url", "https://www.googleapis.com/youtube/v3/");
		HttpUrl.Builder url = HttpUrl.get(base + endpoint).newBuilder();
		for(Map.Entry<String, String> param : params.entrySet()) {
			url.addQueryParameter(param.getKey(), param.getValue());
		}
		return url.build();
	}

	private JSONObject get(String endpoint, Map<String, String> params) {
		error_ = null;
		try {
			HttpUrl url = getUrl(endpoint, params).newBuilder().addQueryParameter("key", key_).build();
			Request.Builder request = new Request.Builder()
					.addHeader("Accept", "application/json")
					.url(url);
			if(packageNameHeader_) {
				request.addHeader("X-Android-Package", context_.getPackageName());
			}

			try(Response response = CLIENT.newCall(request.build()).execute()) {
				String body = response.body().string();
				if(response.isSuccessful()) {
					return new JSONObject(body);
				}
				error_ = readError(response, body);
				return null;
			}
		}
		catch(Exception e) {
			error_ = new JSONObject().put("message", e.toString());
			return null;
		}
	}

	/**
	 * The "error" object of an error reply, or one made from the HTTP status when there is none.
	 */
	private JSONObject readError(Response response, String body) {
		try {
			JSONObject error = new JSONObject(body).getJSONObject("error");
			if(error != null) {
				return error;
			}
		}
		catch(Exception e) {
			// not a JSON body
		}
		return new JSONObject()
				.put("code", response.code())
				.put("message", "HTTP " + response.code() + " " + response.message());
	}
}
