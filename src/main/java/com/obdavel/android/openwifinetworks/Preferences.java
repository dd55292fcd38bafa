/*
 * Reads app settings from the default shared preferences, taking each key and its default value
 * from string resources. Boolean defaults go through Boolean.valueOf, so only a case-insensitive
 * "true" gives true. The beep volume is stored as text and parsed on every read.
 */
package com.obdavel.android.openwifinetworks;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class Preferences {

    /**
     * Kept so each getter can resolve its key and default string when it is called.
     */
    private Context ctx;

    private SharedPreferences prefs;

    /**
     * Create a new preferences wrapper.
     *
     * @param ctx A valid Context.
     */
    Preferences(Context ctx) {
        this.ctx = ctx;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    boolean isPlayToneWhenWifiDisabled() {
        final String key = ctx.getString(R.string.PREFS_KEY_PLAY_TONE_WHEN_WIFI_DISABLED);
        final String defaultValue = ctx.getString(R.string.PREFS_DEFAULT_PLAY_TONE_WHEN_WIFI_DISABLED);
        return prefs.getBoolean(key, Boolean.valueOf(defaultValue));
    }

    boolean isPlayToneWhenNetworksFound() {
        final String key = ctx.getString(R.string.PREFS_KEY_PLAY_TONE_WHEN_NETWORKS_FOUND);
        final String defaultValue = ctx.getString(R.string.PREFS_DEFAULT_PLAY_TONE_WHEN_NETWORKS_FOUND);
        return prefs.getBoolean(key, Boolean.valueOf(defaultValue));
    }

    boolean isVibrateWhenNetworksFound() {
        final String key = ctx.getString(R.string.PREFS_KEY_VIBRATE_WHEN_NETWORKS_FOUND);
        final String defaultValue = ctx.getString(R.string.PREFS_DEFAULT_VIBRATE_WHEN_NETWORKS_FOUND);
        return prefs.getBoolean(key, Boolean.valueOf(defaultValue));
    }

    String getConnectivityWebsite() {
        final String key = ctx.getString(R.string.PREFS_KEY_CONNECTIVITY_WEBSITE);
        final String defaultValue = ctx.getString(R.string.PREFS_DEFAULT_CONNECTIVITY_WEBSITE);
        return prefs.getString(key, defaultValue);
    }

    double getBeepVolume() {
        final String key = ctx.getString(R.string.PREFS_KEY_BEEP_VOLUME);
        final String defaultValue = ctx.getString(R.string.PREFS_DEFAULT_BEEP_VOLUME);
        // A stored value that is not a number makes Double.parseDouble throw
        // NumberFormatException: "0.5" gives 0.5, but "loud" throws.
        return Double.parseDouble(prefs.getString(key, defaultValue));
    }
}
