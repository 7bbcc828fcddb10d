/*
 * Two static helpers: a sleep that catches interruption itself, and a lookup of the app's own
 * version name through the package manager.
 */
package com.mivalia.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtil {

    public static void sleep(long millis) {
        try {
            // Blocks the calling thread for the whole time, so calling it on the main thread
            // freezes the UI for millis.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The app's versionName from its manifest, or "" when it cannot be read.
     */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
