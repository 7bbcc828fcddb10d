/*
 * Starts the drone before the activity and stops it in the finally block, so it is stopped even
 * when a step throws. A storage request, if one was made, is answered after Phone.grantStorage
 * with two PERMISSION_GRANTED results. The main looper then runs for one second of simulated time.
 * Each icon is read back as the resource entry name of the id the shadow records for its drawable.
 */
package com.mivalia.stubs;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.mivalia.upuav.R;
import com.mivalia.upuav.app.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start: the app on Robolectric's phone, flying the drone stand-in. Run with
 * {@code mvn test -Dtest=StartApp}. It starts the drone, sets the phone up, starts PreviewActivity
 * in landscape as the launcher does, grants storage when asked, lets it link, prints what the
 * screen shows and writes target/preview.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Drone drone = Drone.start(new File("target/drone-card"));
        try {
            Phone.setUp(4L << 30);
            PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null) {
                Phone.grantStorage();
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            }
            shadowMainLooper().idleFor(Duration.ofSeconds(1));

            System.out.println("drone linked: " + drone.isLinked() + ", streaming: " + drone.isStreaming());
            System.out.println("link icon: " + icon(activity, R.id.iv_wifi_status));
            System.out.println("battery: " + icon(activity, R.id.iv_volta));
            View takeoff = activity.findViewById(R.id.iv_takeoff);
            System.out.println("takeoff button: " + icon(activity, R.id.iv_takeoff)
                    + (takeoff.getVisibility() == View.VISIBLE ? ", shown" : ", hidden"));
            System.out.println("toasts shown: " + ShadowToast.shownToastCount()
                    + ", latest: " + ShadowToast.getTextOfLatestToast());

            View screen = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            try (OutputStream out = new FileOutputStream("target/preview.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/preview.png");
        } finally {
            drone.stop();
        }
    }

    private static String icon(PreviewActivity activity, int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        return activity.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }
}
