/*
 * Robolectric tests for SDK start-up: KyzhSdk.init run by hand in a plain Application,
 * KyzhLib.init with its agreement and update dialogs, and the notice, privacy and exit dialogs.
 * The PlatformServer is started once for the class, and each test takes it from
 * SdkTestSupport.server() and uses a freshly built Activity as the game. Dialog views are found by
 * the SDK's resource names through CPResourceUtil. Answers arrive on OkHttp threads and are handed
 * to the main Looper, so tests poll with SdkTestSupport.idleUntil rather than reading results at
 * once. AppConfig fields are static and shared between tests, so tests that change appId or
 * http.proxyPort set them back.
 */
package com.tellerel.bingyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.tellerel.bingyue.init.KyzhLib;
import com.tellerel.bingyue.init.KyzhSdk;
import com.tellerel.bingyue.init.PhoneSdk;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.utils.SPUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import app.api.ApiClient;
import app.auth.SdkInitializer;
import app.config.AppConfig;
import example.GameApplication;
import standin.PlatformServer;

/**
 * Jobs 1-3: the SDK start in the game's Application, KyzhLib.init with its agreement and update
 * check, and the notice, agreement and exit dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class InitJobsTest {
    /**
     * Runs once, before any test in this class.
     */
    @BeforeClass
    public static void startServer() {
        PlatformServer.start();
    }

    /**
     * Reads a dialog's text by resource name. The cast throws ClassCastException if that view is
     * not a TextView, and a missing view ends in a NullPointerException.
     */
    private static String text(AlertDialog dialog, String id) {
        return ((TextView) dialog.findViewById(CPResourceUtil.getId(id))).getText().toString();
    }

    /**
     * True once no OkHttp call runs: OkHttp names its thread after the call while it runs it, up to
     * handing the answer to the main Looper.
     */
    private static boolean noCallRunning() {
        // A thread named "OkHttp http…" means a call is in flight. Tests pair this with a counter
        // of answers, so they know the answer has come and been handed over before they idle the
        // main Looper one last time.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("OkHttp http")) {
                return false;
            }
        }
        return true;
    }

    /**
     * performClick runs the view's click listener at once, on the test thread.
     */
    private static void click(AlertDialog dialog, String id) {
        dialog.findViewById(CPResourceUtil.getId(id)).performClick();
    }

    /**
     * Overrides the class's GameApplication with a plain Application, so KyzhSdk.init runs only
     * where this test calls it.
     */
    @Test
    @Config(application = Application.class)
    public void sdkStartReadsManifestAndConfiguresPhoneLogin() throws Exception {
        PlatformServer server = SdkTestSupport.server();
        // Clears the private static phone helper by reflection. A non-null value afterwards can
        // then only come from this test's init, not from one left by an earlier test.
        Field helper = PhoneSdk.class.getDeclaredField("phoneNumberAuthHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        // Both are nulled so the equality checks after init show that init filled them in.
        AppConfig.channelId = null;
        AppConfig.author = null;
        AppConfig.baseUrl = "http://api.sdk-service.example";
        Application app = RuntimeEnvironment.getApplication();

        KyzhSdk.init(app, false);

        assertEquals("1", AppConfig.channelId);
        assertEquals("0", AppConfig.author);
        // The helper is set only after an asynchronous step, so the test polls. The checked
        // IllegalAccessException is rethrown as an AssertionError so that it fails the test.
        assertTrue(SdkTestSupport.idleUntil(() -> {
            try {
                return helper.get(null) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
        // server.last gives the fields of the latest request to the named path; sdk_config must
        // carry this app's package name.
        assertEquals(app.getPackageName(), server.last("sdk_config").get("packageName"));
        // An activity created after init must show up in KyzhSdk.finishActivitys.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(KyzhSdk.finishActivitys.contains(game));
    }

    @Test
    @Config(application = Application.class)
    public void sdkStartWithARefusedSecretLeavesPhoneLoginUnset() throws Exception {
        SdkTestSupport.server();
        Field helper = PhoneSdk.class.getDeclaredField("phoneNumberAuthHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        // Inside this block the server answers with status 200 and a body whose code is 0, so init
        // gets an answer but not a usable one.
        SdkTestSupport.withTroubledServer(200, "{\"code\":0,\"message\":\"包名未配置\"}", () -> {
            KyzhSdk.init(RuntimeEnvironment.getApplication(), false);
            // Waits for exactly one such answer and for no OkHttp call still running, then idles
            // the Looper once more. Without that last idle, a callback still queued could set the
            // helper after the null check.
            assertTrue(SdkTestSupport.idleUntil(() -> SdkTestSupport.troubledAnswers.get() == 1 && noCallRunning()));
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertNull(helper.get(null));
    }

    @Test
    public void firstInitAsksAgreementThenChecksUpdate() {
        PlatformServer server = SdkTestSupport.server();
        // Emptied so that the final endsWith check can only pass once the update answer has set
        // the icon.
        AppConfig.floatBallIcon = "";
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // result[0] stays null until init reports back; the test reads it only through idleUntil.
        String[] result = SdkTestSupport.init(game, "1001", false, true);

        AlertDialog pact = ShadowAlertDialog.getLatestAlertDialog();
        // On a first run the agreement dialog comes first. appId and signKey are already stored
        // while it is still waiting for the player.
        assertEquals("用户协议与隐私政策", text(pact, "tv1"));
        assertEquals("1001", AppConfig.appId);
        assertEquals("YOUR_APP_KEY", AppConfig.signKey);
        // tv3 accepts: the dialog closes, KYZH_FIRSTSHOW is stored, and only then does the update
        // check run and init report "success".
        click(pact, "tv3");
        assertFalse(pact.isShowing());
        assertTrue(new SPUtils(game).getBoolean(SPUtils.KYZH_FIRSTSHOW, false));
        assertTrue(SdkTestSupport.idleUntil(() -> result[0] != null));
        assertEquals("success", result[0]);
        assertEquals("1001", server.last("game_isupdate").get("appid"));
        assertEquals("1", server.last("game_isupdate").get("member_id"));
        // The float-ball icon comes from the update answer and is set after init reports, hence
        // the second wait.
        assertTrue(SdkTestSupport.idleUntil(() -> AppConfig.floatBallIcon.endsWith("/static/ball.png")));
    }

    @Test
    public void changedAppNameShowsNewVersionDialog() {
        PlatformServer server = SdkTestSupport.server();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String[] first = SdkTestSupport.init(game, "1001", false, false);
        assertTrue(SdkTestSupport.idleUntil(() -> first[0] != null));

        // The first init stored the app name. The server now reports a different one, which the
        // second init must treat as a new version.
        server.setAppName("星海传说2");
        String[] second = SdkTestSupport.init(game, "1001", false, false);

        assertTrue(SdkTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog upApp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到有新版本", text(upApp, "tv1"));
        // init does not report while the update dialog is up.
        assertNull(second[0]);
        // tv3 on the update dialog starts an ACTION_VIEW intent whose data holds the download
        // query for appid 1001.
        click(upApp, "tv3");
        Intent download = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().contains("ac=download&appid=1001"));
    }

    @Test
    public void firstInitAfterAnUpdateKeepsTheNewVersion() {
        PlatformServer server = SdkTestSupport.server();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SPUtils sp = new SPUtils(game);
        String version = SdkInitializer.getVersionCode(game);
        // Stores the current version minus one and the old name, as a game updated since its last
        // run would have. For example, a version code of "12" stores "11". The first init must
        // overwrite it with "12". Long.parseLong needs a numeric version code.
        sp.putString(SPUtils.KYZH_VERSION, String.valueOf(Long.parseLong(version) - 1));
        sp.putString(SPUtils.KYZH_APPNAME, "星海传说");
        String[] first = SdkTestSupport.init(game, "1001", false, false);
        assertTrue(SdkTestSupport.idleUntil(() -> first[0] != null));
        assertEquals(version, sp.getString(SPUtils.KYZH_VERSION, ""));

        // Even after that overwrite, the stored name is still compared, so a renamed app brings up
        // the new-version dialog.
        server.setAppName("星海传说2");
        SdkTestSupport.init(game, "1001", false, false);
        assertTrue(SdkTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("检测到有新版本", text(ShadowAlertDialog.getLatestAlertDialog(), "tv1"));
    }

    @Test
    public void noticesShowAnnouncementAgreementAndExit() {
        SdkTestSupport.server();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String[] result = SdkTestSupport.init(game, "1001", false, false);
        assertTrue(SdkTestSupport.idleUntil(() -> result[0] != null));
        // One counter per dialog callback: announcement, privacy policy and exit.
        final int[] notices = new int[3];

        SdkTestSupport.allowNextCall();
        KyzhLib.showNotice(game, () -> notices[0]++);
        assertTrue(SdkTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        String content = text(notice, "tvContent");
        assertTrue(content, content.contains("《星海传说》今日10:00停服维护"));
        // The announcement must be shown as rendered text, with neither a raw "<" nor an escaped
        // "&lt;" left over.
        assertFalse(content, content.contains("<") || content.contains("&lt;"));
        click(notice, "tv3");
        assertEquals(1, notices[0]);
        assertFalse(notice.isShowing());

        SdkTestSupport.allowNextCall();
        KyzhLib.showPrivacyPolicy(game, () -> notices[1]++);
        // The privacy dialog is read at once, without polling, so it must be shown synchronously.
        AlertDialog pact = ShadowAlertDialog.getLatestAlertDialog();
        TextView agreement = pact.findViewById(CPResourceUtil.getId("tvContent"));
        assertTrue(agreement.getText().toString().contains("《用户注册协议》和《隐私政策》"));
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[1].onClick(agreement);
        assertTrue(shadowOf(game).getNextStartedActivity().getStringExtra("url").endsWith("ac=agreement&id=2"));
        click(pact, "tv3");
        assertEquals(1, notices[1]);
        assertTrue(new SPUtils(game).getBoolean(SPUtils.KYZH_FIRSTSHOW, false));

        // On the exit dialog, tv3 runs the callback once and closes the dialog, but the game
        // activity is not finished by it.
        KyzhLib.showExitAppDialog(game, 1, () -> notices[2]++);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", text(exit, "tvContent"));
        click(exit, "tv3");
        assertEquals(1, notices[2]);
        assertFalse(exit.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void emptyAnnouncementShowsNothing() {
        PlatformServer server = SdkTestSupport.server();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] notices = new int[1];
        // With appId 2002 the server's announcement is empty. It is set back to 1001 at the end
        // because AppConfig is shared, though a failed assertion skips that reset.
        AppConfig.appId = "2002";

        SdkTestSupport.allowNextCall();
        KyzhLib.showNotice(game, () -> notices[0]++);

        // Same wait as in the refused-secret test: one gonggao_data request, no call running, then
        // a final idle, so that a late dialog cannot slip past the checks.
        assertTrue(SdkTestSupport.idleUntil(() -> server.count("gonggao_data") == 1 && noCallRunning()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, notices[0]);
        AppConfig.appId = "1001";
    }

    @Test
    public void unreachableServerStillEndsInit() throws IOException {
        SdkTestSupport.server();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The old port is kept so the finally block can put it back for later tests.
        String port = System.getProperty("http.proxyPort");
        int closed;
        // Port 0 takes any free port; closing the socket leaves that port with nothing listening.
        // The JVM's default ProxySelector reads http.proxyPort, so proxied connections are
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            // A fresh client for the platform address, so no pooled connection to the stand-in is reused.
            AppConfig.baseUrl = "http://unreachable.example";
            ApiClient.getApiService();

            // Even with every request failing, init must still report "success", and no dialog may
            // be left showing.
            String[] result = SdkTestSupport.init(game, "1001", true, false);

            assertTrue(SdkTestSupport.idleUntil(() -> result[0] != null));
            assertEquals("success", result[0]);
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
