/*
 * Logs at error level, under the fixed tag unless the caller passes another tag.
 */
package com.ht.aec.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class L {
    private static final String TAG = "aec";

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
