/*
 * Immutable holder of a favorite's title, address and time, in the form FavoriteStore writes them.
 */
package com.dratelin;

public class Bookmark {
	public final String title;
	public final String url;
	public final long time;

	public Bookmark(String title, String url, long time) {
		this.title = title;
		this.url = url;
		this.time = time;
	}
}
