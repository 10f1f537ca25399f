package com.tellerel.bingyue.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a "get code" view: it shows the seconds left and stays disabled until the time is
 * up, then gets back the text it had and is enabled again.
 */
public class MyCountDownTimer extends CountDownTimer {
    private final TextView textView;
    private final String text;

    public MyCountDownTimer(Activity activity, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        // Read once at construction, before the first tick changes it, so onFinish can restore the
        // original label.
        this.text = textView.getText().toString();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Disabled on every tick, so the button cannot start a second send while counting.
        textView.setEnabled(false);
        // rounded up, so a 6000 ms timer starts at "6s"
        textView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        // An empty original label is replaced by the default text.
        textView.setText(text.isEmpty() ? "获取验证码" : text);
        textView.setEnabled(true);
    }
}
