/*
 * Sets the static app reference that WifiUtils, ApDeviceManager and P2PHandler read for system
 * services and broadcasts. It also listens for connectivity changes. On each change it records in
 * NpcCommon.networkType whether the active network is Wi-Fi, then rebroadcasts
 * NET_WORK_TYPE_CHANGE.
 */
package com.landalia.global;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MyApp extends Application {
	public static MyApp app;

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set before anything else so the singletons can use MyApp.app from the first
		// call.
		app = this;
		registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				// When there is no active network, info is null and the type counts as other.
				if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
					NpcCommon.networkType = NpcCommon.NETWORK_TYPE.NETWORK_WIFI;
				} else {
					NpcCommon.networkType = NpcCommon.NETWORK_TYPE.NETWORK_OTHER;
				}
				sendBroadcast(new Intent("com.smarthomebeveiliging.NET_WORK_TYPE_CHANGE"));
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
