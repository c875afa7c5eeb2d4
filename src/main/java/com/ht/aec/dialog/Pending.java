/*
 * Keeps a single loading dialog for the whole app, shown over whichever activity was last passed
 * to setActivity; BaseActivity passes each page in onResume.
 */
package com.ht.aec.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载框，显示在当前页面上
 */
public class Pending {
    @SuppressLint("StaticFieldLeak")
    private static Activity nowActivity;
    private static ProgressDialog dialog;

    public static void setActivity(Activity activity) {
        nowActivity = activity;
    }

    public static void showPending(String message, boolean cancelable) {
        // A dialog left over on another activity is dismissed and replaced, so the indicator moves
        // to the current page.
        if (dialog == null || dialog.getOwnerActivity() != nowActivity) {
            hidePending();
            dialog = new ProgressDialog(nowActivity);
            dialog.setOwnerActivity(nowActivity);
        }
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void hidePending() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
