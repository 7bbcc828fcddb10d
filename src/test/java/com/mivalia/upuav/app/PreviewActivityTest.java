/*
 * Robolectric tests for the flight preview screen, run against a Drone started on a temporary card
 * and a Phone given 1 GiB free and storage permission. Each test builds the activity with start(),
 * then drives buttons, sticks, touches and sensors, idling the main looper after each so the drone
 * link's handler messages are handled. Results are read from icons' source drawables, view
 * visibility, files under DCIM/UP_ZX and the state the Drone records. Robolectric runs no GL
 * thread, so surface() and drawFrames() call the renderer by hand, and photos are only written on
 * a drawn frame. Some tests write shared preferences before start() so the screen reads them at
 * creation.
 */
package com.mivalia.upuav.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivalia.stubs.Drone;
import com.mivalia.stubs.Phone;
import com.mivalia.upuav.R;
import com.mivalia.upuav.ui.PreviewGLSurfaceView;
import com.mivalia.upuav.ui.RockerView;
import com.mivalia.upuavsdk.UPUAV;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class PreviewActivityTest {
    /**
     * The controls the no-drone test expects to refuse with the cannot-operate toast when nothing
     * is linked.
     */
    private static final int[] FLIGHT_BUTTONS = {R.id.iv_takePicture, R.id.iv_startRecord, R.id.iv_calibrate,
            R.id.iv_rollover, R.id.iv_takeoff, R.id.iv_track, R.id.iv_follow, R.id.iv_selfie,
            R.id.iv_delay_photo, R.id.btn_stop, R.id.iv_setting, R.id.iv_head_less, R.id.iv_gyro_ctl};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Drone drone;
    private ActivityController<PreviewActivity> controller;
    private PreviewActivity activity;
    private GLSurfaceView.Renderer renderer;

    @Before
    public void setUp() throws Exception {
        drone = Drone.start(tmp.newFolder("card"));
        // 1 GiB free; tests lower it with setFreeSpace to cross the 60 MB limit.
        Phone.setUp(1L << 30);
        Phone.grantStorage();
    }

    @After
    public void tearDown() {
        drone.stop();
    }

    private void start() {
        controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        activity = controller.get();
        // Runs the messages already due, such as those from linking at creation.
        idle(0);
    }

    private void idle(long millis) {
        // idleFor advances the looper's clock and runs posts due within millis; 0 runs only what
        // is due now.
        shadowMainLooper().idleFor(Duration.ofMillis(millis));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    private int icon(int id) {
        // The drawable resource the image view was set from, so icons can be compared by resource
        // id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private PreviewGLSurfaceView preview() {
        return activity.findViewById(R.id.glSurfaceView);
    }

    /** Plays the GL thread, which Robolectric doesn't start: a 1000 x 500 surface. */
    private void surface() {
        renderer = ReflectionHelpers.getField(preview(), "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1000, 500);
    }

    /** Draws the next frames from the drone on the GL thread. */
    private void drawFrames(int count) {
        // Each frame gets 100 ms of looper time first, so 10 frames cover one second of delayed
        // posts.
        for (int i = 0; i < count; i++) {
            idle(100);
            renderer.onDrawFrame(null);
        }
    }

    private String[] files(String folder) {
        String[] names = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "UP_ZX/" + folder).list();
        // list() returns null while the folder doesn't exist yet, before any capture; an empty
        // array keeps the counts at 0.
        return names == null ? new String[0] : names;
    }

    private void touch(View view, int action, float x, float y) {
        // Coordinates are relative to the view, with down and event times 0 and no meta state; the
        // idle lets the resulting commands reach the Drone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle(0);
    }

    private int[] lastMove() {
        // The last stick packet the Drone received, four ints; releasing a stick sends 128 in
        // each.
        return drone.moves.get(drone.moves.size() - 1);
    }

    private String text(int resId) {
        return activity.getString(resId);
    }

    private static SharedPreferences.Editor settings() {
        // The same UP_ZX preferences file the screen reads; commit() writes at once, so the values
        // are in place before start().
        return RuntimeEnvironment.getApplication().getSharedPreferences("UP_ZX", Context.MODE_PRIVATE).edit();
    }

    private int shutterSounds() {
        SoundPool sounds = ReflectionHelpers.getField(activity, "mSoundPool");
        // Counts plays of the capture sound through the screen's private SoundPool.
        return shadowOf(sounds).getResourcePlaybacks(R.raw.capture).size();
    }

    @Test
    public void linksOnStartAndShowsTheLinkLoss() {
        start();
        // After start the link is up, the drone streams, and the preview size read from private
        // fields is 1280 x 720.
        assertEquals(R.drawable.wifi_ok, icon(R.id.iv_wifi_status));
        assertTrue(drone.isStreaming());
        assertEquals(35, Constant.mSdcardStatus);
        assertEquals(1280, (int) ReflectionHelpers.getField(preview(), "mPreviewWidth"));
        assertEquals(720, (int) ReflectionHelpers.getField(preview(), "mPreviewHeight"));

        // Losing the link flips the wifi icon and makes takeoff refuse.
        drone.dropLink();
        idle(0);
        assertEquals(R.drawable.wifi_no, icon(R.id.iv_wifi_status));
        click(R.id.iv_takeoff);
        assertEquals(text(R.string.cannot_operate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyFlightButtonRefusesWithoutTheDrone() {
        // Stopped before start(), so the screen never links.
        drone.stop();
        start();
        for (int id : FLIGHT_BUTTONS) {
            // Reset before each click so a toast from the previous button can't pass the check.
            ShadowToast.reset();
            click(id);
            assertEquals(text(R.string.cannot_operate), ShadowToast.getTextOfLatestToast());
        }
        // The settings button is in the list, yet no screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(R.drawable.wifi_no, icon(R.id.iv_wifi_status));
    }

    @Test
    public void batteryIconAndTakeoffButtonFollowTheStatus() {
        start();
        // Battery percentages paired with the icon expected; neighbouring pairs show where the
        // steps fall, e.g. 60 gives volta60 and 61 gives volta80.
        int[][] levels = {{5, R.drawable.volta0}, {15, R.drawable.volta20}, {35, R.drawable.volta40},
                {60, R.drawable.volta60}, {61, R.drawable.volta80}, {99, R.drawable.volta100}};
        for (int[] level : levels) {
            drone.setBattery(level[0]);
            idle(0);
            assertEquals(level[1], icon(R.id.iv_volta));
        }
        assertEquals(View.VISIBLE, visibility(R.id.iv_takeoff));
        assertEquals(R.drawable.takeoff, icon(R.id.iv_takeoff));
        // Fly status 2 shows the land icon; status 0 hides the button, and a click on it is still
        // refused with cannot_fly and leaves the status at 0.
        drone.setFlyStatus(2);
        idle(0);
        assertEquals(R.drawable.land, icon(R.id.iv_takeoff));
        drone.setFlyStatus(0);
        idle(0);
        assertEquals(View.INVISIBLE, visibility(R.id.iv_takeoff));
        click(R.id.iv_takeoff);
        assertEquals(text(R.string.cannot_fly), ShadowToast.getTextOfLatestToast());
        assertEquals(0, drone.getFlyStatus());
    }

    @Test
    public void batteryIsRoundedUpToTwentyAndSentOnlyWhenItChanges() {
        final List<Integer> levels = new ArrayList<>();
        // Uses the SDK directly, without the screen, to record every power message it posts.
        UPUAV sdk = new UPUAV();
        sdk.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == UPUAV.UPUAV_Power) {
                    levels.add(msg.arg1);
                }
            }
        });
        sdk.nativeConnect(Drone.ADDRESS);
        // The expected list traces each step: 33 and 38 both report 40, which is sent once; 10
        // reports 0, 11 reports 20, and 100 and 120 both report 100, so 120 sends nothing. The
        // leading 100 comes before any level here is set.
        for (int level : new int[]{33, 38, 10, 11, 100, 120}) {
            drone.setBattery(level);
        }
        idle(0);
        assertEquals(List.of(100, 40, 0, 20, 100), levels);
    }

    @Test
    public void takeoffButtonTakesOffAndLands() {
        start();
        // The first tap takes off, fly status 2 and the land icon; the second lands, status 1 and
        // the takeoff icon again.
        click(R.id.iv_takeoff);
        assertEquals(text(R.string.take_off), ShadowToast.getTextOfLatestToast());
        assertEquals(2, drone.getFlyStatus());
        assertEquals(R.drawable.land, icon(R.id.iv_takeoff));
        click(R.id.iv_takeoff);
        assertEquals(text(R.string.land), ShadowToast.getTextOfLatestToast());
        assertEquals(1, drone.getFlyStatus());
        assertEquals(R.drawable.takeoff, icon(R.id.iv_takeoff));
    }

    @Test
    public void sticksSendRollPitchThrottleAndYaw() {
        start();
        RockerView left = ReflectionHelpers.getField(activity, "mLeftRockerView");
        RockerView right = ReflectionHelpers.getField(activity, "mRightRockerView");
        // Values in the order of the test name, roll, pitch, throttle, yaw: 500 px up on the left
        // stick sends throttle 255, and its release returns every value to 128.
        touch(left, MotionEvent.ACTION_DOWN, 100, 100);
        touch(left, MotionEvent.ACTION_MOVE, 100, -400);
        assertArrayEquals(new int[]{128, 128, 255, 127}, lastMove());
        touch(left, MotionEvent.ACTION_UP, 100, -400);
        assertArrayEquals(new int[]{128, 128, 128, 128}, lastMove());
        // 500 px right on the right stick sends roll 255.
        touch(right, MotionEvent.ACTION_DOWN, 100, 100);
        touch(right, MotionEvent.ACTION_MOVE, 600, 100);
        assertArrayEquals(new int[]{255, 128, 128, 128}, lastMove());

        // The eye button hides the stick layout and shows it again.
        click(R.id.iv_eye);
        assertEquals(View.INVISIBLE, visibility(R.id.layout_control));
        assertEquals(R.drawable.off, icon(R.id.iv_eye));
        click(R.id.iv_eye);
        assertEquals(View.VISIBLE, visibility(R.id.layout_control));
    }

    @Test
    public void rightHandModeSwapsPitchAndThrottle() {
        // Written before start() because the screen reads it at creation.
        settings().putBoolean("rightHand", true).commit();
        start();
        RockerView left = ReflectionHelpers.getField(activity, "mLeftRockerView");
        RockerView right = ReflectionHelpers.getField(activity, "mRightRockerView");
        touch(left, MotionEvent.ACTION_DOWN, 100, 100);
        touch(left, MotionEvent.ACTION_MOVE, 100, -400);
        // In right-hand mode the same left-stick push raises pitch instead of throttle.
        assertArrayEquals(new int[]{128, 255, 128, 127}, lastMove());
        touch(right, MotionEvent.ACTION_DOWN, 100, 100);
        touch(right, MotionEvent.ACTION_MOVE, 100, 600);
        // The left stick is still held at full pitch while the right stick pushed down sends
        // throttle 0.
        assertArrayEquals(new int[]{127, 255, 0, 127}, lastMove());
    }

    @Test
    public void photoIsTakenFromThePreviewFrameWithTheShutterSound() {
        start();
        surface();
        // The click only asks for a photo; the file is written during the frames drawn afterwards.
        click(R.id.iv_takePicture);
        drawFrames(2);
        assertEquals(1, files("Photo").length);
        assertEquals(1, shutterSounds());
    }

    @Test
    public void burstModeTakesTheChosenNumberOfPhotos() {
        start();
        surface();
        // Continuous mode is chosen in the first popup, then row 1 of the count list, which the
        // label shows as 3.
        click(R.id.iv_pic_num);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.layout_continuous_frame).performClick();
        idle(0);
        ListView sizes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_pic_num);
        // populateItems makes the ListView create its rows so performItemClick can reach row 1.
        shadowOf(sizes).populateItems();
        shadowOf(sizes).performItemClick(1);
        idle(0);
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_pic_num)).getText().toString());
        click(R.id.iv_takePicture);
        // Four frames are enough for all three shots.
        drawFrames(4);
        assertEquals(3, files("Photo").length);
    }

    @Test
    public void photoIsRefusedUnderSixtyMegabytesAndSilentWithVoiceOff() {
        // With this preference true the shutter sound is expected not to play.
        settings().putBoolean("voice", true).commit();
        start();
        surface();
        // 59 MiB is just below the 60 MB limit; 61 MiB later is just above it.
        Phone.setFreeSpace(59L << 20);
        click(R.id.iv_takePicture);
        assertEquals(text(R.string.no_memory), ShadowToast.getTextOfLatestToast());
        // Frames drawn after the refusal still write no photo.
        drawFrames(2);
        assertEquals(0, files("Photo").length);
        Phone.setFreeSpace(61L << 20);
        click(R.id.iv_takePicture);
        drawFrames(1);
        assertEquals(1, files("Photo").length);
        assertEquals(0, shutterSounds());
    }

    @Test
    public void delayedPhotoCountsDownThenTakesOnePhoto() {
        start();
        surface();
        click(R.id.iv_delay_photo);
        assertEquals(text(R.string.delay_photo), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(R.id.tv_countDown));
        assertEquals("4", ((TextView) activity.findViewById(R.id.tv_countDown)).getText().toString());
        // 25 frames, 2.5 s of looper time, aren't enough; 10 more, 3.5 s in all, write the one
        // photo.
        drawFrames(25);
        assertEquals(0, files("Photo").length);
        drawFrames(10);
        assertEquals(1, files("Photo").length);
        // One more second hides the countdown.
        idle(1000);
        assertEquals(View.INVISIBLE, visibility(R.id.tv_countDown));
    }

    @Test
    public void videoIsRecordedOnThePhoneAndScanned() {
        start();
        click(R.id.iv_startRecord);
        assertEquals(View.VISIBLE, visibility(R.id.ch_recordTime));
        // One second of recording before stopping.
        idle(1000);
        assertEquals(View.VISIBLE, visibility(R.id.iv_stopRecord));
        assertEquals(View.INVISIBLE, visibility(R.id.iv_takePicture));
        click(R.id.iv_stopRecord);
        assertEquals(View.INVISIBLE, visibility(R.id.ch_recordTime));
        assertEquals(View.VISIBLE, visibility(R.id.iv_takePicture));
        idle(500);
        String[] videos = files("Video");
        assertEquals(1, videos.length);
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "UP_ZX/Video/" + videos[0]);
        assertTrue(video.length() > 0);
        // The first broadcast is the media scan for the new video, carrying its path.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals(video.getPath(), scan.getData().getPath());
    }

    @Test
    public void recordingStopsUnderSixtyMegabytesAndOnLinkLoss() {
        start();
        click(R.id.iv_startRecord);
        // Free space falls to 10 MiB after recording starts; within one second the screen stops
        // recording on its own.
        Phone.setFreeSpace(10L << 20);
        idle(1000);
        assertEquals(text(R.string.no_memory), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, visibility(R.id.ch_recordTime));
        assertFalse((Boolean) ReflectionHelpers.getField(activity, "mRecordEnable"));

        // Space is restored for the second recording, which the link loss then ends.
        Phone.setFreeSpace(1L << 30);
        click(R.id.iv_startRecord);
        drone.dropLink();
        idle(0);
        assertEquals(text(R.string.stop_record), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, visibility(R.id.ch_recordTime));
        assertFalse((Boolean) ReflectionHelpers.getField(activity, "mRecordEnable"));
    }

    @Test
    public void deviceSideRecordEventsUpdateTheControls() {
        start();
        // With this status the recording is made on the drone's card, which gets VID_0001.mp4; the
        // value is set back to 35, what linking left it at, because Constant is static and shared
        // with later tests.
        Constant.mSdcardStatus = 34;
        click(R.id.iv_startRecord);
        assertEquals(text(R.string.start_record), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(R.id.ch_recordTime));
        click(R.id.iv_stopRecord);
        assertEquals(text(R.string.stop_record), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, visibility(R.id.ch_recordTime));
        assertTrue(new File(drone.card, "VID_0001.mp4").isFile());

        // Without a card, starting a recording is refused with the card-error toast.
        drone.setCard(false);
        click(R.id.iv_startRecord);
        assertEquals(text(R.string.sdcard_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, visibility(R.id.ch_recordTime));
        Constant.mSdcardStatus = 35;
    }

    @Test
    public void oneTapCommandsReachTheDrone() {
        start();
        // Each one-tap command is counted by the Drone.
        click(R.id.iv_calibrate);
        assertEquals(1, drone.rectifies);
        assertEquals(text(R.string.gyro_calib), ShadowToast.getTextOfLatestToast());
        click(R.id.iv_rollover);
        assertEquals(1, drone.rollovers);
        assertEquals(R.drawable.turnover_on, icon(R.id.iv_rollover));
        // Two seconds later the rollover icon is back to normal.
        idle(2000);
        assertEquals(R.drawable.turnover, icon(R.id.iv_rollover));
        click(R.id.iv_head_less);
        assertEquals(1, drone.getHeadless());
        assertEquals(R.drawable.top_headless_h, icon(R.id.iv_head_less));
        click(R.id.iv_head_less);
        assertEquals(0, drone.getHeadless());
        // Takeoff leaves btn_stop GONE, yet performClick still runs its listener whatever the
        // visibility, and the stop leaves fly status 1.
        click(R.id.iv_takeoff);
        assertEquals(View.GONE, visibility(R.id.btn_stop));
        click(R.id.btn_stop);
        assertEquals(1, drone.getFlyStatus());
    }

    @Test
    public void trackingByClickStartsOnATapAndTheButtonStopsIt() {
        start();
        surface();
        click(R.id.iv_track);
        assertEquals(R.drawable.track_stop, icon(R.id.iv_track));
        assertEquals(View.INVISIBLE, visibility(R.id.layout_control));
        // A tap at the centre of the 1000 x 500 surface starts tracking; the saved startX 400 and
        // startY 200 are 100 and 50 less than the tap point.
        touch(preview(), MotionEvent.ACTION_DOWN, 500, 250);
        touch(preview(), MotionEvent.ACTION_UP, 500, 250);
        assertTrue(drone.isTracking());
        assertEquals(400f, (float) ReflectionHelpers.getField(preview(), "startX"), 0.01f);
        assertEquals(200f, (float) ReflectionHelpers.getField(preview(), "startY"), 0.01f);
        assertEquals(1, (int) ReflectionHelpers.getField(preview(), "flag"));

        click(R.id.iv_track);
        assertFalse(drone.isTracking());
        assertEquals(R.drawable.track_start, icon(R.id.iv_track));
    }

    @Test
    public void frameModeTracksABoxDrawnInsideTheCentre() {
        settings().putString("track_mode", "frame").commit();
        start();
        surface();
        click(R.id.iv_track);
        // The hint view is expected to be added to the preview layout.
        TextView inside = ReflectionHelpers.getField(preview(), "mTVInside");
        assertEquals(activity.findViewById(R.id.layout_preview), inside.getParent());

        // A box from (100,100) to (600,300) reaches outside the centre and is rejected with the
        // select notice.
        touch(preview(), MotionEvent.ACTION_DOWN, 100, 100);
        touch(preview(), MotionEvent.ACTION_MOVE, 600, 300);
        touch(preview(), MotionEvent.ACTION_UP, 600, 300);
        assertEquals(text(R.string.notice_track_select), ShadowToast.getTextOfLatestToast());
        // (300,150) to (320,300) is only 20 px wide and is refused as too small.
        touch(preview(), MotionEvent.ACTION_DOWN, 300, 150);
        touch(preview(), MotionEvent.ACTION_MOVE, 320, 300);
        touch(preview(), MotionEvent.ACTION_UP, 320, 300);
        assertEquals("跟踪框太小,请重新画框", ShadowToast.getTextOfLatestToast());
        assertFalse(drone.isTracking());

        // Drawn from bottom-right to top-left, (600,350) to (300,150); the saved corners are
        // normalised, startX 300 and endY 350.
        touch(preview(), MotionEvent.ACTION_DOWN, 600, 350);
        touch(preview(), MotionEvent.ACTION_MOVE, 300, 150);
        touch(preview(), MotionEvent.ACTION_UP, 300, 150);
        assertTrue(drone.isTracking());
        assertEquals(300f, (float) ReflectionHelpers.getField(preview(), "startX"), 0.01f);
        assertEquals(350f, (float) ReflectionHelpers.getField(preview(), "endY"), 0.01f);

        // A tap is no box, whatever the last box was.
        touch(preview(), MotionEvent.ACTION_DOWN, 400, 200);
        // Tracking ends without any new box.
        touch(preview(), MotionEvent.ACTION_UP, 400, 200);
        assertFalse(drone.isTracking());
    }

    @Test
    public void followNeedsConfirmedTrackingAndStopsWhenTheTargetIsLost() {
        start();
        surface();
        // Follow is refused before tracking starts, and again while tracking is on but no target
        // has been tapped.
        click(R.id.iv_follow);
        assertEquals(text(R.string.start_track_first), ShadowToast.getTextOfLatestToast());
        click(R.id.iv_track);
        click(R.id.iv_follow);
        assertEquals(text(R.string.start_track_first), ShadowToast.getTextOfLatestToast());
        touch(preview(), MotionEvent.ACTION_DOWN, 500, 250);
        touch(preview(), MotionEvent.ACTION_UP, 500, 250);

        click(R.id.iv_follow);
        assertTrue(drone.isFollowing());
        assertEquals(R.drawable.toggle_btn_checked, icon(R.id.iv_follow));
        click(R.id.iv_follow);
        assertFalse(drone.isFollowing());
        assertEquals(R.drawable.toggle_btn_unchecked, icon(R.id.iv_follow));

        // A lost target stops following, shows the stop-follow toast and vibrates for 800 ms.
        click(R.id.iv_follow);
        drone.loseTarget();
        idle(0);
        assertFalse(drone.isFollowing());
        assertEquals(text(R.string.stop_follow), ShadowToast.getTextOfLatestToast());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(800, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void stickInputWhileFollowingStopsFollowAndTracking() {
        start();
        surface();
        click(R.id.iv_track);
        touch(preview(), MotionEvent.ACTION_DOWN, 500, 250);
        touch(preview(), MotionEvent.ACTION_UP, 500, 250);
        click(R.id.iv_follow);
        assertTrue(drone.isFollowing());
        RockerView left = ReflectionHelpers.getField(activity, "mLeftRockerView");
        touch(left, MotionEvent.ACTION_DOWN, 100, 100);
        // A 50 px stick move while following stops both follow and tracking and resets the track
        // icon.
        touch(left, MotionEvent.ACTION_MOVE, 100, 50);
        assertFalse(drone.isFollowing());
        assertFalse(drone.isTracking());
        assertEquals(R.drawable.track_start, icon(R.id.iv_track));
    }

    @Test
    public void selfieTurnsWhileFlyingThenTakesAPhoto() {
        start();
        surface();
        // Selfie on the ground is refused and no turn is sent.
        click(R.id.iv_selfie);
        assertEquals(text(R.string.no_takeoff), ShadowToast.getTextOfLatestToast());
        assertEquals(0, drone.turns);
        click(R.id.iv_takeoff);
        click(R.id.iv_selfie);
        assertEquals(1, drone.turns);
        // Ten frames, one second, before the turn reports done; the next frame writes the photo.
        drawFrames(10);
        assertEquals(text(R.string.rotate_done), ShadowToast.getTextOfLatestToast());
        drawFrames(1);
        assertEquals(1, files("Photo").length);
    }

    @Test
    public void tiltControlSteersTheRightStick() {
        start();
        // Tilt control on, with the right stick held down.
        click(R.id.iv_gyro_ctl);
        assertEquals(R.drawable.top_gyro_ctl_h, icon(R.id.iv_gyro_ctl));
        RockerView right = ReflectionHelpers.getField(activity, "mRightRockerView");
        touch(right, MotionEvent.ACTION_DOWN, 100, 100);
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // A magnetic reading and a level accelerometer reading come first, so the tilted reading
        // after them must send exactly one packet with both first values off centre.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(magnetic, new float[]{0, 30, -30}).build(), magnetic);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build(), accelerometer);
        int moves = drone.moves.size();
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{4, 4, 8}).build(), accelerometer);
        assertEquals(moves + 1, drone.moves.size());
        assertNotEquals(128, lastMove()[0]);
        assertNotEquals(128, lastMove()[1]);

        click(R.id.iv_gyro_ctl);
        assertEquals(R.drawable.top_gyro_ctl, icon(R.id.iv_gyro_ctl));
        // Turning tilt off sends a resting packet and removes the accelerometer listener.
        assertArrayEquals(new int[]{127, 128, 128, 128}, lastMove());
        assertFalse(shadowOf(sensors).hasListener(ReflectionHelpers.getField(activity, "mAccelerometerSensorListener")));
    }

    @Test
    public void handShownWhileGestureRecognitionIsOnTakesAPhoto() {
        start();
        surface();
        // The gesture button starts GONE, and a hand shown while recognition is off takes no
        // photo; performClick still works on the hidden button.
        assertEquals(View.GONE, visibility(R.id.iv_gesture_recognition));
        drone.showHand();
        drawFrames(2);
        assertEquals(0, files("Photo").length);
        click(R.id.iv_gesture_recognition);
        assertTrue(drone.isHandDetectorOn());
        assertEquals(R.drawable.gestureon, icon(R.id.iv_gesture_recognition));
        drone.showHand();
        drawFrames(2);
        assertEquals(1, files("Photo").length);
        click(R.id.iv_gesture_recognition);
        assertFalse(drone.isHandDetectorOn());
    }

    @Test
    public void navigationButtonsOpenTheirScreens() {
        start();
        // Each button is checked against the screen its started intent names; the wifi icon opens
        // the system network picker by action.
        Object[][] buttons = {{R.id.iv_gallery, FileManageActivityNew.class}, {R.id.iv_setting, SettingActivity.class},
                {R.id.iv_help, HelpPDFActivity.class}};
        for (Object[] button : buttons) {
            click((Integer) button[0]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
        }
        click(R.id.iv_wifi_status);
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void refusedStoragePermissionClosesTheScreen() {
        // Denied before start() so the screen requests storage at creation.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Phone.STORAGE);
        start();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(Phone.STORAGE, asked);
        // Both results denied: the screen must finish and show the storage notice.
        activity.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertEquals(text(R.string.notice_permission_storage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopTurnsEveryModeOffAndClosesTheLink() {
        start();
        surface();
        click(R.id.iv_track);
        touch(preview(), MotionEvent.ACTION_DOWN, 500, 250);
        touch(preview(), MotionEvent.ACTION_UP, 500, 250);
        click(R.id.iv_follow);
        click(R.id.iv_head_less);
        click(R.id.iv_gesture_recognition);
        click(R.id.iv_startRecord);
        assertTrue(drone.isFollowing() && drone.isTracking() && drone.isHandDetectorOn());

        // Robolectric's lifecycle goes through pause before stop; stopping must turn every mode
        // off, close the link and hide the recording timer.
        controller.pause().stop();
        idle(0);
        assertFalse(drone.isFollowing());
        assertFalse(drone.isTracking());
        assertFalse(drone.isHandDetectorOn());
        assertEquals(0, drone.getHeadless());
        assertFalse(drone.isStreaming());
        assertFalse(drone.isLinked());
        assertEquals(R.drawable.wifi_no, icon(R.id.iv_wifi_status));
        assertEquals(View.INVISIBLE, visibility(R.id.ch_recordTime));
        // Destroyed here because tearDown only stops the drone.
        controller.destroy();
    }
}
