/*
 * Runs batches of HTTP requests for a list of files. Each batch gets its own new thread and sends
 * its requests one at a time through a shared OkHttp client. deleteFiles sends a DELETE per file,
 * and downloadFiles fetches each URL and saves it with OkClient.save, reporting start, progress
 * and result. Callbacks run on the worker thread, so callers that touch views must switch threads
 * themselves, and two batches started together run at the same time.
 */
package com.mivalia.upuav.utils;

import com.mivalia.okhttpdownfile.okhttp.manager.OkClient;
import com.mivalia.okhttpdownfile.okhttp.progress.ProgressListener;
import com.mivalia.upuav.bean.FileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Deletes and downloads drone files over HTTP, one after the other on a worker thread, with a
 * callback for each step.
 */
public class HttpUtil {
    /**
     * Callback states; a STATE_PROGRESS call carries the current percent, and the others carry the
     * counts so far.
     */
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_PROGRESS = 3;
    public static final int STATE_START = 4;

    private final OkHttpClient mClient = new OkHttpClient();

    public interface HttpUtilDeleteCallback {
        void deleteCallback(int state, int total, int success, int failed, String url);
    }

    public interface HttpUtilDownloadCallback {
        void downloadCallback(int state, int total, int success, int failed, int progress, String url);
    }

    /**
     * Sends an HTTP DELETE for each file; state 1 when the drone deleted it, 2 when not.
     */
    public void deleteFiles(List<FileInfo> files, final HttpUtilDeleteCallback callback) {
        // Copied up front so that later changes to the caller's list do not affect the running
        // loop.
        final List<FileInfo> list = new ArrayList<FileInfo>(files);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int success = 0;
                int failed = 0;
                for (FileInfo file : list) {
                    Request request = new Request.Builder().url(file.getUrl()).delete().build();
                    boolean deleted;
                    // A non-2xx answer and a network error both count as failed;
                    // try-with-resources closes each response.
                    try (Response response = mClient.newCall(request).execute()) {
                        deleted = response.isSuccessful();
                    } catch (IOException e) {
                        deleted = false;
                    }
                    if (deleted) {
                        success++;
                    } else {
                        failed++;
                    }
                    // Reported after each file with the running totals: for 3 files where the
                    // second fails, the calls carry (1,0), (1,1), (2,1).
                    callback.deleteCallback(deleted ? STATE_SUCCESS : STATE_FAILED, list.size(), success, failed, file.getUrl());
                }
            }
        }).start();
    }

    /**
     * Saves each file into path under its file name: state 4 when a file starts, 3 with its
     * percent, then 1 when it is saved or 2 when it failed.
     */
    public void downloadFiles(List<FileInfo> files, final String path, final HttpUtilDownloadCallback callback) {
        final List<FileInfo> list = new ArrayList<FileInfo>(files);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int success = 0;
                int failed = 0;
                for (FileInfo file : list) {
                    callback.downloadCallback(STATE_START, list.size(), success, failed, 0, file.getUrl());
                    try {
                        // The target is getFileName inside path. success and failed are passed as
                        // they stand, so progress calls show the counts from before this file.
                        download(file.getUrl(), new File(path, file.getFileName()), list.size(), success, failed, callback);
                        // Counted only when download returns without throwing, then reported with
                        // progress 100.
                        success++;
                        callback.downloadCallback(STATE_SUCCESS, list.size(), success, failed, 100, file.getUrl());
                    } catch (IOException e) {
                        // Any IOException, including one raised for a non-2xx status, counts the
                        // file as failed, and the loop moves on to the next file.
                        failed++;
                        callback.downloadCallback(STATE_FAILED, list.size(), success, failed, 0, file.getUrl());
                    }
                }
            }
        }).start();
    }

    private void download(final String url, File target, final int total, final int success, final int failed,
                          final HttpUtilDownloadCallback callback) throws IOException {
        try (Response response = mClient.newCall(new Request.Builder().url(url).build()).execute()) {
            // Turns a non-2xx answer into an IOException, so the caller's catch counts it as
            // failed.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // OkClient.save creates the parent folders, writes the body and reports the percent,
            // which is 0 when the length is unknown.
            OkClient.save(response, target, new ProgressListener() {
                @Override
                public void onProgress(long currentBytes, long totalBytes, long percent) {
                    // save keeps the percent between 0 and 100, so narrowing the long to int loses
                    // nothing.
                    callback.downloadCallback(STATE_PROGRESS, total, success, failed, (int) percent, url);
                }
            });
        }
    }
}
