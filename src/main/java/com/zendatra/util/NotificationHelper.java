/*
 * Shows a yes/no dialog and reports the choice to a Boolean callback; the shorter overload shows
 * no title.
 */
package com.zendatra.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.zendatra.interfaces.ActionCallbackInterface;

public class NotificationHelper {

	/**
	 * Asks a yes/no question: yes calls back true, no calls back false.
	 */
	public static void confirm(final Context context_, final String title_, final String message_, final ActionCallbackInterface<Boolean> callback_) {
		// Cancelling with back or a touch outside presses neither button, so the callback is then
		// not called.
		new AlertDialog.Builder(context_)
				.setTitle(title_)
				.setMessage(message_)
				.setPositiveButton(android.R.string.yes, (dialog_, which_) -> callback_.onCallback(true))
				.setNegativeButton(android.R.string.no, (dialog_, which_) -> callback_.onCallback(false))
				.show();
	}

	public static void confirm(final Context context_, final String message_, final ActionCallbackInterface<Boolean> callback_) {
		// A null title leaves the dialog without a title line.
		confirm(context_, null, message_, callback_);
	}
}
