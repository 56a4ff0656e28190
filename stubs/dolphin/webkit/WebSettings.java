// Stand-in for the browser engine's settings: the stand-in renders nothing, so only the user agent is used.
package dolphin.webkit;

public class WebSettings {
	public enum PluginState {
		ON
	}

	private String userAgent;

	public void setUserAgentString(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getUserAgentString() {
		return userAgent;
	}

	/**
	 * This setter and those below it store nothing in this stub, whereas the engine applies them
	 * to pages.
	 */
	public void setJavaScriptEnabled(boolean enabled) {
	}

	public void setUseWideViewPort(boolean use) {
	}

	public void setLoadWithOverviewMode(boolean overview) {
	}

	public void setPluginState(PluginState state) {
	}

	public void setAllowFileAccess(boolean allow) {
	}

	public void setEnableDoubleTapInMobileSite(boolean enabled) {
	}

	public void setFlashGameModeEnabled(boolean enabled) {
	}

	public void setSupportZoom(boolean support) {
	}

	public void setDisplayZoomControls(boolean enabled) {
	}

	public void setBuiltInZoomControls(boolean enabled) {
	}

	public void setFlashFullscreenModeEnabled(boolean enabled) {
	}
}
