/*
 * Keeps a set of SSIDs that are excluded forever and persists it in a private SharedPreferences
 * file named after the class. The constructor loads the stored set. blacklistForever adds one SSID
 * and rewrites the whole set. isBlacklisted and filterBlacklisted match networks by SSID alone.
 * These methods share the instance lock, so a filter pass never sees a set that is half updated.
 */
package com.obdavel.android.openwifinetworks;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class BlacklistManager {

    private Context context;

    private Set<String> blacklistedForever = new HashSet<String>();

    BlacklistManager(Context context) {
        this.context = context;
        load();
    }

    synchronized boolean isBlacklisted(WifiNetworkDetails wifiNetworkDetails) {
        return blacklistedForever.contains(wifiNetworkDetails.getSsid());
    }

    /**
     * Returns a new list that keeps the input order and does not change the given collection.
     */
    synchronized List<WifiNetworkDetails> filterBlacklisted(Collection<WifiNetworkDetails> wifis) {
        List<WifiNetworkDetails> out = new ArrayList<WifiNetworkDetails>();
        for (WifiNetworkDetails wifiNetworkDetails : wifis) {
            if (!isBlacklisted(wifiNetworkDetails)) {
                out.add(wifiNetworkDetails);
            }
        }
        return out;
    }

    synchronized void blacklistForever(String ssid) {
        blacklistedForever.add(ssid);
        save();
    }

    private void save() {
        SharedPreferences prefs = context.getSharedPreferences(getClass().getName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The set is stored as a count under "size" plus one entry for each index from "0" to
        // size-1. HashSet iteration order can give an SSID a different index on each save, which
        // load does not depend on.
        editor.putInt("size", blacklistedForever.size());
        int index = 0;
        for (String ssid : blacklistedForever) {
            editor.putString(String.valueOf(index++), ssid);
        }

        editor.commit();
    }

    private void load() {
        SharedPreferences prefs = context.getSharedPreferences(getClass().getName(),
                Context.MODE_PRIVATE);
        final int isize = prefs.getInt("size", 0);
        for (int i = 0; i < isize; i++) {
            String val = prefs.getString(String.valueOf(i), null);
            if (val != null) {
                blacklistedForever.add(val);
            }
        }

    }

}
