/*
 * Declares a native library's operations as Java native methods and turns the events it reports
 * through postEventFromNative into Handler messages. The static block loads the native libraries
 * when the class is initialised, and the native methods bind against them. A Handler has to be set
 * with setHandler before events arrive; until then each event is logged and discarded. Four cache
 * fields hold the last power bucket, fly status and headless status, so power, fly and headless
 * messages go out only when a value changes; a connect event clears all four.
 */
package com.mivalia.upuavsdk;

import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

public class UPUAV {

    private static final String TAG = "UPUAV";
    public static final int CANNOT_TAKEOFF_AND_LANDING = 0;
    public static final int CAN_TAKEOFF = 1;
    public static final int CAN_LANDING = 2;

    public static final int HEADLESS_OFF = 0;
    public static final int HEADLESS_ON = 1;

    public static final int SDCARD_BUSY = 1;
    public static final int SDCARD_FULL = 2;
    public static final int SDCARD_UNKNOWN = 4;


    public static final int PLANE_WITHOUT_SDCARD = 0x21;
    public static final int PLANE_WITH_SDCARD = 0x22;
    public static final int PLANE_WITHOUT_SDCARD_MODULE = 0x23;

    /**
     * Event codes that arrive as eventType in postEventFromNative; most of them are forwarded
     * unchanged as the message's what.
     */
    public static final int UPUAV_Connected = 0;
    public static final int UPUAV_Connect_Timeout = 1;
    public static final int UPUAV_Connect_Lost = 2;

    public static final int UPUAV_VideoStarted = 3;
    public static final int UPUAV_VideoData = 4;
    public static final int UPUAV_VideoEnd = 5;

    public static final int UPUAV_RecordStarted = 6;
    public static final int UPUAV_RecordStopped = 7;
    public static final int UPUAV_RecordError = 8;

    public static final int UPUAV_PhotoError = 9;
    public static final int UPUAV_Rotate_Done = 10;

    public static final int UPUAV_TrackStarted = 11;
    public static final int UPUAV_TrackStopped = 12;
    public static final int UPUAV_TrackUpdated = 13;
    public static final int UPUAV_TrackLost = 14;

    public static final int UPUAV_FollowStarted = 15;
    public static final int UPUAV_FollowStopped = 16;

    public static final int UPUAV_ControlStatusChanged = 17;
    public static final int UPUAV_DetectorSuccess = 18;
    public static final int UPUAV_TrackUpdated_Remote = 19;

    /**
     * Message what codes for status derived from UPUAV_ControlStatusChanged; their values lie
     * outside 0 to 19, so a handler can tell them apart from the forwarded event codes.
     */
    public static final int UPUAV_Power = 0x30;
    public static final int UPUAV_Rectify = 0x60;
    public static final int UPUAV_FlyStatus = 0x40;
    public static final int UPUAV_Headless = 0x50;

    private Handler handler;
    private long mNativeContext;
    /**
     * -1 means nothing has been reported since the last connect, so the first real value differs
     * from it and is sent.
     */
    private int mCurrentHeadlessStatus = -1;
    private int mCurrentPowerStatus = -1;
    /**
     * mPastPowerStatus is the bucket last sent as UPUAV_Power, and mCurrentPowerStatus is the
     * bucket just computed; they are compared to decide whether to send.
     */
    private int mPastPowerStatus = -1;
    private int mCurrentFlystatus = -1;

    /**
     * Each native method binds to code in the libraries loaded by the static block at the end of
     * the class.
     */
    public native void nativeCreate();
    public native void nativeCreate2(AssetManager am, String modelPath, String configPath);
    public native void nativeDestroy();

    public native void nativeConnect(String IPAdress);
    public native void nativeDisconnect();

    public native void nativeSetSurface(Surface surface);
    public native void nativeReleaseSurface();

    public native void nativeDisplayInit();
    public native void nativeDisplayDraw(int y, int u, int v, int ustride);
    public native void nativeDisplayShutdown();

