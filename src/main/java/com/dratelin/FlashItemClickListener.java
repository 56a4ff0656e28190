/*
 * A tap on a row of the flash list passes that row's address to the activity's download-or-preview
 * dialog; the cast expects String items.
 */
package com.dratelin;

import android.view.View;
import android.widget.AdapterView;

public class FlashItemClickListener implements AdapterView.OnItemClickListener {
	private final FlashBrowserActivity activity;

	public FlashItemClickListener(FlashBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.showDownloadOrPreviewDialog((String) activity.flashAdapter.getItem(position));
	}
}
