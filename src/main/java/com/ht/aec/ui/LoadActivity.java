/*
 * Splash screen that shows the app version and then hands off to MainActivity. A launch that
 * carries a data URI is forwarded at once to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, and this
 * activity finishes. Otherwise READ_PHONE_STATE is requested through BPermission with request code
 * 1. The request can be granted, denied, or the rationale dialog cancelled; each of these calls
 * go(), which waits 1500 ms, opens MainActivity single-top and finishes. The rationale dialog's
 * confirm button resumes the pending request rather than moving on.
 */
package com.ht.aec.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.ht.aec.R;
import com.ht.aec.base.BaseActivity;
import com.ht.aec.dialog.ModelDialog;
import com.ht.aec.utils.BPermission;
import com.ht.aec.utils.Common;
import com.yanzhenjie.permission.Rationale;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoadActivity extends BaseActivity implements BPermission.BPermissionInterface {

    @Override
    protected int getLayoutContent() {
        return R.layout.load_activity;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        // The splash layout is shown without the shared header bar.
        setHeaderBar(false);

        TextView version = findViewById(R.id.version);
        version.setText("V" + Common.getAppVersionName(nowContext));

        // 通过Scheme启动时直接转交给MainActivity
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // A non-null URI means another app or link started this activity, so the permission
        // request and delay are skipped and the URI is passed on unchanged.
        if (uri != null) {
            intent = new Intent(LoadActivity.this, MainActivity.class);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // Success and error both call go(), so the splash moves on whether or not the
            // permission is granted.
            new BPermission(nowContext).setCallback(this).apply(1, Manifest.permission.READ_PHONE_STATE);
        }
    }

    private void go() {
        // A Timer runs its task on its own background thread, and each call creates a new one.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                goSingleTopActivity(MainActivity.class);
                finish();
                // The timer is cancelled after its single run so its thread ends.
                timer.cancel();
            }
        }, 1500);
    }

    @Override
    public void onBPermissionSuccess(int requestCode, @NonNull List<String> list) {
        go();
    }

    @Override
    public void onBPermissionError(int requestCode, @NonNull List<String> list) {
        go();
    }

    @Override
    public void onBPermissionItemSuccess(int requestCode, @NonNull String permission) {

    }

    @Override
    public void onBPermissionItemError(int requestCode, @NonNull String permission) {

    }

    @Override
    public void onBPermissionRationale(int requestCode, final Rationale rationale) {
        // Confirm resumes the permission request. Cancel calls go(), so the app still continues
        // without the permission.
        ModelDialog.confirm(nowContext, "权限提示", "系统无法获取您的权限，将无法提供完善的使用体验", new ModelDialog.ModelDialogCallBack() {
            @Override
            protected boolean onCallback(DialogInterface dialog, int which) {
                rationale.resume();
                return true;
            }
        }, new ModelDialog.ModelDialogCallBack() {
            @Override
            protected boolean onCallback(DialogInterface dialog, int which) {
                go();
                return false;
            }
        }, "重新申请", "取消");
    }
}
