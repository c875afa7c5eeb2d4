/*
 * Static wrapper around one private SharedPreferences file that reads and writes strings, ints,
 * longs and booleans by key. init must run first, and every method then shares the context it
 * stores. The readers catch any exception, including the NullPointerException from a missing init,
 * and return their default. The writers and clear do not catch, so they throw instead. Writes use
 * apply, so later reads see the new value at once while the disk write finishes in the background.
 */
package com.ht.aec.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 本地存储工具
 *
 */
@SuppressLint ("NewApi")
public class SPUtil {

    @SuppressLint ("StaticFieldLeak")
    protected static Context context;

    public static void init(Context mContext) {
        context = mContext;
    }

    /**
     * 从SharedPreferences中读取String
     *
     * @param key //键名
     * @return //返回值
     */
    public static String getString(String key, String def) {
        // Starts as def, so if the file cannot be opened the caller's default comes back.
        String value = def;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("CloudPhone", Context.MODE_PRIVATE);
            value = sharedPreferences.getString(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 从SharedPreferences中读取String
     *
     * @param key //键名
     * @return //返回值
     */
    public static String getString(String key) {
        // A missing key reads as "".
        return getString(key, "");
    }

    /**
     * 向SharedPreferences中写入String
     *
     * @param key   //键名
     * @param value //值
     */
    public static void putString(String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("CloudPhone",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(key, value);
        // apply returns without waiting for the disk write and reports no failure; the same holds
        // for the other writers.
        editor.apply();

    }


    /**
     * 向SharedPreferences中写入int
     *
     * @param key   //键名
     * @param value //值
     */
    public static void putInt(String key, int value) {
        SharedPreferences sp = context.getSharedPreferences("CloudPhone",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * 从SharedPreferences中读取int
     *
     * @param key //键名
     * @return //返回默认值0
     */
    public static int getInt(String key) {
        // A missing key or any exception gives 0, and the exception is discarded without logging,
        // so a stored 0 and an absent key look the same.
        int i = 0;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("CloudPhone", Context.MODE_PRIVATE);
            i = sharedPreferences.getInt(key, 0);
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * 向SharedPreferences中写入long
     *
     * @param key   //键名
     * @param value //值
     */
    public static void putLong(String key, long value) {
        SharedPreferences sp = context.getSharedPreferences("CloudPhone",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * 从SharedPreferences中读取long
     *
     * @param key //键名
     * @return //返回默认值0
     */
    public static long getLong(String key) {
        // Same rule as getInt: a missing key or any swallowed exception returns 0.
        long i = 0;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("CloudPhone", Context.MODE_PRIVATE);
            i = sharedPreferences.getLong(key, 0);
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * 向SharedPreferences中写入boolean
     *
     * @param key   //键名
     * @param value //值
     */
    public static void putBoolean(String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("CloudPhone",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * 从SharedPreferences中读取boolean
     *
     * @param key //键名
     * @return //返回默认值false
     */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    // The parameter b is both the default and the result: on a missing key or an exception, the
    // caller's value comes back unchanged.
    public static boolean getBoolean(String key, boolean b) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("CloudPhone", Context.MODE_PRIVATE);
            b = sharedPreferences.getBoolean(key, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * 清除所有数据
     */
    @SuppressLint ("NewApi")
    public static void clear() {
        // Removes every key in this one preferences file, whichever feature wrote it; other
        // preferences files are untouched.
        SharedPreferences sharedPreferences = context.getSharedPreferences("CloudPhone", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

}
