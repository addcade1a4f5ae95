/*
 * Screen that shows a single line built from the unable_connect string and the hotspot name passed
 * in the apWifiName extra.
 */
package com.landalia.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.smarthomebeveiliging.R;

/**
 * Shown when the phone could not join the camera's hotspot.
 */
public class UnableConnectWifiActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		// Without the extra, getStringExtra returns null and the formatted text prints it as
		// "null".
		text.setText(getString(R.string.unable_connect, getIntent().getStringExtra("apWifiName")));
		setContentView(text);
	}

	@Override
	public int getPageId() {
		return 93;
	}
}
