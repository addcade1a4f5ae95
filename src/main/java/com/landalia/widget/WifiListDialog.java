/*
 * A dialog listing scanned networks through a vertical RecyclerView and a WifiListAdapter that
 * reports taps to the given listener. updateWifiList reuses the same adapter, so the list
 * refreshes in place without building a new dialog.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.landalia.adapter.WifiListAdapter;

import java.util.List;

public class WifiListDialog extends Dialog {
	private WifiListAdapter adapter;

	// currentWifi names the Wi-Fi joined now. The one caller passes false for all flags; the last two switch nothing here.
	public WifiListDialog(Context context, List<ScanResult> scanResults, String currentWifi, boolean isClickConnect,
			boolean flag2, boolean flag3, WifiListAdapter.OnWifiSelectListener listener) {
		super(context);
		RecyclerView recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		adapter = new WifiListAdapter(context, scanResults, currentWifi, isClickConnect, listener);
		recyclerView.setAdapter(adapter);
		setContentView(recyclerView);
	}

	public void updateWifiList(List<ScanResult> scanResults, String currentWifi) {
		adapter.updateData(scanResults, currentWifi);
	}
}
