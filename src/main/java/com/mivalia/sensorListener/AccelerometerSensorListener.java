/*
 * Turns the latest accelerometer and magnetic-field readings into a device orientation using
 * SensorManager. Once startSensorCtl enables control, it converts tilt relative to the first
 * reading after enabling into a screen coordinate pair for the activity's gyroRemoteControlUI.
 * Each event replaces only the array for its own sensor type, so every orientation is computed
 * from the newest reading of each sensor. Until both sensors have reported, one of the arrays
 * still holds zeros.
 */
package com.mivalia.sensorListener;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.mivalia.upuav.app.PreviewActivity;

/**
 * 加速度与地磁传感器监听
 */
public class AccelerometerSensorListener implements SensorEventListener {
    public static final int H_CHANGE_ACTIVITY_ORITATION = 0x21;
    public static final int ORIENTATION_UNKNOWN = -1;
    private static final int _DATA_X = 0;
    private static final int _DATA_Y = 1;
    private static final int _DATA_Z = 2;
    //触屏中心位置
    private int centerX;
    private int centerY;
    private float roll0;
    private float pitch0;
    private boolean firstTime = true;
    private boolean enableCtl = false;
    private PreviewActivity activity;

    //加速度传感器数据
    float[] accelerometerValues = new float[3];
    //地磁场传感器数据
    float[] magneticFieldValues = new float[3];

    public AccelerometerSensorListener(PreviewActivity activity){
        this.activity = activity;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = new float[3];
        float[] R = new float[9];

        // Each sensor's array is replaced by the event's own array, so the other sensor's last
        // reading stays in place.
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
            magneticFieldValues = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            accelerometerValues = event.values;
        }
        // Computed on every event, but used only when control is enabled.
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
        SensorManager.getOrientation(R, values);
        // getOrientation fills azimuth, pitch and roll in radians at indices 0, 1 and 2. Here
        // index 2 is stored as pitch and index 1 as roll.
        float pitch = values[2];
        float roll = values[1];
        if(enableCtl){
            // The first event after startSensorCtl records the baseline and sends nothing, so
            // later motion is measured from the device's pose at that moment.
            if(firstTime){
                pitch0 = pitch;
                roll0 = roll;
                firstTime = false;
            }else{
                pitch = pitch - pitch0;
                roll = roll - roll0;
                // A change of 0.1 rad becomes 30 here and -30 after negation. That is inside the
                // ±50 dead zone, so it snaps to the centre. A change of 0.2 rad gives -60 and is
                // passed on.
                pitch = pitch*300;
                roll = roll*300;
                pitch = -pitch;
                roll = -roll;
                // The dead zone of ±50 matches about ±0.167 rad of tilt.
                if(pitch > -50 && pitch < 50){
                    pitch = centerY;
                }
                if(roll > -50 && roll < 50){
                    roll = centerX;
                }
                // Roll is sent as x and pitch as y.
                activity.gyroRemoteControlUI((int)roll,(int)pitch );
            }
        }

    }

    /**
     * Resetting firstTime makes the next event capture a new baseline, whether control is being
     * switched on or off.
     */
    public void startSensorCtl(boolean enableCtl){
        this.firstTime = true;
        this.enableCtl = enableCtl;
    }

}
