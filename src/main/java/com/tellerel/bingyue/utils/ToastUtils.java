/*
 * Shows a toast for the given context; the two-argument form uses Toast.LENGTH_SHORT.
 */
package com.tellerel.bingyue.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showL(Context context, String msg) {
        showL(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showL(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
