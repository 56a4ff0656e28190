/*
 * Queues the chosen flash address with the system DownloadManager, saving the file in the public
 * Downloads folder.
 */
package com.dratelin;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

public class DownloadClickListener implements DialogInterface.OnClickListener {
	private final FlashBrowserActivity activity;
	private final String location;

	public DownloadClickListener(FlashBrowserActivity activity, String location) {
		this.activity = activity;
		this.location = location;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse(location);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				uri.getLastPathSegment());
		((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
