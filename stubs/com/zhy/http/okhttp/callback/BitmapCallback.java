/* Stand-in for okhttputils' BitmapCallback (com.zhy.http.okhttp, not served by any registry): called on the main thread. */
package com.zhy.http.okhttp.callback;

import android.graphics.Bitmap;

import okhttp3.Call;

public abstract class BitmapCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(Bitmap response, int id);
}
