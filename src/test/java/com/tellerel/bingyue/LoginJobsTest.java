/*
 * Tests of login as the game sees it: the login screen, registration, phone and guest login,
 * last-account and sub-account login, one-key login, login status and logout. Before each test,
 * the static login state is reset and KyzhLib.init has run with nobody logged in. The
 * AccountListener field writes its results into token, uid and error, and each test judges the
 * outcome by those. Helpers build KyzhLoginActivity from the intent that startLogin started, type
 * into fields and click views by resource name, and wait for dialogs or reports with
 * SdkTestSupport.idleUntil. assertLoggedIn then checks that getLoginStatus and startPay agree with
 * what the listener got.
 */
package com.tellerel.bingyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.TokenResultListener;
import com.tellerel.bingyue.init.KyzhLib;
import com.tellerel.bingyue.init.PhoneSdk;
import com.tellerel.bingyue.listener.AccountListener;
import com.tellerel.bingyue.listener.AccountOneKeyListener;
import com.tellerel.bingyue.listener.LogoutListener;
import com.tellerel.bingyue.listener.PayListener;
import com.tellerel.bingyue.ui.login.KyzhLoginActivity;
import com.tellerel.bingyue.ui.usercenter.pay.KyzhPayActivity;
import com.tellerel.bingyue.utils.CPResourceUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import app.auth.LoginHelper;
import app.config.AppConfig;
import example.GameApplication;
import standin.PlatformServer;

