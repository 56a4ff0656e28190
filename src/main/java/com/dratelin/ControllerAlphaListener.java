/*
 * Feeds the transparency seek bar into the activity. Each change sets controllerAlpha, redraws
 * with it and saves it as controller_alpha in the env preferences.
 */
package com.dratelin;

import android.content.Context;
import android.widget.SeekBar;

// the transparency bar: 0 opaque .. 10 invisible
public class ControllerAlphaListener implements SeekBar.OnSeekBarChangeListener {
	private final FlashBrowserActivity activity;

	public ControllerAlphaListener(FlashBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		activity.controllerAlpha = progress;
		activity.updateControllerAlpha();
		// This runs on every change, not only on user drags, so the saved value is always the
		// bar's latest position.
		activity.getSharedPreferences("env", Context.MODE_PRIVATE).edit().putInt("controller_alpha", progress).apply();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
