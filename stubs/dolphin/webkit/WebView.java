// Stand-in for the browser engine's WebView, which is not rebuilt: it renders nothing and runs no script (a
// javascript: URL is logged), but keeps the history, reads each page, reports it to its clients and keeps its title.
package dolphin.webkit;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.regex.*;

public class WebView {
	private static final Pattern TITLE = Pattern.compile("(?is)<title>(.*?)</title>");
	private static final Pattern SRC = Pattern.compile("(?i)\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']");

	private final View view;
	private final WebSettings settings = new WebSettings();
	private WebViewClient client = new WebViewClient();
	private WebChromeClient chromeClient = new WebChromeClient();
	private final List<String> history = new ArrayList<String>();
	private int index = -1;
	private String title;

	public WebView(Context context) {
		view = new View(context);
		view.setFocusable(true);
	}

	public View viewImpl() {
		return view;
	}

	public WebSettings getSettings() {
		return settings;
	}

	public void setWebViewClient(WebViewClient client) {
		this.client = client;
	}

	public void setWebChromeClient(WebChromeClient chromeClient) {
		this.chromeClient = chromeClient;
	}

	public void loadUrl(String url) {
		if (url.startsWith("javascript:")) {
			Log.d("WebView", url);
			return;
		}
		history.subList(index + 1, history.size()).clear();
		history.add(url);
		load(++index);
	}

	/**
	 * Unlike a real engine, which loads in the background, this stub fetches the page and fires
	 * every client callback before loadUrl, reload, goBack or goForward returns.
	 */
	private void load(int position) {
		index = position;
		String url = history.get(position);
		client.onPageStarted(this, url, null);
		chromeClient.onProgressChanged(this, 10);
		title = null;
		try {
			URL address = new URL(Uri.parse(url).getScheme() == null ? "file://" + url : url);
			URLConnection connection = address.openConnection();
			connection.setRequestProperty("User-Agent", settings.getUserAgentString());
			String page;
			try (InputStream in = connection.getInputStream()) {
				page = new String(in.readAllBytes(), "UTF-8");
			}
			Matcher matcher = TITLE.matcher(page);
			if (matcher.find()) {
				title = matcher.group(1).trim();
			}
			matcher = SRC.matcher(page);
			while (matcher.find()) {
				// Each src attribute in the page text is reported here, whether it is fetched or
				// not, while a real engine reports resources as it requests them.
				client.onLoadResource(this, new URL(address, matcher.group(1)).toString());
			}
		} catch (IOException e) {
			Log.w("WebView", "can't load " + url, e);
		}
		chromeClient.onProgressChanged(this, 100);
		client.onPageFinished(this, url);
	}

	public void reload() {
		if (index >= 0) {
			load(index);
		}
	}

	public boolean canGoBack() {
		return index > 0;
	}

	public void goBack() {
		load(index - 1);
	}

	public boolean canGoForward() {
		return index < history.size() - 1;
	}

	public void goForward() {
		load(index + 1);
	}

	public String getUrl() {
		return index < 0 ? null : history.get(index);
	}

	public String getTitle() {
		return title;
	}

	public void stopLoading() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}
}
