/*
 * Shows a two-button confirm dialog and hands the clicked button to the matching callback. The
 * callbacks are only called from the button clicks, so each must be non-null for its button to
 * work.
 */
package com.ht.aec.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框
 */
public class ModelDialog {
    public static void confirm(Context context, String title, String message, final ModelDialogCallBack ok, final ModelDialogCallBack cancel, String okText, String cancelText) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, (dialog, which) -> ok.onCallback(dialog, which))
                .setNegativeButton(cancelText, (dialog, which) -> cancel.onCallback(dialog, which))
                .show();
    }

    public static abstract class ModelDialogCallBack {
        /**
         * Receives the dialog and the constant of the clicked button.
         */
        protected abstract boolean onCallback(DialogInterface dialog, int which);
    }
}
