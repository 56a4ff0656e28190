/*
 * Opens the picked flash address in a new FlashBrowserActivity through an explicit VIEW intent
 * that carries the address as its data.
 */
package com.dratelin;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

// plays the flash in a player of its own, as a local game
public class DownloadOrPreviewListener implements DialogInterface.OnClickListener {
	private final FlashBrowserActivity activity;
	private final String location;

	public DownloadOrPreviewListener(FlashBrowserActivity activity, String location) {
		this.activity = activity;
		this.location = location;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(location), activity,
				FlashBrowserActivity.class);
		// This listener always sets the local extra to true; the receiving activity reads it.
		intent.putExtra("local", true);
		activity.startActivity(intent);
	}
}
