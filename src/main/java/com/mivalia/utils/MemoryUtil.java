package com.mivalia.utils;

import android.os.Environment;
import android.os.StatFs;

public class MemoryUtil {

    /**
     * Free bytes on the external storage, where photos and videos are written.
     */
    public static long getSystemAvailableSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }
}
