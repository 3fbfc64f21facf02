/*
 * Holds a page of items and, when a call failed, the API's error object; the setters return this
 * so they can be chained, and the error checks read the message text and the reasons in the
 * error's "errors" list.
 */
package com.zendatra.yt;

import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;

import java.util.List;

/**
 * One page of items, or the API's error object (YouTubeApi.getError()) when the call failed.
 */
public class YouTubeResult {
	private List<YouTubeItem> result_;
	private JSONObject error_;

	public YouTubeResult setResult(List<YouTubeItem> result) {
		result_ = result;
		return this;
	}

	public List<YouTubeItem> getResult() {
		return result_;
	}

	public YouTubeResult setError(JSONObject error) {
		error_ = error;
		return this;
	}

	public boolean hasError() {
		return error_ != null;
	}

	public String getErrorMessage() {
		return error_ == null ? null : error_.getString("message");
	}

	public boolean isInvalidKey() {
		String message = getErrorMessage();
		// An invalid key is recognised either by its reason or by the message text, so a reply
		// carrying only one of the two still counts.
		return hasReason("keyInvalid") || (message != null && message.contains("API key not valid"));
	}

	public boolean isQuotaExceeded() {
		return hasReason("quotaExceeded") || hasReason("dailyLimitExceeded");
	}

	/**
	 * The reasons are in the error's "errors" list, e.g. {"errors":[{"reason":"keyInvalid"}]}.
	 */
	private boolean hasReason(String reason) {
		if(error_ == null) {
			return false;
		}

		JSONArray errors = error_.getJSONArray("errors");
		if(errors == null) {
			return false;
		}

		for(JSONObject error : errors.toJSONObjectList()) {
			if(reason.equals(error.getString("reason"))) {
				return true;
			}
		}
		return false;
	}
}
