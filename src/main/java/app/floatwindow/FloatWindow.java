/*
 * Shows a draggable float ball as an overlay added through an activity's WindowManager, and runs
 * its idle behaviour with delayed messages on a main-thread Handler. After a show, message 1
 * records the edge the ball sits on. Message 0 dims it three seconds later, and message 3 slides
 * it two thirds past that edge after three more. A press cancels the chain, and a 100 ms hold
 * enables dragging through message 2. A release snaps the ball to the nearer side and, if the ball
 * moved, restarts the chain. show must run first, since handleMessage and onTouch use floatView.
 */
package app.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tellerel.bingyue.floatview.FloatView;
import com.tellerel.bingyue.listener.EmptyListener;

public class FloatWindow  implements View.OnTouchListener, Handler.Callback {
    public static final String TAG = FloatWindow.class.getSimpleName();
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;
    public final Handler handler;
    public volatile boolean attached = false;
    public FloatView floatView;
    //触摸的位置
    public float upRawX, upRawY;
    public float downRawX, downRawY;
    /**
     * Set by message 2 after the 100 ms hold and by message 3, and cleared on release. ACTION_MOVE
     * repositions the window only while it is true.
     */
    public volatile boolean dragging = false;
    public boolean dockedLeft = true;
    public EmptyListener clickListener;
    public byte[] lock = new byte[0];
    /**
     * Set by message 3 and by removeView, so the next press knows to zero the sideways shift.
     */
    public boolean translated;
    public Point lastPosition;

    public FloatWindow(Context context, WindowManager windowManager) {
        lastPosition = new Point();
        this.windowManager = windowManager;
        layoutParams = new WindowManager.LayoutParams();
        handler = new Handler(Looper.getMainLooper(), this);
        initLayoutParams();
    }

    /**
     * Starts the ball at the left edge, a quarter of the way down: on a screen 2340 pixels tall, y
     * is 585. FLAG_NOT_FOCUSABLE lets key input reach the window beneath.
     */
    public void initLayoutParams() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        final int maxScreenHeight = displayMetrics.heightPixels;
        layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = maxScreenHeight / 4;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Does nothing until show has set floatView, so it must be called after show.
     */
    public void setClickListener(View.OnClickListener click, EmptyListener listener) {
        if (floatView == null || listener == null) return;
        clickListener = listener;
        floatView.setOnClickListener(click);
    }

    /**
     * 删除浮窗
     */
    public void removeView(View view) {
        // Zeroes the sideways shift before removal, so a view added again starts fully on screen.
        synchronized (lock) {
            translated = true;
            floatView.setTranslationX(0);
            windowManager.removeView(view);
            attached = false;
        }
    }

    /**
     * 显示Float Window
     */
    public void show(FloatView floatView) {
        showWithDelay(floatView, 1000);
    }

    /**
     * 显示Float Window 并设置隐藏延时
     *
     * @param floatView
     * @param delay     延迟时间
     */
    public void showWithDelay(FloatView floatView, long delay) {
        synchronized (lock) {
            this.floatView = floatView;
            this.floatView.setOnTouchListener(this);
            windowManager.addView(this.floatView, layoutParams);
            attached = true;
        }
        // Starts the idle chain. With show's 1000 ms delay, the ball dims at about 4 s and slides
        // off at about 7 s.
        handler.sendMessageDelayed(handler.obtainMessage(1), delay);
    }

    public boolean isShowing() {
        return attached;
    }

    public void scheduleAutoHide() {
        handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Integer division comes first: a view 100 pixels wide gives 33 * 2 = 66, and one 90
        // pixels wide gives 60.
        int offset = floatView.getMeasuredWidth() / 3 * 2;
        switch (msg.what) {
            case 0:
                //HIDE MINIMIZE FLOATVIEW
                floatView.setAlpha(0.7f);
                Log.e(TAG, "handleMessage: 0");
                handler.sendMessageDelayed(handler.obtainMessage(3), 3000);
                break;
            case 1:
                Log.e(TAG, "handleMessage:1");
                // Reads the dock side from x alone, since a release snaps x to either 0 or the far
                // side.
                if(layoutParams.x > 0) {
                    Log.e(TAG, "handleMessage:4");
                    dockedLeft = false;
                }else {
                    Log.e(TAG, "handleMessage:5---" + layoutParams.x);
                    dockedLeft = true;
                }
                handler.removeMessages(1);
                handler.removeMessages(0);
                handler.sendMessageDelayed(handler.obtainMessage(0), 3000);
                break;
            case 2:
                Log.e(TAG, "handleMessage:2");
                dragging = true;
                break;
            // The slide direction follows dockedLeft: left-docked balls move further left,
            // right-docked ones further right.
            case 3:
                translated = true;
                if (dockedLeft) {
                    floatView.setTranslationX(-offset);
                } else {
                    floatView.setTranslationX(offset);
                }
                dragging = true;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean dragged = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press brings a slid-off ball fully back and cancels the pending dock, dim and
                // drag messages before arming a fresh 100 ms drag timer. A pending slide, message
                // 3, is removed only on release.
                if (translated) {
                    floatView.setTranslationX(0);
                    translated = false;
                }
                handler.removeMessages(1);
                handler.removeMessages(0);
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 100);
                lastPosition.x = layoutParams.x;
                lastPosition.y = layoutParams.y;

                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;


            case MotionEvent.ACTION_MOVE:
                Log.e(TAG, "onTouch: 1111111");
                if (dragging) {
                    // Centres the ball under the finger: with a 100-pixel view and the finger at
                    // raw x 500, x becomes 450.
                    int halfWidth = v.getMeasuredWidth() / 2;
                    layoutParams.x = (int) event.getRawX() - halfWidth;
                    layoutParams.y = (int) event.getRawY() - v.getMeasuredHeight() / 2;
                    windowManager.updateViewLayout(floatView, layoutParams);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                    // Compares a quarter of the view width with half the screen: with a 100-pixel
                    // view on a 1080-pixel screen, any x up to 515 counts as left.
                    dockedLeft = (halfWidth / 2 + layoutParams.x <= displayMetrics.widthPixels / 2);
                }
                break;

            case MotionEvent.ACTION_UP:
                handler.removeMessages(3);
                upRawX = event.getRawX();
                upRawY = event.getRawY();
                // Only a release away from the press point restarts the idle chain, so after a
                // still tap it stays stopped.
                if ((Math.abs(upRawX - downRawX) != 0) || (Math.abs(upRawY - downRawY) != 0)) {
                    handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
                }
                handler.removeMessages(2);
                dragging = false;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                int widthPixels = displayMetrics.widthPixels;
                // Snaps to the side that holds the view's centre. On a 1080 x 2340 portrait
                // screen, a right snap sets x to 2340, the larger dimension.
                if (layoutParams.x + v.getMeasuredWidth() / 2 <= widthPixels / 2) {
                    layoutParams.x = 0;
                } else {
                    int heightPixels = displayMetrics.heightPixels;
                    layoutParams.x = Math.max(widthPixels, heightPixels);
                }
                windowManager.updateViewLayout(floatView, layoutParams);
                // A move of 5 pixels or more returns true and consumes the release, so the view's
                // own click handling does not fire after a drag.
                dragged = (Math.abs(lastPosition.x - layoutParams.x) >= 5 || Math.abs(lastPosition.y - layoutParams.y) >= 5);
                break;
        }
        return dragged;
    }
}
