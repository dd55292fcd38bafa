/*
 * End-to-end tests of MainActivity driven through AppHostTest: first launch and its welcome
 * showcase, the rate dialog, which scan results are listed and the notification, sorting,
 * clearing, the context menu's connect, blacklist and browser items, and the exit question. Each
 * test launches, feeds scans or broadcasts, then reads the list, toasts, dialogs and the shadows
 * of WifiManager, AlarmManager and the service.
 */
package com.obdavel.android.openwifinetworks;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;

import hotchemi.android.rate.AppRate;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppHostTest {

    /**
     * Walks the view tree recursively, counting ShowcaseViews that report isShowing, so a test can
     * see that exactly one welcome is shown.
     */
    private static int countShowcases(View view) {
        int count = view instanceof ShowcaseView && ((ShowcaseView) view).isShowing() ? 1 : 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                count += countShowcases(group.getChildAt(i));
            }
        }
        return count;
    }

    @Test
    public void startBindsTheServiceAsksForLocationAndWelcomesOnce() {
        launch();
        // Launch starts the service as well as binding it.
        assertEquals(WifiScanningService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(1, countShowcases(activity.getWindow().getDecorView()));

        // Once bound, a resume pulls the service's cache into the count line and list.
        controller.pause().resume();
        assertTrue(countLine(), countLine().startsWith("Found 0 open networks at "));
        assertEquals(0, list().getCount());

        // Dismissed once, the welcome does not come back.
        activity.getWindow().getDecorView().findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button).performClick();
        // Data stored by the app stays in place within a test, so the relaunch sees the dismissal.
        controller.pause().stop().destroy();
        launch();
        assertEquals(0, countShowcases(activity.getWindow().getDecorView()));
    }

    @Test
    public void rateDialogShowsAfterTenLaunchesAndTenDays() throws Exception {
        // AppRate keeps a static singleton that survives between tests; setting it to null makes
        // the library build a new instance on this test's launches.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        for (int i = 0; i < 10; i++) {
            launch();
            controller.pause().stop().destroy();
        }
        // Ten launches, but installed today.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Moves the library's stored install date back 11 days, past the ten-day condition; the
        // next launch is the eleventh.
        app.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 11L * 24 * 60 * 60 * 1000)
                .commit();
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void scanListsOpenNetworksWithAgeAndNotifiesTheCount() {
        launch();
        long before = System.currentTimeMillis();
        // Only open networks are listed: WPA2, WEP and lower-case "wpa" capabilities are dropped,
        // and the two open Lobby results give one row, leaving Cafe and Lobby.
        scan(result("Cafe", "[ESS]", -80), result("Home", "[WPA2-PSK-CCMP][ESS]", -40),
                result("Shop", "[WEP][ESS]", -40), result("Work", "[WPA2-EAP-CCMP][ESS]", -40),
                result("Old", "[wpa][ESS]", -40), result("Lobby", "", -40), result("Lobby", "[ESS]", -60));
        long after = System.currentTimeMillis();

        assertTrue(countLine(), countLine().matches("Found 2 open networks at \\d\\d:\\d\\d:\\d\\d"));
        assertRows("Cafe", "Lobby");
        View row = list().getChildAt(0);
        // A network seen just now has an empty last-seen text, as formatSpan gives "" under one
        // second, and its title is still black.
        assertEquals("", ((TextView) row.findViewById(R.id.last_seen)).getText().toString());
        assertEquals(Color.rgb(0, 0, 0), rowTitle(0).getCurrentTextColor());
        assertEquals(R.drawable.ic_qs_wifi_full_4, shadowOf(((ImageView) row.findViewById(R.id.strength_icon))
                .getDrawable()).getCreatedFromResId());

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("2 open networks found", notification.extras.getString(Notification.EXTRA_TEXT));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size()); // the scan's 60 s timeout is replaced
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        // The next scan is due about 1 s after the results, bounded by the clock read before and
        // after the scan.
        assertTrue(next.getTriggerAtMs() >= before + 1000 && next.getTriggerAtMs() <= after + 1000);
    }

    @Test
    public void sortMenuReordersTheCacheByTheOneCheckedOrder() throws InterruptedException {
        launch();
        scan(result("alpha", "", -70));
        // The sleeps give each network a distinct scan time, so the last-seen order is defined.
        Thread.sleep(10);
        scan(result("charlie", "", -60));
        Thread.sleep(10);
        scan(result("Bravo", "", -90));
        // Before any sort choice the rows are in SSID order ignoring case.
        assertRows("alpha", "Bravo", "charlie");

        shadowOf(activity).clickMenuItem(R.id.action_sort_by_last_seen);
        // Most recently seen first: Bravo was scanned last.
        assertRows("Bravo", "charlie", "alpha");
        shadowOf(activity).clickMenuItem(R.id.action_sort_by_strength);
        // Strongest first: -60, then -70, then -90 dBm.
        assertRows("charlie", "alpha", "Bravo");
        shadowOf(activity).clickMenuItem(R.id.action_sort_by_ssid);
        assertRows("alpha", "Bravo", "charlie");
    }

    private void assertRows(String... ssids) {
        assertEquals(ssids.length, list().getCount());
        for (int i = 0; i < ssids.length; i++) {
            assertEquals(ssids[i], rowTitle(i).getText().toString());
        }
    }

    @Test
    public void clearEmptiesTheCacheAndTheList() {
        launch();
        scan(result("Cafe", "", -50));
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        assertEquals(0, list().getCount());
        assertTrue(countLine().startsWith("Found 0 open networks"));
        // Clearing empties the service's cache as well as the view.
        assertTrue(service.getAllDetails().isEmpty());
    }

    @Test
    public void connectReplacesSavedConfigurationsAndFollowsTheNetworkState() throws Exception {
        // Robolectric numbers a new configuration by the count of saved ones: the one to replace
        // is added last.
        saveNetwork("\"Other\"");
        saveNetwork("\"Cafe\"");
        launch();
        scan(result("Cafe", "", -50));

        // The row shows "connecting" at once; the WifiManager work finishes later on a background
        // task, hence the await.
        chooseFromContextMenu(0, R.string.connect_menuitem);
        assertEquals("Cafe - connecting", rowTitle(0).getText().toString());
        assertEquals(Constants.ROW_COLOR_LT_RED, rowColor(0));
        await(() -> shadowOf(wifiManager).getLastEnabledNetwork() != null);
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        // Cafe's WPA configuration is gone and an open one with KeyMgmt NONE takes the second
        // place, while Other is kept.
        assertEquals(2, configs.size());
        assertEquals("\"Other\"", configs.get(0).SSID);
        WifiConfiguration joined = configs.get(1);
        assertEquals("\"Cafe\"", joined.SSID);
        assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertFalse(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // The new configuration's id is enabled with the boolean argument set to true.
        assertEquals(Pair.create(joined.networkId, true), shadowOf(wifiManager).getLastEnabledNetwork());

        networkState("\"Cafe\"", NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        assertEquals("Cafe - disconnected", rowTitle(0).getText().toString());
    }

    @Test
    public void connectFailureIsToasted() throws Exception {
        // Makes addNetwork report failure, so the join cannot create its configuration.
        shadowOf(wifiManager).setAddNetworkFailure();
        launch();
        scan(result("Cafe", "", -50));
        chooseFromContextMenu(0, R.string.connect_menuitem);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to create \"Cafe\" network"));
    }

    @Test
    public void blacklistForgetsTheNetworkForGood() {
        // Both an unquoted and a quoted Cafe configuration are saved; the blacklist removes both.
        saveNetwork("Cafe");
        saveNetwork("\"Cafe\"");
        launch();
        scan(result("Cafe", "", -50), result("Park", "", -50));

        chooseFromContextMenu(0, R.string.blacklist_menuitem);
        assertEquals("Blacklisted Cafe", ShadowToast.getTextOfLatestToast());
        assertRows("Park");
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
        // The service's cache keeps only Park.
        assertEquals(1, service.getAllDetails().size());

        controller.pause().stop().destroy();
        launch();
        // After a relaunch a new scan still hides Cafe, so the blacklist outlives the activity.
        scan(result("Cafe", "", -50), result("Park", "", -50));
        assertRows("Park");
    }

    @Test
    public void openBrowserShowsTheDeveloperPage() {
        launch();
        scan(result("Cafe", "", -50));
        chooseFromContextMenu(0, R.string.open_browser);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The data string ends with the package name and the device's API level.
        assertEquals("http://www.developer.example/#/com.obdavel.android.openwifinetworks.API" + Build.VERSION.SDK_INT,
                intent.getDataString());
    }

    @Test
    public void backAsksBeforeLeaving() {
        launch();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit?", shadowOf(dialog).getMessage().toString());
        // Answering no leaves the activity running; the second question, answered yes, finishes
        // it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
