/*
 * Base for Robolectric tests that run MainActivity bound to a real WifiScanningService, with
 * helpers that feed scan results and network-state broadcasts, read list rows and pick
 * context-menu items. setUpHost runs before each test, and a test must call launch before any
 * helper that touches activity, service or list. Each helper that sends a broadcast or clicks
 * idles the main looper before returning, so receivers and UI updates have run; await covers work
 * that finishes on background threads.
 */
package com.obdavel.android.openwifinetworks;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app as Android joins it: MainActivity with the real WifiScanningService bound to it.
 * Scanning is possible (GPS on, no other data network) and the tones are off unless a test sets
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHostTest {

    final Application app = RuntimeEnvironment.getApplication();
    final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Set by launch; null until a test calls it.
     */
    WifiScanningService service;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUpHost() {
        // Each task gets its own thread, so a tone that waits 30 s for its marker blocks nothing.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        setPref(R.string.PREFS_KEY_PLAY_TONE_WHEN_WIFI_DISABLED, false);
        setPref(R.string.PREFS_KEY_PLAY_TONE_WHEN_NETWORKS_FOUND, false);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Removes the networks the shadow registers by default, so no data connection other than
        // one a test adds is reported.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
    }

    /**
     * The service is created first and its binder registered for its intent, so the activity's
     * bindService connects to this same instance; setup then takes the activity through create,
     * start and resume, and the idle runs the connection callback and anything posted during
     * resume.
     */
    MainActivity launch() {
        Intent intent = new Intent(app, WifiScanningService.class);
        service = Robolectric.buildService(WifiScanningService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, WifiScanningService.class), service.onBind(intent));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return activity = controller.get();
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * commit writes synchronously, so the value is stored before the app's next read; apply could
     * still be pending.
     */
    void setPref(int keyResource, boolean value) {
        prefs().edit().putBoolean(app.getString(keyResource), value).commit();
    }

    /** Saves a WPA configuration for the SSID, as the platform stores it. */
    void saveNetwork(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        // WPA_PSK makes this a secured configuration, which lets tests see whether a join replaced
        // it with an open one.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiManager.addNetwork(config);
    }

    static ScanResult result(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The last octet comes from the SSID length: "Cafe" gives 02:00:00:00:00:14 and "Lobby"
        // gives :15, so SSIDs of equal length share a BSSID.
        result.BSSID = "02:00:00:00:00:" + (10 + ssid.length());
        result.capabilities = capabilities;
        result.level = level;
        return result;
    }

    /**
     * Replaces the shadow's results, then announces them; receivers registered for the action run
     * during the idle.
     */
    void scan(ScanResult... results) {
        shadowOf(wifiManager).setScanResults(Arrays.asList(results));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(getMainLooper()).idle();
    }

    /** Sends the platform's network-state broadcast for the quoted SSID. */
    void networkState(String ssid, NetworkInfo.DetailedState detailedState, NetworkInfo.State state) {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO,
                        ShadowNetworkInfo.newInstance(detailedState, ConnectivityManager.TYPE_WIFI, 0, true, state))
                .putExtra(WifiManager.EXTRA_WIFI_INFO, wifiInfo));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Measures and lays out the list at 480 by 800 on each call so rows for the adapter's current
     * contents exist as children; getChildAt only sees laid-out rows.
     */
    ListView list() {
        ListView list = activity.findViewById(R.id.networks);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    TextView rowTitle(int position) {
        // The position counts laid-out children, which matches the adapter position only while
        // every row fits in 800 px.
        return list().getChildAt(position).findViewById(R.id.ssid);
    }

    int rowColor(int position) {
        // Relies on each row's background being a ColorDrawable; any other drawable makes the cast
        // throw.
        return ((ColorDrawable) list().getChildAt(position).getBackground()).getColor();
    }

    String countLine() {
        return ((TextView) activity.findViewById(R.id.network_count)).getText().toString();
    }

    /**
     * Robolectric shows a view's context menu as an AlertDialog whose list holds the MenuItems, so
     * the loop compares each item's text with the wanted title and clicks its index; a title that
     * is absent runs past the adapter's end and throws.
     */
    void chooseFromContextMenu(int position, int titleResource) {
        list().getChildAt(position).showContextMenu();
        shadowOf(getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        int index = 0; // the dialog lists the context menu's MenuItems
        while (!menu.getListView().getAdapter().getItem(index).toString().equals(app.getString(titleResource))) {
            index++;
        }
        shadowOf(menu).clickOnItem(index);
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for background tasks, running the main looper, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 400 times with 50 ms sleeps, about 20 s in all, idling the main looper
        // each time so callbacks posted from background threads are delivered; the last assertTrue
        // fails the test if the condition never held.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
