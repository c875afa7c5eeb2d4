/*
 * Small static helpers for the app's package info, null-safe strings and copying to the clipboard.
 */
package com.ht.aec.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 常用工具
 */
public class Common {
    public static PackageInfo getAppInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is installed while the app runs, so a failed lookup is
            // rethrown unchecked instead of being returned as null.
            throw new IllegalStateException(e);
        }
    }

    public static String getAppVersionName(Context context) {
        return getAppInfo(context).versionName;
    }

    public static String string(String s) {
        return s == null ? "" : s;
    }

    public static void copy(Context context, String content, String message) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is fixed; the toast that follows shows the caller's message.
        clipboard.setPrimaryClip(ClipData.newPlainText("content", content));
        ToastUitil.showShort(context, message);
    }
}
