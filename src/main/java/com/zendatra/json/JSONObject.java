package com.zendatra.json;

import org.json.JSONException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Android's org.json.JSONObject without checked exceptions. An absent key or a JSON null reads as
 * null or the given default. Putting null removes the key.
 */
public class JSONObject {

	final org.json.JSONObject json_;

	public JSONObject() {
		json_ = new org.json.JSONObject();
	}

	/**
	 * Text that does not parse throws a RuntimeException.
	 */
	public JSONObject(String json) {
		try {
			json_ = new org.json.JSONObject(json);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public JSONObject(org.json.JSONObject json) {
		json_ = json;
	}

	/**
	 * A shallow copy of src without the named keys. A null src gives an empty object.
	 */
	public JSONObject(JSONObject src, String[] names) {
		json_ = new org.json.JSONObject();
		if (src == null) return;

		final List<String> skip = Arrays.asList(names);
		final Iterator<String> keys = src.json_.keys();
		while (keys.hasNext()) {
			final String key = keys.next();
			if (!skip.contains(key))
				put(key, src.json_.opt(key));
		}
	}

	public JSONArray getJSONArray(String key) {
		final org.json.JSONArray array = json_.optJSONArray(key);
		return array == null ? null : new JSONArray(array);
	}

	public JSONObject getJSONObject(String key) {
		final org.json.JSONObject object = json_.optJSONObject(key);
		return object == null ? null : new JSONObject(object);
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String def) {
		return json_.isNull(key) ? def : json_.opt(key).toString();
	}

	public boolean getBoolean(String key, boolean def) {
		return json_.optBoolean(key, def);
	}

	public int getInt(String key, int def) {
		return json_.optInt(key, def);
	}

	/**
	 * Follows a dotted path such as "result.items". The value is converted to the class of def
	 * (numbers to Integer, Long or Double); def is returned when the path is absent or the value
	 * does not fit.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getr(String path, T def) {
		Object value = json_;
		for (String key : path.split("\\.")) {
			if (!(value instanceof org.json.JSONObject)) return def;
			value = ((org.json.JSONObject) value).opt(key);
		}
		if (value == null || value == org.json.JSONObject.NULL) return def;

		return (T) convert(value, def);
	}

	private static Object convert(Object value, Object def) {
		if (def instanceof Integer && value instanceof Number) return ((Number) value).intValue();
		if (def instanceof Long && value instanceof Number) return ((Number) value).longValue();
		if (def instanceof Double && value instanceof Number) return ((Number) value).doubleValue();
		if (def instanceof String) return value.toString();

		final Object wrapped = wrap(value);
		return def == null || def.getClass().isInstance(wrapped) ? wrapped : def;
	}

	public JSONObject put(String key, Object value) {
		try {
			json_.put(key, unwrap(value));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	public boolean has(String key) {
		return json_.has(key);
	}

	public String toCompactString() {
		return json_.toString();
	}

	@Override
	public String toString() {
		return json_.toString();
	}

	/**
	 * Nested org.json values become the wrapper types, and JSON null becomes null.
	 */
	static Object wrap(Object value) {
		if (value instanceof org.json.JSONObject) return new JSONObject((org.json.JSONObject) value);
		if (value instanceof org.json.JSONArray) return new JSONArray((org.json.JSONArray) value);
		if (value == org.json.JSONObject.NULL) return null;
		return value;
	}

	static Object unwrap(Object value) {
		if (value instanceof JSONObject) return ((JSONObject) value).json_;
		if (value instanceof JSONArray) return ((JSONArray) value).json_;
		return value;
	}
}
