package com.dratelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dratelin.util.ProfileStore;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashBrowserTest {
	private final List<ActivityController<?>> started = new ArrayList<>();

	private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		started.add(0, controller);
		return controller.setup().get();
	}

	private FlashBrowserActivity start(String address) {
		return start(FlashBrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
	}

	private void close(int index) {
		started.remove(index).pause().stop().destroy();
	}

	@After
	public void closeAll() {
		while (!started.isEmpty()) {
			close(0);
		}
	}

	private static File file(String name, String text) throws IOException {
		File file = new File(Files.createTempDirectory("test").toFile(), name);
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	// a web page with two flash files, from the player's own server
	private FlashBrowserActivity web() throws IOException {
		return start("http://localhost:7001"
				+ file("page.html", "<title>Games</title><embed src='a.swf'><embed src='b.swf'>"));
	}

	private static AlertDialog dialog() {
		return (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void click(View root, String text) {
		ArrayList<View> views = new ArrayList<>();
		root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
	}

	private static void touch(View view, int action, int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void playsLocalSwfThroughItsLoader() throws Exception {
		File swf = file("game.swf", "FWS");
		FlashBrowserActivity player = start(swf.getPath());
		assertTrue(player.webView.getUrl().startsWith("http://localhost:7001" + swf + ".html#"));
		assertEquals("game.swf", player.webView.getTitle());
		assertTrue(player.flashUrls.contains("http://localhost:7001" + swf));
		assertEquals(View.GONE, player.findViewById(R.id.tool_bar).getVisibility());
		player.getSharedPreferences("env", 0).edit().putBoolean("isServer", false).commit();
		assertTrue(start("file://" + swf).webView.getUrl().startsWith("file://" + swf + ".html#"));
	}

	@Test
	public void opensWebPageAsDesktopOrMobileSite() throws Exception {
		String[] agent = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			agent[0] = exchange.getRequestHeaders().getFirst("User-Agent");
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("<title>Hello</title>".getBytes());
			exchange.close();
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort() + "/";
		FlashBrowserActivity player = start(url);
		assertTrue(player.toolBarUrl.isShown());
		assertEquals(url, player.toolBarUrl.getText().toString());
		assertEquals("Hello", player.webView.getTitle());
		assertEquals(View.GONE, player.loadingProgress.getVisibility());
		assertTrue(agent[0].contains("X11"));
		player.onBackPressed();
		click(dialog().getWindow().getDecorView(), "Desktop/Mobile");
		server.stop(0);
		assertTrue(agent[0].contains("Mobile"));
	}

	@Test
	public void noAddressCloses() {
		ActivityController<FlashBrowserActivity> controller = Robolectric.buildActivity(
				FlashBrowserActivity.class, new Intent(Intent.ACTION_VIEW)).create();
		assertTrue(controller.get().isFinishing());
		assertEquals(controller.get().getString(R.string.no_flash), ShadowToast.getTextOfLatestToast());
		controller.destroy();
	}

	@Test
	public void serverStopsWithThePlayerThatStartedIt() throws Exception {
		App app = (App) web().getApplication();
		web();
		close(0);
		assertTrue(app.isServerRunning());
		close(0);
		assertFalse(app.isServerRunning());
	}
}
