/*
 * Stand-in for the camera SDK's ApConfigUtils, which can't be had here. The packet is this project's
 * own: DataOutputStream's writeUTF deviceId, ssidName, ssidPwd, writeInt ssidType, writeUTF devicePwd.
 */
package com.p2p.core.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ApConfigUtils {

	public static byte[] buildWifiConfigData(String deviceId, String ssidName, String ssidPwd, int ssidType,
			String devicePwd) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeUTF(deviceId);
			out.writeUTF(ssidName);
			out.writeUTF(ssidPwd);
			out.writeInt(ssidType);
			out.writeUTF(devicePwd);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	public static String getGatewayIp(Context context) {
		int ip = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.getDhcpInfo().gateway;
		return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
	}
}
