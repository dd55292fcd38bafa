package com.obdavel.android.openwifinetworks;

import android.net.wifi.WifiManager;

final class IconUtil {

    private IconUtil() {
        // utility class does not require instantiation
    }

    /**
     * @return a constant icon resource used with the launcher icon
     */
    static int getLauncherIconResource() {
        return R.drawable.ic_qs_wifi_4;
    }

    /**
     * Computes the resource id of the signal strength icon
     * 
     * @param level - network level (0-4)
     * @return The resource id of the icon.
     */
    static int getStrengthIconResource(int level) {
        // Level 0 and any value outside 1 to 4 fall back to the empty icon.
        int iconResource = R.drawable.ic_qs_wifi_0;

        if (level == 1) {
            iconResource = R.drawable.ic_qs_wifi_full_1;
        } else if (level == 2) {
            iconResource = R.drawable.ic_qs_wifi_full_2;
        } else if (level == 3) {
            iconResource = R.drawable.ic_qs_wifi_full_3;
        } else if (level == 4) {
            iconResource = R.drawable.ic_qs_wifi_full_4;
        }

        return iconResource;
    }

    /** calculates the 0-4 signal level based on the RSSI level */
    static int getLevelFromRssi(int rssi) {
        // Buckets RSSI in dBm into five levels, 0 to 4, which are the levels
        // getStrengthIconResource handles.
        return WifiManager.calculateSignalLevel(rssi, 5);
    }

}
