/*
 * Shows the live video from a networked aircraft through the UPUAV native wrapper and turns
 * on-screen sticks, tilt, buttons and gestures into flight, photo and video commands. onCreate
 * builds the views and then the sticks, creates the native detectors and hands UIHandle to UPUAV.
 * onStart connects, and the UPUAV_Connected message starts the preview and decides where photos
 * and video go by setting Constant.mSdcardStatus. UIHandle turns UPUAV status codes into flags
 * such as mConnectStatus, mFlyStatus, mTrackerStatus and mFollowEnable. MyOnClickListener reads
 * those flags before it issues commands, and the stick listeners send all four axes on each
 * report.
 */
package com.mivalia.upuav.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivalia.sensorListener.AccelerometerSensorListener;
import com.mivalia.upuav.BuildConfig;
import com.mivalia.upuav.R;
import com.mivalia.upuav.ui.ContinuousModelAdapter;
import com.mivalia.upuav.ui.MyCountTimer;
import com.mivalia.upuav.ui.PreviewGLSurfaceView;
import com.mivalia.upuav.ui.RockerView;
import com.mivalia.upuavsdk.UPUAV;
import com.mivalia.utils.AnimationUtil;
import com.mivalia.utils.BitmapUtil;
import com.mivalia.utils.CommonUtil;
import com.mivalia.utils.DensityUtil;
import com.mivalia.utils.FileUtil;
import com.mivalia.utils.MemoryUtil;
import com.mivalia.utils.NetUtil;
import com.mivalia.utils.PermissionUtil;
import com.mivalia.utils.ToastUtil;

import java.io.File;

/**
 * Live preview and flight-control screen. onStart reads settings and connects. onStop turns off
 * every active mode (recording, follow, tracking, headless, gesture detection), then stops the
 * preview and disconnects. onDestroy frees the native detectors, the stick bitmaps and the sound
 * pool.
 */
public class PreviewActivity extends Activity {
    private static final String TAG = "PreviewActivity";

    /**
     * Code this activity sends to its own UIHandle. It shares handleMessage with the codes UPUAV
     * posts, so its value must differ from all of those.
     */
    private static final int H_PICTURE_MODE = 33;

    /**
     * Request code matched in onRequestPermissionsResult; onCreate asks for both storage
     * permissions only when PermissionUtil reports they are not already granted.
     */
    private static final int REQUEST_STORAGE_PERMISSIONS = 1;
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Asset file names given to the native side in onCreate: the two person models go to
     * nativeCreate2 and the hand-signal model to nativeHandDetectorCreate, each together with the
     * AssetManager.
     */
    private static String Person_Model256 = "upperson_256.dlc";
    private static String Person_Model128 = "upperson_128.dlc";
    private static String Palm_Model = "palm_128.dlc";
    private static String HandSignal_Model = "yolov3_thumb_400_256.dlc";

    /**
     * Native wrapper for connection, video, flight and detection commands. It is created in
     * onCreate and set to null in onDestroy, which is why onDestroy also clears every pending
     * handler callback that could still reach it.
     */
    private UPUAV mUPUAV;
    private PreviewGLSurfaceView mGLSurfaceView;
    private View decorView;
    private MyOnClickListener mOnclickListener;
    /**
     * The two on-screen sticks are created in code, not in the layout. Each lives inside its
     * FrameLayout and is removed and re-added whenever its center point changes.
     */
    private RockerView mLeftRockerView;
    private RockerView mRightRockerView;
    private FrameLayout mLeftFrameLayout;
    private FrameLayout mRightFrameLayout;
    private LinearLayout mRemoteControlLayout;
    private SensorManager mSensorManager;
    private Sensor mSensorAccelerometer;
    private Sensor mSensorMagnetic;
    /**
     * Non-null only while tilt control is on. The gyro button creates and registers it, and that
     * button or onStop unregisters it and sets it back to null. The right stick's touch listener
     * tests it to choose between tilt and touch control.
     */
    private AccelerometerSensorListener mAccelerometerSensorListener;
    /**
     * Holds the capture clip loaded in initUI. Each shutter path plays it, with sound ID 1, only
     * when mVoiceEnable is false.
     */
    private SoundPool mSoundPool;
    private UIHandle mUIHandler;

    private ImageView mIVWifiStatus;
    private ImageView mIVSetPictureNum;
    private TextView mTVPictureNum;
    private ImageView mIVTakePicture;
    private ImageView mIVStartRecord;
    private ImageView mIVStopRecord;
    private ImageView mIVGallery;
    private ImageView mIVShowRC;
    private RelativeLayout mRightSideLayout;
    private ImageView mIVRectify;
    private ImageView mIVRollover;
    private ImageView mIVTakeoff;
    private ImageView mIVPower;
    private ImageView mIVTracker;
    private Button mBtnStop;
    private ImageView mIVFollow;
    private ImageView mIVSelfie;
    private ImageView mIVDelayPhoto;
    private ImageView mIVHeadless;
    private FrameLayout mLayoutPreview;
    private ImageView mIVGyroCtl;
    private TextView mTVCountDown;
    private Chronometer mChRecordTime;
    private ImageView mIVGesture;
    private ImageView mIVHelp;
    private ImageView mSetting;
    /**
     * Home centers of the two stick frames in pixels. They stay 0 until the first pre-draw pass
     * measures the frames, and addRemoteControlUI reads 0 as not measured yet.
     */
    private int mLeftCenterX;
    private int mLeftCenterY;
    private int mRightCenterX;
    private int mRightCenterY;
    /**
     * Decoded once in initRemoteControlUI. The left button bitmap is shared by both sticks as
     * their knob. All three are recycled in onDestroy.
     */
    private Bitmap mBitmapLeftBg;
    private Bitmap mBitmapLeftBtn;
    private Bitmap mBitmapRightBg;
    /**
     * Last takeoff state reported by UPUAV_FlyStatus. onStart resets it to
     * CANNOT_TAKEOFF_AND_LANDING, so the takeoff button refuses to act until a fresh report
     * arrives. The selfie button also requires CAN_LANDING.
     */
    private int mFlyStatus;
    /**
     * Changed only by the Connected and Connect_Lost messages and reset to Connect_Lost in
     * onStart. Most buttons show cannot_operate and return early unless it equals UPUAV_Connected.
     */
    private int mConnectStatus;
    /**
     * Photos per shutter press: 1, or one of 2 to 5 picked in the continuous-mode popup. It also
     * sets how often the shutter sound repeats.
     */
    private int mPicNum = 1;
    /**
     * mTrackerEnable is the user's tracking toggle, set by the track button. mTrackerStatus
     * follows the native side: it becomes true only on UPUAV_TrackStarted and false on
     * UPUAV_TrackStopped or in onStop. Follow requires both to be true.
     */
    private boolean mTrackerEnable = false;
    private boolean mTrackerStatus = false;
    private boolean mFollowEnable = false;
    private boolean mHeadlessEnable = false;
    private boolean mGyroCtlEnable = false;
    /**
     * True while a recording of either kind runs. It keeps mMemRunnable rescheduling and triggers
     * the record cleanup in onStop and on connection loss.
     */
    private boolean mRecordEnable = false;
    private boolean mDetectorEnable = false;
    /**
     * Latest value for each axis. Each stick report sends all four together, so an axis that
     * report did not move keeps its previous value.
     */
    private int mRoll, mPitch, mYaw, mThr;

    /**
     * Reloaded by getSettingPreference on each onStart. Turning on the gyro forces mRightHandMode
     * to false, and turning it off restores the stored value.
     */
    private boolean mVoiceEnable;
    private boolean mRightHandMode;
    private int mCameraAngle;
    private String mResolution;
    private String mTrackMode;
    /**
     * Derived from the resolution preference: 720P gives 1280x720 and VGA gives 640x360. Any other
     * stored string leaves the previous values in place.
     */
    private int mRtspWidth, mRtspHeight;

