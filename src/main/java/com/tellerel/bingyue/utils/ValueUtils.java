package com.tellerel.bingyue.utils;

import android.content.Context;

import app.config.AppConfig;

public class ValueUtils {

    /**
     * The app id the game passed to KyzhLib.init.
     */
    public static String getAppid(Context context) {
        // Read at each call, so a later change to AppConfig.appId is seen.
        return AppConfig.appId;
    }
}
