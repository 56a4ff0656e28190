// Stand-in for the ad service's banner view: it loads no ad and tells its listener that the load failed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	/**
	 * Fails at once; the real AdView fetches an ad first.
	 */
	public void loadAd(AdRequest adRequest) {
		if (adListener != null) {
			adListener.onAdFailedToLoad(3); // no fill
		}
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
