/*
 * Shows a web page inside an activity started with a title and a url, in one of two modes chosen
 * by the integer "type" extra. Mode 0 runs setupWebView, which turns on JavaScript, turns page
 * alerts into toasts or a logout, and sends app-scheme links to other apps while reloading the
 * rest with a Referer header. Any other mode first makes sure camera, audio, storage and
 * phone-state permissions are held, then loadPage hands the WebView to the face-verify chrome
 * client and helper, and onActivityResult passes results back to that helper. The url field is
 * shared: it starts as the extra and is overwritten by each link setupWebView intercepts.
 */
package com.tellerel.bingyue.ui.browser;

import app.config.AppConfig;
import app.floatwindow.FloatWindowManager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.init.KyzhLib;
import com.tellerel.bingyue.init.KyzhSdk;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.utils.H5FaceWebChromeClient;
import com.tellerel.bingyue.utils.SPUtils;
import com.tellerel.bingyue.utils.ToastUtils;
import com.tellerel.bingyue.utils.WBH5FaceVerifySDK;
import com.tellerel.bingyue.weight.TitleView;

import java.util.HashMap;

public class BrowserActivity extends KyzhBaseActivity {
    public WebView webView;
    /**
     * Starts as the "url" extra; in mode 0 each intercepted link on API 21+ replaces it, so it
     * holds the last link followed rather than the first page.
     */
    public String url;
    /**
     * Read from the "type" extra, 0 when absent; 0 selects setupWebView, any other value the
     * permission path that ends in loadPage.
     */
    public int type;
    /**
     * Dialog shown by the rationale branch of askForPermission; askPermissionError dismisses it
     * and resets it to null.
     */
    public AlertDialog permissionDialog;
    /**
     * Created on the first rationale and reused on later calls, so its title, message and buttons
     * are set again each time.
     */
    public AlertDialog.Builder permissionDialogBuilder = null;

