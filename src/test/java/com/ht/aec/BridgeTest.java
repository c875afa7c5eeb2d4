/*
 * Robolectric tests that drive MainActivity's ems.* calls the way a page would, each as a method
 * name plus a JSON string. They then check the visible effect: toasts, the loading dialog, the
 * action bar, started intents, the clipboard and shared preferences. They also cover the web view
 * clients, checking which links open a new page, reload or stay in place, and the back types from
 * BaseActivity.
 */
package com.ht.aec;

import static com.ht.aec.Pages.call;
import static com.ht.aec.Pages.js;
import static com.ht.aec.Pages.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ht.aec.base.BaseActivity;
import com.ht.aec.ui.MainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity's web shell and every ems.* call, as the page makes it through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private static final String PAGE = "http://www.portal.example/a";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity page;

    @Before
    public void setUp() {
        // BaseActivity's page list is static, so pages left by an earlier test would stay in it.
        // The new page would then not be first, and the home back type depends on that.
        ReflectionHelpers.<List<?>>getStaticField(BaseActivity.class, "pages").clear();
        page = Pages.open(PAGE);
    }

    @Test
    public void toast() {
        // type picks the prefix and long picks the duration. A missing type gives plain text, and
        // a missing long gives the short duration.
        call(page, "ems.toast", "{\"type\":\"success\",\"message\":\"好\",\"long\":true}");
        assertEquals("✔ 好", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        call(page, "ems.toast", "{\"type\":\"error\",\"message\":\"坏\"}");
        assertEquals("✘ 坏", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        call(page, "ems.toast", "{\"message\":\"平\",\"long\":true}");
        assertEquals("平", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void pending() {
        call(page, "ems.showPending", "{\"message\":\"加载中\"}");
        Dialog pending = ShadowDialog.getLatestDialog();
        assertTrue(pending.isShowing());
        call(page, "ems.hidePending", "{}");
        // hidePending dismisses the same dialog that showPending opened.
        assertFalse(pending.isShowing());
    }

    @Test
    public void openAndClose() {
        String[][] types = {{"clearTop", "" + Intent.FLAG_ACTIVITY_CLEAR_TOP}, {"singleTop", "" + Intent.FLAG_ACTIVITY_SINGLE_TOP}, {"noHistory", "" + Intent.FLAG_ACTIVITY_NO_HISTORY}};
        for (String[] type : types) {
            call(page, "ems.open", "{\"url\":\"http://www.portal.example/b\",\"headerTitle\":\"详情\",\"headerStatus\":true,\"type\":\"" + type[0] + "\"}");
            // getFlags() is compared exactly, so each type must set only its one flag.
            assertEquals(Integer.parseInt(type[1]), shadowOf(app).getNextStartedActivity().getFlags());
        }
        // Without a type, the started intent is launched as a real page to check that the url,
        // title and header status reach it.
        call(page, "ems.open", "{\"url\":\"http://www.portal.example/b\",\"headerTitle\":\"详情\",\"headerStatus\":true}");
        MainActivity opened = Pages.open(shadowOf(app).getNextStartedActivity());
        assertEquals("http://www.portal.example/b", web(opened).getLastLoadedUrl());
        assertEquals("详情", opened.getTitle().toString());
        assertTrue(opened.getActionBar().isShowing());
        call(opened, "ems.close", "{}");
        assertTrue(opened.isFinishing());

        // The type wb hands the url to another app with an ACTION_VIEW intent instead of opening a
        // page.
        call(page, "ems.open", "{\"url\":\"http://www.portal.example/c\",\"type\":\"wb\"}");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.portal.example/c", browser.getDataString());
    }

    @Test
    public void headerAndBadJson() {
        // A page starts with its header hidden.
        assertFalse(page.getActionBar().isShowing());
        call(page, "ems.setHeaderStatus", "{\"status\":true}");
        assertTrue(page.getActionBar().isShowing());
        call(page, "ems.setHeaderBackStatus", "{\"status\":true}");
        assertTrue((page.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        call(page, "ems.setHeaderTitle", "{\"title\":\"标题\"}");
        assertEquals("标题", page.getTitle().toString());
        // Truncated and non-JSON arguments are ignored without throwing, and the title and header
        // stay as they were.
        call(page, "ems.setHeaderTitle", "{\"title\":");
        call(page, "ems.setHeaderStatus", "not json");
        assertEquals("标题", page.getTitle().toString());
        assertTrue(page.getActionBar().isShowing());
        call(page, "ems.setHeaderStatus", "{\"status\":false}");
        assertFalse(page.getActionBar().isShowing());
        // the back arrow is the back key
        assertTrue(shadowOf(page).clickMenuItem(android.R.id.home));
        // With the default prev back type, the up arrow runs a normal back press, which finishes
        // this page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void backTypes() {
        MainActivity second = Pages.open("http://www.portal.example/2");
        MainActivity third = Pages.open("http://www.portal.example/3");
        call(third, "ems.setBackType", "{\"type\":\"home\"}");
        // home finishes every page above the first, here third and second, and leaves the first
        // page open.
        third.onBackPressed();
        assertTrue(third.isFinishing() && second.isFinishing());
        assertFalse(page.isFinishing());

        call(page, "ems.setBackType", "{\"type\":\"app\"}");
        page.onBackPressed();
        // app moves the task to the back and keeps the page open.
        assertTrue(shadowOf(page).isTaskMovedToBack());
        assertFalse(page.isFinishing());

        call(page, "ems.setBackType", "{\"type\":\"prev\"}");
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void copy() {
        call(page, "ems.copy", "{\"content\":\"AEC-42\"}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AEC-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // When no message is given, copy shows a default confirmation text.
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        call(page, "ems.copy", "{\"content\":\"x\",\"message\":\"已复制\"}");
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushAlias() {
        // An empty alias must leave the JPush preferences without an alias key.
        call(page, "ems.setPushAlias", "{\"alias\":\"\"}");
        assertFalse(app.getSharedPreferences("JPush", 0).contains("alias"));
        call(page, "ems.setPushAlias", "{\"alias\":\"user-7\"}");
        assertEquals("user-7", app.getSharedPreferences("JPush", 0).getString("alias", null));
    }

    @Test
    public void loadingAndLinks() {
        assertTrue(js(page).contains("\"ems.onShow\""));
        WebView view = Pages.view(page);
        WebViewClient client = web(page).getWebViewClient();
        // Starting a load shows the loading dialog, and finishing the load dismisses that same
        // dialog.
        client.onPageStarted(view, PAGE, null);
        Dialog pending = ShadowDialog.getLatestDialog();
        assertTrue(pending.isShowing());
        // During a load, a redirect returns false, so the web view follows it itself.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://www.portal.example/redirect"));
        ProgressBar bar = (ProgressBar) page.findViewById(R.id.progressBar);
        web(page).getWebChromeClient().onProgressChanged(view, 40);
        // The bar shows the progress value below 100 and is hidden at 100.
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        web(page).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, bar.getVisibility());
        client.onPageFinished(view, PAGE);
        assertFalse(pending.isShowing());

        // After the load, a different url opens a new page with it as the url extra. The same url
        // reloads this page once. A url ending in #!open is left to the web view and starts no
        // page.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://www.portal.example/b"));
        assertEquals("http://www.portal.example/b", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        assertTrue(client.shouldOverrideUrlLoading(view, PAGE));
        assertEquals(1, web(page).getReloadInvocations());
        assertFalse(client.shouldOverrideUrlLoading(view, PAGE + "#!open"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noUrlClosesItself() {
        MainActivity.isFirst = false;
        // With isFirst false, an intent that carries no url makes the page finish itself during
        // create.
        MainActivity empty = org.robolectric.Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).create().get();
        assertTrue(empty.isFinishing());
    }
}
