// Stand-in for the browser engine's WebChromeClient: the load progress that the stand-in WebView reports.
package dolphin.webkit;

public class WebChromeClient {
	public void onProgressChanged(WebView view, int newProgress) {
	}
}
