/*
 * Holds one row's data for WifiNetworkDetailsAdapter: an icon resource, an SSID and a millisecond
 * span that the adapter compares to thresholds and shows through TimeUtil.formatSpan.
 */
package com.obdavel.android.openwifinetworks;

class WifiNetworkDetailsModel {

	private int icon;
	private long lastSeen;
	private String ssid;

	WifiNetworkDetailsModel(int icon, String ssid, long lastSeen) {
		this.icon = icon;
		this.ssid = ssid;
		this.lastSeen = lastSeen;
	}

	int getIcon() {
		return icon;
	}

	String getSsid() {
		return ssid;
	}

	String getLastSeenString() {
		return TimeUtil.formatSpan(lastSeen);
	}

	long getLastSeen() {
		return lastSeen;
	}

}
