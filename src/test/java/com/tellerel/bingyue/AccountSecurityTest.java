/*
 * Robolectric tests that log a user in through SdkTestSupport against PlatformServer, then drive
 * the real-name and account-deletion flows and check toasts, started activities and the requests
 * the server recorded. loginAs must run first in each test, since it sets the server handle and
 * the host activity the other steps use. Listener results land in one-element arrays, so each
 * assertion reads what a callback wrote. Deletion pages are driven by handing a JavaScript alert
 * to the WebView's chrome client, and assertAlertLogsOut checks the listener, the cleared login
 * and the finished screen.
 */
package com.tellerel.bingyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.tellerel.bingyue.init.KyzhLib;
import com.tellerel.bingyue.listener.AccountListener;
import com.tellerel.bingyue.listener.GuestLoginListener;
import com.tellerel.bingyue.ui.browser.BrowserActivity;
import com.tellerel.bingyue.ui.customs.WebActivity;
import com.tellerel.bingyue.ui.usercenter.safe.LogoffActivity;
import com.tellerel.bingyue.ui.usercenter.verify.KyzhVerifyActivity;
import com.tellerel.bingyue.utils.CPResourceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import example.GameApplication;
import standin.PlatformServer;

/**
 * Jobs 18 and 19: real-name verification (the screen and KyzhLib.showVerifyDialog, then the face
 * page) and account deletion (LogoffActivity and KyzhLib.goLogoOffPage, whose page alert logs out).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class AccountSecurityTest {
    /**
     * Tests append the token captured just after login, so the loaded page must carry exactly that
     * token.
     */
    private static final String DELETE_PAGE = "http://api.sdk-service.example?ct=zhanwu&ac=userdelete&token=";
    /**
     * Set by loginAs; count and last read the requests it recorded for this test.
     */
    private PlatformServer server;
    private Activity game;

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class; each test gets its handle through
        // SdkTestSupport.server().
        PlatformServer.start();
    }

    private void loginAs(String user) {
        server = SdkTestSupport.server();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The login must succeed here so that later failures come from the flow under test and not
        // from a missing session.
        assertTrue(SdkTestSupport.login(game, user));
    }

    /**
     * View ids are resolved from their names through CPResourceUtil.getId.
     */
    private static void type(Activity a, String id, String text) {
        ((EditText) a.findViewById(CPResourceUtil.getId(id))).setText(text);
    }

    /** The page's alert, as its WebView hands it to the chrome client. */
    private static void alert(WebView webView, String message) {
        // The receiver does nothing because no test checks confirm or cancel; onJsAlert returning
        // true means the client handled the alert itself.
        JsResult result = new JsResult(r -> { });
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, webView.getUrl(), message, result));
    }

    /** Sets the LogoffAmount listener; [0] holds "success" or the error once told. */
    private static String[] logoffListener() {
        // A one-element array lets the anonymous listener write a value the test reads back.
        String[] told = new String[1];
        KyzhLib.LogoffAmount(new GuestLoginListener() {
            @Override
            public void success() {
                told[0] = "success";
            }

            @Override
            public void error(String error) {
                told[0] = error;
            }
        });
        return told;
    }

    /** An AccountListener that keeps the token or the error in out[0]. */
    private static AccountListener record(String[] out) {
        return new AccountListener() {
            @Override
            public void success(String token, String uid) {
                out[0] = token;
            }

            @Override
            public void error(String error) {
                out[0] = error;
            }
        };
    }

    /** The page's "注销成功" alert tells the LogoffAmount listener, logs out and closes the SDK's screens. */
    private static void assertAlertLogsOut(WebView webView, String[] told, Activity screen) {
        alert(webView, "注销成功");
        assertEquals("success", told[0]);
        // The assertion right after expects getLoginStatus to call back before it returns.
        String[] status = new String[1];
        KyzhLib.getLoginStatus(record(status));
        assertEquals("token为空,请重新登录", status[0]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void verifyScreenSendsNameAndIdNumber() {
        loginAs("fresh001");
        // Built after the login, so the screen works for the logged-in user.
        KyzhVerifyActivity verify = Robolectric.buildActivity(KyzhVerifyActivity.class).setup().get();
        type(verify, "etName", "张三");
        // Only 13 characters, so the screen rejects it before sending: a format toast and no
        // Idcard request (count 0).
        type(verify, "etNum", "1101051949123");
        verify.submitButton.performClick();
        assertEquals("身份证号格式不对", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("Idcard"));

        // The 18-character form ending in X passes; idleUntil waits for the reply's success toast.
        type(verify, "etNum", "11010519491231002X");
        verify.submitButton.performClick();
        assertTrue(SdkTestSupport.idleUntil(() -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("张三", server.last("Idcard").get("name"));
        assertEquals("11010519491231002X", server.last("Idcard").get("idcard"));
        assertTrue(verify.isFinishing());
    }

    @Test
    public void showVerifyDialogSendsFormThenOpensFacePage() {
        loginAs("fresh001");
        // the real-name step reports to the login's listener; the face listener is only kept
        KyzhLib.accountListener = record(new String[1]);
        SdkTestSupport.allowNextCall();
        // The first call, before verification, shows the form dialog; the same call made after the
        // Idcard success instead starts the face page.
        KyzhLib.showVerifyDialog(game, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(CPResourceUtil.getId("etName"))).setText("李四");
        ((EditText) dialog.findViewById(CPResourceUtil.getId("etNum"))).setText("11010519491231002X");
        dialog.findViewById(CPResourceUtil.getId("btSubmit")).performClick();
        assertTrue(SdkTestSupport.idleUntil(() -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("李四", server.last("Idcard").get("name"));
        // Submitting the dialog leaves the host game activity open.
        assertFalse(game.isFinishing());

        SdkTestSupport.allowNextCall();
        KyzhLib.showVerifyDialog(game, null);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        assertTrue(SdkTestSupport.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null));
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing "type" extra fails this check.
        assertEquals(1, page.getIntExtra("type", 0));
        assertTrue(page.getStringExtra("url").startsWith("http://api.sdk-service.example/?ct=zhanwu&ac=facepage&face_token="));
    }

    @Test
    public void accountSecurityDeletionPageLogsOut() {
        loginAs("test001");
        // Captured before the alert, which clears the login.
        String token = AppConfig.loginToken;
        // The listener is set before the deletion page opens, so the alert can report to it.
        String[] told = logoffListener();
        // The "amount" extra carries the account name the screen shows in accountInfo.
        Intent intent = new Intent().putExtra("amount", "test001");
        LogoffActivity logoff = Robolectric.buildActivity(LogoffActivity.class, intent).setup().get();
        assertEquals("test001", logoff.accountInfo.infoText.getText().toString());
        // Tapping the deletion entry starts WebActivity; building it from that intent makes it
        // load the page.
        logoff.logoffInfo.editText.performClick();
        Intent started = shadowOf(logoff).getNextStartedActivity();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        assertEquals(DELETE_PAGE + token, shadowOf(page.webView).getLastLoadedUrl());

        // The LogoffActivity, not the page, is the screen expected to finish.
        assertAlertLogsOut(page.webView, told, logoff);
    }

    @Test
    public void goLogoOffPageOpensDeletionPageThatLogsOut() {
        loginAs("test001");
        String token = AppConfig.loginToken;
        String[] told = logoffListener();
        SdkTestSupport.allowNextCall();
        // This path opens a BrowserActivity rather than a WebActivity, with the same deletion URL.
        KyzhLib.goLogoOffPage(game);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
        assertEquals(DELETE_PAGE + token, shadowOf(page.webView).getLastLoadedUrl());

        // Here the browser page itself is the screen expected to finish.
        assertAlertLogsOut(page.webView, told, page);
    }
}
