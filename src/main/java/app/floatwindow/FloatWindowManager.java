/*
 * Keeps one float window at a time in static fields and builds, shows and tears it down for the
 * current activity. open creates the window only when none is held and the visible flag allows it.
 * It also installs a SensorHelper whose callback flips that flag, either hiding the view or
 * rebuilding the window through show and create. create closes any showing window first but keeps
 * the sensor, while close(0) also stops and drops the sensor.
 */
package app.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.tellerel.bingyue.floatview.FloatView;
import com.tellerel.bingyue.listener.EmptyListener;
import com.tellerel.bingyue.utils.sensor.SensorChange;
import com.tellerel.bingyue.utils.sensor.SensorHelper;

public class FloatWindowManager {
    public static FloatWindow floatWindow;
    public static View.OnClickListener clickListener;

    /**
     * Clears the fields only while the window is attached. A window that exists but is not showing
     * stays referenced, and open then creates nothing.
     */
    public static void close(int mode) {
        Log.e("xuanfuqiu", "closeFloatWindow" + mode);
        if (floatWindow != null) {
            if (floatWindow.isShowing()) {
                floatWindow.removeView(floatView);
                floatWindow = null;
                floatView = null;
            }
        }
        // Any mode other than 0 keeps the sensor helper; create passes 1, so a rebuild leaves it
        // running.
        if (mode == 0) {
            if (sensorHelper != null) {
                sensorHelper.stop();
                sensorHelper = null;
            }
        }
    }

    public static void show(Activity activity) {
        create(activity);
    }

    public static void setListener(View.OnClickListener clickListener) {
        Log.e("xuanfuqiu", "setListener: ");
        FloatWindowManager.clickListener = clickListener;
    }

    /**
     * Returns null for a null activity, and the FloatWindow constructor then fails when it reads
     * the display.
     */
    public static WindowManager getWindowManager(Activity activity) {
        Log.e("xuanfuqiu", "getWindowManager: ");
        WindowManager wm = null;
        if (activity != null) {
            Log.e("xuanfuqiu", "getWindowManager: 1");
            wm = activity.getWindowManager();
        } else {
            Log.e("xuanfuqiu", "getWindowManager: 2");
        }
        return wm;
    }

    public static SensorHelper sensorHelper;

    public static FloatView floatView;

    @SuppressLint("WrongConstant")
    public static void create(Activity activity) {
        close(1);
        FloatView.getInstance(activity).setVisibility(View.VISIBLE);
        // The new window holds the view from getInstance and gets the listener stored by
        // setListener, so setListener has to run earlier for clicks to reach the ball.
        floatWindow = new FloatWindow(activity, getWindowManager(activity));
        floatView = FloatView.getInstance(activity);
        floatWindow.show(floatView);
        floatWindow.setClickListener(clickListener, new EmptyListener() {
            @Override
            public void notice() {
                Log.e("xuanfuqiu", "g: ");
            }
        });
    }

    /**
     * Stays set across activities, so a ball hidden by the sensor stays hidden when open runs on a
     * later activity.
     */
    public static boolean visible = true;

    public static void open(Activity activity) {
        Log.e("xuanfuqiu", "打开悬浮球: ");
        // Does nothing while a window is held, so calling open again neither rebuilds the window
        // nor replaces the sensor helper.
        if (floatWindow == null) {
            Log.e("xuanfuqiu", "打开悬浮球: 11");
            if (visible) {
                FloatView.getInstance(activity).setVisibility(View.VISIBLE);
                create(activity);
            } else {
                FloatView.getInstance(activity).setVisibility(View.GONE);
            }
            // The sensor callback toggles visibility; showing again goes through create, which
            // rebuilds the window from scratch. The helper is made anew for this activity and the
            // one before it stopped, so the callback never shows the ball on an earlier activity,
            // which is let go.
            if (sensorHelper != null) {
                sensorHelper.stop();
            }
            sensorHelper = new SensorHelper(activity, new SensorChange() {
                @Override
                public void onChange() {
                    Log.e("xuanfuqiu", "onChange: " + visible);
                    if (visible) {
                        FloatView.getInstance(activity).setVisibility(View.GONE);
                        visible = false;
                    } else {
                        FloatView.getInstance(activity).setVisibility(View.VISIBLE);

                        show(activity);
                        visible = true;
                    }
                }
            });
        }

    }


}
