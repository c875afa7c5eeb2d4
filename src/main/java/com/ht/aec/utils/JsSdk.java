/*
 * Connects a page running in a DSBridge DWebView with the hosting MainActivity, in both
 * directions. Methods marked @JavascriptInterface are called by page script with one argument. The
 * string form of that argument is parsed as a JSON object, and optional fields are read from it.
 * The result is either handled directly (toasts, clipboard, image download) or passed to the
 * activity (UI changes through changeUi with a Bundle, navigation, file choosing, scanning, push
 * alias). The other public methods are called from native code and push events into the page
 * through named JavaScript handlers via callHandler. If the JSON is malformed, the exception is
 * caught and printed, and that call does nothing else.
 */
package com.ht.aec.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import com.ht.aec.ui.MainActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

public class JsSdk {
    /**
     * The same object as nowContext, cast once so that MainActivity's own methods can be called.
     */
    private MainActivity nowActivity;
    private Context nowContext;
    /**
     * Every callHandler call targets this web view.
     */
    private DWebView nowWebView;

    public JsSdk(Context context, DWebView dWebView) {
        this.nowContext = context;
        // The cast throws ClassCastException unless the context is a MainActivity.
        this.nowActivity = (MainActivity) context;
        this.nowWebView = dWebView;
    }

