package com.dratelin;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashBrowserTest {
	private final List<ActivityController<?>> started = new ArrayList<>();

	private FlashBrowserActivity start(String address) {
		ActivityController<FlashBrowserActivity> controller = Robolectric.buildActivity(
				FlashBrowserActivity.class, new Intent(Intent.ACTION_VIEW, address == null ? null : Uri.parse(address)));
		started.add(0, controller);
		return controller.setup().get();
	}

	@After
	public void destroy() {
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void playsLocalSwf() throws Exception {
		File swf = new File(Files.createTempDirectory("game").toFile(), "game.swf");
		Files.write(swf.toPath(), new byte[] { 'F', 'W', 'S' });
		FlashBrowserActivity player = start(swf.getPath());
		assertTrue(player.webView.getUrl().startsWith("http://localhost:7001" + swf + ".html#"));
		assertEquals("game.swf", player.webView.getTitle());
		assertTrue(player.flashUrls.contains("http://localhost:7001" + swf));
		assertEquals(View.GONE, player.findViewById(R.id.tool_bar).getVisibility());
	}

	@Test
	public void noAddressCloses() {
		ActivityController<FlashBrowserActivity> controller = Robolectric.buildActivity(
				FlashBrowserActivity.class, new Intent(Intent.ACTION_VIEW)).create();
		assertTrue(controller.get().isFinishing());
		assertEquals(controller.get().getString(R.string.no_flash), ShadowToast.getTextOfLatestToast());
		controller.destroy();
	}
}
