package com.tellerel.bingyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tellerel.bingyue.floatview.FloatView;
import com.tellerel.bingyue.init.KyzhLib;
import com.tellerel.bingyue.ui.usercenter.OpenServiceActivity;
import com.tellerel.bingyue.utils.CPResourceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import app.auth.LoginHelper;
import app.config.AppConfig;
import app.floatwindow.FloatWindowManager;
import example.GameApplication;
import standin.PlatformServer;

/**
 * Job 12, the float ball: shown when the game's activity resumes after a login, and by
 * KyzhLib.openFloatingView / closeFloatingView; then how it snaps, hides and keeps off SDK screens.
 * The display is 400 x 800 px, so a quarter down is y 200 and the ball (48 dp) is 48 px wide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class, qualifiers = "w400dp-h800dp-mdpi")
public class FloatBallTest {
    @BeforeClass
    public static void startServer() {
        PlatformServer.start();
    }

    /** The game inits the SDK for appId, logs in as the seed user and resumes: the ball shows. */
    static ActivityController<Activity> loggedInGame(String appId) {
        // These statics can outlive a test, so each is reset before the game starts.
        SdkTestSupport.server();
        AppConfig.loginToken = "";
        AppConfig.floatBallIcon = null;
        FloatView.instance = null;
        FloatWindowManager.floatWindow = null;
        FloatWindowManager.floatView = null;
        FloatWindowManager.sensorHelper = null;
        FloatWindowManager.visible = true;
        // The shake detection needs an accelerometer to listen to.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        String[] ready = SdkTestSupport.init(game.get(), appId, false, false);
        // The game waits for init success and the ball icon before going on.
        assertTrue(SdkTestSupport.idleUntil(() -> "success".equals(ready[0]) && AppConfig.floatBallIcon != null));
        // A resume before any login must not show the ball.
        game.pause().resume();
        assertNull("no ball before a login", ball(game.get()));
        final Boolean[] in = new Boolean[1];
        // Password login as the seed user; the callback gets true or false.
        LoginHelper.loginByPassword(game.get(), "test001", "123456", success -> in[0] = success);
        assertTrue(SdkTestSupport.idleUntil(() -> in[0] != null));
        assertTrue(in[0]);
        // The resume after the login is what shows the ball.
        game.pause().resume();
        return game;
    }

    /** The ball among the windows of the activity's window manager, or null. */
    static FloatView ball(Activity activity) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        FloatView found = null;
        for (View v : wm.getViews()) {
            if (v instanceof FloatView) {
                // A second FloatView in the same window manager fails the test.
                assertNull("one ball only", found);
                found = (FloatView) v;
            }
        }
        return found;
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0, with no meta state.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Holds the ball at fromX long enough to start a drag, moves it to toX and lets go. */
    private static int drag(View ball, float fromX, float toX) {
        // At y 220 the touch is inside the ball, which sits at y 200 and is 48 px tall.
        touch(ball, MotionEvent.ACTION_DOWN, fromX, 220);
        // The 100 ms hold is what starts a drag; without it, down and up count as a tap.
        idleFor(100);
        touch(ball, MotionEvent.ACTION_MOVE, toX, 220);
        touch(ball, MotionEvent.ACTION_UP, toX, 220);
        // This returns the x the ball snapped to after being let go.
        return ((WindowManager.LayoutParams) ball.getLayoutParams()).x;
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** An accelerometer reading of z m/s² on the vertical axis. */
    private static void shake(float z) {
        Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 0f, z}).build());
    }

    @Test
    public void ballShownAfterLoginAndClosed() {
        Activity game = loggedInGame("1001").get();
        FloatView ball = ball(game);
        assertNotNull(ball);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        // The ball starts at the left edge, a quarter down: y 200 of 800.
        assertEquals(0, lp.x);
        assertEquals(200, lp.y);
        ImageView image = ball.findViewById(CPResourceUtil.getId("iv_content"));
        // The icon loads asynchronously into a BitmapDrawable.
        assertTrue(SdkTestSupport.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable));

        KyzhLib.closeFloatingView(game);
        assertNull(ball(game));
        KyzhLib.openFloatingView(game);
        // Reopened, the ball is back at the same start position.
        lp = (WindowManager.LayoutParams) ball(game).getLayoutParams();
        assertEquals(0, lp.x);
        assertEquals(200, lp.y);
    }

    @Test
    public void dragSnapsToNearerEdge() {
        FloatView ball = ball(loggedInGame("1001").get());
        // Let go short of the middle (x 200): back to the left edge.
        assertEquals(0, drag(ball, 5, 150));
        // Past the middle: the right edge (the larger display side, which the window manager clamps).
        assertEquals(800, drag(ball, 5, 300));
        // Idle there, it dims, then slides off to the right, leaving a third showing.
        idleFor(4000);
        // After 4000 ms it dims; after 3000 ms more it slides.
        idleFor(3000);
        // A slide of 32 px leaves 16 of the ball's 48 px, a third, on screen.
        assertEquals(32f, ball.getTranslationX(), 0f);
    }

    @Test
    public void idleDimsThenSlidesLeft() {
        FloatView ball = ball(loggedInGame("1001").get());
        idleFor(4000);
        // At 4000 ms the ball is dimmed to 0.7 but not yet moved.
        assertEquals(0.7f, ball.getAlpha(), 0f);
        assertEquals(0f, ball.getTranslationX(), 0f);
        idleFor(3000);
        // At the left edge it slides off by the same 32 px, to the left.
        assertEquals(-32f, ball.getTranslationX(), 0f);
        // A touch brings it fully back.
        touch(ball, MotionEvent.ACTION_DOWN, 5, 220);
        assertEquals(0f, ball.getTranslationX(), 0f);
    }

    @Test
    public void shakeHidesThenShows() {
        Activity game = loggedInGame("1001").get();
        FloatView ball = ball(game);
        // 9.8 m/s² is gravity at rest and does not count as a shake.
        shake(9.8f);
        assertEquals(View.VISIBLE, ball.getVisibility());
        shake(35f);
        assertEquals(View.GONE, ball.getVisibility());
        // Shakes here are spaced 2000 ms apart.
        idleFor(2000);
        shake(35f);
        // The ball is looked up again in the activity's windows.
        assertEquals(View.VISIBLE, ball(game).getVisibility());

        // The shake still works after the game closes and reopens the ball.
        KyzhLib.closeFloatingView(game);
        KyzhLib.openFloatingView(game);
        idleFor(2000);
        shake(35f);
        // After the ball is closed and reopened, the shake still toggles it.
        assertEquals(View.GONE, ball(game).getVisibility());
    }

    @Test
    public void shakeShowsTheBallOnTheActivityInFront() {
        ActivityController<Activity> first = loggedInGame("1001");
        // Once the first activity is gone, the ball must follow to the next one.
        first.pause().stop().destroy();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotNull(ball(next));
        shake(35f);
        idleFor(2000);
        shake(35f);
        assertNotNull(ball(next));
        // The ball's window now belongs to the activity in front.
        assertSame(next.getWindowManager(), FloatWindowManager.floatWindow.windowManager);
    }

    @Test
    public void ballStaysOffSdkScreens() {
        ActivityController<Activity> game = loggedInGame("1001");
        // Pausing the game takes the ball off it.
        game.pause();
        assertNull(ball(game.get()));
        ActivityController<OpenServiceActivity> sdkScreen = Robolectric.buildActivity(OpenServiceActivity.class).setup();
        assertNull(ball(sdkScreen.get()));
        // No float window exists while an SDK screen is in front.
        assertNull(FloatWindowManager.floatWindow);
        sdkScreen.pause().stop().destroy();
        game.resume();
        // The ball comes back when the game resumes.
        assertNotNull(ball(game.get()));
    }
}
