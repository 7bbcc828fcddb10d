/*
 * Stand-in for the OkGo HTTP library (com.lzy.okgo), which no registry here serves: the few
 * members the app calls, doing the real request with okhttp and calling back on the main thread.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    static final OkHttpClient client = new OkHttpClient();

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<T>(client, url);
    }
}
