/*
 * Static helpers for the app: network and running-service checks through system services, text
 * forms for track durations and counts, and SDK-level checks for big notifications and lock-screen
 * controls.
 */
package com.dalteno.ncsmusic.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;

public class UtilFunctions {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The match is against the component's
        // fully qualified class name, so className must be given in that form.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * m:ss, or h:mm:ss from one hour on.
     */
    public static String formatDuration(long milliseconds) {
        // Only whole seconds count, with the rest cut off. For example, 59999 ms becomes 59 s and
        // shows as 0:59, and 3725000 ms becomes 1 h, 2 min and 5 s and shows as 1:02:05.
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * The count as is under 1000, else in thousands (K) or millions (M) with the first decimal
     * kept and the rest cut off, e.g. 1250 -> 1.2K, 3400000 -> 3.4M, 2000 -> 2K.
     */
    public static String formatNumber(long number) {
        if (number < 1000) {
            return String.valueOf(number);
        }
        // From one million on, the unit is M.
        long unit = number < 1000000 ? 1000 : 1000000;
        // Cutting down to tenths of the unit truncates rather than rounds. For example, 999999 /
        // 100 = 9999 tenths, which shows as 999.9K rather than 1000K, and 1250 / 100 = 12 tenths,
        // which shows as 1.2K.
        long tenths = number / (unit / 10);
        String result = String.valueOf(tenths / 10);
        // A zero tenth is dropped, so 2000 shows as 2K, not 2.0K.
        if (tenths % 10 != 0) {
            result += "." + tenths % 10;
        }
        return result + (unit == 1000 ? "K" : "M");
    }

    public static boolean currentVersionSupportBigNotification() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean currentVersionSupportLockScreenControls() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
