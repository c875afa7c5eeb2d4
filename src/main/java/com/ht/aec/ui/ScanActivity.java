/*
 * Scans a QR code from the camera preview and returns it to the caller. onCreate opens the camera,
 * and the preview starts once the surface exists. Each frame's luminance is then handed to ZXing
 * until one frame decodes. finishWith sets RESULT_OK in both outcomes: result_type 1 with the text
 * in result_string is a success, and 2 with no text means the camera could not be opened or
 * attached.
 */
package com.ht.aec.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ht.aec.utils.L;

import java.io.IOException;

/**
 * 二维码扫描：相机预览，解析NV21帧
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            L.e("打开相机失败", e.toString());
        }
        if (camera == null) {
            // Returning here skips registering the callbacks, so surfaceCreated never runs with a
            // null camera.
            finishWith(2, null);
            return;
        }
        camera.setPreviewCallback(this);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            finishWith(2, null);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Only the first width times height bytes, the luminance plane of the frame, are read. The
        // whole preview is the crop area and it is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Cleared before finishing so later frames cannot decode and call finishWith a second
            // time.
            camera.setPreviewCallback(null);
            finishWith(1, text);
        } catch (ReaderException e) {
            // 本帧没有二维码，等下一帧
        }
    }

    private void finishWith(int type, String text) {
        Intent data = new Intent();
        data.putExtra("result_type", type);
        data.putExtra("result_string", text);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }
        super.onDestroy();
    }
}
