/*
 * Stand-in for okhttputils (com.zhy.http.okhttp, not served by any registry), on okhttp3: a GET
 * with its timeouts whose body is decoded with BitmapFactory, answered on the main thread.
 */
package com.zhy.http.okhttp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Builds a one-off OkHttp GET with optional timeouts and posts the decoded Bitmap, or the
 * IOException, to a BitmapCallback on the main thread.
 */
public class OkHttpUtils {
    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private final Request.Builder request = new Request.Builder();

        public GetBuilder url(String url) {
            request.url(url);
            return this;
        }

        public GetBuilder tag(Object tag) {
            request.tag(tag);
            return this;
        }

        public RequestCall build() {
            return new RequestCall(request.build());
        }
    }

    public static class RequestCall {
        private final Request request;
        private final OkHttpClient.Builder client = new OkHttpClient.Builder();

        RequestCall(Request request) {
            this.request = request;
        }

        public RequestCall connTimeOut(long ms) {
            client.connectTimeout(ms, TimeUnit.MILLISECONDS);
            return this;
        }

        public RequestCall readTimeOut(long ms) {
            client.readTimeout(ms, TimeUnit.MILLISECONDS);
            return this;
        }

        public RequestCall writeTimeOut(long ms) {
            client.writeTimeout(ms, TimeUnit.MILLISECONDS);
            return this;
        }

        public void execute(final BitmapCallback callback) {
            final Handler handler = new Handler(Looper.getMainLooper());
            client.build().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.post(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    final Bitmap bitmap;
                    try (ResponseBody body = response.body()) {
                        bitmap = BitmapFactory.decodeStream(body.byteStream());
                    }
                    handler.post(() -> callback.onResponse(bitmap, 0));
                }
            });
        }
    }
}
