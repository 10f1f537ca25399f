/*
 * Checks the shortest start path. GameApplication is the Robolectric application and the
 * PlatformServer is freshly reset. KyzhLib.init, called through SdkTestSupport.init, then reports
 * success to its listener once the main Looper is idled.
 */
package com.tellerel.bingyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tellerel.bingyue.init.KyzhLib;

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
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String[] result = SdkTestSupport.init(game, "1001", false, false);
        // idleUntil bounds the wait; a false here means no listener method ran at all, which is
        // different from the listener reporting an error.
        assertTrue(SdkTestSupport.idleUntil(() -> result[0] != null));
        assertEquals("success", result[0]);
    }
}
