/*
 * Shows a titled web page inside the app, in one of two modes picked by the "type" extra. Type 0
 * sets up the WebView here: JavaScript alerts become toasts or a logout, payment, mail and phone
 * schemes go to other apps, and other links are reloaded with a Referer header. Type 1 first
 * checks camera, microphone, storage and phone-state permissions on API 23 and above. It gets them
 * through the system request or a dialog that leads to the settings screen, and only then calls
 * initWebView, which hands the WebView to the face-verify helpers. Answers from settings and from
 * the system request come back through onActivityResult and onRequestPermissionsResult, which load
 * the page or close the screen.
 */
package com.tellerel.bingyue.ui.customs;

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
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hjq.permissions.XXPermissions;
import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.init.KyzhLib;
import com.tellerel.bingyue.init.KyzhSdk;
import com.tellerel.bingyue.utils.ByLog;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.utils.H5FaceWebChromeClient;
import com.tellerel.bingyue.utils.SPUtils;
import com.tellerel.bingyue.utils.ToastUtils;
import com.tellerel.bingyue.utils.WBH5FaceVerifySDK;
import com.tellerel.bingyue.weight.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebActivity extends KyzhBaseActivity {
    /**
     * Found in onCreate before either init method runs; each of them attaches its clients to this
     * view.
     */
    public WebView webView;
    /**
     * 0 for a plain page, 1 for face verification; read once in onCreate and used only to choose
     * the setup path.
     */
    public int type;
    /**
     * Created on the first showPermissionDialog call and reused after that; each call sets the
     * title, message and buttons again before showing.
     */
    public AlertDialog.Builder dialogBuilder = null;
    /**
     * The permission dialog last shown; handlePermissionError dismisses it and clears the
     * reference.
     */
    public AlertDialog askDialog;
    /**
     * Starts as the "url" extra. In type 0 on API 21 and above, shouldOverrideUrlLoading
     * overwrites it with each address navigated to, so later it holds the latest link, not the
     * first.
     */
    public String url;

    /**
     * Sends no "type" extra, so onCreate reads the default 0 and takes the plain-page path.
     */
    public static void launch(Context context, String title, String url) {
        Intent i = new Intent(context, WebActivity.class);
        i.putExtra("title", title);
        i.putExtra("url", url);
        context.startActivity(i);
    }

    /**
     * Adds type 1, which sends onCreate to the permission path before anything loads.
     */
    public static void launchFaceVerify(Context context, String title, String url) {
        Intent i = new Intent(context, WebActivity.class);
        i.putExtra("title", title);
        i.putExtra("url", url);
        i.putExtra("type", 1);
        context.startActivity(i);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_web"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        String title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        type = getIntent().getIntExtra("type", 0);
        titleView.setText(title);
        webView = findViewById(CPResourceUtil.getId("webview"));
        // Only type 0 gets initWebSettings; any other value, not just 1, takes the permission
        // path.
        if (type == 0) {
            initWebSettings();
        } else {
            // Below API 23 permissions are granted at install time, so the face-verify page loads
            // straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                askForPermission();
            } else {
                initWebView();
            }
        }
    }

    /**
     * The four checks are joined with the non-short-circuit "|", so every permission is queried,
     * and any one missing enters the request branch. When a rationale should be shown, the
     * permission dialog explains why and leads to the settings screen.
     */
    public final void askForPermission() {
        Log.e("BrowserActivity", "askForPermission()");
        //权限还没有授权，进行授权
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                | ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                | ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                | ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.e("BrowserActivity", "checkSelfPermission is not granted");
            //判断是否需要 向用户解释，为什么要申请该权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {
                showPermissionDialog();
            } else {
                Log.e("BrowserActivity", "shouldShowRequestPermissionRationale is false");
                // With no rationale due, the dialog is still shown if the camera is missing. If
                // only the other three are missing, the page loads anyway.
                if (!XXPermissions.isGranted(this, new String[]{Manifest.permission.CAMERA})) {
                    showPermissionDialog();
                } else {
                    initWebView();
                }
            }
        } else {
            Log.e("BrowserActivity", "checkSelfPermission is granted");
            initWebView();
        }
    }

    /**
     * A non-empty message means an error to report, and an empty or null one means logout
     * succeeded. With no listener, an error is toasted; success clears token and uid in AppConfig
     * and SPUtils, closes the float window, finishes the task's activities and ends the process.
     * With a listener, success clears the same state, calls success() and finishes each activity
     * in KyzhSdk.activitys, and an error goes to error(message). The onJsAlert caller passes null,
     * which always takes the success path.
     */
    public final void handleLogout(String message) {
        if (KyzhLib.logofflistener == null) {
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showL(this, message);
            } else {
                AppConfig.loginToken = "";
                AppConfig.uid = "";
                AppConfig.cachedToken = "";
                SPUtils sp = new SPUtils(this);
                sp.putString(SPUtils.KYZH_PRE_TOKEN, "");
                sp.putString(SPUtils.KYZH_UID, "");
                FloatWindowManager.close(0);
                // Activities in this task are finished before System.exit ends the whole process.
                finishAffinity();
                System.exit(0);
            }
        } else {
            if (TextUtils.isEmpty(message)) {
                AppConfig.loginToken = "";
                AppConfig.uid = "";
                AppConfig.cachedToken = "";
                SPUtils sp = new SPUtils(this);
                sp.putString(SPUtils.KYZH_PRE_TOKEN, "");
                sp.putString(SPUtils.KYZH_UID, "");
                FloatWindowManager.close(0);
                KyzhLib.logofflistener.success();
                // Any exception while finishing the listed activities is caught and ignored, so it
                // stops the loop there but does not reach the caller.
                try {
                    for (int i = 0; i < KyzhSdk.activitys.size(); i++) {
                        KyzhSdk.activitys.get(i).finish();
                    }
                }catch (Exception e){

                }
            } else {
                KyzhLib.logofflistener.error(message);
            }
        }


    }


    /**
     * Called when the code-12 request is denied. The dialog is dismissed first so it is not left
     * attached to a closing activity, then the activity finishes unless it already is.
     */
    public final void handlePermissionError() {
        Log.e("BrowserActivity", "askPermissionError: ");
        if (askDialog != null) {
            askDialog.dismiss();
            askDialog = null;
        }
        if (isFinishing()) {
            return;
        }
        finish();
    }


    /**
     * Opens the settings screen for all four permissions through XXPermissions; the return arrives
     * in onActivityResult with XXPermissions.REQUEST_CODE.
     */
    public final void openPermissionActivity() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.RECORD_AUDIO);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        XXPermissions.startPermissionActivity(this, permissionList);
    }

    /**
     * Face-verify setup. The WebViewClient only logs and leaves navigation to the default
     * handling. The chrome client and the face SDK's settings are applied before loadUrl, so they
     * are in place for the first load.
     */
    public final void initWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("BrowserActivity", "onPageFinished():" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    final WebResourceRequest request) {

                Log.e("BrowserActivity", "shouldOverrideUrlLoading():" + view.getUrl());
                // The base WebViewClient returns false here, so the WebView loads the request
                // itself.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webView.setWebChromeClient(new H5FaceWebChromeClient(this));

        WBH5FaceVerifySDK.getInstance().setWebViewSettings(webView, getApplicationContext());

        webView.loadUrl(url);
    }

    /**
     * Plain-page setup: settings first, then the load, then the chrome and view clients. The
     * settings object is kept final so the SSL callback below can change it later.
     */
    public final void initWebSettings() {
        final WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true); // 设置允许访问文件数据
        settings.setBuiltInZoomControls(true);
        // Every load goes to the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.loadUrl(this.url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true stops the WebView from drawing its own dialog, and cancel() lets
                // the page's alert() return. The exact text "注销成功" calls handleLogout(null), the
                // success path, and any other text is shown as a toast.
                if (message == null) {
                    result.cancel();
                } else {
                    if (TextUtils.equals(message, "注销成功")) {
                        handleLogout(null);
                    } else {
                        ToastUtils.showL(WebActivity.this, message);
                    }
                    result.cancel();
                }
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
                // Beyond cancelling the load, on API 21 and above this also sets the settings to
                // never allow mixed content for the rest of this view's life.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                //证书校验失败时拒绝加载
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Below API 21 url is not updated here, so the checks below use the previous value
                // of the field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    url = request.getUrl().toString();
                }
                try {
                    // These schemes are handed to other apps. If no app can take the intent,
                    // startActivity throws, and the user is told while the page stays as it is.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("alipay://") || url.startsWith("mailto:") || url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }

                } catch (Exception e) {
                    //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    ToastUtils.showL(WebActivity.this, "未安装对应的应用");
                    return true;
                }

                // Every other link is loaded by this view with a Referer header of
                // AppConfig.baseUrl. Returning true tells the WebView not to load it a second time
                // itself.
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", AppConfig.baseUrl);
                view.loadUrl(url, extraHeaders);
                return true;
            }
        });


    }

    /**
     * The positive button opens the settings screen, and the flow goes on in onActivityResult. The
     * negative button closes the activity.
     */
    public final void showPermissionDialog() {
        if (dialogBuilder == null) {
            Log.e("BrowserActivity", "shouldShowRequestPermissionRationale is true");
            dialogBuilder = new AlertDialog.Builder(this);
        }
        dialogBuilder.setTitle("温馨提示").setMessage("完成H5刷脸需要相应权限哦")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openPermissionActivity();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                });
        // The shown dialog is kept so that handlePermissionError can dismiss it.
        askDialog = dialogBuilder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //检测是否跳转应用权限页面的 requestCode
        if (requestCode == XXPermissions.REQUEST_CODE) {
            // On return from settings, the camera alone decides: granted loads the page, otherwise
            // the system request is made with code 12, which is answered in
            // onRequestPermissionsResult.
            if (XXPermissions.isGranted(WebActivity.this,
                    new String[]{Manifest.permission.CAMERA})) {
                initWebView();
            } else {
                String[] permissions = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE};
                // Code 12 matches the case handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(WebActivity.this, permissions, 12);
                ByLog.showLog("permissionas", "6");
            }
        }
        //通过 WBH5FaceVerifySDK 提供的方法获取刷脸结果
        WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data);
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 12:
                // Only the first result, the camera, is checked: granted loads the page, while a
                // denial or an empty result array, as from a cancelled request, closes the screen.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ByLog.showLog("permission", "4");
                    handlePermissionError();
                } else {
                    initWebView();
                }
                return;
            // The return from the settings screen is handled in onActivityResult, so here it is
            // only logged.
            case XXPermissions.REQUEST_CODE:
                ByLog.showLog("permission", "5");
                return;
        }
    }
}
