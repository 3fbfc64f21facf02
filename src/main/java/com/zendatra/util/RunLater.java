package com.zendatra.util;

import android.os.Handler;
import android.os.Looper;

import com.zendatra.interfaces.ActionCallbackInterface;

public class RunLater {

	/**
	 * Runs work on a new background thread, then calls done with null on the main thread.
	 */
	public static void runAssynchronously(final Runnable work_, final ActionCallbackInterface<?> done_) {
		new Thread(() -> {
			work_.run();
			new Handler(Looper.getMainLooper()).post(() -> done_.onCallback(null));
		}).start();
	}
}
