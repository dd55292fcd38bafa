/*
 * Opens the user's mail app on a message to the support address, with the app name and version as
 * the subject and a body footer giving package, version, device maker and model, Android release
 * and API level, and screen size in pixels.
 */
package com.obdavel.android.openwifinetworks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Display;

/**
 * Sends an email to support with the app's version and the device's details.
 */
final class SupportUtil {

    private static final String SUPPORT_EMAIL = "support@developer.example";

    private SupportUtil() {
        // utility class does not require instantiation
    }

    static void sendSupportEmail(Context ctx, Display display) {
        String version = VersionUtil.getVersionName(ctx);
        Point size = new Point();
        display.getSize(size);
        // Two blank lines and a "--" separator come before the details, leaving room above them; a
        // 1080 by 1920 screen gives the last line "Display: 1080x1920".
        String body = "\n\n--\nApp: " + ctx.getPackageName() + " " + version
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nDisplay: " + size.x + "x" + size.y;

        // ACTION_SENDTO with a mailto: URI is answered only by email apps; startActivity throws
        // ActivityNotFoundException when none is installed.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name) + " " + version);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        ctx.startActivity(intent);
    }

}
