/*
 * Sends a multipart form POST with OkHttp and reports each stage to an OkRequestCallback on the
 * main thread. Callers add params and files to one form builder and may set the timeout, then call
 * post. post gives the request a new id, wraps the body so written bytes are counted, posts
 * onStart and enqueues the call. The outcome arrives as onSuccess, onError or onCancelled, each
 * followed by onComplete.
 */
package com.ht.aec.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ht.aec.utils.ToastUitil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 表单上传请求，回调在主线程
 */
public class OkRequest {
    /**
     * Incremented for each post, starting at 1, so callbacks from overlapping requests can be told
     * apart.
     */
    private static int lastId = 0;

    private Context nowContext;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every post on this instance, so parts added before one post are still in the
     * builder for the next.
     */
    private MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
    /**
     * Seconds, used for connect, read and write. post reads it when it builds the client, so set
     * it before posting.
     */
    private int timeout = 30;

    public OkRequest(Context context) {
        this.nowContext = context;
    }

    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    public void addFile(String field, File file) {
        form.addFormDataPart(field, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
    }

    public void addParam(String key, String value) {
        form.addFormDataPart(key, value);
    }

    public void post(String url, final OkRequestCallback callback) {
        final int id = ++lastId;
        // build() throws IllegalStateException when no part has been added.
        final MultipartBody body = form.build();
        // 写出请求体时报告上传进度
        RequestBody progressBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long written = 0;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        // The fraction of the body sent so far; 400 of 1000 bytes gives 0.4. Each
                        // write posts its own onLoading.
                        final float progress = (float) written / total;
                        handler.post(() -> callback.onLoading(progress, total, true, id));
                    }
                });
                // The body writes into the counting sink, and flush pushes the buffered tail
                // through it so the last bytes are counted too.
                body.writeTo(counting);
                counting.flush();
            }
        };
        final Request request = new Request.Builder().url(url).post(progressBody).build();
        // Posted before enqueue, so onStart runs on the main thread ahead of any progress or
        // result callback.
        handler.post(() -> callback.onStart(request, id));

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> {
                    if (call.isCanceled()) {
                        callback.onCancelled(id);
                    } else {
                        error(callback, "网络错误: " + e.getMessage(), id);
                    }
                    callback.onComplete(id);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() blocks, so the body is read on OkHttp's worker thread; only the
                // finished text and the code go to the main thread.
                final String text = response.body().string();
                final int code = response.code();
                handler.post(() -> {
                    if (response.isSuccessful()) {
                        callback.onSuccess(text, id);
                    } else {
                        error(callback, "请求失败: " + code, id);
                    }
                    callback.onComplete(id);
                });
            }
        });
    }

    private void error(OkRequestCallback callback, String message, int id) {
        // If onError returns false, the callback did not handle the error, so a short toast shows
        // the message.
        if (!callback.onError(message, id)) {
            ToastUitil.showShort(nowContext, message);
        }
    }
}
