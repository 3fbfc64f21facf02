package com.zendatra.gui;

import android.app.Dialog;
import android.content.Context;

/**
 * Holds the progress dialog of a screen. Nothing shows one yet, so hide() only dismisses a dialog
 * when one is showing.
 */
public class ProgressDialogBuilder {

	private Dialog dialog_;

	public ProgressDialogBuilder(Context context) {
	}

	public void hide() {
		if (dialog_ != null && dialog_.isShowing())
			dialog_.dismiss();
	}
}
