package com.obdavel.android.openwifinetworks;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.ShowcaseView;

import hotchemi.android.rate.AppRate;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppHostTest {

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
        controller.pause().stop().destroy();
        launch();
        assertEquals(0, countShowcases(activity.getWindow().getDecorView()));
    }

    @Test
    public void rateDialogShowsAfterTenLaunchesAndTenDays() throws Exception {
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        for (int i = 0; i < 10; i++) {
            launch();
            controller.pause().stop().destroy();
        }
        // Ten launches, but installed today.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        app.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 11L * 24 * 60 * 60 * 1000)
                .commit();
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
    }
}
