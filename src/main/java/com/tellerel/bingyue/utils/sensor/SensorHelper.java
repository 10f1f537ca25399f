/*
 * Detects shakes from the accelerometer and reports each one to a SensorChange callback. The
 * constructor registers the helper at game rate unless the static disabled flag is set.
 * onSensorChanged compares each axis against the static sensitive threshold. On a shake it fires
 * the callback, may vibrate, and starts a 2-second cool-down that a delayed handler message ends.
 * stop() unregisters the listener.
 */
package com.tellerel.bingyue.utils.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

public class SensorHelper implements SensorEventListener {
    private SensorManager sensorManager;
    private Vibrator mVibrator;
    private Sensor sensor;
    private SensorChange listener;
    /**
     * Static, so these flags are shared by every instance; disabled is read only when a helper is
     * constructed.
     */
    public static Boolean vibrate = true, disabled = false;
    /**
     * Per-axis threshold in m/s², shared by all instances; any value below 20 is raised to 20 on
     * the next event.
     */
    public static float sensitive = 30.0f;
    private Context context;

    public SensorHelper(Context context, SensorChange listener) {
        this.listener = listener;
        // When disabled is true no sensor is registered, so callbacks never fire and stop() does
        // nothing.
        if (!disabled) {
            this.context = context;
            initSensor();
        }
    }

    private void initSensor() {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);//震动使用
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);//此处获取摇动传感器
        if (sensorManager != null)
            //获取加速度摇动传感器
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // sensor stays null when there is no sensor manager or no accelerometer, and then nothing
        // is registered.
        if (sensor != null)
            //注册事件
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Set when a shake fires and cleared only by the delayed message 1000, so shakes within the
     * next 2 s are ignored.
     */
    private boolean coolingDown = false;
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Bound to the looper of the thread that builds the helper, where the cool-down message
     * arrives; overriding dispatchMessage handles it without handleMessage.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 1000)
                coolingDown = false;
        }
    };

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float X_lateral = event.values[0];
            float Y_longitudinal = event.values[1];
            float Z_vertical = event.values[2];
            // This clamp writes the shared static field, so a low setting is corrected for every
            // instance.
            if (sensitive < 20) sensitive = 20;
            // Absolute values make either direction count; e.g. with sensitive 30 a reading of (5,
            // -31, 9.8) fires because |-31| > 30, while gravity alone (about 9.8) never does.
            if (Math.abs(X_lateral) > sensitive || Math.abs(Y_longitudinal) > sensitive || Math.abs(Z_vertical) > sensitive)
                if (!coolingDown) {
                    coolingDown = true;
                    listener.onChange();
                    Log.e("xuanfuqiu", "onSensorChanged: ");
                    // The message ends the cool-down after 2000 ms.
                    handler.sendEmptyMessageDelayed(1000, 2000);
                    // Vibrates for 300 ms, but only when the static vibrate flag is true.
                    if (vibrate)
                        mVibrator.vibrate(300);
                }
        }
    }

    /**
     * Unregisters this listener from all sensors; it is safe to call when no manager was obtained.
     */
    public void stop() {
        Log.e("xuanfuqiu", "stop: ");
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
        // Clearing the sensor does not reset coolingDown; a pending message may still clear it later.
        sensor = null;
    }
}
