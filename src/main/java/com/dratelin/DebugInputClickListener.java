package com.dratelin;

import android.view.View;
import android.widget.EditText;

// loads the typed javascript: URL or address; the dialog stays open
public class DebugInputClickListener implements View.OnClickListener {
	private final FlashBrowserActivity activity;
	private final EditText editText;

	public DebugInputClickListener(FlashBrowserActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onClick(View view) {
		// The text goes to loadUrl unchanged, with no trim or check.
		activity.webView.loadUrl(editText.getText().toString());
	}
}
