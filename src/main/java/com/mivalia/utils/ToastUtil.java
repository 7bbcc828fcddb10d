/*
 * Shows a toast for a chosen time by picking the nearer built-in length and then cancelling it
 * from the main looper once the delay has passed.
 */
package com.mivalia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Shows the text and hides it again after duration milliseconds.
     */
    public static void showToast(Context context, String text, long duration) {
        // Above 2000 ms the long length is used, otherwise the short one; the posted cancel can
        // only cut a toast short, never keep it up past that length.
        final Toast toast = Toast.makeText(context, text,
                duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        // The cancel runs on the main thread whichever thread called this method.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }

    public static void showToast(Context context, int resId, long duration) {
        showToast(context, context.getString(resId), duration);
    }
}
