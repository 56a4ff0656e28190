/*
 * Appends a bookmark to the favorites table in the app-private favorites.db, creating the table on
 * first use.
 */
package com.dratelin.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dratelin.Bookmark;

public class FavoriteStore {
	public static boolean add(Context context, Bookmark bookmark) {
		try (SQLiteDatabase db = context.openOrCreateDatabase("favorites.db", Context.MODE_PRIVATE, null)) {
			db.execSQL("CREATE TABLE IF NOT EXISTS favorites (title TEXT, url TEXT, time INTEGER)");
			// Bound arguments keep quotes in a title from breaking the SQL. Nothing stops the same
			// address from being stored twice.
			db.execSQL("INSERT INTO favorites (title, url, time) VALUES (?, ?, ?)",
					new Object[] { bookmark.title, bookmark.url, bookmark.time });
			return true;
		} catch (SQLException e) {
			Log.e("FavoriteStore", "can't add the favorite", e);
			return false;
		}
	}
}
