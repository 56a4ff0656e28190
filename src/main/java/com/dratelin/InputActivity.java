/*
 * Address entry screen. It opens pre-filled with the url extra, and clickGo trims the text and
 * handles it according to the from_player extra.
 */
package com.dratelin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dratelin.util.ToastHelper;

// hands the address back to the player that opened it, or opens a player with it
public class InputActivity extends AppCompatActivity {
	private EditText urlInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input);
		urlInput = findViewById(R.id.input_url);
		// A missing extra gives null, which leaves the field empty.
		urlInput.setText(getIntent().getStringExtra("url"));
	}

	public void clickGo(View view) {
		// Trimming first means input made only of spaces is refused, just like empty input.
		String url = urlInput.getText().toString().trim();
		if (TextUtils.isEmpty(url)) {
			ToastHelper.showError(this, "Please input an address!");
		} else if (getIntent().getBooleanExtra("from_player", false)) {
			setResult(RESULT_OK, new Intent().putExtra("url", url));
			finish();
		} else {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), this,
					FlashBrowserActivity.class));
		}
	}
}
