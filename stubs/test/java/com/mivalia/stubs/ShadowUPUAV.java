package com.mivalia.stubs;

import android.os.Handler;
import android.os.Looper;

import com.mivalia.upuavsdk.UPUAV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Stand-in for the drone vendor's native SDK library (upuav_jni, upcnn), which talks to the drone
 * over Wi-Fi. A Robolectric shadow of UPUAV: its static block loads no library, and it sends
 * events as the native library does, through UPUAV's own postEventFromNative. It links to the
 * Drone stand-in running at the address given to nativeConnect; the display calls draw nothing,
 * as the renderer is the host's.
 */
@Implements(UPUAV.class)
public class ShadowUPUAV {
    static final long FRAME_INTERVAL_MS = 100;
    static final long TURN_MS = 1000;

    @RealObject
    private UPUAV realUPUAV;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Drone drone;
    private String address;
    private boolean previewing;
    private OutputStream localRecord;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (localRecord != null) {
                write(localRecord, new byte[1024]);
            }
            post(UPUAV.UPUAV_VideoData, null, null);
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    /**
     * Robolectric runs this empty body in place of UPUAV's static initializer, so none of UPUAV's
     * own static block runs under this shadow.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    void post(int type, int[] args, float[] data) {
        ReflectionHelpers.callInstanceMethod(realUPUAV, "postEventFromNative",
                ClassParameter.from(int.class, type),
                ClassParameter.from(int[].class, args),
                ClassParameter.from(float[].class, data));
    }

    boolean isPreviewing() {
        return previewing;
    }

    void linkLost() {
        nativeStopPreview();
        drone = null;
        post(UPUAV.UPUAV_Connect_Lost, null, null);
    }

    @Implementation
    protected void nativeConnect(String ip) {
        Drone found = Drone.at(ip);
        if (found == null) {
            return;
        }
        drone = found;
        address = ip;
        drone.link(this);
        post(UPUAV.UPUAV_Connected, null, null);
        drone.sendStatus();
    }

    @Implementation
    protected void nativeDisconnect() {
        nativeStopPreview();
        if (drone != null) {
            drone.unlink(this);
            drone = null;
        }
    }

    @Implementation
    protected void nativeStartPreview() {
        if (drone != null && !previewing) {
            previewing = true;
            handler.postDelayed(frame, FRAME_INTERVAL_MS);
        }
    }

    @Implementation
    protected void nativeStopPreview() {
        previewing = false;
        handler.removeCallbacks(frame);
    }

    @Implementation
    protected int nativeGetResolution() {
        return drone != null ? Drone.CAMERA_WIDTH : 0;
    }

    @Implementation
    protected int[] nativeGetStorageCapacity() {
        return drone != null ? drone.storageCapacity() : new int[]{0, 0, 0};
    }

    @Implementation
    protected void nativeTakeoff() {
        if (drone != null) {
            drone.setFlyStatus(UPUAV.CAN_LANDING);
        }
    }

    @Implementation
    protected void nativeLand() {
        if (drone != null) {
            drone.setFlyStatus(UPUAV.CAN_TAKEOFF);
        }
    }

    @Implementation
    protected void nativeStop() {
        if (drone != null) {
            drone.setFlyStatus(UPUAV.CAN_TAKEOFF);
        }
    }

    @Implementation
    protected void nativeHeadlessOn() {
        if (drone != null) {
            drone.setHeadless(UPUAV.HEADLESS_ON);
        }
    }

    @Implementation
    protected void nativeHeadlessOff() {
        if (drone != null) {
            drone.setHeadless(UPUAV.HEADLESS_OFF);
        }
    }

    @Implementation
    protected void nativeMove(int roll, int pitch, int throttle, int yaw) {
        if (drone != null) {
            drone.moves.add(new int[]{roll, pitch, throttle, yaw});
        }
    }

    @Implementation
    protected void nativeRectify() {
        if (drone != null) {
            drone.rectifies++;
        }
    }

    @Implementation
    protected void nativeRollover(int type) {
        if (drone != null) {
            drone.rollovers++;
        }
    }

    @Implementation
    protected void nativeRotate180() {
        if (drone != null) {
            drone.turns++;
            handler.postDelayed(() -> post(UPUAV.UPUAV_Rotate_Done, null, null), TURN_MS);
        }
    }

    @Implementation
    protected void nativeStartTrack(float ulx, float uly, float lrx, float lry) {
        if (drone != null) {
            drone.setTracking(true);
            post(UPUAV.UPUAV_TrackStarted, null, null);
            post(UPUAV.UPUAV_TrackUpdated, null, new float[]{ulx, uly, lrx, lry});
        }
    }

    @Implementation
    protected void nativeStartTrackByClick(float clickx, float clicky) {
        float half = 0.1f;
        nativeStartTrack(Math.max(0, clickx - half), Math.max(0, clicky - half),
                Math.min(1, clickx + half), Math.min(1, clicky + half));
    }

    @Implementation
    protected void nativeStopTrack() {
        if (drone != null) {
            drone.setTracking(false);
            post(UPUAV.UPUAV_TrackStopped, null, null);
        }
    }

    @Implementation
    protected void nativeStartFollow() {
        if (drone != null) {
            drone.setFollowing(true);
            post(UPUAV.UPUAV_FollowStarted, null, null);
        }
    }

    @Implementation
    protected void nativeStopFollow() {
        if (drone != null) {
            drone.setFollowing(false);
            post(UPUAV.UPUAV_FollowStopped, null, null);
        }
    }

    @Implementation
    protected void nativeTakePhoto(int resType) {
        if (drone != null) {
            try {
                drone.takePhotos(resType);
            } catch (IOException e) {
                post(UPUAV.UPUAV_PhotoError, new int[]{UPUAV.SDCARD_UNKNOWN}, null);
            }
        }
    }

    @Implementation
    protected void nativeStartRecord() {
        if (drone != null) {
            if (drone.hasCard()) {
                post(UPUAV.UPUAV_RecordStarted, null, null);
            } else {
                post(UPUAV.UPUAV_RecordError, new int[]{UPUAV.SDCARD_UNKNOWN}, null);
            }
        }
    }

    @Implementation
    protected void nativeStopRecord() {
        if (drone != null) {
            try {
                drone.saveVideo(new byte[64 * 1024]);
                post(UPUAV.UPUAV_RecordStopped, null, null);
            } catch (IOException e) {
                post(UPUAV.UPUAV_RecordError, new int[]{UPUAV.SDCARD_UNKNOWN}, null);
            }
        }
    }

    /** Records the drone's stream into a video file on the phone, a frame at a time. */
    @Implementation
    protected void nativeStartLocalRecord(String path, int format) {
        try {
            localRecord = new FileOutputStream(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Implementation
    protected void nativeStopLocalRecord() {
        if (localRecord != null) {
            try {
                localRecord.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            localRecord = null;
        }
    }

    private static void write(OutputStream out, byte[] bytes) {
        try {
            out.write(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Implementation
    protected String nativeGetPhotoURLs() {
        return drone != null ? drone.photoURLs(address) : null;
    }

    @Implementation
    protected String[] nativeGetVideoURLs() {
        return drone != null ? drone.videoURLs(address) : new String[]{null, null};
    }

    /**
     * Stands in for the SDK's super-resolution: the photo scaled up two times, 1 when written.
     */
    @Implementation
    protected int nativeSuperPixels(String input, String output) {
        return Drone.scaleUp(new File(input), new File(output)) ? 1 : 0;
    }

    @Implementation
    protected void nativeHandDetectorStart() {
        if (drone != null) {
            drone.setHandDetector(true);
        }
    }

    @Implementation
    protected void nativeHandDetectorStop() {
        if (drone != null) {
            drone.setHandDetector(false);
        }
    }
}
