// Stand-in for the browser engine's WebViewClient: the page events that the stand-in WebView reports.
package dolphin.webkit;

import android.graphics.Bitmap;

public class WebViewClient {
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	public void onLoadResource(WebView view, String url) {
	}

	public void onPageFinished(WebView view, String url) {
	}
}
