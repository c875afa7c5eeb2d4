package com.ht.aec.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 弹出提示工具
 */
public class ToastUitil {
    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void toastSuccess(Context context, String message, boolean isLong) {
        Toast.makeText(context, "✔ " + message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void toastFail(Context context, String message, boolean isLong) {
        Toast.makeText(context, "✘ " + message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