    public native void nativeRotate180();
    public native void nativeTakePhoto(int resType);

    public native void nativeStartRecord();
    public native void nativeStopRecord();

    public native void nativeStartTrack(float ulx, float uly, float lrx, float lry);
    public native void nativeStartTrackByClick(float clickx, float clicky);
    public native void nativeStopTrack();

    public native void nativeStartFollow();
    public native void nativeStopFollow();

    public native void nativeTakeoff();
    public native void nativeLand();
    public native void nativeStop();
    public native void nativeRollover(int type);

    public native void nativeStartPreview();
    public native void nativeStopPreview();

    public native void nativeRectify();
    public native void nativeMove(int type, int distance, int speed, int degrees);

    public native void nativeHeadlessOn();
    public native void nativeHeadlessOff();

    public native void nativeStartLocalRecord(String path, int format);
    public native void nativeStopLocalRecord();

    public native int nativeGetMajorVersion();
    public native int nativeGetMinorVersion();

    public native String nativeGetPhotoURLs();
    public native int[] nativeGetStorageCapacity();

    public native int nativeSuperPixels(String input, String output);

    public native int nativeHandDetectorCreate(AssetManager am, String handModelPath);
    public native void nativeHandDetectorDestory();
    public native int nativeGetResolution();
    public native int nativeSetResolution(int type);

    public native int nativeSetSSIDAndKey(String SSID, String key);
    public native String[] nativeGetSSIDAndKey();
    public native int nativeResetSSID();
    public native String[] nativeGetVideoURLs();

    //Image parameter

    public native int nativeGetBrightness();
    public native int nativeSetBrightness(int value);

    public native int nativeGetContrast();
    public native int nativeSetContrast(int value);

    public native int nativeGetSharpness();
    public native int nativeSetSharpness(int value);

    public native int nativeGetSaturation();
    public native int nativeSetSaturation(int value);

    public native int nativeGetColorMode();
    public native int nativeSetColorMode(int value);

    public native void nativeHandDetectorStart();
    public native void nativeHandDetectorStop();

    public native int nativeSetTrackPlace(int flag);
    public native int nativeGetTrackPlace();

