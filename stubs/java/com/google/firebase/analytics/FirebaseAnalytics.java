// Stand-in for Firebase Analytics (com.google.firebase.analytics), which no registry here serves:
// only the members FirebaseHelper calls; each event is written to the Android log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics instance_;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance_ == null) {
			instance_ = new FirebaseAnalytics();
		}
		return instance_;
	}

	public void logEvent(String name, Bundle params) {
		Log.i(TAG, "event " + name + " " + params);
	}

	public static class Param {
		public static final String SEARCH_TERM = "search_term";
	}

	public static class Event {
		public static final String SEARCH = "search";
	}
}
