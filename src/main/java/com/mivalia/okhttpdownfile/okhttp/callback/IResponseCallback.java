/*
 * Completion callbacks for one request: success with its code and result, or failure.
 */
package com.mivalia.okhttpdownfile.okhttp.callback;

import com.mivalia.okhttpdownfile.okhttp.bean.OkError;

public interface IResponseCallback {
    void onSuccess(int code, Object obj);

    void onError(int code, OkError error);
}
