/*
 * Plays Flash content inside an embedded web view, with an on-screen game controller drawn over
 * it. onCreate reads the address from the launching intent. loadAddress then decides whether it is
 * a local .swf to wrap in a generated HTML loader page, a local page, or a web address. Controller
 * presses become synthesized key events sent to the web view's underlying Android view. The back
 * key opens a shared popup or dialog menu that edits the controller layout, keys, colors and saved
 * profiles, toggles the user agent, and drives the page through injected javascript: URLs.
 * Lifecycle callbacks keep the web view, the banner ad and the app-level local server in step with
 * the activity.
 */
package com.dratelin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelin.util.AdRequestFactory;
import com.dratelin.util.AdTimer;
import com.dratelin.util.FavoriteStore;
import com.dratelin.util.FlashLoaderWriter;
import com.dratelin.util.ProfileStore;
import com.dratelin.util.ToastHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dolphin.webkit.WebKitResources;
import dolphin.webkit.WebSettings;
import dolphin.webkit.WebView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own item-click listener for the color and key grids, and the key and
 * edit-menu listener for the game controller view.
 */
@SuppressLint("InflateParams")
public class FlashBrowserActivity extends AppCompatActivity implements
		AdapterView.OnItemClickListener, GamePadKeyListener, GamePadMenuListener {

	/**
	 * Setup runs in a fixed order: validate the intent, build views and the popup, create the web
	 * view, start the server, apply stored controller and ad settings, pick the user agent, and
	 * finally load the address.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Full screen and keep-screen-on are set for the whole life of the player window.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		app = (App) getApplication();
		activityContext = this;

		Intent intent = getIntent();
		Uri uri = intent.getData();
		String address = (uri == null ? null : uri.toString());
		// With no data URI there is nothing to play, so the activity finishes and returns before
		// any view, web view or server is set up.
		if (TextUtils.isEmpty(address)) {
			Toast.makeText(this, R.string.no_flash, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		isLocal = intent.getBooleanExtra("local",
				(address.startsWith("file://") || address.startsWith("/")));

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		setContentView(R.layout.activity_flash_browser);

		loadingProgress = findViewById(R.id.web_loading_progress);
		gameController = findViewById(R.id.game_controller);
		gameController.setListeners(this, this);
		// Builds the default controller layout from the screen size and clears any loaded profile.
		resetControllerLayout(false);
		flashUrls = new HashSet<String>();

		popupWindow = new PopupWindow(this);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		// The popup gets an empty bitmap drawable as its background so that outside touches can
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));

		LinearLayout container = findViewById(R.id.new_player_container);

		toolBar = findViewById(R.id.tool_bar);
		toolBarUrl = findViewById(R.id.tool_bar_url);
		flashButton = findViewById(R.id.flash_button);
		// Local content hides the URL tool bar, because there is no page address to show or edit.
		if (isLocal) {
			toolBar.setVisibility(View.GONE);
		} else {
			toolBar.setVisibility(View.VISIBLE);
		}

		// Library resources are registered with the APK path before the WebView below is
		// constructed.
		WebKitResources.setResources(
				this,
				getApplicationContext().getApplicationInfo().publicSourceDir);
		webView = new WebView(this);
		// A height of 0 with weight 1 makes the web view take all vertical space left in the
		// container by its siblings.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		lp.weight = 1;
		// pressKey and releaseKey dispatch key events to this Android view rather than to the
		// WebView wrapper.
		webViewView = webView.viewImpl();
		webViewView.setSoundEffectsEnabled(false);
		container.addView(webViewView, lp);
		webViewView.setOnLongClickListener(null);
		webView.setWebViewClient(new FlashWebViewClient(this));
		webView.setWebChromeClient(new FlashChromeClient(this));
		configureWebSettings();

		// Keeps startServer's result so that onDestroy stops the server only when this call
		// reported it should.
		shouldStopServer = app.startServer();

		SharedPreferences preferences = getSharedPreferences("env", MODE_PRIVATE);

		if (preferences.getBoolean("hide_game_pad", false)) {
			gameController.setVisibility(View.INVISIBLE);
		} else {
			gameController.setVisibility(View.VISIBLE);
		}
		// The stored value is a 0..10 transparency step; the default 0 gives a fully opaque
		// controller.
		controllerAlpha = preferences.getInt("controller_alpha", 0);
		updateControllerAlpha();

		boolean hideAds = AdTimer.shouldHideAds(preferences.getLong("AD_TIME", 0));

		loadAd(hideAds);

		setDesktopUserAgent();

		// isServer must be read before loadAddress, because loadFlashFile uses it to choose
		// between the local HTTP URL and a file URL.
		isServer = getSharedPreferences("env", MODE_PRIVATE).getBoolean("isServer", true);

		loadAddress(address);
	}

	private AlertDialog controllerDialog;
	private View toolBar;
	GController gameController;

	/**
	 * The field is prefilled with the current page URL, or with "javascript:" when none is known.
	 * The positive button's listener is attached after show(), because getButton only returns a
	 * button once the dialog is shown. Replacing the default click handling lets
	 * DebugInputClickListener decide when the dialog closes.
	 */
	private void showJavascriptInputDialog() {
		final EditText editText = new EditText(this);
		editText.setMaxLines(6);
		if (!TextUtils.isEmpty(currentUrl)) {
			editText.setText(currentUrl);
		} else {
			editText.setText("javascript:");
		}
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		editText.setLayoutParams(lp);

		View.OnClickListener listener = new DebugInputClickListener(this, editText);
		new AlertDialog.Builder(this)
				.setTitle("Debug")
				.setMessage("Input something...")
				.setView(editText)
				.setPositiveButton(getString(R.string.open_web_go), null)
				.setNegativeButton(getString(R.string.cancel), null).show()
				.getButton(AlertDialog.BUTTON_POSITIVE)
				.setOnClickListener(listener);
	}

	private GridView keyGrid;
	private ArrayAdapter colorAdapter;
	private GridView colorGrid;
	private AlertDialog colorDialog;

	/**
	 * Every popup menu shares one PopupWindow, so any menu already showing is dismissed before the
	 * new content is swapped in. It is anchored to the controller's window at the left edge,
	 * centered vertically.
	 */
	private void showPopup(View popupView) {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		popupWindow.setContentView(popupView);
		popupWindow.showAtLocation(gameController,
				Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
	}

	private void loadAddress(String address) {
		if (address.startsWith("file://")) {
			address = address.substring(7);
		}
		String lowerCaseAddress = address.toLowerCase(Locale.US);
		if (lowerCaseAddress.startsWith("/")) {
			if (lowerCaseAddress.endsWith("swf")) {
				loadFlashFile(address);
			} else {
				loadUrl(address, true);
			}
		} else {
			loadUrl(address, false);
		}
	}

	/**
	 * Stops any load in progress first. With forceReload, "#" plus the current millisecond time is
	 * appended, so the same file gives a different URL on every call and is loaded again instead
	 * of being treated as unchanged.
	 */
	private void loadUrl(String url, boolean forceReload) {
		webView.stopLoading();
		if (forceReload) {
			webView.loadUrl(url + "#" + System.currentTimeMillis());
		} else {
			webView.loadUrl(url);
		}
	}

	/**
	 * Builds a javascript: URL that calls a page function. The parameters are joined with commas
	 * exactly as given, with no quoting, so callers must pass JavaScript literals. For example,
	 * ("f", {"1", "'a'"}) gives "javascript:f(1,'a')", while a null or empty array gives
	 * "javascript:f()".
	 */
	private void callScript(String functionName, String[] paramArray) {
		StringBuilder builder = new StringBuilder();
		builder.append("javascript:");
		builder.append(functionName);
		if (paramArray != null) {
			builder.append("(");
			for (int i = 0; i < paramArray.length; i++) {
				builder.append(paramArray[i]);
				if (i != paramArray.length - 1) {
					builder.append(",");
				}
			}
			builder.append(")");
		} else {
			builder.append("()");
		}
		webView.loadUrl(builder.toString());
	}

	@SuppressLint({ "SetJavaScriptEnabled" })
	private void configureWebSettings() {
		// JavaScript and plugins are on so loader pages can embed and script Flash. File access is
		// on for loaders written to storage. A wide viewport with overview mode fits the page to
		// the screen, and pinch zoom works without on-screen zoom buttons.
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(true);

		settings.setEnableDoubleTapInMobileSite(false);
		settings.setFlashGameModeEnabled(true);

		settings.setSupportZoom(true);
		settings.setDisplayZoomControls(false);
		settings.setBuiltInZoomControls(true);
		settings.setFlashFullscreenModeEnabled(false);
	}

	/**
	 * The quality preference (default "low") is handed to FlashLoaderWriter together with the
	 * file's directory. For "/sdcard/games/a.swf" that directory is "/sdcard/games"; it is null
	 * when the path has no slash. writeLoader returns the written HTML path, or null on failure.
	 */
	private void loadFlashFile(String filePath) {
		Log.d(TAG, filePath);
		SharedPreferences preferences = getSharedPreferences("env", MODE_PRIVATE);
		String quality = preferences.getString("quality", "low");
		String baseName = null;
		int index = filePath.lastIndexOf("/");
		if (index != -1) {
			baseName = filePath.substring(0, index);
		}
		String localHtmlPath = FlashLoaderWriter.writeLoader(this, baseName, filePath,
				quality);
		if (localHtmlPath != null) {
			String realUrl = null;
			// The loader is served over the app's localhost server only when the isServer
			// preference is on and the server is running; otherwise it is opened as a file URL.
			// Either way it is force-reloaded.
			if (isServer && app.isServerRunning()) {
				realUrl = "http://localhost:7001" + localHtmlPath;
			} else {
				realUrl = "file://" + localHtmlPath;
			}

			loadUrl(realUrl, true);

		} else {
			Toast.makeText(this,
					"Create Flash Loader Error,Can't Write SDCard Or SDCard Full?", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Ads are hidden when the stored ad timestamp says so or the app is ad-free. Returning early
	 * skips the ad request entirely. A missing adView in the layout leaves ads off silently.
	 */
	private void loadAd(boolean hideAds) {
		adView = findViewById(R.id.adView);
		if (adView != null) {
			if (hideAds || app.adFree) {
				adView.setVisibility(View.GONE);
				return;
			}

			AdRequest adRequest = AdRequestFactory.createRequest();

			adView.setAdListener(new BannerAdListener(this));
			adView.loadAd(adRequest);
		}
	}

	/**
	 * Called from onResume, so settings changed in other screens take effect when the player
	 * returns to the front.
	 */
	private void applyPreferences() {
		SharedPreferences preferences = getSharedPreferences("env", MODE_PRIVATE);

		int orientation = preferences.getInt("orientation", 0);
		// Orientation 1 locks portrait and 2 locks landscape; any other stored value leaves
		// orientation to the system.
		if (orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		vibrateEnabled = preferences.getBoolean("isVibrator", true);
	}

	/**
	 * Both choices receive the same location; the listener classes decide what downloading or
	 * previewing does.
	 */
	void showDownloadOrPreviewDialog(String location) {
		new AlertDialog.Builder(activityContext)
				.setMessage(R.string.what_do_you_want_to_do)
				.setPositiveButton(R.string.download,
						new DownloadClickListener(this, location))
				.setNegativeButton(R.string.preview,
						new DownloadOrPreviewListener(this, location)).show();

	}

	private ArrayAdapter keyAdapter;
	private AlertDialog keyDialog;
	/**
	 * Which gamepad direction the key dialog assigns next: 0 up, 1 down, 2 left, 3 right.
	 * clickEditItem sets it before opening the dialog, and onItemClick reads it.
	 */
	private int keyIndex;
	private Button keyUpButton;
	private Button keyDownButton;
	private Button keyLeftButton;
	private Button keyRightButton;

	/**
	 * Initial sizes only; resetControllerLayout replaces both from the screen metrics.
	 */
	private int gamepadSize = 240;
	private int buttonSize = 120;
	private boolean vibrateEnabled;
	/**
	 * With a repeat index of -1, this pattern waits 5 ms, vibrates for 15 ms and plays once per
	 * key press.
	 */
	private long[] vibratePattern = new long[] { 5, 15 };

	/**
	 * withProfile false also drops currentProfile, so a later "save" no longer targets a profile;
	 * the edit menu's reset passes true to keep it. The gamepad is a third of the shorter screen
	 * side, placed at the bottom-left, and four buttons of half that size form a 2x2 block at the
	 * bottom-right.
	 */
	void resetControllerLayout(boolean withProfile) {
		if (!withProfile) {
			currentProfile = null;
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// For a 1920x1080 screen, gamepadSize is 360, centered at (180, 900), and buttonSize is
		// 180. The button centers are x = 1650 or 1830 and y = 990 or 810.
		gamepadSize = screenWidth > screenHeight ? screenHeight / 3
				: screenWidth / 3;
		gameController
				.setGamePad(gamepadSize / 2, screenHeight - gamepadSize / 2, gamepadSize);
		gameController.setGamePadKeys("↑", "↓", "←", "→");
		gameController.setGamePadShown(true);
		buttonSize = gamepadSize / 2;
		gameController.clearButtons();
		gameController.addButton("▂▂", 0xffff0000, screenWidth - buttonSize
				- buttonSize / 2, screenHeight - buttonSize / 2, buttonSize);
		gameController.addButton("↵", 0xff00ff00, screenWidth - buttonSize / 2,
				screenHeight - buttonSize / 2, buttonSize);
		gameController.addButton("Z", 0xffffff00, screenWidth - buttonSize - buttonSize
				/ 2, screenHeight - buttonSize - buttonSize / 2, buttonSize);
		gameController.addButton("C", 0xff0000ff, screenWidth - buttonSize / 2,
				screenHeight - buttonSize - buttonSize / 2, buttonSize);
		if (!gameController.isEditMode()) {
			updateControllerAlpha();
		}
	}

	/**
	 * The popup is shared, so while any popup menu is showing this call only closes it; the edit
	 * menu opens on the next call.
	 */
	private void toggleEditModeMenu() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			View popupView = getLayoutInflater().inflate(
					R.layout.menu_view_edit_mode, null, false);
			showPopup(popupView);
		}
	}

	private void toggleZoomMenu() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			View popupView = getLayoutInflater().inflate(
					R.layout.menu_view_zoom, null, false);
			showPopup(popupView);
		}
	}

	ArrayAdapter profileAdapter;
	AlertDialog profileDialog;
	private AdapterView.OnItemClickListener profileItemClickListener = new ProfileItemClickListener(
			this);

	/**
	 * The dialog and adapter are built on first use. Each time the dialog opens, the list is
	 * refilled with a fresh "Default" entry first, followed by the stored profiles; a null list
	 * leaves only "Default". Calling again while the dialog is showing closes it.
	 */
	private void showProfilesDialog() {
		if (profileDialog == null) {
			View dialogView = getLayoutInflater().inflate(
					R.layout.profile_dialog_view, null);
			ListView profileList = dialogView
					.findViewById(R.id.profile_list);
			profileAdapter = new ArrayAdapter(this, R.layout.profile_item);
			profileList.setAdapter(profileAdapter);
			profileList.setOnItemClickListener(profileItemClickListener);
			profileDialog = new AlertDialog.Builder(this).setView(dialogView)
					.create();
			profileDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
		}

		if (profileDialog.isShowing()) {
			profileDialog.dismiss();
		} else {
			profileAdapter.clear();
			List<Profile> profileList = ProfileStore.getInstance().loadProfiles(getResources());
			Profile defaultProfile = new Profile("Default");
			profileAdapter.add(defaultProfile);
			if (profileList != null) {
				for (Profile profile : profileList) {
					profileAdapter.add(profile);
				}
			}
			profileDialog.show();
		}
	}

	/**
	 * The layout (local or web menu) is fixed at the first call. The seek bar is set from
	 * controllerAlpha only when the dialog is built, and ControllerAlphaListener then handles its
	 * changes.
	 */
	private void toggleControllerMenu() {
		if (controllerDialog == null) {
			View dialogView = getLayoutInflater().inflate(
					isLocal ? R.layout.menu_view_local : R.layout.menu_view_web,
					null);
			controllerDialog = new AlertDialog.Builder(this)
					.setView(dialogView).create();
			controllerDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			SeekBar seekBar = dialogView
					.findViewById(R.id.controller_alpha);
			seekBar.setProgress(controllerAlpha);
			seekBar.setOnSeekBarChangeListener(new ControllerAlphaListener(this));
		}
		if (controllerDialog.isShowing()) {
			controllerDialog.dismiss();
		} else {
			controllerDialog.show();
		}
	}

	// maps the 0..10 setting to an alpha from 255 down to 0
	final void updateControllerAlpha() {
		// With a setting of 4, (10 - 4) * 25.5 = 153; a setting of 10 gives 0, making the
		// controller invisible.
		int alpha = (int) ((10 - controllerAlpha) * 25.5f);
		gameController.setControllerAlpha(alpha);
	}

	/**
	 * Does nothing until toggleControllerMenu has built the dialog once.
	 */
	private void dismissControllerMenu() {
		if (controllerDialog != null) {
			controllerDialog.dismiss();
		}
	}

	private AlertDialog flashListDialog;
	ArrayAdapter flashAdapter;

	/**
	 * The dialog is built once and cannot be cancelled, so it closes only through its Close
	 * button. Each call refills the list from flashUrls, whose order follows the HashSet's
	 * iteration order.
	 */
	private void showFlashListDialog() {
		if (flashListDialog == null) {
			View dialogView = LayoutInflater.from(this).inflate(
					R.layout.flash_list_view, null, false);
			flashListDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.flash_in_page)
					.setPositiveButton(R.string.close, null)
					.setCancelable(false).setView(dialogView).create();
			ListView listView = dialogView
					.findViewById(R.id.flash_list);
			listView.setOnItemClickListener(new FlashItemClickListener(this));
			flashAdapter = new ArrayAdapter(this,
					android.R.layout.simple_list_item_1);

			listView.setAdapter(flashAdapter);
		}
		flashAdapter.clear();
		Iterator<String> i = flashUrls.iterator();
		while (i.hasNext()) {
			flashAdapter.add(i.next());
		}
		flashListDialog.show();
	}

	private void toggleUserAgent() {
		if (isDesktopSite) {
			setMobileUserAgent();
			Toast.makeText(activityContext, R.string.show_as_mobile_site,
					Toast.LENGTH_SHORT).show();
		} else {
			setDesktopUserAgent();
			Toast.makeText(activityContext, R.string.show_as_desktop_site,
					Toast.LENGTH_SHORT).show();
		}
		// The page is reloaded so it is fetched again with the newly chosen user agent string.
		webView.stopLoading();
		webView.reload();
	}

	private void setDesktopUserAgent() {
		isDesktopSite = true;
		webView.getSettings().setUserAgentString(desktopUserAgent);
	}

	private void setMobileUserAgent() {
		isDesktopSite = false;
		webView.getSettings().setUserAgentString(mobileUserAgent);
	}

	/**
	 * The OK listener is set after show() so that SaveProfileClickListener, which receives the
	 * dialog, decides whether and when to dismiss it.
	 */
	private void showSaveProfileDialog() {
		EditText editText = new EditText(this);
		editText.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.edit_save_as)
				.setMessage(R.string.save_profiles_note).setView(editText)
				.setCancelable(false).setPositiveButton(R.string.ok, null)
				.setNegativeButton(R.string.cancel, null).show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new SaveProfileClickListener(this, editText, dialog));
	}

	/**
	 * The dialog and its twenty fixed colors are built on first use. Clicks on the grid come back
	 * to this activity's onItemClick, which matches the grid by identity. Calling while the dialog
	 * is showing closes it.
	 */
	private void showColorDialog() {
		if (colorDialog == null) {
			View view = getLayoutInflater().inflate(R.layout.color_list_view,
					null);
			colorGrid = view.findViewById(R.id.color_grid);
			colorAdapter = new ColorAdapter(this, this, R.layout.color_list_item);
			colorAdapter.add(0xff666666);
			colorAdapter.add(0xff666699);
			colorAdapter.add(0xff6666cc);
			colorAdapter.add(0xff6666ff);

			colorAdapter.add(0xff669966);
			colorAdapter.add(0xff669999);
			colorAdapter.add(0xff6699cc);
			colorAdapter.add(0xff6699ff);

			colorAdapter.add(0xff996666);
			colorAdapter.add(0xff996699);
			colorAdapter.add(0xff9966cc);
			colorAdapter.add(0xff9966ff);

			colorAdapter.add(0xffcc6666);
			colorAdapter.add(0xffcc6699);
			colorAdapter.add(0xffcc66cc);
			colorAdapter.add(0xffcc66ff);

			colorAdapter.add(0xffff0000);
			colorAdapter.add(0xff00ff00);
			colorAdapter.add(0xff00bb00);
			colorAdapter.add(0xffffff66);

			colorGrid.setAdapter(colorAdapter);
			colorGrid.setOnItemClickListener(this);
			colorDialog = new AlertDialog.Builder(this).setView(view).create();
			colorDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
		}
		if (colorDialog.isShowing()) {
			colorDialog.dismiss();
		} else {
			colorDialog.show();
		}
	}

	/**
	 * Built on first use. Each entry is the label string that onItemClick applies to a gamepad
	 * direction or a button; "n/a" sits at position 0. Calling while the dialog is showing closes
	 * it.
	 */
	private void showKeyDialog() {
		if (keyDialog == null) {
			View view = getLayoutInflater().inflate(R.layout.key_list_view,
					null);
			keyGrid = view.findViewById(R.id.key_grid);
			keyAdapter = new ArrayAdapter(this, R.layout.key_list_item);
			keyAdapter.add("n/a");
			keyAdapter.add("↑");
			keyAdapter.add("↓");
			keyAdapter.add("←");
			keyAdapter.add("→");
			keyAdapter.add("▂▂");
			keyAdapter.add("↵");
			keyAdapter.add("ESC");
			keyAdapter.add("BS");
			keyAdapter.add("Del");
			keyAdapter.add("Tab");
			keyAdapter.add("CSL");
			keyAdapter.add("LS");
			keyAdapter.add("RS");
			keyAdapter.add("LC");
			keyAdapter.add("RC");
			keyAdapter.add("LA");
			keyAdapter.add("RA");
			keyAdapter.add("PU");
			keyAdapter.add("PD");
			keyAdapter.add("F1");
			keyAdapter.add("F2");
			keyAdapter.add("F3");
			keyAdapter.add("F4");
			keyAdapter.add("F5");
			keyAdapter.add("F6");
			keyAdapter.add("F7");
			keyAdapter.add("F8");
			keyAdapter.add("F9");
			keyAdapter.add("F10");
			keyAdapter.add("F11");
			keyAdapter.add("F12");
			keyAdapter.add("0");
			keyAdapter.add("1");
			keyAdapter.add("2");
			keyAdapter.add("3");
			keyAdapter.add("4");
			keyAdapter.add("5");
			keyAdapter.add("6");
			keyAdapter.add("7");
			keyAdapter.add("8");
			keyAdapter.add("9");
			keyAdapter.add("A");
			keyAdapter.add("B");
			keyAdapter.add("C");
			keyAdapter.add("D");
			keyAdapter.add("E");
			keyAdapter.add("F");
			keyAdapter.add("G");
			keyAdapter.add("H");
			keyAdapter.add("I");
			keyAdapter.add("J");
			keyAdapter.add("K");
			keyAdapter.add("L");
			keyAdapter.add("M");
			keyAdapter.add("N");
			keyAdapter.add("O");
			keyAdapter.add("P");
			keyAdapter.add("Q");
			keyAdapter.add("R");
			keyAdapter.add("S");
			keyAdapter.add("T");
			keyAdapter.add("U");
			keyAdapter.add("V");
			keyAdapter.add("W");
			keyAdapter.add("X");
			keyAdapter.add("Y");
			keyAdapter.add("Z");
			keyGrid.setAdapter(keyAdapter);
			keyGrid.setOnItemClickListener(this);
			keyDialog = new AlertDialog.Builder(this).setView(view).create();
			keyDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

		}
		if (keyDialog.isShowing()) {
			keyDialog.dismiss();
		} else {
			keyDialog.show();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The two grids share this listener, so the source is told apart by comparing the parent
		// with each stored grid.
		if (colorGrid == parent) {
			int color = (Integer) colorAdapter.getItem(position);
			// The color is applied only when the selected controller item accepts a color; the
			// dialog closes either way.
			if (gameController.selected instanceof ColorTarget) {
				((ColorTarget) gameController.selected).setColor(color);
			}
			gameController.invalidate();
			colorDialog.dismiss();
		} else if (keyGrid == parent) {
			String keyValue = (String) keyAdapter.getItem(position);
			// For a gamepad, keyIndex chooses the direction. The matching button in the gamepad
			// edit popup is relabeled too; those buttons are set in showGamePadEditMenu(true). Any
			// other color-accepting item takes the key as its label.
			if (gameController.selected instanceof KeyTarget) {
				switch (keyIndex) {
				case 0:
					gameController.gamePad.setUpKey(keyValue);
					keyUpButton.setText(keyValue);
					break;
				case 1:
					gameController.gamePad.setDownKey(keyValue);
					keyDownButton.setText(keyValue);
					break;
				case 2:
					gameController.gamePad.setLeftKey(keyValue);
					keyLeftButton.setText(keyValue);
					break;
				case 3:
					gameController.gamePad.setRightKey(keyValue);
					keyRightButton.setText(keyValue);
					break;
				}
			} else if (gameController.selected instanceof ColorTarget) {
				((ColorTarget) gameController.selected).setLabel(keyValue);
			}
			gameController.invalidate();
			keyDialog.dismiss();

		}
	}

	/**
	 * Vibrates when enabled, then sends a synthesized key-down to the web view. releaseKey sends
	 * the matching key-up without vibrating, so each press needs its own release.
	 */
	@Override
	public void pressKey(int key) {
		if (vibrateEnabled) {
			vibrator.vibrate(vibratePattern, -1);
		}
		KeyEvent inputEvent = new KeyEvent(KeyEvent.ACTION_DOWN, key);
		webViewView.dispatchKeyEvent(inputEvent);
	}

	@Override
	public void releaseKey(int key) {
		KeyEvent inputEvent = new KeyEvent(KeyEvent.ACTION_UP, key);
		webViewView.dispatchKeyEvent(inputEvent);
	}

	/**
	 * isSpecial chooses the gamepad menu, whose four direction buttons show the current keys.
	 * Those buttons are kept in fields so onItemClick can relabel them; otherwise the
	 * single-button edit menu is shown.
	 */
	@Override
	public void showGamePadEditMenu(boolean isSpecial) {
		View view;
		if (isSpecial) {
			view = getLayoutInflater().inflate(R.layout.menu_view_edit_gamepad,
					null, false);
			keyUpButton = view.findViewById(R.id.menu_key_up);
			keyDownButton = view.findViewById(R.id.menu_key_down);
			keyLeftButton = view.findViewById(R.id.menu_key_left);
			keyRightButton = view.findViewById(R.id.menu_key_right);
			keyUpButton.setText(gameController.gamePad.upKey);
			keyDownButton.setText(gameController.gamePad.downKey);
			keyLeftButton.setText(gameController.gamePad.leftKey);
			keyRightButton.setText(gameController.gamePad.rightKey);
		} else {
			view = getLayoutInflater().inflate(R.layout.menu_view_edit_game_btn,
					null, false);
		}
		showPopup(view);
	}

	public void clickAddFav(View view) {
		String title = webView.getTitle();
		String url = webView.getUrl();
		// Both title and URL must be present before saving; the current time is stored with the
		// bookmark.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
			ToastHelper.showInfo(this, "Page Not Ready!");
		} else {
			Bookmark bookmark = new Bookmark(title, url, System.currentTimeMillis());
			boolean result = FavoriteStore.add(this, bookmark);
			if (result) {
				ToastHelper.showInfo(this, "Added to Favorite");
			} else {
				ToastHelper.showError(this, "Add to Favorite faild!");
			}
		}
	}

	public void clickBack(View view) {
		if (webView.canGoBack()) {
			webView.goBack();
		}
	}

	public void clickCancel(View view) {
		dismissControllerMenu();
	}

	/**
	 * Closing is confirmed first; ExitConfirmListener handles the "yes" answer.
	 */
	public void clickClose(View view) {
		new AlertDialog.Builder(activityContext)
				.setMessage(R.string.exit_player)
				.setPositiveButton(R.string.yes, new ExitConfirmListener(this))
				.setNegativeButton(R.string.no, null).show();
		dismissControllerMenu();
	}

	public void clickDownloadFlash(View view) {
		// An empty set of found Flash URLs shows a message instead of the list dialog.
		if (flashUrls.size() == 0) {
			Toast.makeText(this, R.string.no_flash_in_page, Toast.LENGTH_SHORT)
					.show();
		} else {
			showFlashListDialog();
			dismissControllerMenu();
		}
	}

	/**
	 * The controller is made visible even if it was hidden, and the web view is paused for the
	 * whole edit session. The edit menu's "save" action resumes it and leaves edit mode.
	 */
	public void clickEditGamePad(View view) {
		Toast.makeText(activityContext, R.string.edit_mode, Toast.LENGTH_SHORT)
				.show();
		gameController.setVisibility(View.VISIBLE);
		webView.onPause();
		gameController.setEditMode(true);
		dismissControllerMenu();
	}

	private int menuPressesLeft = 10;

	// pressing the menu key ten times opens the debug input dialog
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			menuPressesLeft--;
			// On the tenth press the counter reaches 0. The dialog opens, the counter resets to
			// 10, and returning false skips the superclass handling for that press.
			if (menuPressesLeft <= 0) {
				showJavascriptInputDialog();
				menuPressesLeft = 10;
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles clicks from both edit popups by view id. Button size steps by 10 with a floor of 50,
	 * so a size of 55 becomes 50. Gamepad size steps by 10 with a floor of 80. Neither has an
	 * upper bound.
	 */
	public void clickEditItem(View view) {
		switch (view.getId()) {
		case R.id.menu_remove_btn:
			gameController.removeSelected();
			popupWindow.dismiss();
			break;

		case R.id.menu_key_button:
			showKeyDialog();
			break;

		case R.id.menu_key_color:
			showColorDialog();
			break;

		case R.id.menu_btn_smaller:
			int smallerButtonSize = gameController.selected.size - 10;
			if (smallerButtonSize < 50) {
				smallerButtonSize = 50;
			}
			gameController.setSelectedSize(smallerButtonSize);
			break;

		case R.id.menu_btn_bigger:
			if (gameController.selected != null) {
				int biggerButtonSize = gameController.selected.size + 10;
				gameController.setSelectedSize(biggerButtonSize);
			}
			break;

		// The direction indices here must match the switch in onItemClick: up 0, left 2, down 1,
		// right 3.
		case R.id.menu_key_up:
			keyIndex = 0;
			showKeyDialog();
			break;

		case R.id.menu_key_left:
			keyIndex = 2;
			showKeyDialog();
			break;

		case R.id.menu_key_down:
			keyIndex = 1;
			showKeyDialog();
			break;

		case R.id.menu_key_right:
			keyIndex = 3;
			showKeyDialog();
			break;

		case R.id.menu_gamepad_smaller:
			gamepadSize -= 10;
			if (gamepadSize < 80) {
				gamepadSize = 80;
			}
			gameController.setGamePadSize(gamepadSize);
			break;
		case R.id.menu_gamepad_bigger:
			gamepadSize += 10;
			gameController.setGamePadSize(gamepadSize);
			break;

		}
	}

	public void clickForward(View view) {
		if (webView.canGoForward()) {
			webView.goForward();
		}
	}

	public void clickFullScreen(View view) {
		// Calls a fullScreen() function that must be defined by the page currently loaded.
		callScript("fullScreen", null);
	}

	/**
	 * The visibility choice is written to the "hide_game_pad" preference, which onCreate reads to
	 * restore it; commit writes synchronously.
	 */
	@SuppressLint({ "CommitPrefEdits" })
	public void clickHideGamePad(View view) {
		SharedPreferences preferences = getSharedPreferences("env", MODE_PRIVATE);
		if (gameController.isShown()) {
			gameController.setVisibility(View.INVISIBLE);
			preferences.edit().putBoolean("hide_game_pad", true).commit();
		} else {
			gameController.setVisibility(View.VISIBLE);
			preferences.edit().putBoolean("hide_game_pad", false).commit();
		}
		dismissControllerMenu();
	}

	/**
	 * Shows or hides the soft keyboard.
	 */
	public void clickKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		dismissControllerMenu();
	}

	public void clickLoadProfile(View view) {
		showProfilesDialog();
		dismissControllerMenu();
	}

	/**
	 * Handles the edit-mode menu by view id, and the shared popup is dismissed after every item.
	 * "Reset" keeps the loaded profile. "Save" stores the controller's current gamepad and button
	 * list into that profile only when one is loaded, but it always ends edit mode and resumes the
	 * web view.
	 */
	public void clickMenuItem(View view) {
		switch (view.getId()) {
		case R.id.menu_add_btn:
			gameController.addNewButton(buttonSize);
			break;

		case R.id.menu_show_gamepad:
			gameController.setGamePadShown(!gameController.gamePad.shown);
			break;

		case R.id.menu_reset:
			resetControllerLayout(true);
			break;

		case R.id.menu_save_as:
			showSaveProfileDialog();
			break;

		case R.id.menu_save:
			if (currentProfile != null) {
				currentProfile.gamePad = gameController.gamePad;
				currentProfile.buttons = gameController.buttons;
				boolean result = ProfileStore.getInstance().updateProfile(currentProfile);
				if (result) {
					Toast.makeText(this, R.string.profile_updated,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "Sorry, Error while touch the profile database!",
							Toast.LENGTH_LONG).show();
				}
			}

			webView.onResume();
			gameController.setEditMode(false);
			break;

		}
		popupWindow.dismiss();
	}

	public void clickRefresh(View view) {
		webView.stopLoading();
		webView.reload();
		dismissControllerMenu();
	}

	/**
	 * Shows or hides the URL tool bar on each call.
	 */
	public void clickToolBar(View view) {
		if (toolBar.getVisibility() == View.VISIBLE) {
			toolBar.setVisibility(View.GONE);
		} else {
			toolBar.setVisibility(View.VISIBLE);
		}
	}

	public void clickUA(View view) {
		toggleUserAgent();
		dismissControllerMenu();
		dismissControllerMenu();
	}

	/**
	 * Opens the URL input screen prefilled with the tool bar text; request code 1 brings the
	 * chosen URL back to onActivityResult.
	 */
	public void clickUrl(View view) {
		Intent intent = new Intent(activityContext, InputActivity.class);
		intent.putExtra("from_player", true);
		intent.putExtra("url", toolBarUrl.getText().toString());
		startActivityForResult(intent, 1);
	}

	public void clickZoom(View view) {
		toggleZoomMenu();
		dismissControllerMenu();
	}

	/**
	 * Scales the Flash content through the page's own zoomOut and zoomIn script functions.
	 */
	public void clickZoomItem(View view) {
		switch (view.getId()) {
		case R.id.menu_zoom_flash_smaller:
			callScript("zoomOut", null);
			break;

		case R.id.menu_zoom_flash_bigger:
			callScript("zoomIn", null);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// A URL chosen in InputActivity is routed through loadAddress, so local .swf paths get
			// a loader page just as at startup.
			if (resultCode == RESULT_OK) {
				String url = data.getStringExtra("url");
				loadAddress(url);
			}
			break;
		}
	}

	/**
	 * Back never closes the player directly. It toggles the edit popup in edit mode and the
	 * controller menu otherwise; leaving goes through clickClose.
	 */
	@Override
	public void onBackPressed() {
		if (gameController.isEditMode()) {
			toggleEditModeMenu();
		} else {
			toggleControllerMenu();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is rebuilt for the new screen size, and the loaded profile is dropped.
		resetControllerLayout(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}

		if (webView != null) {
			webView.destroy();
		}

		// Only a server that this activity's startServer call reported as needing a stop is shut
		// down.
		if (shouldStopServer) {
			app.stopServer();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();

		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Preferences are reapplied before the web view resumes, so orientation and vibration
		// changes made elsewhere are in effect.
		applyPreferences();
		webView.onResume();

		if (adView != null) {
			adView.resume();
		}
	}

	private static final String TAG = "FlashBrowserActivity";

	/**
	 * Set by setDesktopUserAgent, which onCreate calls, so pages first load in desktop mode;
	 * toggleUserAgent switches to the mobile string below.
	 */
	private String desktopUserAgent = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24";

	private String mobileUserAgent = "Mozilla/5.0 (Android; Mobile; rv:23.0) Gecko/23.0 Firefox/23.0";

	private boolean isDesktopSite;
	/**
	 * Set in onCreate from the intent; it picks the menu layout and hides the tool bar for local
	 * files.
	 */
	private boolean isLocal = false;

	/**
	 * The profile loaded through the profile dialog; null means "save" only leaves edit mode
	 * without storing anything.
	 */
	Profile currentProfile;
	private App app;
	FlashBrowserActivity activityContext;

	private PopupWindow popupWindow;
	/**
	 * Transparency step from 0 to 10, read from the "controller_alpha" preference and turned into
	 * an alpha value by updateControllerAlpha.
	 */
	int controllerAlpha;
	ProgressBar loadingProgress;
	private boolean isServer;
	private AdView adView;
	ImageView flashButton;
	private Vibrator vibrator;
	/**
	 * Holds the result of app.startServer() from onCreate and decides whether onDestroy stops the
	 * server.
	 */
	private boolean shouldStopServer = false;
	WebView webView;
	private View webViewView;
	String currentUrl;
	/**
	 * Flash URLs found in the current page, listed by showFlashListDialog and checked by
	 * clickDownloadFlash.
	 */
	HashSet flashUrls;
	boolean hasFlashContent;
	TextView toolBarUrl;
}
