package com.landalia.global;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Finds the hotspots of cameras in AP mode, named "AP_" and the device id. */
public class ApDeviceManager {
	public static final String AP_PREFIX = "AP_";
	private static ApDeviceManager instance = new ApDeviceManager();
	private List<String> apDevices = new ArrayList<String>();

	public static ApDeviceManager getInstance() {
		return instance;
	}

	public void searchApDevices() {
		final WifiManager wm = (WifiManager) MyApp.app.getSystemService(Context.WIFI_SERVICE);
		wm.startScan();
		// Posted, so the screen that registers its receiver just after searching gets AP_SEARCH_END.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				List<String> found = new ArrayList<String>();
				for (ScanResult result : wm.getScanResults()) {
					if (result.SSID.startsWith(AP_PREFIX) && result.SSID.length() > AP_PREFIX.length()
							&& !found.contains(result.SSID)) {
						found.add(result.SSID);
					}
				}
				apDevices = found;
				MyApp.app.sendBroadcast(new Intent("com.smarthomebeveiliging.AP_SEARCH_END"));
			}
		});
	}

	public List<String> getApDevices() {
		return apDevices;
	}

	public int getApDeviceCount() {
		return apDevices.size();
	}
}