/**
 * Jobs 4 to 11: the login screen as a player uses it, one-key login, login state and logout,
 * each judged by what the game's AccountListener (or AccountOneKeyListener) gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class LoginJobsTest {
    /**
     * A fixed 18-character ID number; passRealName checks that the server received it unchanged.
     */
    private static final String ID_NUMBER = "11010519491231002X";

    /**
     * JUnit builds a new instance per test, so these start out null in each test.
     */
    private PlatformServer server;
    private Activity game;
    private String token, uid, error;

    /**
     * The listener passed to startLogin. success fills token and uid, error fills error, and tests
     * tell the outcome by which of them is non-null.
     */
    private final AccountListener account = new AccountListener() {
        @Override
        public void success(String s, String id) {
            token = s;
            uid = id;
        }

        @Override
        public void error(String s) {
            error = s;
        }
    };

    @BeforeClass
    public static void startServer() {
        PlatformServer.start();
    }

    /** A game that has run KyzhLib.init, nobody logged in. */
    @Before
    public void startGame() {
        // AppConfig and KyzhLib keep static values between tests, so the logged-in state and any
        // one-key listener from the previous test are cleared here.
        server = SdkTestSupport.server();
        AppConfig.loginToken = "";
        AppConfig.uid = "";
        AppConfig.isLoggedIn = false;
        KyzhLib.accountOneKeyListener = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test begins only after init has reported.
        String[] ready = SdkTestSupport.init(game, "1001", false, false);
        assertTrue(SdkTestSupport.idleUntil(() -> ready[0] != null));
    }

    // ---------------------------------------------------------------- helpers

    /** KyzhLib.startLogin, and the screen it starts. */
    private KyzhLoginActivity openLogin() {
        // Cleared before every login, so a report from an earlier login in the same test is not
        // taken for this one.
        token = uid = error = null;
        KyzhLib.startLogin(false, account);
        // Built from the intent startLogin started, so the screen gets the same extras the SDK
        // gave it.
        return Robolectric.buildActivity(KyzhLoginActivity.class, nextStarted(KyzhLoginActivity.class)).setup().get();
    }

    /**
     * Takes intents off the application's started-activity queue until one names the given class.
     * Intents for other screens are used up along the way, and null means the queue ran dry.
     */
    private static Intent nextStarted(Class<?> screen) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (screen.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** The view of that name in the dialog shown last, or null. */
    private static View shown(String id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or the latest one has been dismissed, so waits only see a
        // dialog while it is showing.
        return d == null || !d.isShowing() ? null : d.findViewById(CPResourceUtil.getId(id));
    }

    private static View waitShown(String id) {
        // The assertion message names the id being waited for, so a timeout says which dialog
        // never appeared.
        assertTrue("dialog with " + id, SdkTestSupport.idleUntil(() -> shown(id) != null));
        return shown(id);
    }

    private static void type(Activity screen, String id, String text) {
        ((EditText) screen.findViewById(CPResourceUtil.getId(id))).setText(text);
    }

    private static void click(Activity screen, String id) {
        screen.findViewById(CPResourceUtil.getId(id)).performClick();
    }

    /**
     * Fills the account and password fields and presses the account login button.
     */
    private void accountLogin(KyzhLoginActivity screen, String name, String password) {
        type(screen, "etAccount", name);
        type(screen, "etAccountPassword", password);
        click(screen, "btAccountLogin");
    }

    private void waitReport() {
        // Waits for either kind of report. Requiring error to be null then turns a refused login
        // into a failure here, with the server's message in error.
        assertTrue(SdkTestSupport.idleUntil(() -> token != null || error != null));
        assertNull(error);
    }

    /** Fills and submits the real-name dialog, then waits for the game's listener. */
    private void passRealName() {
        // Waits for the real-name dialog, then fills in a name and the ID number before
        // submitting.
        waitShown("btSubmit");
        ((EditText) shown("etName")).setText("张三");
        ((EditText) shown("etNum")).setText(ID_NUMBER);
        shown("btSubmit").performClick();
        waitReport();
        assertEquals(ID_NUMBER, server.last("Idcard").get("idcard"));
    }

    /** Every reader of the login token sees it: getLoginStatus and startPay. */
    private void assertLoggedIn(String expectedUid) {
        assertEquals(expectedUid, uid);
        final String[] status = new String[2];
        // getLoginStatus must answer synchronously, since status is read right after the call. An
        // error is stored as "error …" so a mismatch shows its message.
        KyzhLib.getLoginStatus(new AccountListener() {
            @Override
            public void success(String s, String id) {
                status[0] = s;
                status[1] = id;
            }

            @Override
            public void error(String s) {
                status[0] = "error " + s;
            }
        });
        assertEquals(token, status[0]);
        assertEquals(expectedUid, status[1]);
        SdkTestSupport.allowNextCall();
        // startPay with a null listener. Only a logged-in player gets KyzhPayActivity started.
        KyzhLib.startPay(game, "order1", "1", "6.00", "role1", "", null);
        assertNotNull(nextStarted(KyzhPayActivity.class));
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void accountLoginPassesRealNameThenReportsTokenAndUid() {
        KyzhLoginActivity screen = openLogin();
        accountLogin(screen, "fresh001", "123456");
        passRealName();
        // fresh001 needs real-name details before the report; its uid is 100005, and the login
        // screen closes itself.
        assertLoggedIn("100005");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedLoginShowsServerMessage() {
        KyzhLoginActivity screen = openLogin();
        accountLogin(screen, "test001", "wrong1");
        // The server's refusal message is shown as a toast, no token is reported, and the screen
        // stays open.
        assertTrue(SdkTestSupport.idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(token);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void registerLogsInTheNewAccount() {
        KyzhLoginActivity screen = openLogin();
        type(screen, "etRegister", "newplayer1");
        type(screen, "etRegisterPassword", "abc12345");
        type(screen, "etRegisterPassword2", "abc12345");
        click(screen, "btRegister");
        passRealName();
        // The reg request carries the typed user name; after real name the new account reports uid
        // 100007.
        assertEquals("newplayer1", server.last("reg").get("user_name"));
        assertLoggedIn("100007");
    }

    @Test
    public void registerWithEmptyFieldOrTwoPasswordsSendsNothing() {
        KyzhLoginActivity screen = openLogin();
        type(screen, "etRegister", "newplayer2");
        type(screen, "etRegisterPassword", "abc12345");
        // With the confirm field empty the screen warns about unfilled items. It then warns about
        // differing passwords, and never sends a reg request either time.
        click(screen, "btRegister");
        assertEquals("请检查是否有未填写的项", ShadowToast.getTextOfLatestToast());
        type(screen, "etRegisterPassword2", "abc12346");
        click(screen, "btRegister");
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("reg"));
    }

    @Test
    public void phoneLoginAsksForTheCodeThenLogsIn() {
        KyzhLoginActivity screen = openLogin();
        type(screen, "etPhone", "13800000000");
        click(screen, "tvGetCode");
        // sessionId is filled only once sendsms has answered, and it must have been sent with type
        // 1. The code is then taken from the server for that number.
        assertTrue(SdkTestSupport.idleUntil(() -> !screen.sessionId.isEmpty()));
        assertEquals("1", server.last("sendsms").get("type"));
        type(screen, "etPhoneCode", server.smsCode("13800000000"));
        click(screen, "btPhoneLogin");
        waitReport();
        assertLoggedIn("100006");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void phoneLoginWithoutCodeSendsNothing() {
        KyzhLoginActivity screen = openLogin();
        type(screen, "etPhone", "13800000000");
        click(screen, "btPhoneLogin");
        // Without a code the screen shows a toast and no Mobile_login_second request is made.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("Mobile_login_second"));
    }

    @Test
    public void guestLoginShowsNameAndPasswordAndConfirmLogsIn() {
        KyzhLoginActivity screen = openLogin();
        click(screen, "tvGuest");
        String name = ((TextView) waitShown("tvUserName")).getText().toString();
        // The guest dialog offers a name starting with "yk" and a 6-character password; confirming
        // goes through real name.
        assertTrue(name, name.startsWith("yk"));
        assertEquals(6, ((TextView) shown("tvPassword")).getText().length());
        shown("btLogin").performClick();
        passRealName();
        assertLoggedIn("100007");
    }

    @Test
    public void lastAccountIsOfferedAndLoggedInByUid() {
        // A first login as test001 makes it the last account. The next login screen offers it in a
        // dialog, and confirming logs in by uid 100001 through AppLogin.
        accountLogin(openLogin(), "test001", "123456");
        waitReport();
        KyzhLoginActivity screen = openLogin();
        assertEquals("test001", ((TextView) waitShown("tv2")).getText().toString());
        shown("btLogin").performClick();
        waitReport();
        assertEquals("100001", server.last("AppLogin").get("uid"));
        assertLoggedIn("100001");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void uidLoginWithoutAnAnswerTellsItsListener() {
        final Boolean[] in = new Boolean[1];
        // The server answers 500 with an empty body; loginByUid must still call its callback, with
        // false.
        SdkTestSupport.withTroubledServer(500, "", () -> {
            LoginHelper.loginByUid(game, "100001", ok -> in[0] = ok);
            assertTrue(SdkTestSupport.idleUntil(() -> in[0] != null));
        });
        assertFalse(in[0]);
    }

    @Test
    public void subAccountPickLogsInAsIt() {
        KyzhLoginActivity screen = openLogin();
        // The screen's own title bar only: the app's theme has no action bar.
        assertNull(screen.getActionBar());
        accountLogin(screen, "multi001", "123456");
        // multi001 has three sub-accounts. getView builds the third row apart from the list, and
        // its btLogin logs in as uid 100004.
        ListView list = (ListView) waitShown("list");
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        row.findViewById(CPResourceUtil.getId("btLogin")).performClick();
        waitReport();
        assertEquals("100004", server.last("AppLogin").get("uid"));
        assertLoggedIn("100004");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oneKeyWithoutCarrierFallsBackToAccountLogin() {
        final String[] oneKey = new String[2];
        // With no carrier available, one-key login falls back to starting the login screen.
        KyzhLib.startOneKeyLogin(game, oneKeyListener(oneKey));
        final Intent[] login = new Intent[1];
        // The intent is saved inside the wait, because nextStarted uses it up and a second call
        // would not find it.
        assertTrue(SdkTestSupport.idleUntil(() -> (login[0] = nextStarted(KyzhLoginActivity.class)) != null));
        accountLogin(Robolectric.buildActivity(KyzhLoginActivity.class, login[0]).setup().get(), "test001", "123456");
        assertTrue(SdkTestSupport.idleUntil(() -> oneKey[0] != null));
        // The one-key listener's results are copied into the fields assertLoggedIn reads.
        token = oneKey[0];
        uid = oneKey[1];
        assertLoggedIn("100001");
    }

    /** PhoneSdk's carrier listener, once PhoneSdk.init has run for this Application. */
    private static TokenResultListener carrier() throws Exception {
        final Field context = PhoneSdk.class.getDeclaredField("mContext");
        final Field carrier = PhoneSdk.class.getDeclaredField("tokenResultListener");
        context.setAccessible(true);
        carrier.setAccessible(true);
        // PhoneSdk.init runs for this Application once KyzhSdk.init's sdk_config has answered.
        assertTrue(SdkTestSupport.idleUntil(() -> {
            try {
                return context.get(null) == RuntimeEnvironment.getApplication();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }));
        return (TokenResultListener) carrier.get(null);
    }

    @Test
    public void oneKeyCarrierTokenTheServerRefusesFallsBackToAccountLogin() throws Exception {
        KyzhLib.accountOneKeyListener = oneKeyListener(new String[2]);
        // A carrier result with code 600000 and a token the server refuses. The token must reach
        // get_mobile unchanged, and the login screen must then start.
        carrier().onTokenSuccess("{\"code\":\"600000\",\"token\":\"expired-token\"}");
        assertTrue(SdkTestSupport.idleUntil(() -> nextStarted(KyzhLoginActivity.class) != null));
        assertEquals("expired-token", server.last("get_mobile").get("accessToken"));
    }

    @Test
    public void oneKeyCarrierTokenLogsInByTheNumber() throws Exception {
        TokenResultListener carrier = carrier();
        // The game started with startOneKeyLogin alone; the number's account (multi001) has three sub-accounts.
        KyzhLib.accountListener = null;
        final String[] oneKey = new String[2];
        KyzhLib.startOneKeyLogin(game, oneKeyListener(oneKey));
        // The carrier token goes to get_mobile, and the number's account is then logged in through
        // Mobile_login_second with login_type "auto".
        carrier.onTokenSuccess("{\"code\":\"600000\",\"token\":\"carrier-13700000000\"}");
        ListView list = (ListView) waitShown("list");
        // Saved before the row is clicked, so it can be checked afterwards that the picker closed.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("carrier-13700000000", server.last("get_mobile").get("accessToken"));
        assertEquals("auto", server.last("Mobile_login_second").get("login_type"));
        list.getAdapter().getView(2, null, list).findViewById(CPResourceUtil.getId("btLogin")).performClick();
        assertTrue(SdkTestSupport.idleUntil(() -> "100004".equals(oneKey[1])));
        assertEquals("100004", server.last("AppLogin").get("uid"));
        token = oneKey[0];
        uid = oneKey[1];
        assertLoggedIn("100004");
        // One-key login must leave the game activity running.
        assertFalse(game.isFinishing());
        assertFalse(picker.isShowing());
    }

    /**
     * error puts "error …" into slot 0 and leaves slot 1 null, so a wait on slot 0 also ends when
     * the login fails.
     */
    private static AccountOneKeyListener oneKeyListener(final String[] got) {
        return new AccountOneKeyListener() {
            @Override
            public void success(String s, String id) {
                got[0] = s;
                got[1] = id;
            }

            @Override
            public void error(String s) {
                got[0] = "error " + s;
            }
        };
    }

    @Test
    public void loginStateUntilLogout() {
        accountLogin(openLogin(), "test001", "123456");
        waitReport();
        assertLoggedIn("100001");
        final boolean[] loggedOut = {false};
        KyzhLib.logOut(new LogoutListener() {
            @Override
            public void success(String s, String id) {
            }

            @Override
            public void success() {
                loggedOut[0] = true;
            }

            @Override
            public void error(String s) {
            }
        });
        // logOut calls success() synchronously, so the flag is checked right after the call.
        assertTrue(loggedOut[0]);
        KyzhLib.getLoginStatus(account);
        // After logout, getLoginStatus reports that the token is empty.
        assertEquals("token为空,请重新登录", error);
        final String[] pay = new String[1];
        SdkTestSupport.allowNextCall();
        KyzhLib.startPay(game, "order1", "1", "6.00", "role1", "", new PayListener() {
            @Override
            public void success(String money) {
                pay[0] = money;
            }

            @Override
            public void error(String e) {
                pay[0] = e;
            }
        });
        // startPay must report "not logged in" to its listener at once, without starting a screen.
        assertEquals("您暂未登录,请先登录", pay[0]);
    }
}
