/*
 * Robolectric tests that open the float ball's menu and the server openings screen reached from
 * it, reusing FloatBallTest's loggedInGame, ball and touch helpers. openMenu taps the ball, pauses
 * the game and builds the started menu, waiting until the user's name has loaded. click presses
 * only the screen's own top-level entries, and openServers goes one step further and waits for the
 * server list. The app id passed to loggedInGame selects which server list the checks expect:
 * three entries for 1001, none for 1002.
 */
package com.tellerel.bingyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tellerel.bingyue.init.KyzhLib;
import com.tellerel.bingyue.listener.AccountListener;
import com.tellerel.bingyue.listener.LogoutListener;
import com.tellerel.bingyue.ui.customs.WebActivity;
import com.tellerel.bingyue.ui.usercenter.KyzhUserCenterActivity;
import com.tellerel.bingyue.ui.usercenter.OpenServiceActivity;
import com.tellerel.bingyue.ui.usercenter.ball.KyzhBallActivity;
import com.tellerel.bingyue.utils.CPResourceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import example.GameApplication;
import standin.PlatformServer;

/**
 * Job 13, the ball menu (a click on the ball → KyzhBallActivity), and job 21, the server openings
 * it leads to (OpenServiceActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class, qualifiers = "w400dp-h800dp-mdpi")
public class BallMenuTest {
    @BeforeClass
    public static void startServer() {
        // Started once for the class; loggedInGame fetches the handle for each test.
        PlatformServer.start();
    }

    /** Taps the game's ball and opens the menu it starts, once the user has loaded. */
    private static KyzhBallActivity openMenu(ActivityController<Activity> game) {
        View ball = FloatBallTest.ball(game.get());
        // DOWN and UP at the same point with no idle between make a tap, not the held drag that
        // FloatBallTest.drag makes by idling 100 ms.
        FloatBallTest.touch(ball, MotionEvent.ACTION_DOWN, 5, 220);
        FloatBallTest.touch(ball, MotionEvent.ACTION_UP, 5, 220);
        // Runs the main-looper work the tap posted, so the menu's intent has been started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(KyzhBallActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing mirrors the game leaving the front; in FloatBallTest a pause removes the ball
        // from the game's window.
        game.pause();
        KyzhBallActivity menu = Robolectric.buildActivity(KyzhBallActivity.class, intent).setup().get();
        TextView name = menu.findViewById(CPResourceUtil.getId("tvName"));
        // The name arrives asynchronously, so the wait ends only when it reads test001.
        assertTrue(SdkTestSupport.idleUntil(() -> "test001".contentEquals(name.getText())));
        // Lets work posted with short delays run before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return menu;
    }

    /** The text of the TextView named id in each row the list shows. */
    private static List<String> shown(ViewGroup list, String id) {
        // Only rows the list holds as children are read, so an empty list yields an empty list of
        // texts.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(CPResourceUtil.getId(id))).getText().toString());
        }
        return texts;
    }

    /** Clicks the screen's own entry named id (the nav rows reuse the name tv1 inside the grid). */
    private static Intent click(Activity activity, String id) {
        // Only direct children of the layout's top view are checked, so the grid's nested tv1
        // views never match.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == CPResourceUtil.getId(id)) {
                root.getChildAt(i).performClick();
            }
        }
        // If no entry matched, nothing was started and Robolectric returns null here.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The server openings screen, reached from the menu, once its list has loaded. */
    private static OpenServiceActivity openServers(String appId) {
        KyzhBallActivity menu = openMenu(FloatBallTest.loggedInGame(appId));
        Intent intent = click(menu, "tv2");
        assertEquals(OpenServiceActivity.class.getName(), intent.getComponent().getClassName());
        OpenServiceActivity servers = Robolectric.buildActivity(OpenServiceActivity.class, intent).setup().get();
        // A non-null servers field marks the reply as arrived, even when it holds no servers.
        assertTrue(SdkTestSupport.idleUntil(() -> servers.adapter.servers != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return servers;
    }

    @Test
    public void menuShowsUserAndNav() throws Exception {
        KyzhBallActivity menu = openMenu(FloatBallTest.loggedInGame("1001"));
        // The grid's three nav entries, in order.
        assertEquals(Arrays.asList("礼包", "代金券", "资讯"), shown(menu.findViewById(CPResourceUtil.getId("gvBall")), "tv1"));
        assertEquals(KyzhUserCenterActivity.class.getName(), click(menu, "tv1").getComponent().getClassName());
        assertEquals(OpenServiceActivity.class.getName(), click(menu, "tv2").getComponent().getClassName());
        // A nav tap opens the entry's page, which the server answers with the gifts it holds.
        GridView grid = menu.findViewById(CPResourceUtil.getId("gvBall"));
        // Position 0 is the first nav entry.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent web = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The page URL is fetched directly, so the check covers what the server returns for it.
        try (InputStream page = new URL(web.getStringExtra("url")).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("新手礼包"));
        }
    }

    @Test
    public void logoutReachesGamesListener() {
        ActivityController<Activity> game = FloatBallTest.loggedInGame("1001");
        final String[] heard = new String[1];
        // Registered before the menu opens, so the logout can reach it.
        KyzhLib.setChangeAmountListener(new LogoutListener() {
            @Override
            public void success(String s, String id) {
            }

            @Override
            public void success() {
                heard[0] = "logout";
            }

            @Override
            public void error(String s) {
            }
        });
        KyzhBallActivity menu = openMenu(game);
        // tv3 logs out: the listener's no-argument success runs and the menu finishes.
        click(menu, "tv3");
        assertEquals("logout", heard[0]);
        assertTrue(menu.isFinishing());
        // The empty-token error shows the login was cleared, not just the listener told.
        KyzhLib.getLoginStatus(new AccountListener() {
            @Override
            public void success(String token, String uid) {
                heard[0] = "logged in";
            }

            @Override
            public void error(String s) {
                heard[0] = s;
            }
        });
        assertEquals("token为空,请重新登录", heard[0]);
        // Back in the game, logged out: no ball.
        game.resume();
        // A resume brings the ball back only after a login, as loggedInGame's first check shows.
        assertNull(FloatBallTest.ball(game.get()));
    }

    @Test
    public void serverListShown() {
        OpenServiceActivity servers = openServers("1001");
        ViewGroup list = servers.findViewById(CPResourceUtil.getId("list"));
        // Names and states follow the server's order; the third server is not yet open.
        assertEquals(Arrays.asList("S1 烈焰", "S2 寒冰", "S3 雷霆"), shown(list, "tvName"));
        assertEquals(Arrays.asList("已开服", "已开服", "即将开服"), shown(list, "tvState"));
        // The empty view is hidden while the list has rows.
        assertEquals(View.GONE, servers.findViewById(CPResourceUtil.getId("rl_empty")).getVisibility());
    }

    @Test
    public void emptyServerListShowsEmptyView() {
        OpenServiceActivity servers = openServers("1002");
        ViewGroup list = servers.findViewById(CPResourceUtil.getId("list"));
        // No rows are laid out, and the empty view shows instead.
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, servers.findViewById(CPResourceUtil.getId("rl_empty")).getVisibility());
    }
}
