/*
 * Robolectric tests that drive FlashBrowserActivity end to end. Players start from VIEW intents,
 * their menus, dialogs and popups are found through shadows, and the controller is touched with
 * synthetic MotionEvents. Every activity built through start is remembered newest first, and
 * close() pauses, stops and destroys them all after each test. Several tests call close mid-test
 * so that the next start is a fresh player reading saved state. Pages come from temporary files,
 * served either by the app's local server on port 7001 or by a JDK HttpServer.
 */
package com.dratelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.dratelin.util.ProfileStore;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class FlashBrowserTest {
	/**
	 * Newest first, so close destroys players in the reverse of their start order.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		started.add(0, controller);
		return controller.setup().get();
	}

	private FlashBrowserActivity start(String address) {
		return start(FlashBrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
	}

	/**
	 * Runs after each test; when a test has already called it, it finds only the players started
	 * since then.
	 */
	@After
	public void close() {
		while (!started.isEmpty()) {
			// The lifecycle runs in its normal order of pause, stop and destroy;
			// serverStopsWithThePlayerThatStartedIt relies on destroy stopping the server.
			started.remove(0).pause().stop().destroy();
		}
	}

	/**
	 * Each call makes its own temporary directory, so equal names never collide, and an
	 * IOException is rethrown unchecked, so callers need no throws clause.
	 */
	private static File file(String name, String text) {
		try {
			File file = new File(Files.createTempDirectory("test").toFile(), name);
			Files.write(file.toPath(), text.getBytes());
			return file;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private FlashBrowserActivity web() {
		// A page that embeds a.swf and b.swf, reached through the local server as localhost:7001
		// plus the file's absolute path.
		return start("http://localhost:7001" + file("page.html", "<title>Games</title><embed src='a.swf'><embed src='b.swf'>"));
	}

	private static AlertDialog dialog() {
		// The dialog shown most recently, whichever step opened it.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		// Idling the main looper lets the click handler and anything it posts finish before the
		// assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View menu(FlashBrowserActivity player) {
		// Back opens the edit popup while editing and the controller dialog otherwise, so the
		// helper searches whichever of the two is showing.
		player.onBackPressed();
		return player.gameController.isEditMode() ? popup() : dialog().getWindow().getDecorView();
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void click(View root, String text) {
		ArrayList<View> views = new ArrayList<>();
		// Clicks the first view whose text contains the string, ignoring case; a label that is
		// absent throws IndexOutOfBoundsException.
		root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
	}

	private static void touch(View view, int action, int x, int y) {
		// A single-pointer event with pointer id 0 at view coordinates, so DOWN, MOVE and UP must
		// be sent in order as separate calls.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void playsLocalSwfThroughItsLoader() {
		File swf = file("game.swf", "FWS");
		FlashBrowserActivity player = start(swf.getPath());
		// A plain path opens the swf's loader page through the local server, with a fragment after
		// .html, while the swf itself is still listed in flashUrls and the address bar stays
		// hidden.
		assertTrue(player.webView.getUrl().startsWith("http://localhost:7001" + swf + ".html#"));
		assertTrue(player.flashUrls.contains("http://localhost:7001" + swf));
		assertFalse(player.toolBarUrl.isShown());
		player.getSharedPreferences("env", 0).edit().putBoolean("isServer", false).commit();
		assertTrue(start("file://" + swf).webView.getUrl().startsWith("file://" + swf + ".html#"));
	}

	@Test
	public void opensWebPageAsDesktopOrMobileSite() throws Exception {
		String[] agent = new String[1];
		// Port 0 lets the system pick a free port, and the handler records each request's
		// User-Agent.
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
		assertFalse(player.loadingProgress.isShown());
		// The first load sends a desktop agent containing X11; after Desktop/Mobile, the page is
		// requested again with a Mobile agent.
		assertTrue(agent[0].contains("X11"));
		click(menu(player), "Desktop/Mobile");
		server.stop(0);
		assertTrue(agent[0].contains("Mobile"));
	}

	@Test
	public void noAddressCloses() {
		// Only create runs, because an intent without data makes the activity finish with the
		// no_flash toast. This controller is not in started, so it is destroyed here.
		ActivityController<FlashBrowserActivity> controller = Robolectric.buildActivity(
				FlashBrowserActivity.class, new Intent(Intent.ACTION_VIEW)).create();
		assertTrue(controller.get().isFinishing());
		assertEquals(controller.get().getString(R.string.no_flash), ShadowToast.getTextOfLatestToast());
		controller.destroy();
	}

	@Test
	public void serverStopsWithThePlayerThatStartedIt() {
		// Both players share one App. Destroying the second, newer player leaves the server up,
		// and only close, which destroys the first player, stops it.
		App app = (App) web().getApplication();
		web();
		started.remove(0).destroy();
		assertTrue(app.isServerRunning());
		close();
		assertFalse(app.isServerRunning());
	}

	@Test
	public void padAndButtonsPressKeys() {
		FlashBrowserActivity player = web();
		List<String> keys = new ArrayList<>();
		// Each key event reaching the web view is logged as its action and code, where 0 is
		// ACTION_DOWN and 1 is ACTION_UP.
		player.webView.viewImpl().setOnKeyListener((v, code, event) -> keys.add(event.getAction() + " " + code));
		GController controller = player.gameController;
		GamePad pad = controller.gamePad;
		// A touch a third of the size above the centre presses up (19). Sliding the same finger
		// left releases up and presses left (21), and lifting releases left.
		touch(controller, MotionEvent.ACTION_DOWN, pad.x, pad.y - pad.size / 3);
		touch(controller, MotionEvent.ACTION_MOVE, pad.x - pad.size / 3, pad.y);
		touch(controller, MotionEvent.ACTION_UP, pad.x - pad.size / 3, pad.y);
		// The third default button sends code 54, which is KEYCODE_Z.
		GameButton z = controller.buttons.get(2);
		touch(controller, MotionEvent.ACTION_DOWN, z.x, z.y);
		touch(controller, MotionEvent.ACTION_UP, z.x, z.y);
		assertEquals(Arrays.asList("0 19", "1 19", "0 21", "1 21", "0 54", "1 54"), keys);
	}

	@Test
	public void editsAButton() {
		FlashBrowserActivity player = web();
		click(menu(player), "Edit Pad");
		GameButton button = player.gameController.buttons.get(0);
		// Down and up at one point, with no 10-pixel move, is a tap, so the edit popup opens for
		// this button.
		touch(player.gameController, MotionEvent.ACTION_DOWN, button.x, button.y);
		touch(player.gameController, MotionEvent.ACTION_UP, button.x, button.y);
		View menu = popup();
		// Item 7 of the key grid must be ESC and item 16 of the colour grid opaque red, as the
		// asserts below expect; reordering either grid means changing these indexes.
		menu.findViewById(R.id.menu_key_button).performClick();
		((GridView) dialog().findViewById(R.id.key_grid)).performItemClick(null, 7, 0);
		menu.findViewById(R.id.menu_key_color).performClick();
		((GridView) dialog().findViewById(R.id.color_grid)).performItemClick(null, 16, 0);
		for (int i = 0; i < 10; i++) {
			menu.findViewById(R.id.menu_btn_smaller).performClick();
		}
		assertEquals("ESC", button.label);
		assertEquals(0xffff0000, button.color);
		// The expected 50 depends on the default button size and on the amount each Smaller press
		// removes.
		assertEquals(50, button.size);
	}

	@Test
	public void controllerMenuSettingsLastAndExitCloses() {
		FlashBrowserActivity player = web();
		// The alpha and pad visibility set here must still hold after close and a new start.
		View menu = menu(player);
		((SeekBar) menu.findViewById(R.id.controller_alpha)).setProgress(4);
		click(menu, "Hide/Show Pad");
		close();
		player = web();
		assertEquals(4, player.controllerAlpha);
		assertEquals(View.INVISIBLE, player.gameController.getVisibility());
		click(menu(player), "Exit");
		// Exit asks for confirmation first, and only the positive button finishes the player.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(player.isFinishing());
	}

	private static void saveAs(FlashBrowserActivity player, String name) {
		// Edit mode comes first because Save as is offered from the edit popup.
		player.clickEditGamePad(null);
		click(menu(player), "Save as");
		((EditText) shadowOf(dialog()).getView()).setText(name);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static ListView profiles(FlashBrowserActivity player) {
		click(menu(player), "Profiles");
		return (ListView) dialog().findViewById(R.id.profile_list);
	}

	@Test
	public void savesLoadsAndUpdatesProfiles() {
		FlashBrowserActivity player = web();
		// The label is changed directly on the live button, which the saved profile then shares.
		player.gameController.buttons.get(0).label = "X";
		saveAs(player, "mine");
		assertFalse(player.gameController.isEditMode());
		close();
		player = web();
		ListView list = profiles(player);
		// Position 0 is always Default, so saved profiles start at position 1.
		assertEquals("Default", list.getItemAtPosition(0).toString());
		list.performItemClick(null, 1, 0);
		assertEquals("X", player.gameController.buttons.get(0).label);
		player.clickEditGamePad(null);
		player.gameController.buttons.get(0).label = "Y";
		// Save in the edit popup updates the current profile under its own name.
		menu(player).findViewById(R.id.menu_save).performClick();
		assertEquals(player.getString(R.string.profile_updated), ShadowToast.getTextOfLatestToast());
		// Reading straight from ProfileStore checks the stored blob rather than the live layout.
		assertEquals("Y", ProfileStore.getInstance().loadProfiles(null).get(0).buttons.get(0).label);
		// Picking Default clears currentProfile and restores the stock layout, whose first button
		// is the space bar.
		profiles(player).performItemClick(null, 0, 0);
		assertNull(player.currentProfile);
		assertEquals("▂▂", player.gameController.buttons.get(0).label);
	}

	@Test
	public void refusesAnEmptyProfileName() {
		FlashBrowserActivity player = web();
		// A name of one space trims to empty, so the dialog stays open, edit mode stays on and
		// nothing is stored.
		saveAs(player, " ");
		assertTrue(dialog().isShowing());
		assertTrue(player.gameController.isEditMode());
		assertTrue(ProfileStore.getInstance().loadProfiles(null).isEmpty());
	}

	private String pickFlash(FlashBrowserActivity player) {
		// The flash button lists the page's two embeds, and picking the second opens the
		// download-or-preview dialog for its address.
		player.flashButton.performClick();
		ListView list = (ListView) dialog().findViewById(R.id.flash_list);
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 0);
		return (String) list.getItemAtPosition(1);
	}

	@Test
	public void downloadsOrPreviewsAFlashOfThePage() {
		FlashBrowserActivity player = web();
		String flash = pickFlash(player);
		// The positive button downloads, so exactly the chosen address is queued.
		press(AlertDialog.BUTTON_POSITIVE);
		DownloadManager.Request request = shadowOf(player.getSystemService(DownloadManager.class)).getRequest(0);
		assertEquals(flash, shadowOf(request).getUri().toString());
		pickFlash(player);
		press(AlertDialog.BUTTON_NEGATIVE);
		// The negative button previews. Robolectric only records the started intent, so the
		// preview player is started here by hand.
		FlashBrowserActivity preview = start(FlashBrowserActivity.class, shadowOf(player).getNextStartedActivity());
		assertEquals(flash, preview.webView.getUrl());
		assertFalse(preview.toolBarUrl.isShown());
	}

	@Test
	public void addsFavorites() {
		// A page without a title cannot be added and shows the Page Not Ready toast.
		start("http://localhost:7001" + file("untitled.html", "")).clickAddFav(null);
		assertEquals("Page Not Ready!", ShadowToast.getTextOfLatestToast());
		FlashBrowserActivity player = web();
		click(menu(player), "Add Favorite");
		try (SQLiteDatabase db = player.openOrCreateDatabase("favorites.db", 0, null)) {
			// The query joins title and address, so one string checks both columns of the stored
			// row.
			assertEquals("Games " + player.webView.getUrl(), DatabaseUtils.stringForQuery(db, "SELECT title || ' ' || url FROM favorites", null));
		}
	}

	@Test
	public void typedAddressIsLoaded() {
		FlashBrowserActivity player = web();
		player.toolBarUrl.performClick();
		// Clicking the address bar starts InputActivity for a result, pre-filled with the current
		// address.
		Intent request = shadowOf(player).getNextStartedActivityForResult().intent;
		InputActivity input = start(InputActivity.class, request);
		EditText address = (EditText) input.findViewById(R.id.input_url);
		assertEquals(player.webView.getUrl(), address.getText().toString());
		address.setText("/a.html");
		input.clickGo(null);
		// The result is delivered back by hand, because Robolectric does not route it between
		// activities.
		shadowOf(player).receiveResult(request, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		assertTrue(player.webView.getUrl().startsWith("/a.html#"));
		// Without from_player, Go starts a new player for the address instead of returning a
		// result.
		input = start(InputActivity.class, new Intent());
		((EditText) input.findViewById(R.id.input_url)).setText("/a.swf");
		input.clickGo(null);
		Intent intent = shadowOf(input).getNextStartedActivity();
		assertEquals(FlashBrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("/a.swf", intent.getDataString());
	}

	@Test
	public void openedAdHidesTheBannerFromTheNextStart() {
		AdView ad = (AdView) web().findViewById(R.id.adView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// Opening the ad records AD_TIME, so a player started within the hide period shows no
		// banner.
		ad.getAdListener().onAdOpened();
		close();
		assertEquals(View.GONE, web().findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void zoomsThroughTheLoader() {
		FlashBrowserActivity player = start(file("game.swf", "FWS").getPath());
		click(menu(player), "Zoom");
		popup().findViewById(R.id.menu_zoom_flash_bigger).performClick();
		// The zoom button's call into the loader page is checked through the first WebView log
		// entry.
		assertEquals("javascript:zoomIn()", ShadowLog.getLogsForTag("WebView").get(0).msg);
	}

	@Test
	public void tenMenuPressesOpenDebugInput() {
		FlashBrowserActivity player = web();
		// Ten MENU key presses open the debug input dialog.
		for (int i = 0; i < 10; i++) {
			player.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(0, KeyEvent.KEYCODE_MENU));
		}
		((EditText) shadowOf(dialog()).getView()).setText(file("a.html", "<title>A</title>").getPath());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The typed path is loaded through the positive button, and the dialog is still showing
		// afterwards.
		assertEquals("A", player.webView.getTitle());
		assertTrue(dialog().isShowing());
	}

	@Test
	public void appliesOrientationOnResume() {
		FlashBrowserActivity player = web();
		// An orientation value of 1 in the env preferences must become portrait once the player
		// resumes.
		player.getSharedPreferences("env", 0).edit().putInt("orientation", 1).commit();
		// The newest controller is this player, so pausing and resuming it triggers the reread.
		started.get(0).pause().resume();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
	}
}
