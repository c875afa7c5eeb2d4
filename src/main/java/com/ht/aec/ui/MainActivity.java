/*
 * Hosts web pages in a DWebView and exposes a JsSdk object to page scripts under the name "ems".
 * The page drives native actions through public methods here: open() starts further MainActivity
 * instances, changeUi() posts header and pending changes to the main-thread handler,
 * openFileChooseProcess() runs an ActionSheet, ImagePicker and OkRequest upload, and openScan()
 * asks for the camera and launches ScanActivity. Results go back to the page through JsSdk
 * callbacks. The isLoad flag tracks whether a page is loading. It decides whether link clicks stay
 * in this WebView and when a launch URI is delivered to the page by onPassiveScan. The static
 * isFirst makes only the first instance load the fixed start URL.
 */
package com.ht.aec.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;

import cn.jpush.android.api.JPushInterface;

import com.baoyz.actionsheet.ActionSheet;
import com.ht.aec.R;
import com.ht.aec.base.BaseActivity;
import com.ht.aec.dialog.ModelDialog;
import com.ht.aec.dialog.Pending;
import com.ht.aec.http.OkRequest;
import com.ht.aec.http.OkRequestCallback;
import com.ht.aec.utils.BPermission;
import com.ht.aec.utils.Common;
import com.ht.aec.utils.JsSdk;
import com.ht.aec.utils.L;
import com.ht.aec.utils.PicassoImageLoader;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yanzhenjie.permission.Rationale;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Request;

import org.json.JSONObject;

import wendu.dsbridge.DWebView;

public class MainActivity extends BaseActivity implements ActionSheet.ActionSheetListener, BPermission.BPermissionInterface {
    private DWebView webView = null;
    /**
     * Set once in initView. shouldOverrideUrlLoading compares clicked links against it, and it is
     * not updated when the page navigates.
     */
    private String currentUrl = "";
    /**
     * Starts true and is set true in onPageStarted and false in onPageFinished. While true,
     * navigations load in place and onPassiveScan waits.
     */
    private boolean isLoad = true;
    /**
     * Read from the "headerStatus" extra, defaulting to false. open(url) passes it on, so child
     * pages inherit the header visibility.
     */
    private boolean headerStatus = true;
    /**
     * Set by openFileChooseProcess and read after an image is picked, using the keys "field",
     * "params" and "url".
     */
    private JSONObject uploadImageOptions = null;
    private JsSdk jsSdk = null;
    private ProgressBar mProgressBar = null;
    /**
     * Launch URI held until a page has finished loading, then delivered once by onPassiveScan and
     * cleared.
     */
    private Uri scheme = null;

    /**
     * Static, so it is shared by every instance in the process.
     */
    public static boolean isFirst = true;

