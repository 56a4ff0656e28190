/*
 * Positive button of the exit confirmation, which finishes the activity it was built with.
 */
package com.dratelin;

import android.content.DialogInterface;

public class ExitConfirmListener implements DialogInterface.OnClickListener {
	private final FlashBrowserActivity activity;

	public ExitConfirmListener(FlashBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
