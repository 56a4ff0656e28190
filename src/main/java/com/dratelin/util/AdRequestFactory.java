/*
 * Builds a default ad request with no extra options.
 */
package com.dratelin.util;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {
	public static AdRequest createRequest() {
		return new AdRequest.Builder().build();
	}
}
