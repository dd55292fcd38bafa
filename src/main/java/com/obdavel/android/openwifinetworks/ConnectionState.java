/*
 * Gives each network state the label resource and row background color shown for it. from converts
 * states reported by NetworkInfo, and it never returns CONNECTIVITY_GOOD or CONNECTIVITY_BAD.
 */
package com.obdavel.android.openwifinetworks;

import android.net.NetworkInfo;

enum ConnectionState {
    /**
     * Rows are light red for every state except CONNECTED and CONNECTIVITY_BAD, which are light
     * yellow, and CONNECTIVITY_GOOD, which is light green.
     */
    UNKNOWN(R.string.connectionstate_unknown, Constants.ROW_COLOR_LT_RED),
    CONNECTING(R.string.connectionstate_connecting, Constants.ROW_COLOR_LT_RED),
    CONNECTED(R.string.connectionstate_connected, Constants.ROW_COLOR_LT_YELLOW),
    SUSPENDED(R.string.connectionstate_suspended, Constants.ROW_COLOR_LT_RED),
    CONNECTIVITY_GOOD(R.string.connectionstate_verified, Constants.ROW_COLOR_LT_GREEN),
    CONNECTIVITY_BAD(R.string.connectionstate_bad, Constants.ROW_COLOR_LT_YELLOW),
    DISCONNECTING(R.string.connectionstate_disconnecting, Constants.ROW_COLOR_LT_RED),
    DISCONNECTED(R.string.connectionstate_disconnected, Constants.ROW_COLOR_LT_RED);

    private int uiStringResource;
    private int uiColor;

    private ConnectionState(int uiStringResource, int uiColor) {
        this.uiStringResource = uiStringResource;
        this.uiColor = uiColor;
    }

    int getUIStringResource() {
        return uiStringResource;
    }

    int getUIColor() {
        return uiColor;
    }

    static ConnectionState from(NetworkInfo.State state) {
        ConnectionState result;
        switch (state) {
            case CONNECTING:
                result = CONNECTING;
                break;
            case CONNECTED:
                result = CONNECTED;
                break;
            case SUSPENDED:
                result = SUSPENDED;
                break;
            case DISCONNECTING:
                result = DISCONNECTING;
                break;
            case DISCONNECTED:
                result = DISCONNECTED;
                break;
            case UNKNOWN:
                result = UNKNOWN;
                break;
            // Any state not listed above falls back to UNKNOWN. A null state throws
            // NullPointerException at the switch.
            default:
                result = UNKNOWN;
                break;
        }
        return result;
    }

}
