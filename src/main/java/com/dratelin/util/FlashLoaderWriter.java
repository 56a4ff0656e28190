/*
 * Fills the flash_loader.html asset template with an swf's name and a quality setting, and writes
 * the result into dir as the swf's file name plus .html.
 */
package com.dratelin.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlashLoaderWriter {
	// the loader's path, or null when it can't be written
	public static String writeLoader(Context context, String dir, String swfPath, String quality) {
		String swfName = new File(swfPath).getName();
		// Only the file name of swfPath is used, so /sdcard/game.swf with a dir of /x gives
		// /x/game.swf.html.
		File loader = new File(dir, swfName + ".html");
		try (InputStream in = context.getAssets().open("flash_loader.html");
				OutputStream out = new FileOutputStream(loader)) {
			// Each placeholder gets the encoding for its place: @NAME@ and @QUALITY@ are
			// HTML-escaped, and @SWF@ is URI-encoded, so my game.swf becomes my%20game.swf.
			String page = new String(in.readAllBytes(), "UTF-8")
					.replace("@NAME@", TextUtils.htmlEncode(swfName))
					.replace("@SWF@", Uri.encode(swfName))
					.replace("@QUALITY@", TextUtils.htmlEncode(quality));
			out.write(page.getBytes("UTF-8"));
			return loader.getAbsolutePath();
		} catch (IOException e) {
			Log.e("FlashLoaderWriter", "can't write " + loader, e);
			return null;
		}
	}
}
