/*
 * Checks and requests runtime permissions through the support library. One method reports whether
 * every permission in an array is granted. The other shows at most one rationale toast and then
 * always requests the whole array, whatever the check found.
 */
package com.mivalia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class PermissionUtil {

    /**
     * Stops at the first permission that is not granted; an empty array returns true, since the
     * loop finds nothing denied.
     */
    public static boolean hasPermissionsGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the message where Android asks for a rationale, then requests the permissions.
     */
    public static void requestStoragePermission(Activity activity, String[] permissions, int requestCode, String message) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                // The break keeps it to one toast however many permissions want a rationale.
                break;
            }
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
