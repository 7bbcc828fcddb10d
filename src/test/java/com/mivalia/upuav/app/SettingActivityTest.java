/*
 * Exercises the settings screen under Robolectric and checks what it writes to the private
 * SharedPreferences file, which dialogs and toasts it shows, and that back finishes it. Tests that
 * need the drone side start a Drone stub on a temporary card folder and stop it in a finally
 * block, so a failing assertion cannot leave it running.
 */
package com.mivalia.upuav.app;

import static com.mivalia.upuav.app.FileManageActivityNewTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivalia.stubs.Drone;
import com.mivalia.stubs.Phone;
import com.mivalia.upuav.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads preferences by the same file name the screen stores into, so the asserts see what a
     * click wrote.
     */
    private SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UP_ZX", Context.MODE_PRIVATE);
    }

    @Test
    public void togglesAreStoredAndReadByThePreviewOnItsNextStart() throws Exception {
        Drone drone = Drone.start(tmp.newFolder("card"));
        try {
            // Sets up the Phone stub with 1L << 30 = 1,073,741,824 and grants storage before
            // either activity is built.
            Phone.setUp(1L << 30);
            Phone.grantStorage();
            SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
            // Each toggle is clicked once, and the asserts read with a false fallback, so they
            // pass only if the click wrote true.
            activity.findViewById(R.id.tb_voice).performClick();
            activity.findViewById(R.id.tb_righthand).performClick();
            assertTrue(settings().getBoolean("voice", false));
            assertTrue(settings().getBoolean("rightHand", false));
            // A new preview is built after the clicks, and its private fields are read by
            // reflection to show that it loaded both flags when it started.
            PreviewActivity preview = Robolectric.setupActivity(PreviewActivity.class);
            assertTrue(ReflectionHelpers.<Boolean>getField(preview, "mVoiceEnable"));
            assertTrue(ReflectionHelpers.<Boolean>getField(preview, "mRightHandMode"));
        } finally {
            drone.stop();
        }
    }

    @Test
    public void trackModeIsChosenInTheSheet() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // Opening the screen alone must already have stored "click" as the track mode.
        assertEquals("click", settings().getString("track_mode", null));
        activity.findViewById(R.id.layout_trackmode).performClick();
        // The row opens a sheet dialog, so its items are looked up in the latest dialog.
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.layout_sheet_items);
        assertEquals("框选", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
        assertEquals("frame", settings().getString("track_mode", null));
        assertEquals("框选", ((TextView) activity.findViewById(R.id.tv_trackmode)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void firmwareVersionIsReadFromTheDrone() throws Exception {
        Drone drone = Drone.start(tmp.newFolder("card"));
        try {
            SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
            // Polls through the shared await helper because the version reaches the private field
            // from the Drone stub only after setup returns.
            await(() -> "V1.5.2".equals(ReflectionHelpers.getField(activity, "firmwareVersion")));
        } finally {
            drone.stop();
        }
    }

    @Test
    public void firmwareVersionFailureShowsAToast() throws Exception {
        // No Drone is started here, so the version request fails and the failure string must be
        // toasted.
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        await(() -> activity.getString(R.string.get_firmversion_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void helpRowShowsTheVersionAndBackFinishes() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        activity.findViewById(R.id.rl_help).performClick();
        // The help row toasts the firmware_version label followed by the literal "3.3.3", while
        // the resolution row only shows the upgrade notice.
        assertEquals(activity.getString(R.string.firmware_version) + "3.3.3", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.layout_PreviewResolution).performClick();
        assertEquals(activity.getString(R.string.upgrade_notice), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.iv_setting_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
