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

// Starts the player as Android would for the VIEW intent of -Daddress, prints what it shows and saves the
// screen as target/screen.png. Run only when asked: mvn -q test -Dtest=Launch -Daddress=...
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("address", "")));
		ActivityController<FlashBrowserActivity> controller = Robolectric.buildActivity(
				FlashBrowserActivity.class, intent).setup();
		FlashBrowserActivity player = controller.get();
		System.out.println("loaded: " + player.webView.getUrl());
		System.out.println("tool bar: " + (player.toolBarUrl.isShown() ? player.toolBarUrl.getText() : "hidden"));
		System.out.println("title: " + player.webView.getTitle());
		System.out.println("flash in the page: " + player.flashUrls);
		View screen = player.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		controller.pause().stop().destroy();
	}
}
