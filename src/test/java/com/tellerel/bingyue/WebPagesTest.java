/*
 * Exercises the two WebView screens, WebActivity and BrowserActivity, which page builds with
 * title, url and type extras. With type 0 the page loads at once. With type 1, WebActivity holds
 * the load behind a permission dialog, a settings round trip (request code 1025) and a runtime
 * request (code 12). It loads only once the four permissions are granted. The WebView client is
 * reached through the Robolectric shadow: follow feeds it a proxy request, and the SSL test hands
 * it a handler that records cancel.
 */
package com.tellerel.bingyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.provider.Settings;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tellerel.bingyue.ui.browser.BrowserActivity;
import com.tellerel.bingyue.ui.customs.WebActivity;
import com.tellerel.bingyue.utils.CPResourceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;

import example.GameApplication;
import standin.PlatformServer;

/**
 * Job 28: WebActivity and BrowserActivity load a plain page, the face page waits for its
 * permissions, and app schemes leave the WebView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class WebPagesTest {
    /**
     * The page every screen loads, and the value lastLoadedUrl must equal; the second test link
     * differs only in its id.
     */
    private static final String PAGE = "http://api.sdk-service.example?ct=zhanwu&ac=agreement&id=1";

    @BeforeClass
    public static void startServer() {
        PlatformServer.start();
    }

    private static <T extends Activity> T page(Class<T> screen, int type) {
        // type picks the flow: 0 loads a plain page, 1 the face page guarded by permissions.
        Intent intent = new Intent().putExtra("title", "用户协议").putExtra("url", PAGE).putExtra("type", type);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A link the page opens, as the WebView asks its client about it (the clients read only its URL). */
    private static boolean follow(WebView webView, String url) {
        // Every method of the proxy returns the parsed Uri, so a client that called anything but
        // getUrl would get the wrong type back.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebPagesTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        // Returns the client's decision; true means the client handled the URL itself instead of
        // letting the WebView load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    @Test
    public void plainPagesLoad() {
        WebActivity web = page(WebActivity.class, 0);
        assertEquals(PAGE, shadowOf(web.webView).getLastLoadedUrl());
        assertTrue(web.webView.getSettings().getJavaScriptEnabled());
        BrowserActivity browser = page(BrowserActivity.class, 0);
        assertEquals(PAGE, shadowOf(browser.webView).getLastLoadedUrl());
    }

    @Test
    public void facePageAsksForPermissionsBeforeLoading() {
        WebActivity face = page(WebActivity.class, 1);
        // Nothing is loaded while the permission dialog is showing.
        assertNull(shadowOf(face.webView).getLastLoadedUrl());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("完成H5刷脸需要相应权限哦", shadowOf(ask).getMessage().toString());
        // Confirming sends the user to the app-details settings, started for a result with code
        // 1025.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(SdkTestSupport.idleUntil(() -> shadowOf(face).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult settings = shadowOf(face).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(1025, settings.requestCode);

        // Returning cancelled with the permissions still missing makes the activity request them
        // at runtime with code 12, camera first, and it still loads nothing.
        shadowOf(face).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(12, shadowOf(face).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(face).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(face.webView).getLastLoadedUrl());

        shadowOf(face.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // With all four granted, delivering the settings result again loads the page.
        face.onActivityResult(1025, Activity.RESULT_OK, null);
        assertEquals(PAGE, shadowOf(face.webView).getLastLoadedUrl());
    }

    @Test
    public void faceRequestExplainsARefusalAndLoadsOnceGranted() {
        // The camera was refused once: the dialog explains why before anything is asked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // With the rationale flag set for the camera, the same dialog appears before any
        // permission request.
        WebActivity face = page(WebActivity.class, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        assertEquals("完成H5刷脸需要相应权限哦", shadowOf(ask).getMessage().toString());
        assertNull(shadowOf(face.webView).getLastLoadedUrl());

        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        int g = PackageManager.PERMISSION_GRANTED;
        // Calling the permission callback directly with four grants loads the page without any
        // dialog button being pressed.
        face.onRequestPermissionsResult(12, asked, new int[]{g, g, g, g});
        assertEquals(PAGE, shadowOf(face.webView).getLastLoadedUrl());
    }

    @Test
    public void certificateErrorKeepsMixedContentOutAndBackStepsThroughThePages() {
        // Both screens are held to the same expectations, looked up through the shared webview id.
        for (Activity a : new Activity[]{page(WebActivity.class, 0), page(BrowserActivity.class, 0)}) {
            WebView webView = a.findViewById(CPResourceUtil.getId("webview"));
            final boolean[] cancelled = {false};
            // The handler's cancel sets the flag, so the assert shows the client cancels the load
            // on an untrusted certificate; a null certificate is passed with the error.
            shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
                @Override
                public void cancel() {
                    cancelled[0] = true;
                }
            }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, PAGE));
            assertTrue(cancelled[0]);
            // Mixed HTTP content is never allowed inside an HTTPS page on either screen.
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

            // With history, back steps the WebView back once and keeps the screen; without
            // history, back finishes the screen.
            shadowOf(webView).setCanGoBack(true);
            a.onBackPressed();
            assertEquals(1, shadowOf(webView).getGoBackInvocations());
            assertFalse(a.isFinishing());
            shadowOf(webView).setCanGoBack(false);
            a.onBackPressed();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void appSchemesLeaveTheWebView() {
        for (Activity a : new Activity[]{page(WebActivity.class, 0), page(BrowserActivity.class, 0)}) {
            WebView webView = a.findViewById(CPResourceUtil.getId("webview"));
            // An app scheme is handed to the system as an ACTION_VIEW intent, and the WebView
            // keeps its current page.
            assertTrue(follow(webView, "weixin://dl/business/?t=abc"));
            Intent app = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, app.getAction());
            assertEquals("weixin://dl/business/?t=abc", app.getDataString());
            assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

            String link = "http://api.sdk-service.example?ct=zhanwu&ac=agreement&id=2";
            // An http link stays in the WebView: no intent is started, and the link loads with a
            // Referer header holding the scheme and host of the page.
            assertTrue(follow(webView, link));
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals(link, shadowOf(webView).getLastLoadedUrl());
            assertEquals("http://api.sdk-service.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        }
    }
}
