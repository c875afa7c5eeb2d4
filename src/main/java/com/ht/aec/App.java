/*
 * Initialises SPUtil with this Application when the process starts, before any activity is
 * created.
 */
package com.ht.aec;

import android.app.Application;

import com.ht.aec.utils.SPUtil;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SPUtil.init(this);
    }
}
