package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tellerel.bingyue.SdkTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.PlatformServer;

/**
 * The start: the backend stand-in, then the example game under Robolectric. Run by the README's
 * start command; it prints what the game is told and the screen the SDK opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class ExampleHost {
    /**
     * Runs once before Robolectric creates GameApplication for the test, so the SDK's first
     * requests already go through the proxy that start() sets.
     */
    @BeforeClass
    public static void startServer() {
        PlatformServer.start();
    }

    @Test
    public void run() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // A one-slot array, because the lambda below may only capture effectively final locals; it
        // keeps the intent that the condition finds.
        final Intent[] opened = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one found is stored here
        // rather than fetched a second time.
        SdkTestSupport.idleUntil(() -> (opened[0] = shadowOf(game).getNextStartedActivity()) != null);
        // opened[0] is still null if no activity had been started when idleUntil returned.
        System.out.println("screen: " + (opened[0] == null ? "none" : opened[0].getComponent().getClassName()));
    }
}
