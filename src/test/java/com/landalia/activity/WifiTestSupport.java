/*
 * Helpers shared by the activity tests. They drive Robolectric's WifiManager shadow for scans, the
 * joined network and join attempts. They run the main looper and read the latest dialog's content
 * and the text of a list's rows.
 */
package com.landalia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

class WifiTestSupport {

	static ShadowWifiManager wifi() {
		return shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
	}

	/** Networks whose name starts with "Open" are open, the others WPA2. */
	static void setScan(String... ssids) {
		// All entries share one BSSID, level and frequency. Only the SSID and security differ.
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String ssid : ssids) {
			results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55",
					ssid.startsWith("Open") ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]", -50, 2412));
		}
		wifi().setScanResults(results);
	}

	static void join(String ssid) {
		// Only the SSID is set, which is what WifiUtils reads to decide the joined network.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		wifi().setConnectionInfo(info);
	}

	static String lastJoined() {
		// Looks up the configuration from the last enableNetwork call. Its SSID keeps the quotes
		// WifiUtils.connectWifi adds, such as "\"Home\"".
		return wifi().getWifiConfiguration(wifi().getLastEnabledNetwork().first).SSID;
	}

	static void idle() {
		// Runs only tasks due now. Delayed ones wait for idleFor, as
		// ApModeListActivityTest.timeOut uses.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View latestDialogView() {
		// The content frame's first child is the view the dialog passed to setContentView.
		return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	static List<String> rows(RecyclerView list) {
		List<String> names = new ArrayList<String>();
		// Counts only rows laid out as children, and relies on each row being the TextView that
		// ApListAdapter.newTextRow builds.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		return names;
	}
}
