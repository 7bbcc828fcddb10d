package com.mivalia.okhttpdownfile.okhttp.manager;

import com.mivalia.okhttpdownfile.okhttp.bean.OkError;
import com.mivalia.okhttpdownfile.okhttp.callback.IResponseCallback;
import com.mivalia.okhttpdownfile.okhttp.progress.ProgressListener;
import com.mivalia.upuav.app.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads drone files with okhttp into the phone folder of the file manager's page.
 */
public class OkClient {
    /**
     * Page 2 of the file manager holds the drone's photos and page 3 its videos.
     */
    private static final int PAGE_PLANE_PHOTO = 2;
    private static final int PAGE_PLANE_VIDEO = 3;
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The parameters of the running request, whose tag cancels it.
     */
    public static ParamManager okTag;

    /**
     * Saves the url into the page's folder under fileName, or under the url's own file name when
     * fileName is null, reporting progress as it goes. A cancelled download reports nothing and
     * leaves no file.
     */
    public static void download(int page, ParamManager params, String fileName,
                                final IResponseCallback callback, final ProgressListener listener) {
        String folder = page == PAGE_PLANE_VIDEO ? Constant.mVideopath
                : page == PAGE_PLANE_PHOTO ? Constant.mPhotopath : null;
        String url = params.getUrl();
        final File file = new File(folder, fileName != null ? fileName : url.substring(url.lastIndexOf('/') + 1));
        okTag = params;
        Request request = new Request.Builder().url(url).tag(params.getTag()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                file.delete();
                if (!call.isCanceled()) {
                    callback.onError(0, new OkError(0, e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        callback.onError(response.code(), new OkError(response.code(), response.message()));
                        return;
                    }
                    save(response, file, listener);
                    callback.onSuccess(response.code(), file);
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Writes the answer's body to file, reporting the bytes so far, the length and the percent.
     */
    public static void save(Response response, File file, ProgressListener listener) throws IOException {
        file.getParentFile().mkdirs();
        long total = response.body().contentLength();
        long current = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                current += n;
                listener.onProgress(current, total, total > 0 ? current * 100 / total : 0);
            }
        }
    }

    /**
     * Cancels the queued or running requests with this tag.
     */
    public static void cancelRequest(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
