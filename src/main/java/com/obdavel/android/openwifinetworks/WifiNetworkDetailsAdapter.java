/*
 * Builds each list row from a WifiNetworkDetailsModel: the icon, the SSID and a formatted span.
 * The text fades from black toward light grey as the span grows. Rows alternate between white and
 * light grey by position. The row whose SSID matches MainActivity's connecting SSID instead gets
 * that connection state's color and has the state's label appended.
 */
package com.obdavel.android.openwifinetworks;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class WifiNetworkDetailsAdapter extends ArrayAdapter<WifiNetworkDetailsModel> {

	private static final int ROW_COLOR_WHITE = Color.rgb(0xFF, 0xFF, 0xFF);
	private static final int ROW_COLOR_LT_GREY = Color.rgb(0xF0, 0xF0, 0xF0);

	/**
	 * Grey shades running from black (1) to near white (8); getView picks one from the model's
	 * millisecond span.
	 */
	private static final int TEXT_COLOR1 = Color.rgb(0x00, 0x00, 0x00);
	private static final int TEXT_COLOR2 = Color.rgb(0x20, 0x20, 0x20);
	private static final int TEXT_COLOR3 = Color.rgb(0x40, 0x40, 0x40);
	private static final int TEXT_COLOR4 = Color.rgb(0x60, 0x60, 0x60);
	private static final int TEXT_COLOR5 = Color.rgb(0x80, 0x80, 0x80);
	private static final int TEXT_COLOR6 = Color.rgb(0xA0, 0xA0, 0xA0);
	private static final int TEXT_COLOR7 = Color.rgb(0xC0, 0xC0, 0xC0);
	private static final int TEXT_COLOR8 = Color.rgb(0xE0, 0xE0, 0xE0);

	private final ArrayList<WifiNetworkDetailsModel> models;
	private final MainActivity mainActivity;

	public WifiNetworkDetailsAdapter(MainActivity mainActivity, ArrayList<WifiNetworkDetailsModel> models) {
		super(mainActivity, R.layout.wifi_network_detail_list_item, models);
		this.mainActivity = mainActivity;
		this.models = models;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates against the parent with attachToRoot false, so the row gets the parent's layout
		// params while the list attaches the row itself.
		View rowView = inflater.inflate(R.layout.wifi_network_detail_list_item, parent, false);

		ImageView imgView = (ImageView)rowView.findViewById(R.id.strength_icon);
		TextView titleView = (TextView)rowView.findViewById(R.id.ssid);
		TextView counterView = (TextView)rowView.findViewById(R.id.last_seen);

		// Thresholds are tested from the largest down, and the first match wins. A 100,000 ms span
		// fails 210 s, 180 s, 150 s and 120 s but exceeds 90 s, so it gets TEXT_COLOR4; a span of
		// 30 s or less stays black.
		int textColor = TEXT_COLOR1;
		long lastSeen = models.get(position).getLastSeen();
		if(lastSeen > TimeUtil.TWO_HUNDRED_TEN_SECONDS) {
			textColor = TEXT_COLOR8;
		} else if(lastSeen > TimeUtil.THREE_MINUTES) {
			textColor = TEXT_COLOR7;
		} else if(lastSeen > TimeUtil.ONE_HUNDRED_FIFTY_SECONDS) {
			textColor = TEXT_COLOR6;
		} else if(lastSeen > TimeUtil.TWO_MINUTES) {
			textColor = TEXT_COLOR5;
		} else if(lastSeen > TimeUtil.NINETY_SECONDS) {
			textColor = TEXT_COLOR4;
		} else if(lastSeen > TimeUtil.ONE_MINUTE) {
			textColor = TEXT_COLOR3;
		} else if(lastSeen > TimeUtil.THIRTY_SECONDS) {
			textColor = TEXT_COLOR2;
		}
		imgView.setImageResource(models.get(position).getIcon());
		titleView.setTextColor(textColor);
		counterView.setText(models.get(position).getLastSeenString());
		counterView.setTextColor(textColor);
		int color = ROW_COLOR_WHITE;
		if(position % 2 != 0) {
			color = ROW_COLOR_LT_GREY;
		}
		String ssid = models.get(position).getSsid();
		// getConnectingSsid is null-checked before comparing. On a match, the state's color
		// replaces the alternating background, and the title becomes the SSID, a dash and the
		// state's label.
		if( (mainActivity.getConnectingSsid() != null) && mainActivity.getConnectingSsid().equals(ssid) ) {
			ConnectionState state = mainActivity.getConnectingSsidState();
			ssid = ssid + " - " + mainActivity.getString(state.getUIStringResource());
			color = state.getUIColor();
		}
		titleView.setText(ssid);
		rowView.setBackgroundColor(color);
		return rowView;
	}

}
