/*
 * Shows the open Wi-Fi networks found by a bound WifiScanningService in a sortable list and lets
 * the user connect to a network or blacklist it. Scan results arrive as WIFI_SCAN_RESULTS
 * broadcasts, or are pulled from the service on resume or when the sort changes; both paths go
 * through updateUi, which sorts by the checked menu item and rebuilds the list adapter. A connect
 * request runs in an AsyncTask that re-creates an open network configuration and joins it. The
 * platform's network-state broadcasts then update connectingSsid and connectingSsidState, and a
 * CONNECTED state starts a connectivity test that marks the state good or bad. Only one of these
 * two background tasks runs at a time, because both share the asyncTask field under the activity's
 * lock.
 */
package com.obdavel.android.openwifinetworks;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;

import hotchemi.android.rate.AppRate;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends Activity {

    /**
     * Action and extra key of the broadcast that carries a list of WifiNetworkDetails; the
     * receiver below matches this action and reads the list from this key.
     */
    static final String WIFI_SCAN_RESULTS = "WIFI_SCAN_RESULTS";
    static final String WIFI_SCAN_RESULTS_EXTRA = "WIFI_SCAN_RESULTS_LIST";

    /**
     * The single background task, either a connection attempt or a connectivity test. Starting
     * either one first cancels whatever is stored here, so a stale task does not keep running
     * beside a new one.
     */
    private AsyncTask<Void, Void, Void> asyncTask;
    /**
     * Last toast shown, kept so the next one can cancel it instead of queueing behind it.
     */
    private Toast otherToast;
    private Intent serviceIntent;
    /**
     * Set when the binding connects and null until then, so every caller checks it before asking
     * for details.
     */
    private WifiScanningService service;
    /**
     * Null until the options menu is created; the sort getters and setter catch the resulting
     * exception, and the getters fall back to false.
     */
    private Menu menu;

    /**
     * SSID without surrounding quotes and its state, written by connect, the receiver and the
     * connectivity test, and readable through the package-level getters below.
     */
    private String connectingSsid = null;
    private ConnectionState connectingSsidState = ConnectionState.UNKNOWN;

    /**
     * Handles both the app's scan-result broadcast and the platform's network-state broadcast; it
     * is registered in onResume and unregistered in onPause.
     */
    private final BroadcastReceiver dataUpdateReceiver = new BroadcastReceiver() {

        @SuppressLint("InlinedApi")
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any failure, such as a missing network-info extra, is logged and swallowed, so one
            // bad broadcast does not crash the activity.
            try {
                if (WIFI_SCAN_RESULTS.equals(intent.getAction())) {
                    ArrayList<WifiNetworkDetails> networkDetails = intent.getParcelableArrayListExtra(WIFI_SCAN_RESULTS_EXTRA);
                    updateUi(networkDetails);

                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    String ssid = null;
                    WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    if (wifiInfo != null) {
                        ssid = wifiInfo.getSSID();
                        if (ssid != null) {
                            // When the broadcast carries no WifiInfo or no SSID, the previous
                            // connectingSsid is kept, so the state below is attached to the last
                            // known network.
                            connectingSsid = ssid;
                        }
                    }

                    // Try to normalize the SSID
                    if (connectingSsid != null) {
                        // Strips every leading and trailing double quote, so a quoted Cafe becomes
                        // Cafe and matches the unquoted form that connect stores.
                        while (connectingSsid.startsWith("\"")) {
                            connectingSsid = connectingSsid.substring(1);
                        }
                        while (connectingSsid.endsWith("\"")) {
                            connectingSsid = connectingSsid.substring(0, connectingSsid.length() - 1);
                        }
                    }

                    // Determine the connection state and update the UI
                    NetworkInfo ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // Maps the platform state onto the app's ConnectionState and redraws the list
                    // so the rows can show it.
                    connectingSsidState = ConnectionState.from(ni.getState());
                    notifyConnectingDetailsDataSetChanged();

                    Log.d(getClass().getName(), "ssid=" + ssid
                            + " connectingSsid=" + connectingSsid
                            + " connectingSsidState=" + connectingSsidState);

                    // Has the connecting SSID been resolved?
                    if (ni.getState() == NetworkInfo.State.CONNECTED) {
                        // Only a CONNECTED state starts the test, and starting it cancels any task
                        // still held in asyncTask.
                        doConnectivityTest();
                    }
                }
            } catch (Exception e) {
                Log.e(getClass().getName(), "dataUpdateReceiver.onReceive()", e);
            }
        }
    };

    /**
     * Redraws the existing rows without rebuilding the adapter; if the list has no adapter yet,
     * the resulting exception is only logged.
     */
    private void notifyConnectingDetailsDataSetChanged() {
        try {
            ListView nd = (ListView) findViewById(R.id.networks);
            WifiNetworkDetailsAdapter adapter = (WifiNetworkDetailsAdapter) nd.getAdapter();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.d(getClass().getName(), "Unable to notify data set change: " + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The network list gets the context menu whose connect, blacklist and browser items are
        // built in onCreateContextMenu.
        registerForContextMenu(findViewById(R.id.networks));

        // Register our service upon activity creation and start it up.
        if (this.serviceIntent == null) {
            this.serviceIntent = new Intent(this, WifiScanningService.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            startService(this.serviceIntent);
        }

        // On API 23 and up, asks for fine location at runtime when it has not been granted yet.
        checkAndroid6Permissions();

        // Monitor launches.  If enough time has passed, launch the rating dialog box
        AppRate.with(this).monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;
        // SSID is the default order; the three flags are set together so that exactly one sort
        // item is checked.
        setupSortMenuItems(false, true, false); // seed the menu to sort by SSID
        return true;
    }

    /**
     * One argument is expected to be true. updateUi checks SSID first, then last seen, then
     * strength, so that priority decides if more than one item is checked.
     */
    private void setupSortMenuItems(boolean lastSeen, boolean ssid, boolean strength) {
        try {
            this.menu.findItem(R.id.action_sort_by_last_seen).setChecked(lastSeen);
            this.menu.findItem(R.id.action_sort_by_ssid).setChecked(ssid);
            this.menu.findItem(R.id.action_sort_by_strength).setChecked(strength);
        } catch (Exception e) {
            Log.e(getClass().getName(), "EXCEPTION", e);
        }
    }

    /**
     * The three sort getters read the checked state of their menu items; before the menu exists
     * they return false, and updateUi then leaves the list unsorted.
     */
    private boolean isSortByLastSeen() {
        boolean result = false;
        try {
            result = this.menu.findItem(R.id.action_sort_by_last_seen).isChecked();
        } catch (Exception e) {
            Log.e(getClass().getName(), "EXCEPTION", e);
        }

        return result;
    }

    private boolean isSortBySsid() {
        boolean result = false;
        try {
            result = this.menu.findItem(R.id.action_sort_by_ssid).isChecked();
        } catch (Exception e) {
            Log.e(getClass().getName(), "EXCEPTION", e);
        }

        return result;
    }

    private boolean isSortByStrength() {
        boolean result = false;
        try {
            result = this.menu.findItem(R.id.action_sort_by_strength).isChecked();
        } catch (Exception e) {
            Log.e(getClass().getName(), "EXCEPTION", e);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);

        } else if (id == R.id.action_clear) {
            if (this.service != null) {
                this.service.clearFoundNetworks();
            }
            updateUi(new ArrayList<WifiNetworkDetails>());

        } else if (id == R.id.action_sort_by_last_seen) {
            this.setupSortMenuItems(true, false, false);
            if (this.service != null) {
                updateUi(this.service.getAllDetails());
            }
        } else if (id == R.id.action_sort_by_ssid) {
            this.setupSortMenuItems(false, true, false);
            if (this.service != null) {
                updateUi(this.service.getAllDetails());
            }
        } else if (id == R.id.action_sort_by_strength) {
            this.setupSortMenuItems(false, false, true);
            if (this.service != null) {
                updateUi(this.service.getAllDetails());
            }
        } else {
            // Unhandled items go to the framework, and its result is returned.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors the registration in onResume, so the receiver is live only while the activity is
        // in the foreground.
        unregisterReceiver(dataUpdateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(dataUpdateReceiver, new IntentFilter(WIFI_SCAN_RESULTS));
        registerReceiver(dataUpdateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        // If the service is running, pull it's current in-memory cache
        if (this.service != null) {
            updateUi(this.service.getAllDetails());
        }

        // Show new splash info
        showcaseWelcome();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check keeps unbind and stop from running twice; onCreate binds only when
        // serviceIntent is null.
        if (this.serviceIntent != null) {
            unbindService(serviceConnection);
            stopService(this.serviceIntent);
            this.serviceIntent = null;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void showToast(String text) {
        // Cancelling the previous toast replaces it at once, so rapid messages do not pile up.
        if (this.otherToast != null) {
            this.otherToast.cancel();
        }

        this.otherToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        this.otherToast.show();
    }

    /**
     * Sort the details by the selected order and display them.
     *
     * @param networkDetails The list of details to display; it is sorted in place.
     */
    @SuppressLint("DefaultLocale")
    private void updateUi(List<WifiNetworkDetails> networkDetails) {

        // Sort the list... by whatever was last used.
        if (isSortBySsid()) {
            // Case-insensitive, because both SSIDs are uppercased first, so cafe sorts as if it
            // were CAFE.
            Collections.sort(networkDetails, new Comparator<WifiNetworkDetails>() {
                @Override
                public int compare(WifiNetworkDetails lhs, WifiNetworkDetails rhs) {
                    return lhs.getSsid().toUpperCase().compareTo(rhs.getSsid().toUpperCase());
                }
            });
        } else if (isSortByLastSeen()) {
            // sort in descending order by scan time
            Collections.sort(networkDetails, new Comparator<WifiNetworkDetails>() {
                @Override
                public int compare(WifiNetworkDetails lhs, WifiNetworkDetails rhs) {
                    // The arguments are swapped to get descending order: a scan time of 2000 comes
                    // before 1000, so the newest network is first.
                    return Long.compare(rhs.getScanTime(), lhs.getScanTime());
                }
            });
        } else if (isSortByStrength()) {
            // sort in descending order by signal strength
            Collections.sort(networkDetails, new Comparator<WifiNetworkDetails>() {
                @Override
                public int compare(WifiNetworkDetails lhs, WifiNetworkDetails rhs) {
                    // Also swapped: an RSSI of -45 sorts before -80, so the strongest network is
                    // first.
                    return Integer.compare(rhs.getStrength(), lhs.getStrength());
                }
            });
        }

        // Update UI
        final TextView tv = (TextView) findViewById(R.id.network_count);
        // The header shows the count and the current time, built from the found text, the list
        // size, the at text and the formatted clock.
        tv.setText(getString(R.string.found)
                + " " + networkDetails.size()
                + " " + getString(R.string.open_networks_at)
                + " " + TimeUtil.formatTime(System.currentTimeMillis()));

        // Map the internal details to the models for display
        ArrayList<WifiNetworkDetailsModel> models = new ArrayList<WifiNetworkDetailsModel>();
        for (WifiNetworkDetails details : networkDetails) {
            // RSSI is mapped to a bar level and that level to an icon resource. The last model
            // argument is the scan's age in milliseconds: if now is 10000 and the scan time is
            // 4000, the age is 6000.
            final int rssi = details.getStrength();
            final int level = IconUtil.getLevelFromRssi(rssi);
            final int iconResource = IconUtil.getStrengthIconResource(level);
            models.add(new WifiNetworkDetailsModel(iconResource, details.getSsid(), System.currentTimeMillis() - details.getScanTime()));
        }

        final ListView nd = (ListView) findViewById(R.id.networks);
        // A new adapter replaces the old one on each call, so the list always reflects the freshly
        // sorted input.
        nd.setAdapter(new WifiNetworkDetailsAdapter(this, models));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Only the network list gets these items, and the menu is cleared first so they are not
        // added twice.
        final int viewId = v.getId();

        if (viewId == R.id.networks) {
            menu.clear();
            menu.add(getString(R.string.connect_menuitem));
            menu.add(getString(R.string.blacklist_menuitem));
            menu.add(getString(R.string.open_browser));
        }
    }

    /**
     * The items carry no ids, so they are told apart by comparing their titles with the same
     * string resources used to build them.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        try {
            ListView lv = (ListView) this.findViewById(R.id.networks);
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Resolves the long-pressed row from the position in the menu info; the row is the
            // display model, not the service's details object.
            WifiNetworkDetailsModel details = (WifiNetworkDetailsModel) lv.getItemAtPosition(acmi.position);

            if (item.getTitle().equals(getString(R.string.connect_menuitem))) {
                connect(details.getSsid());
                return true;

            } else if (item.getTitle().equals(getString(R.string.open_browser))) {
                // Opens a browser page whose address embeds the package name and the device's API
                // level.
                String urlText = "http://www.developer.example/#/" + MainActivity.class.getPackage().getName() + ".API" + Build.VERSION.SDK_INT;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlText));
                startActivity(i);
                return true;

            } else if (item.getTitle().equals(getString(R.string.blacklist_menuitem))) {
                // The SSID is blacklisted before any saved configuration for it is removed.
                new BlacklistManager(MainActivity.this).blacklistForever(details.getSsid());

                WifiManager wfm = (WifiManager) getSystemService(WIFI_SERVICE);
                final List<WifiConfiguration> configuredNetworks = wfm.getConfiguredNetworks();
                // The platform keeps text SSIDs in double quotes, so each saved SSID is compared
                // in both bare and quoted form, and any match is removed.
                for (final WifiConfiguration config : configuredNetworks) {
                    if (config.SSID != null && config.SSID.equals(details.getSsid())) {
                        wfm.removeNetwork(config.networkId);
                    } else if (config.SSID != null && config.SSID.equals(String.format("\"%s\"", details.getSsid()))) {
                        wfm.removeNetwork(config.networkId);
                    }
                }

                showToast("Blacklisted " + details.getSsid());
                // The row is removed from the adapter directly, without waiting for the next scan
                // broadcast.
                WifiNetworkDetailsAdapter adapter = (WifiNetworkDetailsAdapter) lv.getAdapter();
                adapter.remove(details);
                return true;
            }

        } catch (Exception e) {
            Log.e(getClass().getName(), ".onContextItemSelected()", e);
        }

        // Returning false lets other handlers process an unrecognised item or one whose handling
        // threw.
        return false;
    }

    /**
     * Connect to the network of interest.
     *
     * @param ssid The SSID of the network, without surrounding quotes.
     */
    private synchronized void connect(final String ssid) {
        // Synchronized with doConnectivityTest, so resetting the state and replacing asyncTask
        // happen as one step.
        Log.d(getClass().getName(), ".connect(" + ssid + ")");

        // Set the connection to attempting
        this.connectingSsid = ssid;
        // The row is shown as connecting at once; later network-state broadcasts overwrite this
        // state.
        this.connectingSsidState = ConnectionState.CONNECTING;
        notifyConnectingDetailsDataSetChanged();

        // Cancel any previous attempts
        if (asyncTask != null) {
            // cancel(true) also interrupts a running task's thread, and the field is cleared
            // before the new task is stored.
            asyncTask.cancel(true);
            asyncTask = null;
        }

        // Launch a background task to make our connection attempt
        asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] params) {
                try {
                    final WifiManager wfm = (WifiManager) getSystemService(WIFI_SERVICE);

                    // Attempt to remove any current version of the network
                    final String formattedSsid = String.format("\"%s\"", ssid);
                    Log.d(getClass().getName(), ".connect(" + ssid + "): formattedSsid=" + formattedSsid);
                    final List<WifiConfiguration> configuredNetworks = wfm.getConfiguredNetworks();
                    // Any existing entry for this SSID is removed, so the open configuration built
                    // below is the only one.
                    for (final WifiConfiguration config : configuredNetworks) {
                        if (config.SSID != null && config.SSID.equals(ssid)) {
                            wfm.removeNetwork(config.networkId);
                        } else if (config.SSID != null && config.SSID.equals(formattedSsid)) {
                            wfm.removeNetwork(config.networkId);
                        }
                    }

                    // Now, create a new network and try to join it
                    final WifiConfiguration wfc = new WifiConfiguration();
                    wfc.SSID = formattedSsid;
                    wfc.status = WifiConfiguration.Status.DISABLED;
                    wfc.priority = 40;
                    // KeyMgmt.NONE makes this an open network, with no key management; the
                    // protocol and cipher bits are set alongside it.
                    wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    wfc.allowedAuthAlgorithms.clear();
                    wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                    wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

                    // addNetwork returns -1 when the configuration could not be added, which is
                    // the only failure checked here.
                    int netId = wfm.addNetwork(wfc);
                    Log.d(getClass().getName(), ".connect(" + ssid + "): netId=" + netId);

                    if (netId == -1) {
                        // Toasts must be made on the UI thread, not on this task's thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.showToast("Failed to create " + formattedSsid + " network, " +
                                        "so I can't connect.  Sorry.  I am researching this issue and will " +
                                        "fix soon.");
                            }
                        });
                    } else {
                        boolean result;

                        // Drops the current link, enables only the new network (true disables all
                        // others) and reconnects. The results are only logged; progress is
                        // reported through the network-state broadcasts.
                        result = wfm.disconnect();
                        Log.d(getClass().getName(), ".connect(" + ssid + "): disconnectResult=" + result);

                        result = wfm.enableNetwork(netId, true);
                        Log.d(getClass().getName(), ".connect(" + ssid + "): enableNetworkResult=" + result);

                        result = wfm.reconnect();
                        Log.d(getClass().getName(), ".connect(" + ssid + "): reconnectResult=" + result);
                    }

                } catch (Exception e) {
                    Log.e(getClass().getName(), ".connect(" + ssid + ")", e);
                }

                return null;
            }
        }.execute((Void[]) null);
    }

    /**
     * Service Connection to obtain the service and bind to it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Stores the service object as soon as the binding is made; until then, menu actions and
        // onResume skip refreshing from it.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            WifiScanningService.BoxWifiBinder binder = (WifiScanningService.BoxWifiBinder) service;
            MainActivity.this.service = binder.getService();
        }

        // Nothing is done on disconnect, so the field keeps its old service reference.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    @Override
    public void onBackPressed() {
        // Asks for confirmation: only Yes runs the default back behaviour, and No just closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.exit_question))
                .setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton(getString(R.string.no_button), null)
                .show();
    }

    /**
     * Returns true when the permission is already granted or the device is below API 23. False
     * means a request was just sent, using this activity's hash code as the request code.
     */
    private boolean checkAndroid6Permissions() {
        boolean result = true;

        // Check for runtime permissions
        if (Build.VERSION.SDK_INT >= 23) {

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, hashCode());
                result = false;
            }
        }

        return result;
    }

    /**
     * Give other classes in the package read access to the SSID and state tracked here.
     */
    String getConnectingSsid() {
        return connectingSsid;
    }

    ConnectionState getConnectingSsidState() {
        return connectingSsidState;
    }


    /**
     * Runs the connectivity test off the UI thread after a CONNECTED broadcast, replacing any task
     * in asyncTask just as connect does.
     */
    private synchronized void doConnectivityTest() {
        Log.d(getClass().getName(), ".doConnectivityTest()");

        // Cancel any previous attempts
        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }

        // Launch a background task to run the connectivity test
        asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void[] params) {

                try {
                    Preferences prefs = new Preferences(MainActivity.this);
                    final String website = prefs.getConnectivityWebsite();

                    Log.d(getClass().getName(), ".isConnectivityEstablished(): "
                            + "website=" + website);

                    // Fetches the website from the preferences with the configured timeout and
                    // retry count. A result above -1, zero included, marks connectivity good; -1
                    // or below marks it bad.
                    int bytesRead = ConnectivityTestUtil.testConnectivity(new URL(website),
                            Constants.CONNECTIVITY_TEST_TIMEOUT, Constants.CONNECTIVITY_TEST_RETRY_COUNT);
                    Log.d(getClass().getName(), ".isConnectivityEstablished(): "
                            + "website=" + website
                            + " bytesRead=" + bytesRead);

                    // connect and doConnectivityTest cancel this test under the same lock, so a
                    // cancelled test leaves the newer state alone.
                    synchronized (MainActivity.this) {
                        if (isCancelled()) {
                            return null;
                        }
                        if (bytesRead > -1) {
                            connectingSsidState = ConnectionState.CONNECTIVITY_GOOD;
                        } else {
                            connectingSsidState = ConnectionState.CONNECTIVITY_BAD;
                        }
                    }

                } catch (Exception e) {
                    // An exception, such as a malformed website URL, leaves the state unchanged.
                    Log.e(getClass().getName(), "Connectivity Test Failure", e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Redraw the current connection state
                notifyConnectingDetailsDataSetChanged();
            }

        }.execute((Void[]) null);
    }

    /**
     * Show the onboarding instructions
     */
    private void showcaseWelcome() {
        // singleShot with id 1 makes the library show this welcome only once, even though it is
        // requested on every resume.
        new ShowcaseView.Builder(this)
                .withMaterialShowcase()
                .setContentTitle(R.string.showcase_welcome_title)
                .setContentText(R.string.showcase_welcome_text)
                .setStyle(R.style.CustomShowcaseTheme2)
                .singleShot(1L)
                .build();
    }


}
