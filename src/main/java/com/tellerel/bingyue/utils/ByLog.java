/*
 * Prints lines in the form tag--message to standard output when the constant switch is on.
 */
package com.tellerel.bingyue.utils;

public class ByLog {
    private static final boolean isOpen = false;//这里输出log开关
    public static void showLog(String TAG, String log) {
        if(isOpen) {
            System.out.println(TAG + "--" + log);
        }
    }
}
