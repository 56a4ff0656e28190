// Stand-in for the browser engine's resource loader: the engine is not rebuilt, so there is nothing to load.
package dolphin.webkit;

import android.content.Context;

public class WebKitResources {
	public static void setResources(Context context, String apkPath) {
	}
}
