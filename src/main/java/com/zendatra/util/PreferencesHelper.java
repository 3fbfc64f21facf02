/*
 * Writer over the context's default SharedPreferences: each setter opens an editor, stores or
 * removes one key and applies it.
 */
package com.zendatra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
public class PreferencesHelper {

	private final Context context_;

	public PreferencesHelper(final Context context_) {
		this.context_ = context_;
	}

	public SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context_);
	}

	public void setBoolean(final String key_, final boolean value_) {
		// apply() makes the new value visible to readers at once but writes it to disk in the
		// background.
		getPreferences().edit().putBoolean(key_, value_).apply();
	}

	/**
	 * A null value removes the key.
	 */
	public void setString(final String key_, final String value_) {
		if ( value_ == null )
			getPreferences().edit().remove(key_).apply();
		else
			getPreferences().edit().putString(key_, value_).apply();
	}

	public void setInt(final String key_, final int value_) {
		getPreferences().edit().putInt(key_, value_).apply();
	}
}