    /**
     * Puts no "type" extra, so activities started here get type 0 and the setupWebView path.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_browser"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        ImageView close = findViewById(CPResourceUtil.getId("close"));
        String title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        type = getIntent().getIntExtra("type", 0);
        titleView.setText(title);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView = findViewById(CPResourceUtil.getId("webview"));
        // Example: an intent from start has no "type", getIntExtra returns 0 and setupWebView
        // runs; an intent with type 1 goes to the permission check instead.
        if (type == 0) {
            setupWebView();
        } else {
            // Below API 23 permissions are granted at install time, so the page loads without
            // asking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                askForPermission();
            } else {
                loadPage();
            }
        }
    }

    public final void askForPermission() {
        Log.e("BrowserActivity", "askForPermission()");
        // All four must already be granted to skip asking; one missing permission sends the whole
        // set to the request or rationale branch.
        if (ContextCompat.checkSelfPermission(BrowserActivity.this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(BrowserActivity.this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(BrowserActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(BrowserActivity.this,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            Log.e("BrowserActivity", "checkSelfPermission is granted");
            loadPage();
        } else {
            Log.e("BrowserActivity", "checkSelfPermission is not granted");
            // 第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()返回true
            // 需要解释为何需要此权限，向用户显示弹出窗口等
            if (!ActivityCompat.shouldShowRequestPermissionRationale(BrowserActivity.this,
                    Manifest.permission.CAMERA)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(BrowserActivity.this,
                    Manifest.permission.RECORD_AUDIO)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(BrowserActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(BrowserActivity.this,
                    Manifest.permission.READ_PHONE_STATE)) {
                Log.e("BrowserActivity", "shouldShowRequestPermissionRationale is false");
                // Request code 12 must match the case in onRequestPermissionsResult; the answer
                // arrives there later, not as a result of this call.
                ActivityCompat.requestPermissions(BrowserActivity.this,
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE},
                        12);
            } else {
                // At least one permission needs a rationale, so a dialog explains the need; its
                // positive button repeats the same request, its negative button closes the
                // activity.
                if (permissionDialogBuilder == null) {
                    Log.e("BrowserActivity", "shouldShowRequestPermissionRationale is true");
                    permissionDialogBuilder = new AlertDialog.Builder(BrowserActivity.this);
                }
                permissionDialogBuilder.setTitle("温馨提示").setMessage("完成H5刷脸需要相应权限哦")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(BrowserActivity.this,
                                        new String[]{
                                                Manifest.permission.CAMERA,
                                                Manifest.permission.RECORD_AUDIO,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_PHONE_STATE},
                                        12);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (!BrowserActivity.this.isFinishing()) {
                            BrowserActivity.this.finish();
                        }
                    }
                });
                // show() returns the dialog, kept in permissionDialog so askPermissionError can
                // dismiss it later.
                permissionDialog = permissionDialogBuilder.show();
            }
        }
    }

    /**
     * 注销玩家
     */
    public final void logout(String msg) {
        // Branches first on whether a logoff listener is registered, then on msg: a null or empty
        // msg means a finished logout, any text is an error.
        if (KyzhLib.logofflistener == null) {
            // Without a listener, an error message is only toasted and no login state is cleared.
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showL(BrowserActivity.this, msg);
            } else {
                // Clears the in-memory token, uid and cached token and their saved copies in
                // SPUtils, so a restart does not find the old login.
                AppConfig.loginToken = "";
                AppConfig.uid = "";
                AppConfig.cachedToken = "";
                SPUtils sp = new SPUtils(this);
                sp.putString(SPUtils.KYZH_PRE_TOKEN, "");
                sp.putString(SPUtils.KYZH_UID, "");
                FloatWindowManager.close(0);
                // With no listener to notify, the whole task is finished and the process exits.
                finishAffinity();
                System.exit(0);
            }
        } else {
            if (TextUtils.isEmpty(msg)) {
                AppConfig.loginToken = "";
                AppConfig.uid = "";
                AppConfig.cachedToken = "";
                SPUtils sp = new SPUtils(this);
                sp.putString(SPUtils.KYZH_PRE_TOKEN, "");
                sp.putString(SPUtils.KYZH_UID, "");
                FloatWindowManager.close(0);
                // The listener is told only after the state is cleared, so it sees the logged-out
                // values.
                KyzhLib.logofflistener.success();
                // An exception while finishing the tracked activities ends the loop without
                // reaching the caller.
                try {
                    for (int i = 0; i < KyzhSdk.activitys.size(); i++) {
                        KyzhSdk.activitys.get(i).finish();
                    }
                } catch (Exception e) {
                }
            } else {
                // A non-empty msg goes to the listener's error and the login state is left as it
                // was.
                KyzhLib.logofflistener.error(msg);
            }
        }
    }

    /**
     * Shared outcome of every denial: closes the rationale dialog if one is showing and finishes
     * the activity unless it is already finishing.
     */
    public final void askPermissionError() {
        Log.e("BrowserActivity", "askPermissionError: ");
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        if (!BrowserActivity.this.isFinishing()) {
            BrowserActivity.this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Must match the request code used in askForPermission.
            case 12: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // Reads indexes 0 to 3 in the order askForPermission requested them; every one
                    // must be granted before loadPage runs.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                        // Permission is granted
                        Log.e("BrowserActivity", "checkSelfPermission is granted1111");
                        loadPage();
                    } else {
                        // Permission is denied
                        askPermissionError();
                    }
                } else {
                    // An empty result array, as from a cancelled request, is handled like a
                    // denial.
                    askPermissionError();
                }
            }
        }
    }

    public final void loadPage() {
        // Only logs page loads; returning the superclass result leaves each navigation to the
        // WebView itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("BrowserActivity", "onPageFinished():" + url);
            }

            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Logs the WebView's current URL, not the URL carried by request.
                String url = view.getUrl();
                //如果需要在 webview 中加载新的 h5 页面，需要自行处理
                Log.e("BrowserActivity", "shouldOverrideUrlLoading():" + url);
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // The chrome client and WebView settings are set before loadUrl, so the first load already
        // uses them.
        webView.setWebChromeClient(new H5FaceWebChromeClient(this));
        WBH5FaceVerifySDK.getInstance().setWebViewSettings(webView, getApplicationContext());
        // Loads the intent url as given; this path never rewrites the url field.
        webView.loadUrl(url);
    }

    public final void setupWebView() {
        // Kept in a local that the SSL error callback below also captures.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        // LOAD_NO_CACHE makes every page come from the network rather than the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true marks the alert as handled here, so no system dialog appears;
                // cancel() releases the page script waiting on it.
                if (message == null)
                    result.cancel();
                else {
                    // Only this exact text calls logout(null); TextUtils.isEmpty treats null as
                    // empty, so it takes the clear-state path, and any other text is toasted.
                    if (TextUtils.equals(message,"注销成功")){
                        logout(null);
                    }else {
                        ToastUtils.showL(BrowserActivity.this, message);
                    }
                    result.cancel();
                }
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            //处理https请求
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On API 21+ mixed http content is disallowed for this WebView from then on, and
                // the failing load is cancelled either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(
                            WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                // 证书无效时不继续加载
                handler.cancel();
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // On API 21+ the requested link replaces the url field, so getUrl below and any
                // later use see it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setUrl(request.getUrl().toString());
                }
                try {
                    if (getUrl().startsWith("weixin://") || getUrl().startsWith("alipays://")
                            || getUrl().startsWith("alipay://")
                            || getUrl().startsWith("mailto:") || getUrl().startsWith("tel:")
                            //还有其他的一些协议
                            ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl()));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    // No app can handle the scheme; the user is told and the page stays as it is.
                    ToastUtils.showL(BrowserActivity.this, "未安装对应的应用");
                    return true;
                }
                //处理http和https开头的url
                HashMap<String, String> extraHeaders = new HashMap<String, String>();
                // Other links are loaded by hand so each request carries AppConfig.baseUrl as
                // Referer; returning true stops the WebView from also loading the same link
                // without it.
                extraHeaders.put("Referer", AppConfig.baseUrl);
                view.loadUrl(getUrl(), extraHeaders);
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("BrowserActivity", "onActivityResult" + (data != null ? data.getDataString() : null)
                + "---onActivityResult--" + requestCode
                + "---onActivityResult--" + resultCode);
        // Every activity result goes to the face-verify helper, whatever its request code.
        WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data);
    }

    private String getUrl() {
        return url;
    }

    /**
     * setUrl stores into the shared url field and returns the stored value.
     */
    private String setUrl(String url) {
        this.url = url;
        return this.url;
    }

    @Override
    public void onBackPressed() {
        // A page with history steps back first; only then does back leave the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

}
