/*
 * Tracks the page being shown and the flash files it pulls in. Each new page resets the address
 * bar, empties flashUrls and hides the flash button, and each .swf resource loaded afterwards is
 * added and shows the button again.
 */
package com.dratelin;

import android.graphics.Bitmap;
import android.view.View;

import java.util.Locale;

import dolphin.webkit.WebView;
import dolphin.webkit.WebViewClient;

public class FlashWebViewClient extends WebViewClient {
	private final FlashBrowserActivity activity;

	public FlashWebViewClient(FlashBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.currentUrl = url;
		activity.toolBarUrl.setText(url);
		activity.flashUrls.clear();
		activity.flashButton.setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadResource(WebView view, String url) {
		// The match ignores case, so GAME.SWF counts, but an address with a query string after
		// .swf does not match.
		if (url.toLowerCase(Locale.US).endsWith(".swf")) {
			activity.flashUrls.add(url);
			activity.flashButton.setVisibility(View.VISIBLE);
		}
	}
}
