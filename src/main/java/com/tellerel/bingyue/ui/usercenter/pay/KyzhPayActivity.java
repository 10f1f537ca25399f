/*
 * Runs an in-app recharge screen: onCreate binds the views, then loadPayData builds a signed
 * pay-page URL from the launching intent's extras and loads it in a WebView, while a wallet
 * request fills in the balance and avatar. The page reports back through JavaScript alerts, which
 * set paySuccess and orderId or open the coupon screen. Payment-app and other custom URL schemes
 * are handed to outside apps. On destroy those two fields decide whether KyzhLib's pay listener
 * receives success or error, so any way of leaving the screen ends in one of the two callbacks.
 */
package com.tellerel.bingyue.ui.usercenter.pay;

import app.api.ApiClient;
import app.api.ApiPaths;
import app.config.AppConfig;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.beans.Code;
import com.tellerel.bingyue.beans.Wallet;
import com.tellerel.bingyue.init.KyzhLib;
import com.tellerel.bingyue.ui.usercenter.coupon.KyzhCouponActivity;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.utils.ImageUtils;
import com.tellerel.bingyue.utils.RequestUtils;
import com.tellerel.bingyue.utils.ToastUtils;
import com.tellerel.bingyue.weight.CircleImageView;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KyzhPayActivity extends KyzhBaseActivity {
    public CircleImageView avatarView;
    public TextView bindView;
    public TextView coinView;
    public WebView webView;
    /**
     * Set only when the page alerts the exact success text; onDestroy reads it to choose between
     * the success and error callbacks.
     */
    public boolean paySuccess = false;
    /**
     * Filled from an order alert; if none arrives it stays empty, and that empty string is what
     * the success callback receives.
     */
    public String orderId = "";
    public TextView payHistoryButton;
    /**
     * Starts as the built pay-page URL and is later overwritten with each URL the WebView
     * navigates to.
     */
    public String payUrl = "";

    public final void loadPayData() {
        // A missing extra comes back null, and Java string concatenation then puts the text "null"
        // into the sign input below.
        String cpOrderId = getIntent().getStringExtra("orderid");
        String serverId = getIntent().getStringExtra("server");
        String amount = getIntent().getStringExtra("money");
        String extInfo = getIntent().getStringExtra("extinfo");
        String charId = getIntent().getStringExtra("charid");
        
        // The signature is the MD5 of uid, app id, server id and amount joined with no separator;
        // order id, character id and extinfo are not covered by it.
        String sign = RequestUtils.md5(AppConfig.uid + AppConfig.appId + serverId + amount);
        // Only the intent-supplied values are URI-encoded; uid, appid and sign are inserted as
        // they are.
        this.payUrl = AppConfig.baseUrl + "?ct=h5pay&uid=" + AppConfig.uid + "&appid=" + AppConfig.appId + "&cporderid=" + Uri.encode(cpOrderId) + "&serverid=" + Uri.encode(serverId) + "&charid=" + Uri.encode(charId) + "&extinfo=" + Uri.encode(extInfo) + "&amount=" + Uri.encode(amount) + "&sign=" + sign + "&paycanal=android&sdk=2.0";
        // setupWebView loads payUrl, so it has to run after the assignment above.
        setupWebView();
        // The wallet request is asynchronous and independent of the page load; either can finish
        // first.
        ApiClient.getApiService().getWallet(ApiPaths.walletPath, AppConfig.loginToken, AppConfig.appId).enqueue(new Callback<Code<Wallet>>() {
            @Override
            public void onFailure(Call<Code<Wallet>> call, Throwable t) {
                ToastUtils.showL(KyzhPayActivity.this, "获取钱包余额失败");
            }

            @Override
            public void onResponse(Call<Code<Wallet>> call, Response<Code<Wallet>> response) {
                // A null body, as Retrofit returns for a non-success HTTP status, is dropped with
                // no toast.
                if (response.body() != null) {
                    Code<Wallet> body = response.body();
                    // Code 1 means success; the face image then replaces the app icon that
                    // onCreate placed in the avatar.
                    if (body.code == 1) {
                        KyzhPayActivity.this.bindView.setText(body.data.bind);
                        KyzhPayActivity.this.coinView.setText(body.data.coin);
                        ImageUtils.loadImage(KyzhPayActivity.this, body.data.face, KyzhPayActivity.this.avatarView);
                        return;
                    }
                    ToastUtils.showL(KyzhPayActivity.this, body.message);
                }
            }
        });
    }

    public final void setupWebView() {
        WebSettings settings = this.webView.getSettings();
        // JavaScript must be on because the pay page reports its results through alert().
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.loadUrl(this.payUrl);
        this.webView.setWebChromeClient(new WebChromeClient() {
            // The payment page reports its results through JS alerts
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (message != null) {
                    if (TextUtils.equals(message, "支付成功")) {
                        KyzhPayActivity.this.paySuccess = true;
                        result.cancel();
                        KyzhPayActivity.this.finish();
                    } else if (message.contains("order")) {
                        // Drops the first five characters, so an alert "order8812" stores "8812";
                        // the branch matches "order" anywhere in the text.
                        KyzhPayActivity.this.orderId = message.substring(5);
                        result.cancel();
                    } else if (TextUtils.equals(message, "领取代金券")) {
                        KyzhCouponActivity.start(KyzhPayActivity.this);
                        result.cancel();
                    } else {
                        result.cancel();
                    }
                }
                // Returning true marks the alert as handled, so no native dialog appears;
                // result.cancel() releases the page's blocked alert call.
                return true;
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On an SSL error the load is cancelled, and on API 21+ mixed content is also
                // disallowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // On API 21+ payUrl takes the requested URL; below that, the previous payUrl is
                // reused.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    KyzhPayActivity.this.payUrl = request.getUrl().toString();
                }
                try {
                    // Wallet and payment app schemes, mail and phone links cannot load in the
                    // WebView, so they go to whichever app handles the scheme.
                    if (KyzhPayActivity.this.payUrl.startsWith("weixin://") || KyzhPayActivity.this.payUrl.startsWith("alipays://") || KyzhPayActivity.this.payUrl.startsWith("alipay://") || KyzhPayActivity.this.payUrl.startsWith("mailto:") || KyzhPayActivity.this.payUrl.startsWith("tel:")) {
                        KyzhPayActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(KyzhPayActivity.this.payUrl)));
                        return true;
                    }
                } catch (Exception e) {
                    ToastUtils.showL(KyzhPayActivity.this, "未安装对应的应用");
                    return true;
                }
                // Every other URL is reloaded here with a Referer of the base URL; returning true
                // stops the WebView's own load, which would not carry that header.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Referer", AppConfig.baseUrl);
                view.loadUrl(KyzhPayActivity.this.payUrl, headers);
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history and only closes the screen from the first page.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Layouts and view ids are looked up by name through CPResourceUtil rather than through R
        // constants.
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_pay"));
        ((TextView) findViewById(CPResourceUtil.getId("titleView"))).setText("充值中心");
        this.payHistoryButton = findViewById(CPResourceUtil.getId("tvPayHistory"));
        this.avatarView = findViewById(CPResourceUtil.getId("ivHead"));
        this.bindView = findViewById(CPResourceUtil.getId("tvBb"));
        this.coinView = findViewById(CPResourceUtil.getId("tvPtb"));
        this.webView = findViewById(CPResourceUtil.getId("webView"));
        this.payHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KyzhPayHistoryActivity.start(KyzhPayActivity.this);
            }
        });
        try {
            // The app icon is a placeholder until the wallet face loads; if the package lookup
            // fails, the avatar is hidden.
            this.avatarView.setImageDrawable(getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.loadIcon(getPackageManager()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            this.avatarView.setVisibility(View.GONE);
        }
        // Runs last because its callbacks write into the views bound above.
        loadPayData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any destroy, including back or a system finish, reports an error unless the success
        // alert was seen.
        if (this.paySuccess) {
            KyzhLib.getPayListener().success(this.orderId);
        } else {
            KyzhLib.getPayListener().error("支付失败");
        }
    }
}