    /**
     * Replaces the target for all later events; passing null makes postEventFromNative log and
     * discard them.
     */
    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    /**
     * Messages go through Handler.sendMessage, so the receiver runs on the Handler's Looper
     * thread, while the cache fields are read and written on whatever thread calls this method.
     */
    private void postEventFromNative(int eventType, int[] args, float[] data) {

        if (handler == null) {
            Log.d(TAG, "[postEventFromNative] : handler == null");
            return;
        }

        switch(eventType)
        {
            // The message is sent first and then all four caches go to -1, so the next control
            // status reports power, fly and headless again unless a reported value is itself -1.
            case UPUAV_Connected:
                handler.sendEmptyMessage(UPUAV_Connected);
                mCurrentFlystatus = -1;
                mCurrentHeadlessStatus =-1;
                mPastPowerStatus =-1;
                mCurrentPowerStatus =-1;
                break;
            // Only the fly status cache is cleared, so the next fly status is sent again while
            // power and headless are still compared with their last sent values.
            case UPUAV_Connect_Lost:
                handler.sendEmptyMessage(UPUAV_Connect_Lost);
                mCurrentFlystatus = -1;
                break;
            // VideoStarted, VideoEnd and TrackLost send nothing, and UPUAV_Connect_Timeout or any
            // code without a case passes through the switch with no message either.
            case UPUAV_VideoStarted:
                break;
            case UPUAV_VideoData:
                handler.sendEmptyMessage(UPUAV_VideoData);
                break;
            case UPUAV_VideoEnd:
                break;
            case UPUAV_RecordStarted:
                handler.sendEmptyMessage(UPUAV_RecordStarted);
                break;
            case UPUAV_RecordStopped:
                handler.sendEmptyMessage(UPUAV_RecordStopped);
                break;
            case UPUAV_RecordError:
                // The error code in args[0] travels as arg1, so args must hold at least one entry.
                handler.sendMessage(handler.obtainMessage(UPUAV_RecordError, args[0], 0));
                break;
            case UPUAV_PhotoError:
                handler.sendMessage(handler.obtainMessage(UPUAV_PhotoError, args[0], 0));
                break;
            case UPUAV_Rotate_Done:
                handler.sendEmptyMessage(UPUAV_Rotate_Done);
                break;
            case UPUAV_TrackStarted:
                handler.sendEmptyMessage(UPUAV_TrackStarted);
                break;
            case UPUAV_TrackStopped:
                handler.sendEmptyMessage(UPUAV_TrackStopped);
                break;
            case UPUAV_TrackUpdated:
                // The float[] goes into obj as the same array object, and the receiver reads it
                // later on the Handler's thread.
                handler.sendMessage(handler.obtainMessage(UPUAV_TrackUpdated, data));
                break;
            case UPUAV_TrackLost:
                break;
            case UPUAV_FollowStarted:
                handler.sendEmptyMessage(UPUAV_FollowStarted);
                break;
            case UPUAV_FollowStopped:
                handler.sendEmptyMessage(UPUAV_FollowStopped);
                break;
            case UPUAV_ControlStatusChanged:
                // Rounds the level in args[0] up to the next multiple of 20, except that 10 or
                // less gives 0: 35 gives 40, 11 gives 20, 10 gives 0, 100 gives 100. A value above
                // 100 matches no branch and keeps the previous bucket. This case reads args[0] to
                // args[3].
                if(args[0] <= 10)
                    mCurrentPowerStatus =0;
                else if(args[0]>10 && args[0]<=20)
                    mCurrentPowerStatus =20;
                else if(args[0]>20 && args[0]<=40)
                    mCurrentPowerStatus =40;
                else if(args[0]>40 && args[0]<=60)
                    mCurrentPowerStatus =60;
                else if(args[0]>60 && args[0]<=80)
                    mCurrentPowerStatus =80;
                else if(args[0]>80 && args[0]<=100)
                    mCurrentPowerStatus =100;

                // A level moving from 33 to 38 stays in bucket 40 and sends nothing.
                if(mPastPowerStatus != mCurrentPowerStatus)
                {
                    handler.sendMessage(handler.obtainMessage(UPUAV_Power, mCurrentPowerStatus, 0));
                    mPastPowerStatus = mCurrentPowerStatus;
                }

                // The fly status in args[1] goes out as arg1 of UPUAV_FlyStatus only when it
                // changes, and the cache is updated after sending.
                if(mCurrentFlystatus != args[1])
                {
                    handler.sendMessage(handler.obtainMessage(UPUAV_FlyStatus, args[1], 0));
                    mCurrentFlystatus = args[1];
                }

                // Same change check for the headless value in args[2].
                if(mCurrentHeadlessStatus != args[2])
                {
                    handler.sendMessage(handler.obtainMessage(UPUAV_Headless, args[2], 0));
                    mCurrentHeadlessStatus = args[2];
                }

                // Unlike the three values above, args[3] has no cache: any positive value is sent
                // on every event.
                if(args[3]>0)
                    handler.sendMessage(handler.obtainMessage(UPUAV_Rectify, args[3], 0));
                break;
            case UPUAV_DetectorSuccess:
                handler.sendEmptyMessage(UPUAV_DetectorSuccess);
                break;
            case UPUAV_TrackUpdated_Remote:
                handler.sendMessage(handler.obtainMessage(UPUAV_TrackUpdated_Remote, data));
                break;
        }

    }

    //load native libraries
    static {
        // Runs once when the class is initialised, before any of its native methods can be called;
        // upuav_jni loads first, then one build of upcnn.
        System.loadLibrary("upuav_jni");

        // Devices below API level 24 load the CPU build, and 24 or above load the GPU build.
        if (Build.VERSION.SDK_INT < 24) {
            System.loadLibrary("upcnn-cpu");
        } else {
            System.loadLibrary("upcnn-gpu");
        }
    }

}
