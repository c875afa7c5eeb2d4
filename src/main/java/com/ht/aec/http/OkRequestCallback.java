/*
 * Listener for OkRequest calls whose hooks do nothing until overridden; each hook receives the
 * request id, and onError returns false by default.
 */
package com.ht.aec.http;

import java.io.InputStream;

import okhttp3.Request;

public abstract class OkRequestCallback {
    public void onStart(Request request, int id) {

    }

    public void onCancelled(int id) {

    }

    public void onLoading(float progress, long total, boolean isUploading, int id) {

    }

    public void onSuccess(String response, int id) {

    }
    public void onSuccess(InputStream inputStream, int id) {

    }

    public void onComplete(int id) {

    }

    public boolean onError(String message, int id) {
        return false;
    }

}
