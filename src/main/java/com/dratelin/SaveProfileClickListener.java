/*
 * Handles the confirm button of the "Save as" dialog. The dialog closes only on success, so a
 * blank name or a failed database write leaves it open for another try.
 */
package com.dratelin;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.dratelin.util.ProfileStore;
import com.dratelin.util.ToastHelper;

// "Save as": the layout, under the typed name, becomes the current profile
public class SaveProfileClickListener implements View.OnClickListener {
	private final FlashBrowserActivity activity;
	private final EditText editText;
	private final AlertDialog dialog;

	public SaveProfileClickListener(FlashBrowserActivity activity, EditText editText,
			AlertDialog dialog) {
		this.activity = activity;
		this.editText = editText;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		String name = editText.getText().toString().trim();
		if (name.isEmpty()) {
			ToastHelper.showError(activity, "Please input a profile name!");
			return;
		}
		Profile profile = new Profile(name);
		// The profile shares the controller's live pad and list, so it is written with their state
		// at this moment.
		profile.gamePad = activity.gameController.gamePad;
		profile.buttons = activity.gameController.buttons;
		// A profile already stored under the same name is overwritten.
		if (!ProfileStore.getInstance().updateProfile(profile)) {
			ToastHelper.showError(activity, "Sorry, Error while touch the profile database!");
			return;
		}
		activity.currentProfile = profile;
		dialog.dismiss();
		// After a successful save, the web view is resumed and edit mode ends, returning the
		// controller to play.
		activity.webView.onResume();
		activity.gameController.setEditMode(false);
	}
}
