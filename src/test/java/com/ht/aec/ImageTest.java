/*
 * Robolectric tests for saving a remote image to the gallery and uploading a photo through the
 * page bridge. They run against a local HTTP server that records each request body into received.
 * The upload path is walked step by step: the action sheet, the picker, its camera, the results
 * handed back, and the page's reply to onBefore. The outcome must then reach the page as a
 * JavaScript event. Downloads and uploads finish off the main thread, so the tests poll for
 * results with Pages.await.
 */
package com.ht.aec;

import static com.ht.aec.Pages.call;
import static com.ht.aec.Pages.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.ht.aec.ui.MainActivity;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Saving an image from the page, and uploading one through the action sheet and the picker. */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MainActivity page = Pages.open("http://www.portal.example/a");
    private final StringBuffer received = new StringBuffer();
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            // Stops at once, without waiting for open exchanges, so the next test can start its
            // own server.
            server.stop(0);
        }
    }

    @Test
    public void saveImageToGallery() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A valid 4 by 4 PNG is served as the image.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        server = Pages.serve(200, png.toByteArray(), received);
        call(page, "ems.saveImage", "{\"url\":\"" + Pages.url(server) + "a.png\"}");
        Pages.await(() -> "保存成功，请打开相册查看".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());

        // The gallery refuses the second image, as without the storage permission.
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"), () -> {
            throw new SecurityException("no storage permission");
        });
        // This save's insert is expected at row 2, whose output stream now throws, so the failure
        // toast must follow.
        call(page, "ems.saveImage", "{\"url\":\"" + Pages.url(server) + "a.png\"}");
        Pages.await(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));

        call(page, "ems.saveImage", "{\"url\":\"ftp://www.portal.example/a.png\"}");
        // An ftp url is rejected before any download, so the error toast is already there right
        // after the call.
        assertEquals("图片地址错误", ShadowToast.getTextOfLatestToast());
    }

    /** The page asks for an upload with the given options after url and field, takes a photo with the camera and allows it. */
    private void upload(int status, String reply, String options) throws Exception {
        server = Pages.serve(status, reply.getBytes("UTF-8"), received);
        call(page, "ems.uploadImage", "{\"url\":\"" + Pages.url(server) + "up\",\"field\":\"photo\"" + options + "}");
        // Item 0 of the sheet is the camera, as the TAKE extra on the picker intent confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Pages.idle();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertTrue(picker.intent.getBooleanExtra("TAKE", false));
        // The picker runs for real and starts the camera with a file uri for the photo.
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, picker.intent).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(grid).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Known bytes are written to the output file so the upload body can be searched for them.
        Files.write(new File(photo.getPath()).toPath(), "PIXELS".getBytes("UTF-8"));
        shadowOf(grid).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        // The picker's result is passed back to the page as if the user had chosen the photo.
        shadowOf(page).receiveResult(picker.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertTrue(js(page).contains("\"ems.onUploadImage.onBefore\""));
        Pages.answer(page, "true");
    }

    @Test
    public void uploadPostsTheImageWithParams() throws Exception {
        upload(200, "{\"status\":true}", ",\"params\":{\"order\":\"7\"}");
        Pages.await(() -> js(page).contains("\"ems.onUploadImage.onSuccess\""));
        assertTrue(js(page).contains("{\\\"status\\\":true}"));
        String body = received.toString();
        assertTrue(body.contains("name=\"photo\"") && body.contains("PIXELS"));
        // The param is its own form part. Its value sits between the blank line after the part
        // headers and the CRLF before the next boundary.
        assertTrue(body.contains("name=\"order\"") && body.contains("\r\n\r\n7\r\n"));
    }

    @Test
    public void uploadWithoutParamsAndErrorStatusReachesThePage() throws Exception {
        upload(500, "boom", "");
        Pages.await(() -> js(page).contains("\"ems.onUploadImage.onError\""));
        // The HTTP status must reach the page in the onError event.
        assertTrue(js(page).contains("500"));
    }

    @Test
    public void cancellingTheSheetReachesThePage() {
        call(page, "ems.uploadImage", "{\"url\":\"http://www.portal.example/up\",\"field\":\"photo\",\"params\":{}}");
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        // No server is started, because cancelling the sheet must report onCancel without sending
        // any request.
        sheet.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Pages.idle();
        assertTrue(js(page).contains("\"ems.onUploadImage.onCancel\""));
    }
}
