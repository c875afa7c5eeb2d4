package com.ht.aec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ht.aec.ui.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import wendu.dsbridge.DWebView;

/** Test helpers: pages built as the app builds them, the page's side of the bridge, a loopback server. */
public class Pages {
    public static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static MainActivity open(String url) {
        MainActivity.isFirst = false;
        return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("url", url));
    }

    /** The system web view under the page's X5 web view. */
    public static WebView view(Activity page) {
        return (WebView) ((DWebView) page.findViewById(R.id.webView)).getView();
    }

    public static ShadowWebView web(Activity page) {
        return shadowOf(view(page));
    }

    /** The page calls the app, as _dsbridge.call(method, arg). */
    public static void call(Activity page, String method, String arg) {
        ((DWebView.Bridge) web(page).getJavascriptInterface("_dsbridge")).call(method, arg);
        idle();
    }

    /** What the app last sent the page. */
    public static String js(Activity page) {
        return web(page).getLastEvaluatedJavascript();
    }

    /** The page answers the app's last callHandler, as _dsbridge.returnValue(id, json). */
    public static void answer(Activity page, String json) {
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(js(page));
        assertTrue(id.find());
        ((DWebView.Bridge) web(page).getJavascriptInterface("_dsbridge")).returnValue(Integer.parseInt(id.group(1)), json);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A loopback HTTP server answering every request with status and reply; received gets each request body. */
    public static HttpServer serve(int status, byte[] reply, StringBuffer received) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.append(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(status, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
