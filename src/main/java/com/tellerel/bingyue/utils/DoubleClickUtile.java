/*
 * Throttles repeated taps: doubleCheck returns true and records the time only after more than 1000
 * ms since the last accepted call.
 */
package com.tellerel.bingyue.utils;

import java.util.Calendar;

public class DoubleClickUtile {
    private static long lastClickTime;
    public static final int MIN_CLICK_DELAY_TIME = 1000;


    public static Boolean doubleCheck() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        Boolean result;
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
