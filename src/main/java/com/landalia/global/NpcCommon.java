package com.landalia.global;

public class NpcCommon {
	public enum NETWORK_TYPE {
		NETWORK_WIFI, NETWORK_OTHER
	}

	/** Set by MyApp from Android's connectivity broadcast. */
	public static NETWORK_TYPE networkType;
}
