/*
 * Stand-in for DSBridge's DWebView (DSBridge is not served by any registry), written from its
 * callers, on the X5 WebView. Its page protocol, through the one JS interface "_dsbridge":
 * - the page calls _dsbridge.call("ems.toast", argText): the @JavascriptInterface method toast of
 *   the object added under the namespace "ems" runs with argText, and its result comes back as text;
 * - callHandler runs window._handleMessageFromNative({"method":…,"args":[…],"id":n}) in the page,
 *   which answers with _dsbridge.returnValue(n, jsonText): OnReturnValue gets the parsed value.
 */
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DWebView extends WebView {
    private static final String TAG = "DWebView";

    private final Map<String, Object> namespaces = new ConcurrentHashMap<>();
    private final Map<Integer, OnReturnValue> handlers = new ConcurrentHashMap<>();
    private int lastId = 0;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        namespaces.put(namespace, object);
    }

    public void callHandler(String method, OnReturnValue handler) {
        callHandler(method, new Object[0], handler);
    }

    public void callHandler(String method, Object[] args, OnReturnValue handler) {
        int id = ++lastId;
        handlers.put(id, handler);
        evaluateJavascript("window._handleMessageFromNative({\"method\":" + JSONObject.quote(method)
                + ",\"args\":" + new JSONArray(Arrays.asList(args)) + ",\"id\":" + id + "})", null);
    }

    public class Bridge {
        @JavascriptInterface
        public String call(String name, String arg) {
            int dot = name.lastIndexOf('.');
            Object target = namespaces.get(dot < 0 ? "" : name.substring(0, dot));
            for (Method method : target == null ? new Method[0] : target.getClass().getMethods()) {
                if (method.getName().equals(name.substring(dot + 1)) && method.getParameterTypes().length == 1
                        && method.isAnnotationPresent(JavascriptInterface.class)) {
                    try {
                        Object result = method.invoke(target, arg);
                        return result == null ? null : result.toString();
                    } catch (ReflectiveOperationException e) {
                        Log.e(TAG, name, e);
                        return null;
                    }
                }
            }
            Log.e(TAG, "no such method: " + name);
            return null;
        }

        @JavascriptInterface
        public void returnValue(int id, String json) {
            OnReturnValue handler = handlers.remove(id);
            try {
                if (handler != null) {
                    handler.onValue(new JSONTokener(json).nextValue());
                }
            } catch (JSONException e) {
                Log.e(TAG, "bad return value: " + json, e);
            }
        }
    }
}
