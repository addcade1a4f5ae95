/*
 * A singleton over the system WifiManager, reached through MyApp.app. It reads the joined
 * network's name and joins a network by SSID, password and security code. The code follows
 * WifiListAdapter.getSecurity's scheme.
 */
package com.landalia.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.landalia.global.MyApp;

public class WifiUtils {
	private static WifiUtils instance = new WifiUtils();

	public static WifiUtils getInstance() {
		return instance;
	}

	private WifiManager getWifiManager() {
		return (WifiManager) MyApp.app.getSystemService(Context.WIFI_SERVICE);
	}

	public String getConnectedWifiName() {
		WifiInfo info = getWifiManager().getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return null;
		}
		// Android reports the SSID in quotes, so "\"Home\"" becomes "Home", which callers compare
		// with plain names.
		return info.getSSID().replace("\"", "");
	}

	public boolean isConnectedWifi(String ssid) {
		// A null ssid never matches, even when no network is joined.
		return ssid != null && ssid.equals(getConnectedWifiName());
	}

	// type: 0 open, 1 WEP, 2 WPA; an empty password joins as an open network.
	public void connectWifi(String ssid, String pwd, int type) throws Exception {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		// An empty password joins as open even when type says WEP or WPA.
		if (pwd == null || pwd.length() == 0 || type == 0) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 1) {
			// The key goes in slot 0 in quotes, which marks it as an ASCII key rather than hex.
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		WifiManager wm = getWifiManager();
		int networkId = wm.addNetwork(config);
		// addNetwork returns -1 when Android rejects the configuration. enableNetwork with true
		// also tries to connect. Either failure is thrown so the caller can handle it.
		if (networkId == -1 || !wm.enableNetwork(networkId, true)) {
			throw new Exception("Can't join " + ssid);
		}
	}
}
