/*
 * Runs a Wi-Fi scan loop while a client is bound and reports open networks. onCreate fetches the
 * system managers and registers the receiver, then onBind takes a wake lock and calls
 * requestWifiScan. With Wi-Fi and GPS on and no other data connection, a scan starts. Its open
 * networks are merged by SSID into allDetails, blacklist-filtered, broadcast to MainActivity and
 * shown in a foreground notification, and the next request follows one second later. Otherwise a
 * warning shows and a retry follows ten seconds later; onUnbind stops the loop.
 */
package com.obdavel.android.openwifinetworks;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiScanningService extends Service {

	/**
	 * Returned from onBind so a client in the same process can call the service's methods
	 * directly.
	 */
	class BoxWifiBinder extends Binder {
		WifiScanningService getService() {
			return WifiScanningService.this;
		}
	}
	private final IBinder boxWifiBinder = new BoxWifiBinder();

	/**
	 * Action of the broadcast that drives the loop. It is passed to SchedulerUtil when a request
	 * is scheduled or unscheduled, and dataUpdateReceiver matches on it.
	 */
	private static final String REQUEST_WIFI_SCAN = WifiScanningService.class.getSimpleName() + ".REQUEST_WIFI_SCAN";
	private static final long RETRY_ON_NO_WIFI_INTERVAL = 10 * 1000;
	private static final long WIFI_SCAN_TIMEOUT_TIME = 60 * 1000;
	private static final long SCAN_INTERVAL = 1 * 1000;

	private WifiManager wifiManager;
	private ConnectivityManager connectivityManager;
	private LocationManager locationManager;
	private PowerManager powerManager;
	private AudioManager audioManager;
	private Beeper beeper;
	private PowerManager.WakeLock wakeLock;

	/**
	 * Handles both registered actions. A scheduled request starts a scan; scan results are
	 * evaluated, then the next request is scheduled SCAN_INTERVAL later. Exceptions are logged
	 * here rather than leaving onReceive.
	 */
	private final BroadcastReceiver dataUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(REQUEST_WIFI_SCAN.equalsIgnoreCase(intent.getAction())) {
					requestWifiScan(); // cycle goes scan->receive->request scan->receive->request scan...
				} else if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equalsIgnoreCase(intent.getAction())) {
					evaluateWifiScan(wifiManager.getScanResults());
					scheduleWifiScan(SCAN_INTERVAL);
				}
			} catch(Exception e) {
				Log.e(getClass().getName(), "dataUpdateReceiver.onReceive()", e);
			}
		}
	};

	/**
	 * Latest sighting per SSID across all scans. put replaces an older entry with the same SSID,
	 * and only clearFoundNetworks empties the map, so networks stay listed after they drop out of
	 * range.
	 */
	private Map<String,WifiNetworkDetails> allDetails = new HashMap<String,WifiNetworkDetails>();

	@Override
	public IBinder onBind(Intent intent) {
		// A partial wake lock keeps the CPU running while a client is bound; onUnbind releases it.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		wakeLock.acquire();
		requestWifiScan(); // cycle goes scan->receive->request scan->receive->request scan...
		return boxWifiBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Cancels the pending scan request and removes the receiver; the single unregister call
		// drops both filters registered in onCreate. Returning false asks for no onRebind call on
		// a later bind.
		SchedulerUtil.unschedule(this, REQUEST_WIFI_SCAN);
		unregisterReceiver(dataUpdateReceiver);
		wakeLock.release();
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
		beeper = new Beeper();
		registerReceiver(dataUpdateReceiver,	new IntentFilter(REQUEST_WIFI_SCAN));
		registerReceiver(dataUpdateReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	@SuppressWarnings("deprecation")
	private void setNotification(String msg) {
		String appName = getString(R.string.app_name);
		Intent i = new Intent(this, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);

		Notification note;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			note = new Notification.Builder(this)
					.setContentTitle(appName)
					.setSmallIcon(IconUtil.getLauncherIconResource())
					.setContentIntent(pi)
					.setWhen(System.currentTimeMillis())
					.setContentText(msg)
					.build();
		} else {
			note = new NotificationCompat.Builder(this)
			.setContentTitle(appName)
			.setSmallIcon(IconUtil.getLauncherIconResource())
			.setContentIntent(pi)
			.setWhen(System.currentTimeMillis())
			.setContentText(msg)
			.build();
		}
		note.flags |= Notification.FLAG_NO_CLEAR;
		startForeground(hashCode(), note);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	/**
	 * A positive delay schedules a request broadcast through SchedulerUtil; a delay of zero or
	 * less requests a scan at once.
	 */
	private void scheduleWifiScan(long scanTime) {
		try {
			if(scanTime > 0) {
				SchedulerUtil.schedule(this, scanTime, REQUEST_WIFI_SCAN);
			} else {
				requestWifiScan();
			}
		} catch(Exception e) {
			Log.e(getClass().getName(), ".scheduleWifiScan()", e);
		}
	}

	/**
	 * Picks at most one warning, in priority order: Wi-Fi and GPS both off, Wi-Fi off, GPS off,
	 * then any connected non-Wi-Fi network. For example, Wi-Fi and GPS on with mobile data
	 * connected gives other_data_enabled and no scan.
	 */
	private void requestWifiScan() {
		boolean wifiEnabled = wifiManager.isWifiEnabled();
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		int errorResource = -1;
		if( ! wifiEnabled && ! gpsEnabled) {
			errorResource = R.string.wifi_and_gps_disabled;
		} else if( ! wifiEnabled && gpsEnabled) {
			errorResource = R.string.wifi_disabled;
		} else if(wifiEnabled && ! gpsEnabled) {
			errorResource = R.string.gps_disabled;
		}

		if(errorResource == -1) {
			if(isOtherDataEnabled()) {
				errorResource = R.string.other_data_enabled;
			}
		}

		if(errorResource == -1) {
			wifiManager.startScan();
			// A fallback request 60 seconds out restarts the loop if no scan results broadcast
			// arrives.
			SchedulerUtil.schedule(this, WIFI_SCAN_TIMEOUT_TIME, REQUEST_WIFI_SCAN);
		} else {
			String warningText = getString(errorResource);
			Toast.makeText(this, warningText, Toast.LENGTH_SHORT).show();
			setNotification(warningText);
			// Preferences are read on every request, so a changed setting applies on the next
			// retry. The tone runs in doInBackground, off the main thread, while the retry is
			// scheduled straight away.
			Preferences prefs = new Preferences(this);
			if(prefs.isPlayToneWhenWifiDisabled()) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							beeper.playAndWait(Constants.DISABLED_FREQUENCY, Constants.DISABLED_LENGTH, 1.0);
						} catch (InterruptedException e) {
							Log.e(getClass().getName(), "EXCEPTION", e);
						}
							return null;
					}
				}.execute();
			}
			scheduleWifiScan(RETRY_ON_NO_WIFI_INTERVAL);
		}
	}

	@SuppressLint("DefaultLocale")
	private static boolean isSecure(ScanResult result) {
		String caps = result.capabilities.toUpperCase();
		return caps.contains("WEP") || caps.contains("PSK") || caps.contains("EAP") || caps.contains("WPA");
	}

	private List<ScanResult> filterOpenNetworks(List<ScanResult> scanResults) {
		List<ScanResult> out = new ArrayList<ScanResult>();
		for(ScanResult scanResult : scanResults) {
			if( ! isSecure(scanResult) ) {
				out.add(scanResult);
			}
		}
		Log.d(getClass().getName(), ".filterOpenNetworks(): scanResults.size()=" + scanResults.size() + " out.size()=" + out.size());
		return out;
	}

	/**
	 * Stamps every entry with the current time at the moment of mapping, not a time taken from the
	 * ScanResult, and keeps the raw level as the strength.
	 */
	private List<WifiNetworkDetails> map(List<ScanResult> scanResults) {
		List<WifiNetworkDetails> out = new ArrayList<WifiNetworkDetails>();
		for(ScanResult scanResult : scanResults) {
			out.add(new WifiNetworkDetails(System.currentTimeMillis(), scanResult.SSID, scanResult.level));
		}
		return out;
	}

	/**
	 * Merges this scan's open networks into allDetails before dropping blacklisted ones. The
	 * broadcast list and the notification count therefore both cover every network seen so far,
	 * minus the blacklist. Alerts are skipped while connected to Wi-Fi.
	 */
	private void evaluateWifiScan(List<ScanResult> scanResults) throws IOException {
		List<WifiNetworkDetails> details = map(filterOpenNetworks(scanResults));
		for(WifiNetworkDetails detail : details) {
			allDetails.put(detail.getSsid(), detail);
		}
		ArrayList<WifiNetworkDetails> detailsOut = new ArrayList<WifiNetworkDetails>();
		detailsOut.addAll(new BlacklistManager(this).filterBlacklisted(allDetails.values()));

		Intent intent = new Intent(MainActivity.WIFI_SCAN_RESULTS);
		intent.putParcelableArrayListExtra(MainActivity.WIFI_SCAN_RESULTS_EXTRA, detailsOut);
		Preferences prefs = new Preferences(this);
		if( (prefs.isPlayToneWhenNetworksFound() || prefs.isVibrateWhenNetworksFound()) && (! isConnectedToWifi() )) {
			notifyIfRecentNetworksFound(detailsOut, prefs);
		}
		sendBroadcast(intent);
		setNotification(detailsOut.size() + " " + getString(R.string.open_networks_found));
	}

	private boolean isConnectedToWifi() {
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (wifi != null) && wifi.isConnected();
	}

	/**
	 * A detail counts as recent when its scan time is under one second old. Because map stamps
	 * each new sighting with the current time, this means the current scan found at least one
	 * open, non-blacklisted network, while entries kept from earlier scans are older. Vibration
	 * needs normal or vibrate ringer mode, the tone needs normal mode, and silent mode gets
	 * neither.
	 */
	private void notifyIfRecentNetworksFound(List<WifiNetworkDetails> details, final Preferences prefs) {
		boolean recent = false;
		for(WifiNetworkDetails detail : details) {
			if( (System.currentTimeMillis() - detail.getScanTime()) < TimeUtil.ONE_SECOND ) {
				recent = true;
				break;
			}
		}
		if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			// Not necessary to actually do anything
		}

		if(recent && ( prefs.isVibrateWhenNetworksFound() || prefs.isPlayToneWhenNetworksFound() )) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						if(	(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) ||
								(audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) ) {
							if(prefs.isVibrateWhenNetworksFound()) {
								Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
								vibrator.vibrate(Constants.FOUND_VIBRATION_LENGTH);
							}
						}
						if( (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) ) {
							if( prefs.isPlayToneWhenNetworksFound() ) {
								beeper.playAndWait(Constants.FOUND_TONE_FREQUENCY, Constants.FOUND_TONE_LENGTH, prefs.getBeepVolume());
							}
						}
					} catch (InterruptedException e) {
						Log.e(getClass().getName(), "EXCEPTION", e);
					}
					return null;
				}
			}.execute();
		}
	}

	void clearFoundNetworks() {
		allDetails.clear();
	}

	/**
	 * Returns a new list of the stored sightings minus blacklisted ones, built the same way as the
	 * broadcast list.
	 */
	List<WifiNetworkDetails> getAllDetails() {
		ArrayList<WifiNetworkDetails> out = new ArrayList<WifiNetworkDetails>();
		out.addAll(new BlacklistManager(this).filterBlacklisted(allDetails.values()));
		return out;
	}

	/**
	 * Reports true when any connected network is neither Wi-Fi nor WiMAX, such as a mobile
	 * connection. Lollipop and later walk getAllNetworks; older releases walk getAllNetworkInfo.
	 */
	private boolean isOtherDataEnabled() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			for (Network network : connectivityManager.getAllNetworks()) {
				NetworkInfo ni = connectivityManager.getNetworkInfo(network);
				if ((ni != null) && ni.isConnected()) {
					if(ni.getType() != ConnectivityManager.TYPE_WIFI && ni.getType() != ConnectivityManager.TYPE_WIMAX) {
						return true;
					}
				}
			}
		} else {
			for (NetworkInfo ni : connectivityManager.getAllNetworkInfo()) {
				if (ni.isConnected()) {
					if(ni.getType() != ConnectivityManager.TYPE_WIFI && ni.getType() != ConnectivityManager.TYPE_WIMAX) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
