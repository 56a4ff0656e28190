package com.dratelin;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

// an opened ad hides ads for a while from the next start
public class BannerAdListener extends AdListener {
	private final FlashBrowserActivity activity;

	public BannerAdListener(FlashBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdOpened() {
		// The opening time goes to the "env" preferences under AD_TIME; apply() saves it in the
		// background.
		activity.getSharedPreferences("env", Context.MODE_PRIVATE).edit()
				.putLong("AD_TIME", System.currentTimeMillis()).apply();
	}
}
