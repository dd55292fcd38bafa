package com.obdavel.android.openwifinetworks;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Builds the HTML text of the about dialog: the app's name, the manifest's version and a link.
 */
final class VersionUtil {

    private VersionUtil() {
        // utility class does not require instantiation
    }

    static String getVersionText(Context ctx) {
        return "<b>" + ctx.getString(R.string.app_name) + "</b><br/>Version " + getVersionName(ctx)
                + "<br/><a href=\"http://www.developer.example/\">www.developer.example</a>";
    }

    /**
     * @return the manifest's versionName, or "?" if the package cannot be read
     */
    static String getVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "?";
        }
    }

}