    /**
     * Message codes for uiHandler. Callers send them through changeUi.
     */
    public static final int UI_SHOW_PENDING = 1;
    public static final int UI_HIDE_PENDING = 2;
    public static final int UI_SET_HEADER_STATUS = 3;
    public static final int UI_SET_HEADER_BACK_STATUS = 4;
    public static final int UI_SET_HEADER_TITLE = 5;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case UI_SHOW_PENDING:
                    // Bundle keys by type: "message" for UI_SHOW_PENDING, "status" for the two
                    // header flags, "title" for UI_SET_HEADER_TITLE.
                    String showPendingMsg = Common.string(message.getData().getString("message"));
                    Pending.showPending(showPendingMsg, false);
                    break;
                case UI_HIDE_PENDING:
                    Pending.hidePending();
                    break;
                case UI_SET_HEADER_STATUS:
                    setHeaderBar(message.getData().getBoolean("status"));
                    break;
                case UI_SET_HEADER_BACK_STATUS:
                    setHeaderBack(message.getData().getBoolean("status"));
                    break;
                case UI_SET_HEADER_TITLE:
                    setHeaderTitle(message.getData().getString("title"));
                    break;
            }
        }
    };

    @Override
    protected int getLayoutContent() {
        return R.layout.main_activity;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        // 从APP启动还是别的APP启动
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            // Launched by a URI: the URI is kept for later delivery to the page, and the fixed
            // start URL is loaded.
            scheme = uri;
            L.e("通过Scheme进入: " + scheme.toString() + ", currentUrl: " + currentUrl);
            exitIsFinish = true;

            currentUrl = "http://www.portal.example/";

        } else {
            // Normal path: the URL comes from the "url" extra that open() puts on the intent.
            currentUrl = Common.string(intent.getStringExtra("url"));
        }

        headerStatus = intent.getBooleanExtra("headerStatus", false);
        setHeaderBar(headerStatus);
        setHeaderTitle(Common.string(intent.getStringExtra("headerTitle")));

        // 首次打开使用的URL
        if (isFirst) {
            // Runs for the first instance only and replaces whatever URL was chosen above.
            currentUrl = "http://www.portal.example/";
            setBackToApp();
            isFirst = false;
        }

        // 如果没URL，则结束
        if (currentUrl.equals("") && scheme == null) {
            // With no URL the views are never set up, so webView stays null; onDestroy checks for
            // this.
            L.e("没有URL，结束");
            finish();
        } else {
            mProgressBar = findViewById(R.id.progressBar);
            webView = findViewById(R.id.webView);
            initWebView();

            // isLoad is still true at this point, so nothing is sent yet; onPageFinished makes the
            // real delivery.
            onPassiveScan();
        }
    }

    /**
     * Posts a UI change with a Bundle whose keys match the handler's cases.
     */
    public void changeUi(int type, Bundle bundle) {
        Message msg = new Message();
        msg.what = type;
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
    }

    public void changeUi(int type) {
        // Used for types that need no data, such as UI_HIDE_PENDING.
        uiHandler.sendEmptyMessage(type);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initWebView() {
        jsSdk = new JsSdk(nowContext, webView);

        WebSettings webSetting = webView.getSettings();
        PackageInfo info = Common.getAppInfo(nowContext);
        // Appends an app marker plus the version name and code to the default user agent, for
        // example "... Android V1.2 C5;" for version 1.2 code 5.
        webSetting.setUserAgent(webSetting.getUserAgentString() + "; HT_18038 Android V" + info.versionName + " C" + info.versionCode + ";");
        webSetting.setSaveFormData(false);
        webSetting.setSavePassword(false);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(this.nowContext.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(this.nowContext.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(this.nowContext.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        // The bridge object is registered before loadUrl so that scripts on the first page can
        // reach "ems".
        webView.addJavascriptObject(jsSdk, "ems");
        webView.loadUrl(currentUrl);

        webView.setWebViewClient(new mWebViewClient());
        webView.setWebChromeClient(new mWebChromeClient());

        // When the X5 extension exists its scrollbars are hidden. Otherwise the WebView's own
        // scrollbars are.
        if (webView.getX5WebViewExtension() != null) {
            webView.getX5WebViewExtension().setHorizontalScrollBarEnabled(false);
            webView.getX5WebViewExtension().setVerticalScrollBarEnabled(false);
        } else {
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
        }

        CookieSyncManager.createInstance(nowContext);
        // Cookie syncing is started so that cookies set by the pages are kept.
        CookieSyncManager.getInstance().startSync();
        L.e("加载: " + currentUrl);
    }

    /**
     * Starts a new MainActivity that initView reads through the "url", "headerTitle" and
     * "headerStatus" extras. type selects the launch flags. "wb" replaces the intent with
     * ACTION_VIEW so another app opens the URL. Any other value, such as "", adds no flags.
     */
    public void open(String url, String headerTitle, boolean headerStatus, String type) {
        L.e("open:" + url);
        Intent intent = new Intent(nowContext, MainActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("headerTitle", headerTitle);
        intent.putExtra("headerStatus", headerStatus);

        switch (type) {
            case "clearTop":
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case "singleTop":
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case "noHistory":
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                break;
            case "wb":
                Uri uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                break;
        }

        startActivity(intent);
    }

    public void open(String url) {
        // Opens a page with an empty title and this page's header visibility.
        open(url, "", headerStatus, "");
    }

    public void setPushAlias(String alias) {
        // A blank alias after Common.string is not sent to JPush; sequence number 1 is used for
        // every call.
        L.e("设置别名", alias + ";");
        alias = Common.string(alias);
        if (!alias.equals("")) {
            JPushInterface.setAlias(nowContext, 1, alias);
        }
    }


    private class mWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;

            if (isLoad) {
                result = false;
            } else if (url.contains("#!open")) {
                result = false;
            } else {
                // 如果加载的是当前网址则重新加载当前网址，而非跳转
                if (url.equals(currentUrl)) {
                    view.reload();
                } else {
                    // 打开新页面
                    open(url);
                }
            }

            return result;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks loading so that links followed during load, such as redirects, stay in this
            // WebView.
            isLoad = true;
            Pending.showPending("", false);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Pending.hidePending();
            isLoad = false;
            super.onPageFinished(view, url);

            // Called after isLoad is cleared so that a held launch URI can now reach the page.
            onPassiveScan();
        }
    }

    private class mWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            L.e("加载进度", newProgress + "");
            // 100 hides the bar. Any lower value shows it again if it was hidden and updates its
            // progress.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the page that the activity is visible again, including on return from child pages.
        jsSdk.onShow();
    }

    public void openFileChooseProcess(JSONObject obj) {
        // The options are saved because the upload happens later, in onActivityResult.
        uploadImageOptions = obj;
        ActionSheet.createBuilder(nowContext, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍照", "相册选择")
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        // Only a cancel counts. Choosing a button also dismisses the sheet, but with isCancel
        // false.
        if (isCancel) {
            jsSdk.onUploadImageCancel();
        }
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // 初始化图片选择器
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(1);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
        // Index 1 is the album button and opens the image grid. Index 0 is the camera button,
        // which adds the "TAKE" extra. Both use request code 100, and setSelectLimit(1) allows one
        // picture.
        if (index == 1) {
            startActivityForResult(new Intent(this, ImageGridActivity.class), 100);
        } else {
            Intent intent = new Intent(this, ImageGridActivity.class);
            intent.putExtra("TAKE", true);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 二维码
        if (requestCode == 101) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null)
                    if (bundle.getInt("result_type") == 1) {
                        String result = bundle.getString("result_string");
                        L.e("解析结果: " + result);
                        jsSdk.onScanSuccess(result);
                    } else if (bundle.getInt("result_type") == 2) {
                        L.e("解析二维码失败");
                        jsSdk.onScanFail("解析二维码失败");
                    }
            }
            // 上传图片
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data == null) {
                jsSdk.onUploadImageCancel();
            } else {
                if (requestCode == 100) {
                    // Only the first image is uploaded, which matches the select limit of 1.
                    final ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    L.e("上传", "选择完成");

                    // The page is asked before the upload starts. The upload runs only in
                    // onSuccess.
                    jsSdk.onUploadBefore(new JsSdk.OnUploadBeforeCallback() {

                        @Override
                        protected void onSuccess() {
                            L.e("上传", "选择完成-允许上传");
                            OkRequest api = new OkRequest(nowContext);
                            api.setTimeout(300);
                            // The file goes under the form field named by "field". Each entry of
                            // "params" is added as a string, and a missing "params" adds none.
                            api.addFile(uploadImageOptions.optString("field"), new File(images.get(0).path));
                            JSONObject params = uploadImageOptions.optJSONObject("params");
                            if (params == null) params = new JSONObject();
                            Iterator<String> it = params.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                String value = params.optString(key);
                                api.addParam(key, value);
                            }
                            // Each upload event is forwarded to the page. Completion is signalled
                            // before both the success and the error result.
                            api.post(uploadImageOptions.optString("url"), new OkRequestCallback() {
                                @Override
                                public void onStart(Request request, int id) {
                                    super.onStart(request, id);
                                    jsSdk.onUploadImageStart();
                                    L.e("上传", "开始上传");
                                }

                                @Override
                                public void onCancelled(int id) {
                                    super.onCancelled(id);
                                    jsSdk.onUploadImageCancel();
                                    L.e("上传", "取消上传");
                                }

                                @Override
                                public void onLoading(float progress, long total, boolean isUploading, int id) {
                                    super.onLoading(progress, total, isUploading, id);
                                    jsSdk.onUploadImageProgress(progress);
                                    L.e("上传", "上传中, " + progress + ", " + total);
                                }

                                @Override
                                public void onSuccess(String response, int id) {
                                    super.onSuccess(response, id);
                                    jsSdk.onUploadImageComplete();
                                    jsSdk.onUploadImageSuccess(response);
                                    L.e("上传", "上传成功, " + response);
                                }

                                @Override
                                public boolean onError(String message, int id) {
                                    jsSdk.onUploadImageComplete();
                                    jsSdk.onUploadImageError(message);
                                    L.e("上传", "上传失败, " + message);
                                    return true;
                                }
                            });
                        }
                    });
                }
            }
        } else {
            // Any other result, such as leaving the picker without choosing, is reported to the
            // page as an upload cancel.
            jsSdk.onUploadImageCancel();
        }
    }

    @Override
    protected void onDestroy() {
        // webView is null when initView finished early for lack of a URL.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBPermissionSuccess(int requestCode, @NonNull List<String> list) {
        // Request code 1 comes from openScan. The scan result comes back to onActivityResult with
        // code 101.
        if (requestCode == 1) {
            Intent intent = new Intent(this, ScanActivity.class);
            startActivityForResult(intent, 101);
        }
    }

    @Override
    public void onBPermissionError(int requestCode, @NonNull List<String> list) {
    }

    @Override
    public void onBPermissionItemSuccess(int requestCode, @NonNull String permission) {

    }

    @Override
    public void onBPermissionItemError(int requestCode, @NonNull String permission) {

    }

    @Override
    public void onBPermissionRationale(int requestCode, final Rationale rationale) {
        // Confirm resumes the camera request. Cancel only closes the dialog, so no scan starts.
        ModelDialog.confirm(this.nowContext, "权限提示", "系统无法获取您的相机权限，将无法提供扫码功能", new ModelDialog.ModelDialogCallBack() {
            @Override
            protected boolean onCallback(DialogInterface dialog, int which) {
                rationale.resume();
                return true;
            }
        }, new ModelDialog.ModelDialogCallBack() {
            @Override
            protected boolean onCallback(DialogInterface dialog, int which) {
                return false;
            }
        }, "重新申请", "取消");
    }

    /**
     * Sends the launch URI to the page at most once, and only after a page has finished loading.
     * Clearing scheme stops later page loads from sending it again.
     */
    public void onPassiveScan() {
        if (!isLoad) {
            L.e("准备发送扫码通知, " + scheme);
            if (scheme != null) {
                L.e("开始发送扫码通知, " + scheme.toString());
                jsSdk.onPassiveScan(scheme.toString());
                scheme = null;
            }
        }
    }

    public void openScan(JSONObject options) {
        L.e("打开二维码扫码");
        // Code 1 is the one onBPermissionSuccess checks before it opens ScanActivity.
        new BPermission(nowContext).setCallback(this).apply(1, Manifest.permission.CAMERA);
    }
}
