package com.dratelin.util;

public class AdTimer {
	// how long ads stay hidden after one was opened
	private static final long HIDE_ADS_MILLIS = 60 * 60 * 1000;

	public static boolean shouldHideAds(long adTime) {
		// True for one hour after adTime; e.g. 30 minutes after an opened ad, ads stay hidden.
		return System.currentTimeMillis() - adTime < HIDE_ADS_MILLIS;
	}
}
