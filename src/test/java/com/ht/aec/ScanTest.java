/*
 * Follows two paths end to end under Robolectric. In the first, the page asks for a scan through
 * the bridge and ScanActivity decodes a made-up camera frame, and its result reaches the page as a
 * bridge message. In the second, a scheme link opened from outside passes through LoadActivity to
 * MainActivity. MainActivity hands the link to the page only after the page has finished loading.
 */
package com.ht.aec;

import static com.ht.aec.Pages.js;
import static com.ht.aec.Pages.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ht.aec.ui.LoadActivity;
import com.ht.aec.ui.MainActivity;
import com.ht.aec.ui.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** QR scan from the page, and scheme links handed to the page. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void qrCodeReachesThePage() throws Exception {
        // With the permission already granted, the test expects ScanActivity to start straight
        // away, with no permission prompt in between.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity page = Pages.open("http://www.portal.example/a");
        Pages.call(page, "ems.onScan", "{}");
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        // Builds the scan screen from the exact intent the page started, so it gets the same
        // extras.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();

        int size = 240;
        // Reads the activity's private camera field by reflection so its preview size can match
        // the frame built below.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size, size);
        camera.setParameters(parameters);
        BitMatrix code = new QRCodeWriter().encode("aec://order/7", BarcodeFormat.QR_CODE, size, size);
        // Sized as a YUV 4:2:0 preview frame: 240 * 240 luminance bytes, then half as many chroma
        // bytes, 86400 in all. Only the luminance plane is filled, and the chroma bytes stay zero.
        byte[] frame = new byte[size * size * 3 / 2];
        for (int i = 0; i < size * size; i++) {
            // Dark modules become luminance 0 and light ones 255. i % size is the column and i /
            // size the row, so i = 241 is column 1 of row 1.
            frame[i] = (byte) (code.get(i % size, i / size) ? 0 : 255);
        }
        // Hands the frame to the camera's preview callback as if the camera had produced it.
        shadowOf(camera).invokePreviewCallback(frame);

        assertTrue(scan.isFinishing());
        assertEquals(1, shadowOf(scan).getResultIntent().getIntExtra("result_type", 0));
        // Delivers the scan result to the page as the answer to the page's request, as Android
        // would when ScanActivity finishes.
        shadowOf(page).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // The expected text writes each slash of the code escaped as \/.
        assertTrue(js(page).contains("\"ems.openScan.onSuccess\",\"args\":[\"aec:\\/\\/order\\/7\"]"));
    }

    @Test
    public void schemeLinkReachesThePageOnceLoaded() {
        Uri link = Uri.parse("aec://scan?code=42");
        // Opens LoadActivity with the link as a VIEW intent; it is expected to finish and pass the
        // link on in the intent it starts.
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        assertTrue(load.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(link, next.getData());

        MainActivity page = Pages.open(next);
        // Even when started by a link, the page loads the portal root and not the link itself.
        assertEquals("http://www.portal.example/", web(page).getLastLoadedUrl());
        WebView view = Pages.view(page);
        // Robolectric's web view loads nothing and fires no page callbacks by itself. So the test
        // calls onPageFinished on the app's own client, and the link is expected in the page's
        // messages only after that.
        web(page).getWebViewClient().onPageFinished(view, "http://www.portal.example/");
        assertTrue(js(page).contains("\"ems.onPassiveScan\",\"args\":[\"aec:\\/\\/scan?code=42\"]"));
    }
}
