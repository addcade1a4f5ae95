/*
 * Lists the camera hotspots that ApDeviceManager last found, one plain text row per name. On a tap
 * it reports the hotspot name and the device id taken from it. The row factory is shared with
 * WifiListAdapter.
 */
package com.landalia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landalia.global.ApDeviceManager;

import java.util.ArrayList;
import java.util.List;

public class ApListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private List<String> apNames = new ArrayList<String>();
	private OnApItemClickListener listener;

	public ApListAdapter(Context context) {
		this.context = context;
	}

	public void refreshData() {
		// The adapter holds the manager's own list. searchApDevices assigns a new list instead of
		// filling this one, so the rows change only when refreshData is called again.
		apNames = ApDeviceManager.getInstance().getApDevices();
		notifyDataSetChanged();
	}

	public void setOnApItemClickListener(OnApItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return newTextRow(context);
	}

	/**
	 * Builds a bare TextView with 32 px padding on each side. The holder is an empty anonymous
	 * subclass because RecyclerView.ViewHolder is abstract.
	 */
	static RecyclerView.ViewHolder newTextRow(Context context) {
		TextView textView = new TextView(context);
		textView.setPadding(32, 32, 32, 32);
		return new RecyclerView.ViewHolder(textView) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final String wifiName = apNames.get(position);
		((TextView) holder.itemView).setText(wifiName);
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The id is the name without the "AP_" prefix, so "AP_1234567" gives
					// "1234567". The manager lists only names longer than the prefix, so the id is
					// never empty.
					listener.onApItemClick(wifiName, wifiName.substring(ApDeviceManager.AP_PREFIX.length()));
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return apNames.size();
	}

	public interface OnApItemClickListener {
		void onApItemClick(String wifiName, String deviceId);
	}
}
