/*
 * Boots the app's launcher activity under Robolectric and follows it to the activity it starts. It
 * prints the splash version text, the started class, the loaded URL and the web view's user agent.
 */
package com.ht.aec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ht.aec.ui.LoadActivity;
import com.ht.aec.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wendu.dsbridge.DWebView;

/** Starts the app under Robolectric as Android does and prints what a user sees: mvn -B -q test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the splash is built, so any READ_PHONE_STATE check during setup sees it
        // as granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, launcher).setup().get();
        System.out.println("splash: " + ((TextView) load.findViewById(R.id.version)).getText());
        // Waits in real time, then runs everything queued on the main looper, so work the splash
        // scheduled, such as starting the next activity, gets to run.
        Thread.sleep(1600);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("started: " + started.getComponent().getClassName());
        // Robolectric only records started intents, so the next activity is built by hand from the
        // recorded one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        DWebView webView = (DWebView) main.findViewById(R.id.webView);
        System.out.println("loaded: " + Pages.web(main).getLastLoadedUrl());
        System.out.println("user agent: " + webView.getSettings().getUserAgentString());
    }
}
