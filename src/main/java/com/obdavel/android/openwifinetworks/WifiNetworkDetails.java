/*
 * Carries one sighting of a network (SSID, signal level and the millisecond time it was recorded)
 * and makes it Parcelable, so lists of it can travel in an Intent extra. writeToParcel writes a
 * string, an int and a long. The private Parcel constructor must read them back in that same
 * order, or each field would get the wrong value.
 */
package com.obdavel.android.openwifinetworks;

import android.os.Parcel;
import android.os.Parcelable;

final class WifiNetworkDetails implements Parcelable {

	private String ssid;
	private int strength;
	private long scanTime;

	WifiNetworkDetails(long scanTime, final String ssid, final int strength) {
		this.ssid = ssid;
		this.strength = strength;
		this.scanTime = scanTime;
	}

	long getScanTime() {
		return scanTime;
	}

	String getSsid() {
		return ssid;
	}

	int getStrength() {
		return strength;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ssid);
		dest.writeInt(strength);
		dest.writeLong(scanTime);
	}

	public static final Creator<WifiNetworkDetails> CREATOR = new Creator<WifiNetworkDetails>() {
		@Override
		public WifiNetworkDetails createFromParcel(Parcel in) {
			return new WifiNetworkDetails(in);
		}

		@Override
		public WifiNetworkDetails[] newArray(int size) {
			return new WifiNetworkDetails[size];
		}
	};

	private WifiNetworkDetails(Parcel in) {
		this.ssid = in.readString();
		this.strength = in.readInt();
		this.scanTime = in.readLong();
    }

}
