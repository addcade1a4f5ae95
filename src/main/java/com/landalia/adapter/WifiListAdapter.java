/*
 * Shows scanned Wi-Fi networks by SSID for WifiListDialog and reports a tapped network to the
 * listener. It passes along the security code, whether the network is the one joined now, and the
 * isClickConnect flag given at construction. updateData swaps both the results and the current
 * name, then redraws every row.
 */
package com.landalia.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private List<ScanResult> scanResults;
	private String currentWifi;
	private boolean isClickConnect;
	private OnWifiSelectListener listener;

	public WifiListAdapter(Context context, List<ScanResult> scanResults, String currentWifi, boolean isClickConnect,
			OnWifiSelectListener listener) {
		this.context = context;
		this.isClickConnect = isClickConnect;
		this.listener = listener;
		updateData(scanResults, currentWifi);
	}

	public void updateData(List<ScanResult> scanResults, String currentWifi) {
		this.scanResults = scanResults;
		this.currentWifi = currentWifi;
		notifyDataSetChanged();
	}

	// The security code that WifiUtils.connectWifi takes: 0 open, 1 WEP, 2 WPA.
	public static int getSecurity(ScanResult result) {
		// WEP is tested first. For example, "[WPA2-PSK-CCMP][ESS]" matches WPA and gives 2, while
		// "[ESS]" matches nothing and gives 0, meaning open.
		if (result.capabilities.contains("WEP")) {
			return 1;
		} else if (result.capabilities.contains("WPA") || result.capabilities.contains("RSN")) {
			return 2;
		}
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return ApListAdapter.newTextRow(context);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ScanResult result = scanResults.get(position);
		((TextView) holder.itemView).setText(result.SSID);
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is no null check, so a listener must be passed to the constructor.
				// currentWifi should be unquoted, as WifiUtils.getConnectedWifiName returns it,
				// because SSID here is compared with equals.
				listener.onWifiSelect(result.SSID, getSecurity(result), result.SSID.equals(currentWifi), isClickConnect);
			}
		});
	}

	@Override
	public int getItemCount() {
		return scanResults.size();
	}

	public interface OnWifiSelectListener {
		void onWifiSelect(String wifiName, int security, boolean isCurrentWiFi, boolean isClickConnect);
	}
}
