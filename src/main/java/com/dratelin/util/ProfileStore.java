/*
 * A single shared instance opens the database afresh for each call and closes it afterwards,
 * creating the FlashBrowser folder and the profiles table as needed. Profiles are keyed by name,
 * so saving under an existing name overwrites that profile, and loading returns them sorted by
 * name.
 */
package com.dratelin.util;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.dratelin.Profile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// the controller profiles, in a SQLite database on external storage
public class ProfileStore {
	private static final ProfileStore instance = new ProfileStore();

	public static ProfileStore getInstance() {
		return instance;
	}

	/**
	 * The caller must close the returned database; both callers do so with try-with-resources.
	 */
	private SQLiteDatabase open() {
		File dir = new File(Environment.getExternalStorageDirectory(), "FlashBrowser");
		// A false result from mkdirs is ignored, since the folder may already exist. If the folder
		// is truly missing, the open throws a SQLException, which the callers catch.
		dir.mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "profiles.db"), null);
		db.execSQL("CREATE TABLE IF NOT EXISTS profiles (name TEXT PRIMARY KEY, layout BLOB)");
		return db;
	}

	public List<Profile> loadProfiles(Resources resources) {
		List<Profile> profiles = new ArrayList<Profile>();
		try (SQLiteDatabase db = open();
				Cursor cursor = db.rawQuery("SELECT name, layout FROM profiles ORDER BY name", null)) {
			// A blob that fails to deserialize ends the loop, so the list keeps the profiles read
			// so far and skips the rest.
			while (cursor.moveToNext()) {
				Profile profile = new Profile(cursor.getString(0));
				profile.readLayout(cursor.getBlob(1));
				profiles.add(profile);
			}
		} catch (SQLException | IOException | ClassNotFoundException e) {
			Log.e("ProfileStore", "can't read the profiles", e);
		}
		// The result is never null: any failure before the first row gives an empty list.
		return profiles;
	}

	// stores the profile under its name, replacing the one of that name
	public boolean updateProfile(Profile profile) {
		try (SQLiteDatabase db = open()) {
			// INSERT OR REPLACE on the name primary key makes one call serve both for a new
			// profile and for an update.
			db.execSQL("INSERT OR REPLACE INTO profiles (name, layout) VALUES (?, ?)",
					new Object[] { profile.toString(), profile.writeLayout() });
			return true;
		} catch (SQLException | IOException e) {
			Log.e("ProfileStore", "can't store the profile", e);
			return false;
		}
	}
}
