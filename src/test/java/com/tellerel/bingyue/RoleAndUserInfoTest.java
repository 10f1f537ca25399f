/*
 * Tests role upload and user-info reads through KyzhLib against a local PlatformServer started
 * once for the class. The push helper wraps pushRoleInfo and stores the listener's outcome in a
 * one-element array. Tests either read that array at once or wait on it with
 * SdkTestSupport.idleUntil. One test logs in, clears the cached uid and checks that the upload
 * fetches the uid again with exactly one user_info request. The other test blanks each field in
 * turn, checks its message, and checks that no role request reaches the server.
 */
package com.tellerel.bingyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tellerel.bingyue.init.KyzhLib;
import com.tellerel.bingyue.listener.GuestLoginListener;
import com.tellerel.bingyue.listener.UserInfoListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import app.config.AppConfig;
import example.GameApplication;
import standin.PlatformServer;

/**
 * Job 27: the game uploads its role (fetching the uid when none is cached) and reads the user info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class RoleAndUserInfoTest {
    /**
     * Started once for the class; each test then calls SdkTestSupport.server(), which starts it
     * again if needed and resets it to its seed state.
     */
    @BeforeClass
    public static void startServer() {
        PlatformServer.start();
    }

    /** pushRoleInfo; what its listener got: "success" or the error. */
    private static String[] push(String roleName, String charId, String level, String serverId, String serverName) {
        // A one-element array lets the anonymous listener write the outcome; it stays null until a
        // callback runs, and callers poll for that.
        final String[] result = new String[1];
        // The fourth argument is fixed at "8800" for every call; only the other five vary between
        // cases.
        KyzhLib.pushRoleInfo(roleName, charId, level, "8800", serverId, serverName, new GuestLoginListener() {
            @Override
            public void success() {
                result[0] = "success";
            }

            @Override
            public void error(String error) {
                result[0] = error;
            }
        });
        // Returned at once: validation errors are already in place (the second test reads index 0
        // without idling), while a real upload needs idleUntil.
        return result;
    }

    @Test
    public void roleUploadFetchesUidWhenNoneCached() {
        PlatformServer server = SdkTestSupport.server();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(SdkTestSupport.login(game, "test001"));
        // Keep the uid that login cached, then blank it so pushRoleInfo has to fetch it through
        // user_info before uploading.
        String uid = AppConfig.uid;
        AppConfig.uid = "";

        String[] result = push("剑客", "c1", "30", "1", "S1 烈焰");

        // The upload finishes through a network callback, so the main Looper must be idled until
        // the listener has written.
        assertTrue(SdkTestSupport.idleUntil(() -> result[0] != null));
        assertEquals("success", result[0]);
        // Exactly one user_info request, the uid refetch; the fetched value is then written back
        // into AppConfig.uid.
        assertEquals(1, server.count("user_info"));
        assertEquals(uid, AppConfig.uid);
        Map<String, String> role = server.last("role");
        assertEquals("剑客", role.get("role_name"));
        assertEquals("S1 烈焰", role.get("servername"));
        final String[] info = new String[1];
        // Read without idling, so getUserInfo must answer at once from the cached uid; the
        // unchanged user_info count afterwards shows it sent no request.
        KyzhLib.getUserInfo(new UserInfoListener() {
            @Override
            public void success(String userinfo) {
                info[0] = userinfo;
            }

            @Override
            public void error(String error) {
                info[0] = "error " + error;
            }
        });
        assertEquals(uid, info[0]);
        assertEquals(1, server.count("user_info"));
    }

    @Test
    public void roleUploadNamesEachEmptyFieldAndSendsNothing() {
        PlatformServer server = SdkTestSupport.server();
        // A null uid is rejected before any field is checked, while an empty uid (first test)
        // triggers a fetch instead.
        AppConfig.uid = null;
        assertEquals("uid不能为空", push("剑客", "c1", "30", "1", "S1")[0]);
        // Each following call blanks exactly one field, in argument order, so each message names
        // that field.
        AppConfig.uid = "100001";
        assertEquals("角色名不能为空", push("", "c1", "30", "1", "S1")[0]);
        assertEquals("角色Id不能为空", push("剑客", "", "30", "1", "S1")[0]);
        assertEquals("等级不能为空", push("剑客", "c1", "", "1", "S1")[0]);
        assertEquals("区服ID不能为空", push("剑客", "c1", "30", "", "S1")[0]);
        assertEquals("区服名不能为空", push("剑客", "c1", "30", "1", "")[0]);
        // None of the six rejected calls sent a role request.
        assertEquals(0, server.count("role"));
    }
}
