package com.tellerel.bingyue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tellerel.bingyue.init.KyzhLib;
import com.tellerel.bingyue.listener.InitListener;
import com.tellerel.bingyue.utils.DoubleClickUtile;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.auth.LoginHelper;
import standin.PlatformServer;

/**
 * Starts the platform's server stand-in and runs the main Looper until an SDK callback arrives.
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** The stand-in with its seed state, reached through the JVM's proxy setting. */
    public static PlatformServer server() {
        PlatformServer server = PlatformServer.start();
        server.reset();
        return server;
    }

    /** Idles the main Looper (bounded) until done holds; false if it never did. */
    public static boolean idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Lets the next KyzhLib call through DoubleClickUtile's one-second guard. */
    public static void allowNextCall() {
        try {
            Field f = DoubleClickUtile.class.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** KyzhLib.init as the game calls it, then a real password login (password 123456); true once logged in. */
    public static boolean login(Activity game, String user) {
        final Boolean[] done = new Boolean[2];
        allowNextCall();
        KyzhLib.init(game, "1001", "YOUR_APP_KEY", "1", false, false, new InitListener() {
            @Override
            public void success() {
                done[0] = true;
            }

            @Override
            public void error() {
                done[0] = false;
            }
        });
        idleUntil(() -> done[0] != null);
        LoginHelper.loginByPassword(game, user, "123456", ok -> done[1] = ok);
        return idleUntil(() -> done[1] != null) && done[1];
    }
}