    // While recording locally, stops the recording once free memory drops below 60 MB
    private Runnable mMemRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself every 1000 ms on the UI handler while mRecordEnable is true. When
            // memory runs low it stops the recording and clears the flag, but it still posts once
            // more. That next run sees the flag false and ends the loop.
            if (mRecordEnable) {
                // The same 62914560-byte threshold guards every local photo and the local record
                // start in this class.
                if (MemoryUtil.getSystemAvailableSize() < 62914560L) {
                    ToastUtil.showToast(PreviewActivity.this,
                            getString(R.string.no_memory), 2000);
                    // Always the local stop, because only the local-record start path posts this
                    // runnable.
                    mUPUAV.nativeStopLocalRecord();
                    mChRecordTime.stop();
                    mChRecordTime.setVisibility(View.INVISIBLE);
                    rightSideUIShow();
                    mRecordEnable = false;
                }
                mUIHandler.postDelayed(mMemRunnable, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on and the title is removed. requestWindowFeature has to come before
        // setContentView, because Android rejects it once content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Adds immersive sticky and hidden navigation to the decor's existing flags. The
        // navigation bar stays hidden and reappears only briefly after a swipe.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility() |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_preview);

        decorView = getWindow().getDecorView();
        mGLSurfaceView = findViewById(R.id.glSurfaceView);
        // Order matters: initUI creates mOnclickListener, and initRemoteControlUI attaches it to
        // the stick frames and sticks. If the two calls were swapped, those views would receive a
        // null listener.
        initUI();
        initRemoteControlUI();
        // The handler is created on the main thread, so handleMessage runs on the UI thread and
        // may touch views. It must exist before setHandler, or UPUAV would have nowhere to post
        // status codes.
        mUIHandler = new UIHandle();
        mUPUAV = new UPUAV();
        // Both detectors load their models from the APK assets before the surface view receives
        // the UPUAV instance.
        mUPUAV.nativeCreate2(getAssets(), Person_Model256, Person_Model128);
        mUPUAV.nativeHandDetectorCreate(getAssets(), HandSignal_Model);
        mUPUAV.setHandler(mUIHandler);
        mGLSurfaceView.setUPUAV(mUPUAV);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // The user's answer arrives in onRequestPermissionsResult, which closes the screen if
        // storage is refused.
        if (!PermissionUtil.hasPermissionsGranted(this, STORAGE_PERMISSIONS)) {
            PermissionUtil.requestStoragePermission(this, STORAGE_PERMISSIONS, REQUEST_STORAGE_PERMISSIONS,
                    getString(R.string.notice_permission_storage));
        }
        Log.d(TAG, "[PreviewActivity]: onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start both centers are still 0, so nothing is added here and the pre-draw
        // listeners attach the sticks instead. On later starts this re-adds the sticks that onStop
        // removed.
        addRemoteControlUI();
        getSettingPreference();
        // Both states are reset until UIHandle hears otherwise. The preview itself starts only
        // when the UPUAV_Connected message arrives.
        mFlyStatus = UPUAV.CANNOT_TAKEOFF_AND_LANDING;
        mConnectStatus = UPUAV.UPUAV_Connect_Lost;
        mUPUAV.nativeConnect(NetUtil.getServerAddress(this));
        // Rendering is resumed here and paused in onStop, so it follows the visible lifetime of
        // the screen rather than onResume and onPause.
        mGLSurfaceView.onResume();
        Log.d(TAG, "[PreviewActivity]: onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "[PreviewActivity]: onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "[PreviewActivity]: onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Rendering is paused before any native shutdown, so the surface stops drawing frames
        // first.
        mGLSurfaceView.onPause();

        // Turns tilt control off so the right stick goes back to touch mode. mGyroCtlEnable and
        // the gyro icon are reset further down.
        if (mAccelerometerSensorListener != null) {
            mSensorManager.unregisterListener(mAccelerometerSensorListener);
            mAccelerometerSensorListener = null;
        }
        removeRemoteControlUI();

        mIVWifiStatus.setImageResource(R.drawable.wifi_no);
        // The stop call matches where the recording goes: nativeStopRecord for the aircraft's
        // card, nativeStopLocalRecord for phone storage. The timer and side panel are reset here
        // directly.
        if (mRecordEnable) {
            if (Constant.mSdcardStatus == UPUAV.PLANE_WITH_SDCARD) {
                mUPUAV.nativeStopRecord();
            } else if (Constant.mSdcardStatus == UPUAV.PLANE_WITHOUT_SDCARD_MODULE) {
                mUPUAV.nativeStopLocalRecord();
            }
            mChRecordTime.stop();
            mChRecordTime.setVisibility(View.INVISIBLE);
            mRecordEnable = false;
            rightSideUIShow();
        }
        if (mFollowEnable) {
            mUPUAV.nativeStopFollow();
            mFollowEnable = false;
        }
        // The native tracker is stopped only if it reported that it was running. The user toggle
        // mTrackerEnable is cleared again below in every case.
        if (mTrackerStatus) {
            mUPUAV.nativeStopTrack();
            mTrackerEnable = false;
            mTrackerStatus = false;
        }
        if (mHeadlessEnable) {
            mUPUAV.nativeHeadlessOff();
            mHeadlessEnable = false;
            mIVHeadless.setImageResource(R.drawable.top_headless);
        }
        if (mDetectorEnable) {
            mUPUAV.nativeHandDetectorStop();
            mDetectorEnable = false;
            mIVGesture.setImageResource(R.drawable.gestureoff);
        }
        // Preview stop and disconnect come last, after every mode command above has been sent
        // while the connection was still open.
        mUPUAV.nativeStopPreview();
        mUPUAV.nativeDisconnect();

        // Resets the UI-only state, including the track overlay, the selection frame and the
        // button icons, so the next onStart begins with every mode off.
        mGyroCtlEnable = false;
        mGLSurfaceView.setTrackDisplay(false);
        mTrackerEnable = false;
        mGLSurfaceView.setTrackScopeDisplay(false, mLayoutPreview);
        mIVGyroCtl.setImageResource(R.drawable.top_gyro_ctl);
        mIVTracker.setImageResource(R.drawable.track_start);
        mIVFollow.setImageResource(R.drawable.toggle_btn_unchecked);

        Log.d(TAG, "[PreviewActivity]: onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onStop has already taken both sticks out of their frames, so the recycled bitmaps are no
        // longer on screen.
        releaseRemoteControlUI();
        mSoundPool.release();
        // The hand detector is freed before the main native object, and then the reference is
        // dropped.
        mUPUAV.nativeHandDetectorDestory();
        mUPUAV.nativeDestroy();
        mUPUAV = null;
        // Removes every pending callback and message, including mMemRunnable, delayed photos, the
        // storage query and the rollover icon reset. Several of these call mUPUAV, which is now
        // null.
        mUIHandler.removeCallbacksAndMessages(null);
        Log.d(TAG, "[PreviewActivity]: onDestroy");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as when the request is cancelled, counts as a refusal. Only
        // the first result is checked, and a refusal shows a toast and closes the screen.
        if (requestCode == REQUEST_STORAGE_PERMISSIONS && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            ToastUtil.showToast(this, getString(R.string.notice_permission_storage), 1000);
            finish();
        }
    }

    /**
     * Looks up the views, shows or hides buttons per build flavor, attaches the shared click
     * listener and creates the shutter sound pool.
     */
    private void initUI() {
        mLayoutPreview = findViewById(R.id.layout_preview);
        mIVWifiStatus = findViewById(R.id.iv_wifi_status);
        mIVSetPictureNum = findViewById(R.id.iv_pic_num);
        mTVPictureNum = findViewById(R.id.tv_pic_num);
        mIVTakePicture = findViewById(R.id.iv_takePicture);
        mIVStartRecord = findViewById(R.id.iv_startRecord);
        mIVStopRecord = findViewById(R.id.iv_stopRecord);
        mIVGallery = findViewById(R.id.iv_gallery);
        mIVShowRC = findViewById(R.id.iv_eye);
        mRightSideLayout = findViewById(R.id.layout_right);
        mIVRectify = findViewById(R.id.iv_calibrate);
        mIVRollover = findViewById(R.id.iv_rollover);
        mIVTakeoff = findViewById(R.id.iv_takeoff);
        mIVPower = findViewById(R.id.iv_volta);
        mIVTracker = findViewById(R.id.iv_track);
        mBtnStop = findViewById(R.id.btn_stop);
        mIVFollow = findViewById(R.id.iv_follow);
        mSetting = findViewById(R.id.iv_setting);
        mIVHeadless = findViewById(R.id.iv_head_less);
        mIVSelfie = findViewById(R.id.iv_selfie);
        mIVDelayPhoto = findViewById(R.id.iv_delay_photo);
        mIVGyroCtl = findViewById(R.id.iv_gyro_ctl);
        mTVCountDown = findViewById(R.id.tv_countDown);
        mChRecordTime = findViewById(R.id.ch_recordTime);
        mIVGesture = findViewById(R.id.iv_gesture_recognition);
        mIVHelp = findViewById(R.id.iv_help);

        // One flavor shows the gesture button and hides help. Another flavor shows the stop
        // button. In all other flavors the layout's default visibility is kept.
        if (BuildConfig.FLAVOR.equals("mivalia")) {
            mIVGesture.setVisibility(View.VISIBLE);
            mIVHelp.setVisibility(View.GONE);
        }

        if (BuildConfig.FLAVOR.equals("DRONEEYE")) {
            mBtnStop.setVisibility(View.VISIBLE);
        }

        // A single listener instance serves every button and dispatches on the view ID in
        // MyOnClickListener.onClick.
        mOnclickListener = new MyOnClickListener();
        mIVSetPictureNum.setOnClickListener(mOnclickListener);
        mIVTakePicture.setOnClickListener(mOnclickListener);
        mIVStartRecord.setOnClickListener(mOnclickListener);
        mIVStopRecord.setOnClickListener(mOnclickListener);
        mIVGallery.setOnClickListener(mOnclickListener);
        mIVShowRC.setOnClickListener(mOnclickListener);
        mIVWifiStatus.setOnClickListener(mOnclickListener);
        mIVRectify.setOnClickListener(mOnclickListener);
        mIVRollover.setOnClickListener(mOnclickListener);
        mIVTakeoff.setOnClickListener(mOnclickListener);
        mIVPower.setOnClickListener(mOnclickListener);
        mIVTracker.setOnClickListener(mOnclickListener);
        mIVFollow.setOnClickListener(mOnclickListener);
        mBtnStop.setOnClickListener(mOnclickListener);
        mSetting.setOnClickListener(mOnclickListener);
        mIVHeadless.setOnClickListener(mOnclickListener);
        mIVSelfie.setOnClickListener(mOnclickListener);
        mIVDelayPhoto.setOnClickListener(mOnclickListener);
        mIVGyroCtl.setOnClickListener(mOnclickListener);
        mIVHelp.setOnClickListener(mOnclickListener);
        mIVGesture.setOnClickListener(mOnclickListener);

        // SoundPool.Builder exists only from API 21 on, so the pool is built inside this version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSoundPool = new SoundPool.Builder().build();
        }
        // Loads the capture clip, the only sound this class puts into the pool.
        mSoundPool.load(this, R.raw.capture, 1);
    }

    /**
     * Builds both sticks and their bitmaps, waits for layout to place them, and installs the touch
     * and report listeners. getDrawable(int) on a Context needs API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initRemoteControlUI() {
        mRemoteControlLayout = findViewById(R.id.layout_control);
        mLeftFrameLayout = findViewById(R.id.layout_left_control);
        mRightFrameLayout = findViewById(R.id.layout_right_control);

        mLeftRockerView = new RockerView(this);
        mRightRockerView = new RockerView(this);

        mLeftFrameLayout.setOnClickListener(mOnclickListener);
        mRightFrameLayout.setOnClickListener(mOnclickListener);
        mLeftRockerView.setOnClickListener(mOnclickListener);
        mRightRockerView.setOnClickListener(mOnclickListener);

        mBitmapLeftBg = BitmapUtil.drawableToBitmap(getDrawable(R.drawable.rocker_bg_left));
        mBitmapLeftBtn = BitmapUtil.drawableToBitmap(getDrawable(R.drawable.rocker_btn_left));
        mBitmapRightBg = BitmapUtil.drawableToBitmap(getDrawable(R.drawable.rocker_bg_right));

        mLeftRockerView.setRockerBackground(mBitmapLeftBg);
        mLeftRockerView.setRockerBtn(mBitmapLeftBtn);
        // Both sticks are 220 dp square, converted to pixels. On a 2x-density screen that is about
        // 440 px per side.
        mLeftRockerView.setWidth(DensityUtil.dip2px(this, 220.0F));
        mLeftRockerView.setHeight(DensityUtil.dip2px(this, 220.0F));

        mRightRockerView.setRockerBackground(mBitmapRightBg);
        mRightRockerView.setRockerBtn(mBitmapLeftBtn);
        mRightRockerView.setWidth(DensityUtil.dip2px(this, 220.0F));
        mRightRockerView.setHeight(DensityUtil.dip2px(this, 220.0F));

        // Frame sizes are 0 until layout. This listener runs once after measure and layout because
        // it removes itself first. It takes half the width and height as the home center, so a
        // 600x400 frame gives (300,200), then adds the stick. Returning true lets that frame draw.
        mLeftFrameLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mLeftFrameLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                mLeftCenterX = mLeftFrameLayout.getWidth() / 2;
                mLeftCenterY = mLeftFrameLayout.getHeight() / 2;

                mLeftRockerView.setCenterPoint(new PointF(mLeftCenterX, mLeftCenterY));
                mLeftFrameLayout.addView(mLeftRockerView);
                return true;
            }
        });
        mRightFrameLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mRightFrameLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                mRightCenterX = mRightFrameLayout.getWidth() / 2;
                mRightCenterY = mRightFrameLayout.getHeight() / 2;

                mRightRockerView.setCenterPoint(new PointF(mRightCenterX, mRightCenterY));
                mRightFrameLayout.addView(mRightRockerView);
                return true;
            }
        });

        // On press the stick's center jumps to the finger by remove, re-center and re-add. On
        // release it goes back home and refreshView runs. On move the event goes to updateView.
        // Returning false also passes each event to the view's own touch handling.
        mLeftRockerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mLeftFrameLayout.removeView(mLeftRockerView);

                    int initialX = (int) event.getX();
                    int initialY = (int) event.getY();
                    mLeftRockerView.setCenterPoint(new PointF(initialX, initialY));
                    mLeftFrameLayout.addView(mLeftRockerView);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mLeftFrameLayout.removeView(mLeftRockerView);
                    mLeftRockerView.setCenterPoint(new PointF(mLeftCenterX, mLeftCenterY));
                    mLeftFrameLayout.addView(mLeftRockerView);

                    mLeftRockerView.refreshView();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mLeftRockerView.updateView(event);
                }
                return false;
            }
        });

        mRightRockerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While tilt control is active, a right-stick press turns sensor control on and a
                // release turns it off. The release also snaps the knob to center through
                // gyroRemoteControlUI(0, 0). In one flavor touches are ignored, because the gyro
                // button already turned sensor control on for the whole session.
                if (mAccelerometerSensorListener != null) {
                    if (BuildConfig.FLAVOR.equals("HKV3")) {
                        return false;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mAccelerometerSensorListener.startSensorCtl(true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mAccelerometerSensorListener.startSensorCtl(false);
                        gyroRemoteControlUI(0, 0);
                    }
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mRightFrameLayout.removeView(mRightRockerView);

                    int initialX = (int) event.getX();
                    int initialY = (int) event.getY();
                    mRightRockerView.setCenterPoint(new PointF(initialX, initialY));
                    mRightFrameLayout.addView(mRightRockerView);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mRightFrameLayout.removeView(mRightRockerView);
                    mRightRockerView.setCenterPoint(new PointF(mRightCenterX, mRightCenterY));
                    mRightFrameLayout.addView(mRightRockerView);

                    mRightRockerView.refreshView();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mRightRockerView.updateView(event);
                }
                return false;
            }
        });

        // All four axes start at 128 before any stick report arrives.
        mRoll = 128;
        mPitch = 128;
        mYaw = 128;
        mThr = 128;

        // Left stick: x always sets yaw, and y sets pitch in right-hand mode or throttle
        // otherwise. For example, report(100, 200) in the default mode sets yaw 100 and throttle
        // 200 and sends nativeMove(mRoll, mPitch, 200, 100).
        mLeftRockerView.setRockerChangeListener(new RockerView.RockerChangeListener() {
            @Override
            public void report(float x, float y) {
                if (mRightHandMode) {
                    mYaw = (int) x;
                    mPitch = (int) y;
                    mUPUAV.nativeMove(mRoll, mPitch, mThr, mYaw);
                } else {
                    mYaw = (int) x;
                    mThr = (int) y;
                    mUPUAV.nativeMove(mRoll, mPitch, mThr, mYaw);
                }

                // Any stick movement while the track overlay is shown hands control back to the
                // pilot. Follow stops first, followed by a 500 ms pause. Then the overlay and
                // selection frame are hidden, native tracking stops and the track icon resets.
                if (mGLSurfaceView.getTrackDisplay()) {
                    if (mFollowEnable) {
                        mUPUAV.nativeStopFollow();
                        mIVFollow.setImageResource(R.drawable.toggle_btn_unchecked);
                        mFollowEnable = false;
                        CommonUtil.sleep(500);
                    }
                    mGLSurfaceView.setTrackDisplay(false);
                    mGLSurfaceView.setTrackScopeDisplay(false, mLayoutPreview);
                    mUPUAV.nativeStopTrack();
                    mTrackerEnable = false;
                    mIVTracker.setImageResource(R.drawable.track_start);
                }
            }
        });

        // Right stick: x always sets roll, and y sets throttle in right-hand mode or pitch
        // otherwise. For example, report(90, 30) in right-hand mode sends nativeMove(90, mPitch,
        // 30, mYaw).
        mRightRockerView.setRockerChangeListener(new RockerView.RockerChangeListener() {
            @Override
            public void report(float x, float y) {
                if (mRightHandMode) {
                    mRoll = (int) x;
                    mThr = (int) y;
                    mUPUAV.nativeMove(mRoll, mPitch, mThr, mYaw);
                } else {
                    mRoll = (int) x;
                    mPitch = (int) y;
                    mUPUAV.nativeMove(mRoll, mPitch, mThr, mYaw);
                }

                // Same hand-back as on the left stick, so movement on either stick cancels
                // tracking and follow.
                if (mGLSurfaceView.getTrackDisplay()) {
                    if (mFollowEnable) {
                        mUPUAV.nativeStopFollow();
                        mIVFollow.setImageResource(R.drawable.toggle_btn_unchecked);
                        mFollowEnable = false;
                        CommonUtil.sleep(500);
                    }
                    mGLSurfaceView.setTrackDisplay(false);
                    mGLSurfaceView.setTrackScopeDisplay(false, mLayoutPreview);
                    mUPUAV.nativeStopTrack();
                    mTrackerEnable = false;
                    mIVTracker.setImageResource(R.drawable.track_start);
                }
            }
        });
    }

    /**
     * Re-attaches each stick at its stored home center, but only once that center has been
     * measured (non-zero). Before the first pre-draw pass it does nothing.
     */
    private void addRemoteControlUI() {
        if (mLeftCenterX > 0 && mLeftCenterY > 0) {
            mLeftRockerView.setCenterPoint(new PointF(mLeftCenterX, mLeftCenterY));
            mLeftFrameLayout.addView(mLeftRockerView);
        }
        if (mRightCenterX > 0 && mRightCenterY > 0) {
            mRightRockerView.setCenterPoint(new PointF(mRightCenterX, mRightCenterY));
            mRightFrameLayout.addView(mRightRockerView);
        }
    }

    /**
     * Called from onStop. addRemoteControlUI puts the sticks back on the next onStart.
     */
    private void removeRemoteControlUI() {
        mLeftFrameLayout.removeView(mLeftRockerView);
        mRightFrameLayout.removeView(mRightRockerView);
    }

    /**
     * Called from onDestroy. Neither stick may draw these bitmaps afterwards.
     */
    private void releaseRemoteControlUI() {
        mBitmapLeftBg.recycle();
        mBitmapLeftBtn.recycle();
        mBitmapRightBg.recycle();
    }

    /**
     * Places the right knob at an offset from the right stick's home center. With center
     * (300,200), offset (20,-10) moves the knob to (320,190). Passing (0,0) recenters it, as the
     * release and gyro-off paths do.
     */
    public void gyroRemoteControlUI(int x, int y) {
        mRightRockerView.updateView(x + mRightCenterX, y + mRightCenterY);
    }

    /**
     * The panel slides down first. Only when the animation ends are the photo, record and gallery
     * controls hidden and the stop-record button shown.
     */
    private void rightSideUIHide() {
        TranslateAnimation toViewBottomAnima = AnimationUtil.moveToViewBottom();
        toViewBottomAnima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIVSetPictureNum.setVisibility(View.INVISIBLE);
                mTVPictureNum.setVisibility(View.INVISIBLE);
                mIVTakePicture.setVisibility(View.INVISIBLE);
                mIVStartRecord.setVisibility(View.INVISIBLE);
                mIVGallery.setVisibility(View.INVISIBLE);
                mIVStopRecord.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mRightSideLayout.startAnimation(toViewBottomAnima);
    }

    /**
     * The reverse of rightSideUIHide, except that visibility changes at once while the slide-up is
     * still playing.
     */
    private void rightSideUIShow() {
        TranslateAnimation toViewAnima = AnimationUtil.moveToViewLocation();
        mRightSideLayout.startAnimation(toViewAnima);

        mIVSetPictureNum.setVisibility(View.VISIBLE);
        mTVPictureNum.setVisibility(View.VISIBLE);
        mIVTakePicture.setVisibility(View.VISIBLE);
        mIVStartRecord.setVisibility(View.VISIBLE);
        mIVGallery.setVisibility(View.VISIBLE);
        mIVStopRecord.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads voice, right-hand mode, camera angle, resolution and track mode. The defaults are
     * false, false, 30, 720P and click mode.
     */
    private void getSettingPreference() {
        SharedPreferences sp = getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE);
        mVoiceEnable = sp.getBoolean(Constant.KEY_VOICE, false);
        mRightHandMode = sp.getBoolean(Constant.KEY_RIGHTHAND, false);
        mCameraAngle = sp.getInt(Constant.KEY_ANGLE, 30);
        mResolution = sp.getString(Constant.KEY_PREVIEW_SIZE, "720P");
        if (mResolution.equals("720P")) {
            mRtspWidth = 1280;
            mRtspHeight = 720;
        } else if (mResolution.equals("VGA")) {
            mRtspWidth = 640;
            mRtspHeight = 360;
        }
        mTrackMode = sp.getString(Constant.KEY_TrackMode, Constant.VALUE_TrackMode_Click);
        Log.d(TAG, String.format("[SharedPreferences : havevoice(%b) model(%b) angle(%s), resolution(%s), trackMode(%s)]",
                mVoiceEnable, mRightHandMode, mCameraAngle, mResolution, mTrackMode));
    }

    /**
     * Single or continuous photo choice. The popup is 400 px wide and its right edge meets the
     * button's left edge at the same top. For example, a button at x=1700 places the popup at
     * x=1300.
     */
    private void showPictureModePop() {
        RelativeLayout mPictureLayout = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.picture_mode_pop, null, false);
        LinearLayout mOneFrameLayout = mPictureLayout.findViewById(R.id.layout_one_frame);
        LinearLayout mContinuousFrameLayout = mPictureLayout.findViewById(R.id.layout_continuous_frame);

        final PopupWindow mPopupWindow = new PopupWindow(mPictureLayout,
                400, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        int[] location = new int[2];
        mIVSetPictureNum.getLocationOnScreen(location);
        mPopupWindow.showAtLocation(mIVSetPictureNum, Gravity.NO_GRAVITY, location[0] - mPopupWindow.getWidth(), location[1]);
        mPopupWindow.setAnimationStyle(R.style.AnimationPopupWindow);
        mPopupWindow.update();

        // Single frame sets mPicNum to 1 and sends H_PICTURE_MODE with arg1 1, so the counter
        // label is updated through UIHandle.
        mOneFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showToast(PreviewActivity.this, getString(R.string.one_frame), 500);
                mUIHandler.sendMessage(mUIHandler.obtainMessage(H_PICTURE_MODE, 1, 0));
                mPicNum = 1;
                mPopupWindow.dismiss();
            }
        });

        // Continuous mode closes this popup and opens the count list in its place.
        mContinuousFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showToast(PreviewActivity.this, getString(R.string.continuous_frame), 500);
                mPopupWindow.dismiss();
                showContinuousModePop();
            }
        });
    }

    /**
     * A 400x600 popup listing counts 2 to 5 at the same position as the mode popup. The left arrow
     * goes back to the mode popup.
     */
    private void showContinuousModePop() {
        RelativeLayout mContinuousModeLayout = (RelativeLayout) LayoutInflater
                .from(this).inflate(R.layout.continuous_mode_pop, null, false);
        ListView mListViewPicNum = mContinuousModeLayout.findViewById(R.id.lv_pic_num);
        ImageView mArrowLeft = mContinuousModeLayout.findViewById(R.id.iv_left);

        final int[] sub_items = {2, 3, 4, 5};
        ContinuousModelAdapter mAdapter = new ContinuousModelAdapter(this, sub_items);
        mListViewPicNum.setAdapter(mAdapter);

        final PopupWindow mPopupWindow = new PopupWindow(mContinuousModeLayout,
                400, 600, true);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        int[] location = new int[2];
        mIVSetPictureNum.getLocationOnScreen(location);
        mPopupWindow.showAtLocation(mIVSetPictureNum, Gravity.NO_GRAVITY, location[0] - mPopupWindow.getWidth(), location[1]);
        mPopupWindow.setAnimationStyle(R.style.AnimationPopupWindow);
        mPopupWindow.update();

        mArrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                showPictureModePop();
            }
        });

        // The list position indexes sub_items, so position 2 sets mPicNum to 4 and the label shows
        // 4.
        mListViewPicNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ToastUtil.showToast(PreviewActivity.this, String.valueOf(sub_items[position]), 500);
                mUIHandler.sendMessage(mUIHandler.obtainMessage(H_PICTURE_MODE, sub_items[position], 0));
                mPicNum = sub_items[position];
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Sets fullscreen and then toggles the navigation bar. It acts only when the flags are exactly
     * HIDE_NAVIGATION or exactly 0. Any other combination, such as the immersive flags set in
     * onCreate, is left unchanged.
     */
    protected void hideBottomUIMenu() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decor = getWindow().getDecorView();
        int visibility = decor.getSystemUiVisibility();
        // toggle the navigation bar
        if (visibility == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
            decor.setSystemUiVisibility(0);
        } else if (visibility == 0) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Starts from the framework's config_showNavigationBar resource and treats a missing resource
     * as no bar. The system property read by reflection can then override it: "1" means no bar and
     * "0" means a bar. Any other value, or a failed read, keeps the resource value.
     */
    public boolean checkDeviceHasNavigationBar() {
        Resources rs = getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = id > 0 ? rs.getBoolean(id) : false;
        try {
            // qemu.hw.mainkeys overrides the resource setting
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            // get is static, so the class object passed as receiver is ignored by invoke.
            String navBarOverride = (String) systemPropertiesClass.getMethod("get", String.class)
                    .invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            // property not readable, keep the resource value
        }
        return hasNavigationBar;
    }

    @SuppressLint("HandlerLeak")
    class UIHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Once connected, the preview is started, storage is chosen and the preview size
                // is set from the stream resolution.
                case UPUAV.UPUAV_Connected:
                    mConnectStatus = UPUAV.UPUAV_Connected;
                    mIVWifiStatus.setImageResource(R.drawable.wifi_ok);
                    mUPUAV.nativeStartPreview();
                    if (BuildConfig.FLAVOR.equals("mivalia")) {
                        // In one flavor the aircraft's storage is queried 500 ms after connecting.
                        // result[0] == 1 together with a positive result[1] selects the aircraft's
                        // card. Anything else, such as {1, 0, ...}, selects the local-capture
                        // branch the buttons use. All other flavors always use local capture.
                        mUIHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int[] result = mUPUAV.nativeGetStorageCapacity();

                                if (result[0] == 1 && result[1] > 0) {
                                    Constant.mSdcardStatus = UPUAV.PLANE_WITH_SDCARD;
                                    ToastUtil.showToast(PreviewActivity.this, R.string.with_sdcard, 1000);
                                } else {
                                    Constant.mSdcardStatus = UPUAV.PLANE_WITHOUT_SDCARD;
                                    Constant.mSdcardStatus = UPUAV.PLANE_WITHOUT_SDCARD_MODULE;
                                    ToastUtil.showToast(PreviewActivity.this, R.string.without_sdcard, 1000);
                                }
                                Log.d(TAG, "result : " + result[0] + " " + result[1] + " " + result[2]);
                            }
                        }, 500);
                    } else {
                        Constant.mSdcardStatus = UPUAV.PLANE_WITHOUT_SDCARD_MODULE;
                    }
                    // A stream width of 640 gives a 640x360 preview. 1280, or any other value,
                    // gives 1280x720.
                    int rtspResolution = mUPUAV.nativeGetResolution();
                    if (rtspResolution == 640) {
                        mGLSurfaceView.setPreviewSize(640, 360);
                    } else if (rtspResolution == 1280) {
                        mGLSurfaceView.setPreviewSize(1280, 720);
                    } else {
                        mGLSurfaceView.setPreviewSize(1280, 720);
                    }
                    break;
                // Only a local recording is stopped here. Its UI is reset and
                // nativeStopLocalRecord is called, because a recording is active whenever
                // mRecordEnable is true.
                case UPUAV.UPUAV_Connect_Lost:
                    mConnectStatus = UPUAV.UPUAV_Connect_Lost;
                    mIVWifiStatus.setImageResource(R.drawable.wifi_no);
                    if (mRecordEnable) {
                        rightSideUIShow();
                        mChRecordTime.stop();
                        mChRecordTime.setVisibility(View.INVISIBLE);
                        mRecordEnable = false;
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.stop_record), 1000);
                        mUPUAV.nativeStopLocalRecord();
                    }
                    break;
                // Each frame notice asks the surface view to draw the newest frame.
                case UPUAV.UPUAV_VideoData:
                    mGLSurfaceView.updateFrame();
                    break;
                // Only the exact levels 0, 20, 40, 60, 80 and 100 change the icon. A value such as
                // 50 keeps the previous icon.
                case UPUAV.UPUAV_Power:
                    if (msg.arg1 == 0) {
                        mIVPower.setImageResource(R.drawable.volta0);
                    } else if (msg.arg1 == 20) {
                        mIVPower.setImageResource(R.drawable.volta20);
                    } else if (msg.arg1 == 40) {
                        mIVPower.setImageResource(R.drawable.volta40);
                    } else if (msg.arg1 == 60) {
                        mIVPower.setImageResource(R.drawable.volta60);
                    } else if (msg.arg1 == 80) {
                        mIVPower.setImageResource(R.drawable.volta80);
                    } else if (msg.arg1 == 100) {
                        mIVPower.setImageResource(R.drawable.volta100);
                    }
                    break;
                // Stores the state the takeoff and selfie buttons read. The takeoff button shows
                // takeoff or land to match, and is hidden when neither is possible.
                case UPUAV.UPUAV_FlyStatus:
                    if (msg.arg1 == UPUAV.CAN_TAKEOFF) {
                        mFlyStatus = UPUAV.CAN_TAKEOFF;
                        mIVTakeoff.setImageResource(R.drawable.takeoff);
                        mIVTakeoff.setVisibility(View.VISIBLE);
                    } else if (msg.arg1 == UPUAV.CAN_LANDING) {
                        mFlyStatus = UPUAV.CAN_LANDING;
                        mIVTakeoff.setImageResource(R.drawable.land);
                        mIVTakeoff.setVisibility(View.VISIBLE);
                    } else if (msg.arg1 == UPUAV.CANNOT_TAKEOFF_AND_LANDING) {
                        mFlyStatus = UPUAV.CANNOT_TAKEOFF_AND_LANDING;
                        mIVTakeoff.setVisibility(View.INVISIBLE);
                    }
                    break;
                // For recording on the aircraft's card the UI waits for these three messages.
                // Local recording updates the UI directly in the click handler instead.
                case UPUAV.UPUAV_RecordStarted:
                    rightSideUIHide();
                    mChRecordTime.setVisibility(View.VISIBLE);
                    mChRecordTime.setBase(SystemClock.elapsedRealtime());
                    mChRecordTime.start();
                    mRecordEnable = true;
                    ToastUtil.showToast(PreviewActivity.this, getString(R.string.start_record), 1000);
                    break;
                case UPUAV.UPUAV_RecordStopped:
                    rightSideUIShow();
                    mChRecordTime.stop();
                    mChRecordTime.setVisibility(View.INVISIBLE);
                    mRecordEnable = false;
                    ToastUtil.showToast(PreviewActivity.this, getString(R.string.stop_record), 1000);
                    break;
                // The UI is always reset. The toast depends on the error code, and an unrecognised
                // code gives no toast.
                case UPUAV.UPUAV_RecordError:
                    rightSideUIShow();
                    mChRecordTime.stop();
                    mChRecordTime.setVisibility(View.INVISIBLE);
                    mRecordEnable = false;
                    if (msg.arg1 == UPUAV.SDCARD_BUSY) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.sdcard_busy), 1000);
                    } else if (msg.arg1 == UPUAV.SDCARD_FULL) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.sdcard_full), 1000);
                    } else if (msg.arg1 == UPUAV.SDCARD_UNKNOWN) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.sdcard_error), 1000);
                    }
                    break;
                case UPUAV.UPUAV_PhotoError:
                    if (msg.arg1 == UPUAV.SDCARD_BUSY) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.sdcard_busy), 1000);
                    } else if (msg.arg1 == UPUAV.SDCARD_FULL) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.sdcard_full), 1000);
                    } else if (msg.arg1 == UPUAV.SDCARD_UNKNOWN) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.sdcard_error), 1000);
                    }
                    break;
                // Sent after the rotation started by the selfie button. It takes a single photo on
                // the card or locally, or reports that no card is present.
                case UPUAV.UPUAV_Rotate_Done: // take a selfie
                    ToastUtil.showToast(PreviewActivity.this,
                            getString(R.string.rotate_done), 1000);
                    if (Constant.mSdcardStatus == UPUAV.PLANE_WITH_SDCARD) {
                        mUPUAV.nativeTakePhoto(1);
                        if (!mVoiceEnable) {
                            mSoundPool.play(1, 1, 1, 0, 0, 1);
                        }
                    } else if (Constant.mSdcardStatus == UPUAV.PLANE_WITHOUT_SDCARD) {
                        ToastUtil.showToast(PreviewActivity.this,
                                getString(R.string.sdcard_without), 2000);
                    } else if (Constant.mSdcardStatus == UPUAV.PLANE_WITHOUT_SDCARD_MODULE) {
                        // Local capture is refused below the same 60 MB free-memory threshold used
                        // elsewhere.
                        if (MemoryUtil.getSystemAvailableSize() < 62914560L) {
                            ToastUtil.showToast(PreviewActivity.this,
                                    getString(R.string.no_memory), 2000);
                        } else {
                            mGLSurfaceView.localTakePicture(1);
                            if (!mVoiceEnable) {
                                mSoundPool.play(1, 1, 1, 0, 0, 1);
                            }
                        }
                    }
                    break;
                // msg.obj carries four floats for the box. It is drawn only while the tracker has
                // reported that it started. The second box below uses updateView2 with 0 as its
                // last argument instead of 1.
                case UPUAV.UPUAV_TrackUpdated:
                    if (mTrackerStatus) {
                        float[] status = (float[]) msg.obj;
                        mGLSurfaceView.updateView(status[0], status[1], status[2], status[3], 1);
                    }
                    break;
                case UPUAV.UPUAV_TrackUpdated_Remote: // second detection box
                    if (mTrackerStatus) {
                        float[] faceStatus = (float[]) msg.obj;
                        mGLSurfaceView.updateView2(faceStatus[0], faceStatus[1], faceStatus[2], faceStatus[3], 0);
                    }
                    break;
                // On start and on stop both boxes are reset with zeros and -1 as the last
                // argument.
                case UPUAV.UPUAV_TrackStarted:
                    mTrackerStatus = true;
                    mGLSurfaceView.updateView(0, 0, 0, 0, -1);
                    mGLSurfaceView.updateView2(0, 0, 0, 0, -1);
                    Log.d(TAG, "tracker status start ...");
                    break;
                case UPUAV.UPUAV_TrackStopped:
                    mTrackerStatus = false;
                    mGLSurfaceView.updateView(0, 0, 0, 0, -1);
                    mGLSurfaceView.updateView2(0, 0, 0, 0, -1);
                    // Losing the target while following alerts the user with an 800 ms vibration
                    // and the notification sound. After a 500 ms pause follow is stopped. In frame
                    // mode the selection frame is shown again, and the sticks are hidden.
                    if (mGLSurfaceView.getTrackDisplay() && mFollowEnable) {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(800);
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        rt.play();

                        CommonUtil.sleep(500);

                        mUPUAV.nativeStopFollow();
                        mIVFollow.setImageResource(R.drawable.toggle_btn_unchecked);
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.stop_follow), 1000);
                        mFollowEnable = false;
                        if (mTrackMode.equals(Constant.VALUE_TrackMode_Frame)) {
                            if (!mGLSurfaceView.getTrackScopeDisplay()) {
                                mGLSurfaceView.setTrackScopeDisplay(true, mLayoutPreview);
                            }
                        }
                        mRemoteControlLayout.setVisibility(View.INVISIBLE);
                    }
                    Log.d(TAG, "tracker status stop ...");
                    break;
                // Follow becomes active here, not in the click handler. The selection frame is
                // hidden and the sticks are shown with the eye icon set to on.
                case UPUAV.UPUAV_FollowStarted:
                    mIVFollow.setImageResource(R.drawable.toggle_btn_checked);
                    mFollowEnable = true;
                    if (mGLSurfaceView.getTrackScopeDisplay()) {
                        mGLSurfaceView.setTrackScopeDisplay(false, mLayoutPreview);
                    }
                    if (mRemoteControlLayout.getVisibility() == View.INVISIBLE) {
                        mRemoteControlLayout.setVisibility(View.VISIBLE);
                        mIVShowRC.setImageResource(R.drawable.on);
                    }
                    ToastUtil.showToast(PreviewActivity.this, getString(R.string.start_follow), 1000);
                    break;
                case UPUAV.UPUAV_FollowStopped:
                    mFollowEnable = false;
                    mIVFollow.setImageResource(R.drawable.toggle_btn_unchecked);
                    ToastUtil.showToast(PreviewActivity.this, getString(R.string.stop_follow), 1500);
                    break;
                // A recognised hand signal takes a single photo through the same storage branches
                // as the shutter, provided the connection is up.
                case UPUAV.UPUAV_DetectorSuccess:
                    if (mConnectStatus != UPUAV.UPUAV_Connected) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.cannot_operate), 1000);
                        return;
                    }
                    if (Constant.mSdcardStatus == UPUAV.PLANE_WITH_SDCARD) {
                        mUPUAV.nativeTakePhoto(1);
                        if (!mVoiceEnable) {
                            mSoundPool.play(1, 1, 1, 0, 0, 1);
                        }
                    } else if (Constant.mSdcardStatus == UPUAV.PLANE_WITHOUT_SDCARD) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.sdcard_without), 2000);
                    } else if (Constant.mSdcardStatus == UPUAV.PLANE_WITHOUT_SDCARD_MODULE) {
                        if (MemoryUtil.getSystemAvailableSize() < 62914560L) {
                            ToastUtil.showToast(PreviewActivity.this, getString(R.string.no_memory), 2000);
                        } else {
                            mGLSurfaceView.localTakePicture(1);
                            if (!mVoiceEnable) {
                                mSoundPool.play(1, 1, 1, 0, 0, 1);
                            }
                        }
                    }
                    break;
                // Shows the photo count chosen in the picture-mode popups.
                case H_PICTURE_MODE:
                    mTVPictureNum.setText(String.valueOf(msg.arg1));
                    break;
                case UPUAV.UPUAV_Headless:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles every button on this screen, dispatching on the view ID. Most cases first require
     * mConnectStatus to be UPUAV_Connected.
     */
    private class MyOnClickListener implements View.OnClickListener {
        /**
         * Remembers the file of the current local recording, so the stop case can hand it to the
         * media scan.
         */
        private File videoFile = null;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens the system Wi-Fi picker through its action string. It needs no connection.
                case R.id.iv_wifi_status:
                    Intent intent = new Intent();
                    intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                    startActivity(intent);
                    break;
                case R.id.iv_pic_num:
                    showPictureModePop();
                    break;
                // Takes mPicNum photos on the card or locally, or reports that no card is present.
                case R.id.iv_takePicture:
                    if (mConnectStatus != UPUAV.UPUAV_Connected) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.cannot_operate), 1000);
                        return;
                    }
                    if (Constant.mSdcardStatus == UPUAV.PLANE_WITH_SDCARD) {
                        mUPUAV.nativeTakePhoto(mPicNum);
                        if (!mVoiceEnable) {
                            // The loop count is mPicNum - 1, so the clip plays mPicNum times. For
                            // example, 3 photos play it once and repeat it twice.
                            mSoundPool.play(1, 1, 1, 0, mPicNum - 1, 1);
                        }
                    } else if (Constant.mSdcardStatus == UPUAV.PLANE_WITHOUT_SDCARD) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.sdcard_without), 2000);
                    } else if (Constant.mSdcardStatus == UPUAV.PLANE_WITHOUT_SDCARD_MODULE) {
                        if (MemoryUtil.getSystemAvailableSize() < 62914560L) {
                            ToastUtil.showToast(PreviewActivity.this, getString(R.string.no_memory), 2000);
                        } else {
                            mGLSurfaceView.localTakePicture(mPicNum);
                            if (!mVoiceEnable) {
                                mSoundPool.play(1, 1, 1, 0, mPicNum - 1, 1);
                            }
                        }
                    }
                    break;
                // Recording on the card is only requested here, and the UI changes when
                // UPUAV_RecordStarted arrives. Local recording writes an .mp4 in DCIM and updates
                // the UI immediately.
                case R.id.iv_startRecord:
                    if (mConnectStatus != UPUAV.UPUAV_Connected) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.cannot_operate), 1000);
                        return;
                    }
                    if (Constant.mSdcardStatus == UPUAV.PLANE_WITH_SDCARD) {
                        mUPUAV.nativeStartRecord();
                    } else if (Constant.mSdcardStatus == UPUAV.PLANE_WITHOUT_SDCARD) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.sdcard_without), 2000);
                    } else if (Constant.mSdcardStatus == UPUAV.PLANE_WITHOUT_SDCARD_MODULE) {
                        if (MemoryUtil.getSystemAvailableSize() < 62914560L) {
                            ToastUtil.showToast(PreviewActivity.this, getString(R.string.no_memory), 2000);
                        } else {
                            videoFile = FileUtil.getVideoFile(Environment.DIRECTORY_DCIM, ".mp4");
                            mUPUAV.nativeStartLocalRecord(videoFile.getAbsolutePath(), 20);
                            rightSideUIHide();
                            mChRecordTime.setVisibility(View.VISIBLE);
                            mChRecordTime.setBase(SystemClock.elapsedRealtime());
                            mChRecordTime.start();
                            mRecordEnable = true;
                            ToastUtil.showToast(PreviewActivity.this, getString(R.string.start_record), 1000);
                            // Starts the memory watchdog, which stops the local recording once
                            // free memory gets low.
                            mUIHandler.post(mMemRunnable);
                        }
                    }
                    break;
                // Card recording waits for UPUAV_RecordStopped. Local recording resets the UI,
                // stops natively and asks for a media scan of videoFile 500 ms later.
                case R.id.iv_stopRecord:
                    if (mConnectStatus != UPUAV.UPUAV_Connected) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.cannot_operate), 1000);
                        return;
                    }
                    if (Constant.mSdcardStatus == UPUAV.PLANE_WITH_SDCARD) {
                        mUPUAV.nativeStopRecord();
                    } else if (Constant.mSdcardStatus == UPUAV.PLANE_WITHOUT_SDCARD) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.sdcard_without), 2000);
                    } else if (Constant.mSdcardStatus == UPUAV.PLANE_WITHOUT_SDCARD_MODULE) {
                        rightSideUIShow();
                        mChRecordTime.stop();
                        mChRecordTime.setVisibility(View.INVISIBLE);
                        mRecordEnable = false;
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.stop_record), 1000);
                        mUPUAV.nativeStopLocalRecord();
                        mUIHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FileUtil.updateMedia(PreviewActivity.this.getApplicationContext(), videoFile);
                            }
                        }, 500);
                    }
                    break;
                case R.id.iv_gallery:
                    Intent intentFile = new Intent(PreviewActivity.this, FileManageActivityNew.class);
                    startActivity(intentFile);
                    break;
                // Toggles stick visibility and switches the eye icon between on and off.
                case R.id.iv_eye:
                    if (mRemoteControlLayout.getVisibility() == View.VISIBLE) {
                        mRemoteControlLayout.setVisibility(View.INVISIBLE);
                        mIVShowRC.setImageResource(R.drawable.off);
                    } else {
                        mRemoteControlLayout.setVisibility(View.VISIBLE);
                        mIVShowRC.setImageResource(R.drawable.on);
                    }
                    break;
                // Sends the calibration command and confirms it with a toast.
                case R.id.iv_calibrate:
                    if (mConnectStatus != UPUAV.UPUAV_Connected) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.cannot_operate), 1000);
                        return;
                    }
                    mUPUAV.nativeRectify();
                    ToastUtil.showToast(PreviewActivity.this, getString(R.string.gyro_calib), 1000);
                    break;
                // Shows the active rollover icon for 2000 ms and then restores it through a
                // delayed runnable.
                case R.id.iv_rollover:
                    if (mConnectStatus != UPUAV.UPUAV_Connected) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.cannot_operate), 1000);
                        return;
                    }
                    mUPUAV.nativeRollover(1);
                    mIVRollover.setImageResource(R.drawable.turnover_on);
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIVRollover.setImageResource(R.drawable.turnover);
                        }
                    }, 2000);
                    ToastUtil.showToast(PreviewActivity.this, getString(R.string.rollover_360), 1000);
                    break;
                // The action depends on the last fly status: takeoff, land, or a refusal toast.
                case R.id.iv_takeoff:
                    if (mConnectStatus != UPUAV.UPUAV_Connected) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.cannot_operate), 1000);
                        return;
                    }
                    if (mFlyStatus == UPUAV.CANNOT_TAKEOFF_AND_LANDING) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.cannot_fly), 1000);
                    } else if (mFlyStatus == UPUAV.CAN_TAKEOFF) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.take_off), 1500);
                        mUPUAV.nativeTakeoff();
                    } else if (mFlyStatus == UPUAV.CAN_LANDING) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.land), 1500);
                        mUPUAV.nativeLand();
                    }
                    break;
                // Turning tracking off stops follow first, then hides the overlay and, in frame
                // mode, the selection frame. After a 500 ms pause native tracking stops. Turning
                // it on shows the overlay, hides the sticks and passes the stored track mode to
                // the surface view.
                case R.id.iv_track:
                    if (mConnectStatus != UPUAV.UPUAV_Connected) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.cannot_operate), 1000);
                        return;
                    }
                    if (mTrackerEnable) {
                        if (mFollowEnable) {
                            mUPUAV.nativeStopFollow();
                            mIVFollow.setImageResource(R.drawable.toggle_btn_unchecked);
                            mFollowEnable = false;
                        }
                        mGLSurfaceView.setTrackDisplay(false);
                        if (mTrackMode.equals(Constant.VALUE_TrackMode_Frame)) {
                            mGLSurfaceView.setTrackScopeDisplay(false, mLayoutPreview);
                        }
                        CommonUtil.sleep(500);
                        mUPUAV.nativeStopTrack();
                        mTrackerEnable = false;
                        mIVTracker.setImageResource(R.drawable.track_start);
                    } else {
                        mGLSurfaceView.setTrackDisplay(true);
                        if (mTrackMode.equals(Constant.VALUE_TrackMode_Frame)) {
                            mGLSurfaceView.setTrackScopeDisplay(true, mLayoutPreview);
                        }
                        mTrackerEnable = true;
                        mRemoteControlLayout.setVisibility(View.INVISIBLE);
                        mIVTracker.setImageResource(R.drawable.track_stop);
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.start_track_indicate), 1000);

                        if (mTrackMode.equals(Constant.VALUE_TrackMode_Frame)) {
                            mGLSurfaceView.setTrackMode(Constant.VALUE_TrackMode_Frame);
                        } else if (mTrackMode.equals(Constant.VALUE_TrackMode_Click)) {
                            mGLSurfaceView.setTrackMode(Constant.VALUE_TrackMode_Click);
                        }
                    }
                    break;
                // Follow needs the tracker toggled on and reported started. The command flips
                // follow, while mFollowEnable itself changes when UPUAV_FollowStarted or
                // UPUAV_FollowStopped arrives.
                case R.id.iv_follow:
                    if (mConnectStatus != UPUAV.UPUAV_Connected) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.cannot_operate), 1000);
                        return;
                    }
                    if (mTrackerEnable) {  // tracker is started
                        if (mTrackerStatus) { // tracker status
                            if (mFollowEnable) {
                                mUPUAV.nativeStopFollow();
                                mIVFollow.setImageResource(R.drawable.toggle_btn_unchecked);
                            } else {
                                mUPUAV.nativeStartFollow();
                                mIVFollow.setImageResource(R.drawable.toggle_btn_checked);

                                mGLSurfaceView.setTrackScopeDisplay(false, mLayoutPreview);
                                mRemoteControlLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtil.showToast(PreviewActivity.this, getString(R.string.start_track_first), 2000);
                        }
                    } else {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.start_track_first), 2000);
                    }
                    break;
                // Rotation is sent only when the last fly status is CAN_LANDING. The photo follows
                // in UPUAV_Rotate_Done.
                case R.id.iv_selfie:
                    if (mConnectStatus != UPUAV.UPUAV_Connected) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.cannot_operate), 1000);
                        return;
                    }
                    if (mFlyStatus == UPUAV.CAN_LANDING) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.selfie), 1000);
                        mUPUAV.nativeRotate180();
                    } else {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.no_takeoff), 1000);
                    }
                    break;
                // The shot fires 3000 ms after the press, while a 4000 ms countdown ticking every
                // 1000 ms fills mTVCountDown. With no card it only shows a toast. In local mode,
                // low memory returns before the countdown starts.
                case R.id.iv_delay_photo:
                    if (mConnectStatus != UPUAV.UPUAV_Connected) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.cannot_operate), 1000);
                        return;
                    }
                    if (Constant.mSdcardStatus == UPUAV.PLANE_WITHOUT_SDCARD) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.sdcard_without), 2000);
                    } else {
                        if (Constant.mSdcardStatus == UPUAV.PLANE_WITH_SDCARD) {
                            mUIHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mUPUAV.nativeTakePhoto(1);
                                    if (!mVoiceEnable) {
                                        mSoundPool.play(1, 1, 1, 0, 0, 1);
                                    }
                                }
                            }, 3000);
                        } else if (Constant.mSdcardStatus == UPUAV.PLANE_WITHOUT_SDCARD_MODULE) {
                            if (MemoryUtil.getSystemAvailableSize() < 62914560L) {
                                ToastUtil.showToast(PreviewActivity.this, getString(R.string.no_memory), 2000);
                                return;
                            }
                            mUIHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mGLSurfaceView.localTakePicture(1);
                                    if (!mVoiceEnable) {
                                        mSoundPool.play(1, 1, 1, 0, 0, 1);
                                    }
                                }
                            }, 3000);
                        }
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.delay_photo), 1000);
                        mTVCountDown.setText("");
                        mTVCountDown.setVisibility(View.VISIBLE);
                        new MyCountTimer(4000, 1000, mTVCountDown, "0").start();
                    }
                    break;
                // Shown only in one flavor. It sends nativeStop when connected.
                case R.id.btn_stop:
                    if (mConnectStatus != UPUAV.UPUAV_Connected) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.cannot_operate), 1000);
                        return;
                    }
                    mUPUAV.nativeStop();
                    break;
                // Settings can be opened only while connected. The next onStart reloads whatever
                // was changed there.
                case R.id.iv_setting:
                    if (mConnectStatus != UPUAV.UPUAV_Connected) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.cannot_operate), 1000);
                        return;
                    }
                    Intent intent2 = new Intent(PreviewActivity.this, SettingActivity.class);
                    startActivity(intent2);
                    break;
                // Toggles headless mode. The flag and icon change before the native call.
                case R.id.iv_head_less:
                    if (mConnectStatus != UPUAV.UPUAV_Connected) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.cannot_operate), 1000);
                        return;
                    }
                    if (!mHeadlessEnable) {
                        mHeadlessEnable = true;
                        mIVHeadless.setImageResource(R.drawable.top_headless_h);
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.start_headless), 1000);
                        mUPUAV.nativeHeadlessOn();
                    } else {
                        mHeadlessEnable = false;
                        mIVHeadless.setImageResource(R.drawable.top_headless);
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.stop_headless), 1000);
                        mUPUAV.nativeHeadlessOff();
                    }
                    break;
                // Turning on registers the sensor listener for accelerometer and magnetic field
                // and forces the default stick layout. In one flavor sensor control also starts at
                // once. Turning off recenters the right knob, unregisters the listener and reloads
                // preferences to restore right-hand mode.
                case R.id.iv_gyro_ctl:
                    if (mConnectStatus != UPUAV.UPUAV_Connected) {
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.cannot_operate), 1000);
                        return;
                    }
                    if (!mGyroCtlEnable) {
                        mGyroCtlEnable = true;
                        mAccelerometerSensorListener = new AccelerometerSensorListener(PreviewActivity.this);
                        mSensorManager.registerListener(mAccelerometerSensorListener, mSensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
                        mSensorManager.registerListener(mAccelerometerSensorListener, mSensorMagnetic, SensorManager.SENSOR_DELAY_UI);
                        if (BuildConfig.FLAVOR.equals("HKV3")) {
                            mAccelerometerSensorListener.startSensorCtl(true);
                        }
                        mIVGyroCtl.setImageResource(R.drawable.top_gyro_ctl_h);
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.start_gyro_ctl), 1000);
                        mRightHandMode = false;
                    } else {
                        mAccelerometerSensorListener.startSensorCtl(false);
                        gyroRemoteControlUI(0, 0);
                        mSensorManager.unregisterListener(mAccelerometerSensorListener);
                        mAccelerometerSensorListener = null;
                        mGyroCtlEnable = false;
                        mIVGyroCtl.setImageResource(R.drawable.top_gyro_ctl);
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.stop_gyro_ctl), 1000);

                        getSettingPreference();
                    }
                    break;
                // Starts or stops native hand detection without checking the connection.
                // Detections arrive as UPUAV_DetectorSuccess.
                case R.id.iv_gesture_recognition:
                    if (!mDetectorEnable) {
                        mUPUAV.nativeHandDetectorStart();
                        mDetectorEnable = true;
                        mIVGesture.setImageResource(R.drawable.gestureon);
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.start_hand_detect), 1000);
                    } else {
                        mUPUAV.nativeHandDetectorStop();
                        mDetectorEnable = false;
                        mIVGesture.setImageResource(R.drawable.gestureoff);
                        ToastUtil.showToast(PreviewActivity.this, getString(R.string.stop_hand_detect), 1000);
                    }
                    break;
                // Opens the help screen. It needs no connection.
                case R.id.iv_help:
                    Intent intentPDF = new Intent(PreviewActivity.this, HelpPDFActivity.class);
                    startActivity(intentPDF);
                    break;
                default:
                    break;
            }
        }
    }

}
