package com.zendatra.json;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Android's org.json.JSONArray without checked exceptions. Elements that are objects or arrays
 * come back as the wrapper types.
 */
public class JSONArray {

	final org.json.JSONArray json_;

	public JSONArray() {
		json_ = new org.json.JSONArray();
	}

	/**
	 * Text that does not parse throws a RuntimeException.
	 */
	public JSONArray(String json) {
		try {
			json_ = new org.json.JSONArray(json);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public JSONArray(org.json.JSONArray json) {
		json_ = json;
	}

	/**
	 * Null when the element is absent or not an object.
	 */
	public JSONObject getJSONObject(int i) {
		final org.json.JSONObject object = json_.optJSONObject(i);
		return object == null ? null : new JSONObject(object);
	}

	/**
	 * Null when the element is absent or not an array.
	 */
	public JSONArray getJSONArray(int i) {
		final org.json.JSONArray array = json_.optJSONArray(i);
		return array == null ? null : new JSONArray(array);
	}

	public String getString(int i) {
		return json_.isNull(i) ? null : json_.opt(i).toString();
	}

	public int length() {
		return json_.length();
	}

	public JSONArray put(Object value) {
		json_.put(JSONObject.unwrap(value));
		return this;
	}

	public List<JSONObject> toJSONObjectList() {
		final List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < json_.length(); i++)
			list.add(getJSONObject(i));
		return list;
	}

	public List<Object> toList() {
		final List<Object> list = new ArrayList<>();
		for (int i = 0; i < json_.length(); i++)
			list.add(JSONObject.wrap(json_.opt(i)));
		return list;
	}

	@Override
	public String toString() {
		return json_.toString();
	}
}
