/*
 * Mirrors page-load progress into the activity's progress bar, which is visible only while
 * progress is below 100 and is hidden at 100.
 */
package com.dratelin;

import android.view.View;

import dolphin.webkit.WebChromeClient;
import dolphin.webkit.WebView;

public class FlashChromeClient extends WebChromeClient {
	private final FlashBrowserActivity activity;

	public FlashChromeClient(FlashBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.loadingProgress.setProgress(newProgress);
		activity.loadingProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}
}
