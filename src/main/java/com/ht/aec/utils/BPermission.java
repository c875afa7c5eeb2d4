/*
 * Requests Android runtime permissions through AndPermission and passes each result to a single
 * BPermissionInterface. Callers build it with a context, attach the listener with setCallback,
 * then call apply. The listener field is only read when AndPermission reports back, so it must be
 * set before then. Each outcome is reported per permission first, then as the whole list.
 */
package com.ht.aec.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;

import java.util.List;

/**
 * 权限申请，基于AndPermission
 */
public class BPermission {
    private Context nowContext;
    private BPermissionInterface callback;

    public BPermission(Context context) {
        this.nowContext = context;
    }

    /**
     * Returns this so calls chain, as in new BPermission(ctx).setCallback(cb).apply(1, perms).
     * Setting it again replaces the listener for any result not yet delivered.
     */
    public BPermission setCallback(BPermissionInterface callback) {
        this.callback = callback;
        return this;
    }

    public void apply(int requestCode, String... permissions) {
        AndPermission.with(nowContext)
                .requestCode(requestCode)
                .permission(permissions)
                .rationale((code, rationale) -> callback.onBPermissionRationale(code, rationale))
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int code, @NonNull List<String> granted) {
                        // Per-item calls come first. For example, granted [CAMERA, RECORD_AUDIO]
                        // with code 7 gives two onBPermissionItemSuccess calls, then one
                        // onBPermissionSuccess with the same list.
                        for (String each : granted) {
                            callback.onBPermissionItemSuccess(code, each);
                        }
                        callback.onBPermissionSuccess(code, granted);
                    }

                    @Override
                    public void onFailed(int code, @NonNull List<String> denied) {
                        for (String each : denied) {
                            callback.onBPermissionItemError(code, each);
                        }
                        callback.onBPermissionError(code, denied);
                    }
                })
                .start();
    }

    public interface BPermissionInterface {
        void onBPermissionSuccess(int requestCode, @NonNull List<String> list);

        void onBPermissionError(int requestCode, @NonNull List<String> list);

        void onBPermissionItemSuccess(int requestCode, @NonNull String permission);

        void onBPermissionItemError(int requestCode, @NonNull String permission);

        void onBPermissionRationale(int requestCode, Rationale rationale);
    }
}
