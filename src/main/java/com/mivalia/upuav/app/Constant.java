/*
 * Holds shared constants: the Photo, HighPhoto and Video directories under DCIM/UP_ZX, the
 * SharedPreferences file name and its key names, and the track-mode values. The directories come
 * in two forms. One set is hard-coded under /sdcard. The other is built from
 * Environment.getExternalStorageDirectory.
 */
package com.mivalia.upuav.app;

import android.os.Environment;

import java.io.File;

/**
 * 常量文件
 */
public class Constant {
    public static String mPhotopath = "/sdcard/DCIM/" +"UP_ZX"+ "/Photo/";
    public static String mVideopath = "/sdcard/DCIM/" +"UP_ZX" + "/Video/";
    public static String mPhotoHighpath = "/sdcard/DCIM/" +"UP_ZX"+ "/HighPhoto/";
    public static int mSdcardStatus = 0;
    /**
     * The preference keys below are used inside this preferences file.
     */
    public static final String SP_NAME = "UP_ZX";
    public static final String KEY_FRAMERATE = "frameRate";
    public static final String KEY_BITRATE = "bitRate";
    public static final String KEY_PREVIEW_SIZE = "previewSize";
    public static final String KEY_VOICE = "voice";
    public static final String KEY_ANGLE = "angle";
    public static final String KEY_RIGHTHAND = "rightHand";
    public static final String KEY_TrackMode = "track_mode";
    public static final String VALUE_TrackMode_Frame = "frame";
    public static final String VALUE_TrackMode_Click = "click";

    /**
     * Worked out once, when the class is loaded. Like the /sdcard paths, each ends with a slash so
     * that a file name can be appended directly.
     */
    public static String PHOTO_PATH = Environment.getExternalStorageDirectory().getPath()+ File.separator+"DCIM/"
            + "UP_ZX/Photo/";
    public static String HIGH_PHOTO_PATH = Environment.getExternalStorageDirectory().getPath()+ File.separator+"DCIM/"
            + "UP_ZX/HighPhoto/";
    public static String VIDEO_PATH = Environment.getExternalStorageDirectory().getPath()+ File.separator+"DCIM/"+ "UP_ZX/Video/";
}
