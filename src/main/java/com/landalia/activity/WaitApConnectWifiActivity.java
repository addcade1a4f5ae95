package com.landalia.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.smarthomebeveiliging.R;

/**
 * Shown after the camera has taken the home Wi-Fi: it waits for the camera to join it.
 */
public class WaitApConnectWifiActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getString(R.string.waiting_connect, getIntent().getStringExtra("ssidName")));
		setContentView(text);
	}

	@Override
	public int getPageId() {
		return 92;
	}
}