    /**
     * 弹出提示
     *
     * @param message
     */
    @JavascriptInterface
    public void toast(Object message) {
        L.e("弹出提示", "toast: " + message.toString());
        try {
            JSONObject jsonObject = new JSONObject(message.toString());
            // optBoolean returns false when "long" is absent, so short is the default duration.
            boolean isLong = jsonObject.optBoolean("long");
            String text = Common.string(jsonObject.optString("message"));
            String type = Common.string(jsonObject.optString("type"));

            // "success" and "error" pick the styled toasts. Any other type, including a missing
            // one, gets a plain toast. For example,
            // {"message":"Saved","type":"success","long":true} reaches toastSuccess with isLong
            // true.
            switch (type) {
                case "success":
                    ToastUitil.toastSuccess(nowContext, text, isLong);
                    break;
                case "error":
                    ToastUitil.toastFail(nowContext, text, isLong);
                    break;
                default:
                    if (isLong) {
                        ToastUitil.showLong(nowContext, text);
                    } else {
                        ToastUitil.showShort(nowContext, text);
                    }
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showPending(Object message) {
        L.e("显示加载框", "showPending: " + message.toString());
        Bundle bundle;

        try {
            JSONObject jsonObject = new JSONObject(message.toString());
            bundle = new Bundle();
            // The text goes under the key "message" in the bundle that the activity reads for
            // UI_SHOW_PENDING.
            bundle.putString("message", Common.string(jsonObject.optString("message")));
            this.nowActivity.changeUi(MainActivity.UI_SHOW_PENDING, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void hidePending(Object message) {
        L.e("关掉加载框", "hidePending: " + message.toString());
        // The argument is only logged. No bundle is needed to hide the pending view.
        this.nowActivity.changeUi(MainActivity.UI_HIDE_PENDING);
    }

    @JavascriptInterface
    public void close(Object message) {
        L.e("关掉页面", "close: " + message.toString());
        // This finishes the whole hosting activity, not just a page in the web view's history.
        this.nowActivity.finish();
    }

    @JavascriptInterface
    public void open(Object message) {
        L.e("打开页面", "open: " + message.toString());

        JSONObject jsonObject;
        String url;
        String title;
        String type;
        boolean showHeader;
        try {
            jsonObject = new JSONObject(message.toString());
            url = Common.string(jsonObject.optString("url"));
            title = Common.string(jsonObject.optString("headerTitle"));
            type = Common.string(jsonObject.optString("type"));
            // The header stays hidden unless headerStatus is true, because optBoolean returns
            // false when the key is missing.
            showHeader = jsonObject.optBoolean("headerStatus");
            this.nowActivity.open(url, title, showHeader, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置头部显示/隐藏
     *
     * @param message
     */
    @JavascriptInterface
    public void setHeaderStatus(Object message) {
        L.e("设置页头显示隐藏", "setHeaderStatus: " + message.toString());
        Bundle bundle;
        try {
            JSONObject jsonObject = new JSONObject(message.toString());

            bundle = new Bundle();
            // A call without "status" hides the header, since optBoolean defaults to false.
            bundle.putBoolean("status", jsonObject.optBoolean("status"));
            this.nowActivity.changeUi(MainActivity.UI_SET_HEADER_STATUS, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置头部返回键显示/隐藏
     *
     * @param message
     */
    @JavascriptInterface
    public void setHeaderBackStatus(Object message) {
        L.e("设置页头返回键显示隐藏", "setHeaderBackStatus: " + message.toString());
        Bundle bundle;
        try {
            JSONObject jsonObject = new JSONObject(message.toString());

            bundle = new Bundle();
            // As with the header, a missing "status" hides the back button.
            bundle.putBoolean("status", jsonObject.optBoolean("status"));
            this.nowActivity.changeUi(MainActivity.UI_SET_HEADER_BACK_STATUS, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置页头文字
     *
     * @param message
     */
    @JavascriptInterface
    public void setHeaderTitle(Object message) {
        L.e("设置页头标题", "setHeaderTitle: " + message.toString());
        Bundle bundle;
        try {
            JSONObject jsonObject = new JSONObject(message.toString());

            bundle = new Bundle();
            // Unlike the other fields, the title is not passed through Common.string. A missing
            // title arrives as the empty string that optString returns.
            bundle.putString("title", jsonObject.optString("title"));
            this.nowActivity.changeUi(MainActivity.UI_SET_HEADER_TITLE, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 设置返回类型
     *
     * @param message
     */
    @JavascriptInterface
    public void setBackType(Object message) {
        L.e("设置返回类型", "setBackType: " + message.toString());
        try {
            JSONObject jsonObject = new JSONObject(message.toString());
            String type = Common.string(jsonObject.optString("type"));

            // "app" and "home" select the two special back behaviours. Any other value, including
            // a missing type, goes back to the previous page.
            switch (type) {
                case "app":
                    this.nowActivity.setBackToApp();
                    break;
                case "home":
                    this.nowActivity.setBackToHome();
                    break;
                default:
                    this.nowActivity.setBackToPrev();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 设置剪贴板
     *
     * @param message
     */
    @JavascriptInterface
    public void copy(Object message) {
        try {

            JSONObject jsonObject = new JSONObject(message.toString());
            String tip = Common.string(jsonObject.optString("message"));
            // An empty message is replaced with the default tip "复制成功" (copied successfully),
            // shown by Common.copy with the content.
            if (tip.equals("")) {
                tip = "复制成功";
            }
            Common.copy(this.nowContext, Common.string(jsonObject.optString("content")), tip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存图片
     *
     * @param message
     */
    @JavascriptInterface
    public void saveImage(Object message) {
        try {

            JSONObject jsonObject = new JSONObject(message.toString());

            String url = Common.string(jsonObject.optString("url"));

            if (!url.equals("") && (url.contains("http://") || url.contains("https"))) {

                // The request is tagged "JsSdk.saveImage" so OkHttpUtils can find it by tag.
                // Connect, read and write timeouts are each 20000 ms (20 s).
                OkHttpUtils
                        .get()
                        .url(url)
                        .tag("JsSdk.saveImage")
                        .build()
                        .connTimeOut(20000)
                        .readTimeOut(20000)
                        .writeTimeOut(20000)
                        .execute(new BitmapCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUitil.showShort(nowContext, "图片下载失败");
                            }

                            @Override
                            public void onResponse(Bitmap response, int id) {
                                if (response != null) {
                                    // insertImage writes the bitmap into the system image store
                                    // with an empty title and description. It returns the new
                                    // entry's location as a string, or null if the insert fails.
                                    String imageUri = MediaStore.Images.Media.insertImage(nowContext.getContentResolver(), response, "", "");
                                    if (imageUri == null) {
                                        ToastUitil.showShort(nowContext, "图片保存失败");
                                        return;
                                    }
                                    L.e("保存成功", imageUri);
                                    // Asks the media scanner to scan the returned location so that
                                    // gallery apps list the saved image.
                                    nowContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imageUri))));
                                    ToastUitil.showShort(nowContext, "保存成功，请打开相册查看");
                                } else {
                                    // If the download yields a null bitmap, the user sees the same
                                    // message as for a network error.
                                    ToastUitil.showShort(nowContext, "图片下载失败");
                                }
                            }
                        });

            } else {
                ToastUitil.showShort(this.nowContext, "图片地址错误");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void uploadImage(Object message) {
        try {
            JSONObject jsonObject = new JSONObject(message.toString());
            // The whole JSON object is passed on unchanged. The activity reads whatever upload
            // options it needs from it.
            this.nowActivity.openFileChooseProcess(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onShow() {
        // Tells the page it is visible again. The handler's return value is ignored.
        this.nowWebView.callHandler("ems.onShow", new OnReturnValue() {

            @Override
            public void onValue(Object retValue) {

            }
        });
    }

    public void onUploadImageCancel() {
        L.e("上传", "被取消");
        // Tells the page the user backed out of choosing a file.
        this.nowWebView.callHandler("ems.onUploadImage.onCancel", new OnReturnValue() {

            @Override
            public void onValue(Object retValue) {

            }
        });
    }

    public void onUploadBefore(OnUploadBeforeCallback onUploadBefore) {

        // Asks the page whether the upload may go ahead. onSuccess runs only on a true reply. On
        // false, the refusal is logged and the callback is never invoked, so no upload starts.
        this.nowWebView.callHandler("ems.onUploadImage.onBefore", new OnReturnValue<Boolean>() {
            @Override
            public void onValue(Boolean retValue) {
                L.e("上传", "选择完成-" + retValue);
                if (retValue) {
                    onUploadBefore.onSuccess();
                } else {
                    L.e("上传", "选择完成-禁止上传");
                }
            }
        });
    }

    public void onUploadImageStart() {
        // Tells the page an upload has begun. The progress, complete, error and success events
        // follow through the methods below.
        this.nowWebView.callHandler("ems.onUploadImage.onStart", new OnReturnValue() {

            @Override
            public void onValue(Object retValue) {

            }
        });
    }

    public void onUploadImageProgress(float progress) {
        // The progress value is passed as the handler's only argument. Its scale is whatever the
        // caller supplies.
        this.nowWebView.callHandler("ems.onUploadImage.onProgress", new Object[]{progress}, new OnReturnValue() {

            @Override
            public void onValue(Object retValue) {

            }
        });
    }

    public void onUploadImageComplete() {
        // Signals the end of an upload.
        this.nowWebView.callHandler("ems.onUploadImage.onComplete", new OnReturnValue() {

            @Override
            public void onValue(Object retValue) {

            }
        });
    }

    public void onUploadImageError(String message) {
        // The error text goes to the page as the handler's only argument.
        this.nowWebView.callHandler("ems.onUploadImage.onError", new Object[]{message}, new OnReturnValue() {

            @Override
            public void onValue(Object retValue) {

            }
        });
    }

    public void onUploadImageSuccess(String response) {
        // The server's response text is passed through as-is for the page to parse.
        this.nowWebView.callHandler("ems.onUploadImage.onSuccess", new Object[]{response}, new OnReturnValue() {

            @Override
            public void onValue(Object retValue) {

            }
        });
    }

    @JavascriptInterface
    public void onScan(Object message) {
        try {
            JSONObject jsonObject = new JSONObject(message.toString());
            // Scan options go to the activity as the full JSON object. The result comes back
            // through onScanSuccess or onScanFail.
            this.nowActivity.openScan(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onScanSuccess(String result) {
        // The decoded scan text is sent to the page's success handler.
        this.nowWebView.callHandler("ems.openScan.onSuccess", new Object[]{result}, new OnReturnValue() {

            @Override
            public void onValue(Object retValue) {

            }
        });
    }

    public void onScanFail(String message) {
        // The failure text is sent to the page's fail handler.
        this.nowWebView.callHandler("ems.openScan.onFail", new Object[]{message}, new OnReturnValue() {

            @Override
            public void onValue(Object retValue) {

            }
        });
    }

    @JavascriptInterface
    public void setPushAlias(Object message) {
        try {
            JSONObject jsonObject = new JSONObject(message.toString());
            // A missing alias is passed as the empty string that optString returns.
            this.nowActivity.setPushAlias(jsonObject.optString("alias"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onPassiveScan(String data) {
        L.e("dsgsadgasdgasdgdsagsdgdsagasdg");
        // Forwards data from a scan the page did not ask for. Unlike the other notifications, this
        // one logs the page's return value.
        this.nowWebView.callHandler("ems.onPassiveScan", new Object[]{data}, new OnReturnValue() {
            @Override
            public void onValue(Object retValue) {
                L.e("发送扫码成功通知: " + retValue);
            }
        });

    }


    /**
     * Callers subclass this to supply the action that runs when the page approves an upload in
     * onUploadBefore.
     */
    public static abstract class OnUploadBeforeCallback {
        protected abstract void onSuccess();
    }

}
