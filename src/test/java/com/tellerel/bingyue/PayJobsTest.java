/*
 * Pay tests: a logged-in game calls KyzhLib.startPay, and the test builds KyzhPayActivity from the
 * intent it started. The screen is then driven through Robolectric's shadow WebView: the query of
 * the loaded URL, alerts the page would raise, an SSL error and back presses. Reports reach the
 * PayListener field, which writes "success …" or "error …" into result[0]. History tests press the
 * pay screen's history button and read the totals and order rows of KyzhPayHistoryActivity.
 */
package com.tellerel.bingyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.bingyue.init.KyzhLib;
import com.tellerel.bingyue.listener.PayListener;
import com.tellerel.bingyue.ui.usercenter.coupon.KyzhCouponActivity;
import com.tellerel.bingyue.ui.usercenter.pay.KyzhPayActivity;
import com.tellerel.bingyue.ui.usercenter.pay.KyzhPayHistoryActivity;
import com.tellerel.bingyue.utils.CPResourceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.config.AppConfig;
import okhttp3.HttpUrl;
import example.GameApplication;
import standin.PlatformServer;

/**
 * Jobs 25-26: KyzhLib.startPay opens the pay page with the wallet, the page's alerts report the
 * payment, and the pay screen's history link shows the user's orders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class PayJobsTest {
    /**
     * A new array per test, so result[0] starts out null.
     */
    private final String[] result = new String[1];
    private final PayListener listener = new PayListener() {
        @Override
        public void success(String money) {
            result[0] = "success " + money;
        }

        @Override
        public void error(String error) {
            result[0] = "error " + error;
        }
    };

    @BeforeClass
    public static void startServer() {
        PlatformServer.start();
    }

    /** Logs user in and calls startPay; returns the pay screen built from the started intent. */
    private ActivityController<KyzhPayActivity> payAs(String user) {
        // Default order id "cp1001" and extras "ext1".
        return payAs(user, "cp1001", "ext1");
    }

    private ActivityController<KyzhPayActivity> payAs(String user, String orderId, String extras) {
        SdkTestSupport.server();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // login must succeed before startPay, otherwise startPay reports an error instead of
        // starting the screen.
        assertTrue(SdkTestSupport.login(game, user));
        SdkTestSupport.allowNextCall();
        KyzhLib.startPay(game, orderId, "s1", "6.00", "role1", extras, listener);
        // startPay must start the pay screen synchronously, since the intent is read right after
        // the call.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(KyzhPayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(KyzhPayActivity.class, intent).setup();
    }

    private static void alert(KyzhPayActivity pay, String message) {
        WebChromeClient page = shadowOf(pay.webView).getWebChromeClient();
        // Feeds a message to the page's WebChromeClient as if the page's script had called alert.
        // onJsAlert must return true, meaning the screen handled it.
        assertTrue(page.onJsAlert(pay.webView, pay.payUrl, message, new JsResult(r -> { })));
    }

    @Test
    public void payPageAlertReportsSuccess() throws Exception {
        ActivityController<KyzhPayActivity> controller = payAs("test001");
        KyzhPayActivity pay = controller.get();
        // The wallet figures load asynchronously; this user's coin and bind amounts are both 0.00.
        assertTrue(SdkTestSupport.idleUntil(() -> "0.00".contentEquals(pay.coinView.getText())));
        assertEquals("0.00", pay.bindView.getText().toString());

        String url = shadowOf(pay.webView).getLastLoadedUrl();
        Uri uri = Uri.parse(url);
        assertEquals(AppConfig.uid, uri.getQueryParameter("uid"));
        assertEquals("1001", uri.getQueryParameter("appid"));
        assertEquals("cp1001", uri.getQueryParameter("cporderid"));
        assertEquals("s1", uri.getQueryParameter("serverid"));
        assertEquals("role1", uri.getQueryParameter("charid"));
        assertEquals("ext1", uri.getQueryParameter("extinfo"));
        assertEquals("6.00", uri.getQueryParameter("amount"));
        // The sign is the MD5 of uid, appid, server id and amount joined with no separators. For
        // uid 100001 that is md5("1000011001s16.00").
        assertEquals(md5(AppConfig.uid + "1001" + "s1" + "6.00"), uri.getQueryParameter("sign"));

        // What the WebView would load (its empty path sent as "/"): the stand-in's page, whose alert names the order.
        String html;
        try (InputStream in = HttpUrl.get(url).url().openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // page.
            html = s.useDelimiter("\\A").next();
        }
        // Finds the first alert('order…') in the page. group(1) keeps the "order" prefix, and
        // substring(5) drops its five letters: "order42" would be reported as "success 42".
        Matcher order = Pattern.compile("alert\\('(order[^']+)'\\)").matcher(html);
        assertTrue(html, order.find());
        alert(pay, order.group(1));

        alert(pay, "领取代金券");
        // A coupon alert opens the coupon screen.
        assertEquals(KyzhCouponActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        alert(pay, "支付成功");
        assertTrue(pay.isFinishing());
        // The report is checked only after pause, stop and destroy have run.
        controller.pause().stop().destroy();
        assertEquals("success " + order.group(1).substring(5), result[0]);
    }

    @Test
    public void payErrorsBeforeLoginAndWithoutSuccess() {
        AppConfig.loginToken = "";
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.allowNextCall();
        KyzhLib.startPay(game, "cp1001", "s1", "6.00", "role1", "ext1", listener);
        // Before login, startPay reports the error at once and starts no screen.
        assertEquals("error 您暂未登录,请先登录", result[0]);
        assertNull(shadowOf(game).getNextStartedActivity());

        ActivityController<KyzhPayActivity> controller = payAs("test001");
        // Leaving by back without a success alert reports "error 支付失败" once the screen is
        // destroyed.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals("error 支付失败", result[0]);
    }

    @Test
    public void payPageKeepsTheGameValuesWholeAndItsOwnSteps() {
        // An order id with a space and "&", and extras with "=" and "&", must come back whole from
        // the query.
        ActivityController<KyzhPayActivity> controller = payAs("test001", "单 1&2", "a=1&b=2");
        KyzhPayActivity pay = controller.get();
        Uri uri = Uri.parse(shadowOf(pay.webView).getLastLoadedUrl());
        assertEquals("单 1&2", uri.getQueryParameter("cporderid"));
        assertEquals("a=1&b=2", uri.getQueryParameter("extinfo"));
        assertEquals("6.00", uri.getQueryParameter("amount"));

        // An alert the screen has no use for is still answered, so the page's script goes on.
        JsResult answer = new JsResult(r -> { });
        assertTrue(shadowOf(pay.webView).getWebChromeClient().onJsAlert(pay.webView, pay.payUrl, "余额不足", answer));
        assertTrue(shadowOf(answer).wasCancelled());

        // The handler overrides only cancel. Afterwards the WebView must still refuse mixed
        // content.
        shadowOf(pay.webView).getWebViewClient().onReceivedSslError(pay.webView, new SslErrorHandler() {
            @Override
            public void cancel() {
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, pay.payUrl));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, pay.webView.getSettings().getMixedContentMode());

        // Back steps through the page's history before it leaves the pay screen.
        shadowOf(pay.webView).setCanGoBack(true);
        pay.onBackPressed();
        assertEquals(1, shadowOf(pay.webView).getGoBackInvocations());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void payHistoryShowsTotalsAndOrders() {
        KyzhPayHistoryActivity history = openHistory("test001");
        // The order count loads asynchronously. test001 has two orders, a 6.00 unpaid one first
        // and a 30.00 one second, with 0.00 in the money total.
        assertTrue(SdkTestSupport.idleUntil(() -> "共计2 笔".contentEquals(history.countView.getText())));
        assertEquals("0.00", history.moneyView.getText().toString());
        View first = history.orderList.getAdapter().getView(0, null, history.orderList);
        assertEquals("6.00", ((TextView) first.findViewById(CPResourceUtil.getId("tv2"))).getText().toString());
        assertEquals("未支付", ((TextView) first.findViewById(CPResourceUtil.getId("tv4"))).getText().toString());
        View second = history.orderList.getAdapter().getView(1, null, history.orderList);
        assertEquals("30.00", ((TextView) second.findViewById(CPResourceUtil.getId("tv2"))).getText().toString());
    }

    @Test
    public void payHistoryWithoutOrdersShowsEmptyView() {
        KyzhPayHistoryActivity history = openHistory("fresh001");
        // With no orders the list is hidden and its empty view shown instead.
        assertTrue(SdkTestSupport.idleUntil(() -> "共计0 笔".contentEquals(history.countView.getText())));
        ListView list = history.orderList;
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    private KyzhPayHistoryActivity openHistory(String user) {
        KyzhPayActivity pay = payAs(user).get();
        // The history button starts KyzhPayHistoryActivity, which is built from that intent.
        pay.payHistoryButton.performClick();
        Intent intent = shadowOf(pay).getNextStartedActivity();
        assertEquals(KyzhPayHistoryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(KyzhPayHistoryActivity.class, intent).setup().get();
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Hashes the UTF-8 bytes; "& 0xff" turns each signed byte into 0–255, so it prints as
        // exactly two lowercase hex digits.
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
