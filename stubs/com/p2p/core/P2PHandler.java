/*
 * Stand-in for the camera SDK's P2P entry point, which can't be had here. It plays the camera and
 * answers through the app's broadcasts: no password gets ACK 9999; a Wi-Fi sent is kept (option 0);
 * asked, it answers option 0 when it holds one, else 1.
 */
package com.p2p.core;

import android.content.Intent;

import com.landalia.global.MyApp;

import java.util.HashMap;
import java.util.Map;

public class P2PHandler {
	private static P2PHandler instance = new P2PHandler();
	private Map<String, String> apStaWifi = new HashMap<String, String>();

	public static P2PHandler getInstance() {
		return instance;
	}

	public void setApStaWifiInfo(String contactId, String password, String wifiName, String wifiPwd, int type) {
		if (!refused(contactId, password)) {
			apStaWifi.put(contactId, wifiName);
			answer(contactId, 0);
		}
	}

	public void requestApStaWifiInfo(String contactId, String password) {
		if (!refused(contactId, password)) {
			answer(contactId, apStaWifi.containsKey(contactId) ? 0 : 1);
		}
	}

	private boolean refused(String contactId, String password) {
		if (password != null && password.length() > 0) {
			return false;
		}
		Intent ack = new Intent("com.smarthomebeveiliging.ACK_RET_SET_AP_STA_WIFI_INFO");
		ack.putExtra("contactId", contactId);
		ack.putExtra("result", 9999);
		MyApp.app.sendBroadcast(ack);
		return true;
	}

	private void answer(String contactId, int option) {
		Intent ret = new Intent("com.smarthomebeveiliging.RET_SET_AP_STA_WIFI_INFO");
		ret.putExtra("contactId", contactId);
		ret.putExtra("option", option);
		MyApp.app.sendBroadcast(ret);
	}
}
