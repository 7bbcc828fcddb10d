package com.mivalia.okhttpdownfile.okhttp.progress;

public interface ProgressListener {
    /**
     * Bytes received so far, the total length, and the percent received (0 to 100).
     */
    void onProgress(long currentBytes, long totalBytes, long percent);
}
