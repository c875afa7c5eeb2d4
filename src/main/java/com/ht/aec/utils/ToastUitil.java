/*
 * Shows toasts from any thread by posting to the main looper; the success and failure variants add
 * a check or cross mark in front.
 */
package com.ht.aec.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 弹出提示工具
 */
public class ToastUitil {
    public static void showShort(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void toastSuccess(Context context, String message, boolean isLong) {
        show(context, "✔ " + message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void toastFail(Context context, String message, boolean isLong) {
        show(context, "✘ " + message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    // 页面的JS调用不在主线程，提示统一在主线程弹出
    private static void show(Context context, String message, int duration) {
        // A new Handler is made for each call. The toast appears when the main thread reaches the
        // posted task, not before show returns.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, duration).show());
    }
}
