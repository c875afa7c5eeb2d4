/*
 * Tests the splash page, LoadActivity. It asks for the phone state permission through
 * AndPermission, shows the app version, and starts MainActivity after a delay. It does this
 * whether the permission is granted, denied, or declined after its rationale dialog. The tests
 * build AndPermission's own PermissionActivity by hand, so each branch of its request can be
 * played out.
 */
package com.ht.aec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.ht.aec.ui.LoadActivity;
import com.ht.aec.ui.MainActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private LoadActivity launch() {
        // Uses the launcher intent, as the system would when starting the app.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LoadActivity.class, launcher).setup().get();
    }

    /** AndPermission's own pages: the first checks for a rationale, the second asks the system. */
    private PermissionActivity ask() {
        PermissionActivity page;
        do {
            page = Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        } while (page.isFinishing() && shadowOf(app).peekNextStartedActivity() != null);
        return page;
    }

    private void assertMainStartedAfterSplash(LoadActivity load) throws InterruptedException {
        // Waits 1.6 s of real time before running pending main-thread work, giving the splash
        // delay time to pass.
        Thread.sleep(1600);
        Pages.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(load.isFinishing());
    }

    @Test
    public void grantedShowsVersionThenMain() throws Exception {
        // Granted up front, so no permission page opens and nothing starts until the splash delay
        // ends.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoadActivity load = launch();
        assertEquals("V1.8.0", ((TextView) load.findViewById(R.id.version)).getText().toString());
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        assertMainStartedAfterSplash(load);
    }

    @Test
    public void deniedStillGoesToMain() throws Exception {
        LoadActivity load = launch();
        PermissionActivity permission = ask();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        // A denial must not stop the app from moving on.
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertMainStartedAfterSplash(load);
    }

    @Test
    public void rationaleDialogResumesOrGoesOn() throws Exception {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        LoadActivity load = launch();
        ask();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限提示", shadowOf(dialog).getTitle().toString());
        // The positive button resumes the request, so the permission page is started again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pages.idle();
        assertEquals(PermissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        LoadActivity again = launch();
        ask();
        // The negative button declines the request, and the splash still hands over to
        // MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Pages.idle();
        assertMainStartedAfterSplash(again);
    }
}
