/*
 * Robolectric's setup() takes the activity through create, start, resume and visible before any
 * field is read, and native graphics mode lets the decor view paint real pixels into the bitmap.
 */
package com.dratelin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// Starts the player for -Daddress as Android would, prints what it shows, saves the screen as target/screen.png
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		ActivityController<FlashBrowserActivity> controller = Robolectric.buildActivity(FlashBrowserActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("address")))).setup();
		FlashBrowserActivity player = controller.get();
		System.out.println("loaded: " + player.webView.getUrl() + "\ntool bar: "
				+ (player.toolBarUrl.isShown() ? player.toolBarUrl.getText() : "hidden") + "\ntitle: "
				+ player.webView.getTitle() + "\nflash in the page: " + player.flashUrls);
		View screen = player.getWindow().getDecorView();
		// The decor view is laid out by setup(); a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// PNG is lossless, so the quality value has no effect; the target folder must already
		// exist.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
		// Ends the lifecycle in the order Android would when leaving.
		controller.pause().stop().destroy();
	}
}
