package com.obdavel.android.openwifinetworks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * This utility class provides tools for scheduling a service to run.
 */
final class SchedulerUtil {

    /**
     * Only static methods are offered, so no instances are made.
     */
    private SchedulerUtil() {
        // nop
    }

    /**
     * Schedule an alarm for the specified action.
     *
     * @param ctx    A valid Context.
     * @param millis The number of milliseconds in the future to run the scheduled action.
     * @param action The name of the action in reverse domain format, i.e. "foo.bar.Event".
     */
    static void schedule(Context ctx, long millis, String action) {

        // Attempt to "unschedule" any previously scheduled event
        unschedule(ctx, action);

        // Now, schedule this action to run
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, new Intent(action),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP uses wall-clock time and wakes the device; millis 60000 fires about one
        // minute from now.
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        long futureTime = System.currentTimeMillis() + millis;

        // API 24 and later also fire while the device is idle. On 19 to 23, setExact is used
        // because plain set became inexact there.
        if (Build.VERSION.SDK_INT >= 24) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, futureTime, pi);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, futureTime, pi);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, futureTime, pi);
        }
    }

    /**
     * Is there something scheduled for the specified action?
     *
     * @param ctx    A valid Context.
     * @param action The unique action name to check.
     * @return True if scheduled, false otherwise.
     */
    static boolean isScheduled(Context ctx, String action) {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so checking never
        // creates one. Matching uses request code 0 and an Intent with this action.
        PendingIntent out = PendingIntent.getBroadcast(
                ctx,
                0,
                new Intent(action),
                PendingIntent.FLAG_NO_CREATE);

        return out != null;
    }

    /**
     * Unschedule any pending alarms for the specified action.
     *
     * @param ctx    A valid Context.
     * @param action The name of the action in reverse domain format, i.e. "foo.bar.Event".
     */
    static void unschedule(Context ctx, String action) {
        // pi.cancel() is what makes isScheduled turn false; cancelling the alarm alone would leave
        // the loop spinning.
        while (isScheduled(ctx, action)) {
            PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, new Intent(action),
                    PendingIntent.FLAG_NO_CREATE);

            if (pi != null) {
                AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pi);
                pi.cancel();
            }
        }
    }

}
