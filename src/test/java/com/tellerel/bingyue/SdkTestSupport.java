package com.tellerel.bingyue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tellerel.bingyue.init.KyzhLib;
import com.tellerel.bingyue.listener.InitListener;
import com.tellerel.bingyue.utils.DoubleClickUtile;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.auth.LoginHelper;
import app.config.AppConfig;
import standin.PlatformServer;

/**
 * Starts the platform's server stand-in and runs the main Looper until an SDK callback arrives.
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** The stand-in with its seed state, reached through the JVM's proxy setting. */
    public static PlatformServer server() {
        // Resetting restores the seed users and zeroes the request counts, so each test starts
        // from the same state.
        PlatformServer server = PlatformServer.start();
        server.reset();
        return server;
    }

    /** How many requests the server in trouble of the last withTroubledServer has answered. */
    public static final AtomicInteger troubledAnswers = new AtomicInteger();

    /**
     * Runs calls against a platform server in trouble, one that answers every request with status
     * and body (no body when empty); then the SDK is pointed back at the stand-in.
     */
    public static void withTroubledServer(int status, String body, Runnable calls) {
        HttpServer http;
        try {
            // Port 0 lets the OS pick a free port; the chosen port is read back for the proxy
            // setting.
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Reset on every call, so the count covers only this run's requests.
        troubledAnswers.set(0);
        http.createContext("/", ex -> {
            troubledAnswers.incrementAndGet();
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // A length of -1 means no response body. A length of 0 would switch the exchange to
            // chunked encoding instead.
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        http.start();
        String baseUrl = AppConfig.baseUrl;
        // Another host, so the SDK's client keeps no connection to the stand-in.
        AppConfig.baseUrl = "http://troubled.sdk-service.example";
        // The SDK reaches its servers through the JVM's proxy setting, so every request lands here
        // whatever host the URL names.
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        try {
            calls.run();
        } finally {
            http.stop(0);
            AppConfig.baseUrl = baseUrl;
            PlatformServer.start();
        }
    }

    /** Idles the main Looper (bounded) until done holds; false if it never did. */
    public static boolean idleUntil(BooleanSupplier done) {
        // The bound is 300 rounds with at least 20 ms of sleep each, so the wait is at least 6
        // seconds before giving up.
        for (int i = 0; i < 300; i++) {
            // Responses arrive on other threads, and the callbacks they post to the main Looper
            // run only while it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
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
            // lastClickTime is static, hence the null target. Zero makes the last call look long
            // past.
            f.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** KyzhLib.init as the game calls it; the holder gets "success" or "error" once the listener runs. */
    public static String[] init(Activity game, String appId, boolean showLoading, boolean showPack) {
        final String[] result = new String[1];
        // Without this, an init within one second of an earlier guarded call could be swallowed,
        // and the listener would never run.
        allowNextCall();
        KyzhLib.init(game, appId, "YOUR_APP_KEY", "1", showLoading, showPack, new InitListener() {
            @Override
            public void success() {
                result[0] = "success";
            }

            @Override
            public void error() {
                result[0] = "error";
            }
        });
        return result;
    }

    /** KyzhLib.init as the game calls it, then a real password login (password 123456); true once logged in. */
    public static boolean login(Activity game, String user) {
        final String[] result = init(game, "1001", false, false);
        // The init result is not checked; login goes ahead even if the wait ran out.
        idleUntil(() -> result[0] != null);
        final Boolean[] done = new Boolean[1];
        LoginHelper.loginByPassword(game, user, "123456", ok -> done[0] = ok);
        // done[0] stays null until the login callback runs. The method returns false on a timeout
        // or a failed login.
        return idleUntil(() -> done[0] != null) && done[0];
    }
}
