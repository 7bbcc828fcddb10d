package com.mivalia.okhttpdownfile.okhttp.bean;

/**
 * Why a request failed: the HTTP code (0 when no answer came) and a message.
 */
public class OkError {
    private final int code;
    private final String message;

    public OkError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
