package com.tellerel.bingyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tellerel.bingyue.init.KyzhLib;
import com.tellerel.bingyue.listener.InitListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import example.GameApplication;
import standin.PlatformServer;

/**
 * The start: the game's Application starts the SDK, and KyzhLib.init reaches the listener's
 * success through the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class StartTest {
    @BeforeClass
    public static void startServer() {
        PlatformServer.start();
    }

    @Test
    public void initReachesSuccess() {
        SdkTestSupport.server();
        SdkTestSupport.allowNextCall();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] result = new String[1];
        KyzhLib.init(game, "1001", "YOUR_APP_KEY", "1", false, false, new InitListener() {
            @Override
            public void success() {
                result[0] = "success";
            }

            @Override
            public void error() {
                result[0] = "error";
            }
        });
        assertTrue(SdkTestSupport.idleUntil(() -> result[0] != null));
        assertEquals("success", result[0]);
    }
}
