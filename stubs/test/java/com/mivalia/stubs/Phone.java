package com.mivalia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * The phone's part of the start, on Robolectric's phone: joined to the drone's Wi-Fi, whose DHCP
 * server is the drone stand-in's address, with free space on its shared storage and the
 * accelerometer and magnetic sensors and a notification sound.
 */
public class Phone {
    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The phone's shared storage, as on a phone: one folder for as long as the app's classes live
     * (Constant keeps the paths it read at start), with the public folders (DCIM) in it. Each
     * setUp empties it, as a new phone.
     */
    private static final File SHARED_STORAGE = new File("target/phone-storage").getAbsoluteFile();

    public static void setUp(long freeBytes) {
        Application app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        // 127.0.0.1, lowest byte first as Android stores it.
        dhcp.serverAddress = 0x0100007F;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        empty(SHARED_STORAGE);
        ShadowEnvironment.setExternalStorageDirectory(SHARED_STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(SHARED_STORAGE.toPath());
        setFreeSpace(freeBytes);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // The phone's notification sound, half a second long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    public static void setFreeSpace(long bytes) {
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
    }

    private static void empty(File folder) {
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            empty(files[i]);
            files[i].delete();
        }
    }

    /** The user has granted storage access. */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }
}
