/*
 * Applies the picked profile to the activity's controller and then closes the profile dialog.
 */
package com.dratelin;

import android.view.View;
import android.widget.AdapterView;

// the first profile, Default, resets the layout
public class ProfileItemClickListener implements AdapterView.OnItemClickListener {
	private final FlashBrowserActivity activity;

	public ProfileItemClickListener(FlashBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			activity.resetControllerLayout(false);
		} else {
			Profile profile = (Profile) activity.profileAdapter.getItem(position);
			// The controller takes the profile's own pad and list, not copies, so later edits
			// change this Profile object. The selection is cleared because it may point into the
			// old layout.
			activity.gameController.gamePad = profile.gamePad;
			activity.gameController.buttons = profile.buttons;
			activity.gameController.selected = null;
			activity.gameController.invalidate();
			activity.currentProfile = profile;
		}
		activity.profileDialog.dismiss();
	}
}
