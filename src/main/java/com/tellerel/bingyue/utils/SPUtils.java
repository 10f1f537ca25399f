/*
 * Wraps one private SharedPreferences file named kyzh_sdk; every instance opens that same file, so
 * a value written through one instance is read through any other. Writes use apply, which updates
 * memory at once and saves to disk in the background.
 */
package com.tellerel.bingyue.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved values, in one SharedPreferences file of the host app.
 */
public class SPUtils {
    public static final String KYZH_PRE_TOKEN = "kyzh_pre_token";//上次登录的token
    public static final String KYZH_UID = "kyzh_uid";//上次登录的uid
    public static final String KYZH_SMALL_NUM = "kyzh_small_num";//小号数量
    public static final String KYZH_VERSION = "kyzh_version";//上次检查的版本
    public static final String KYZH_APPNAME = "kyzh_appname";//上次的应用名
    public static final String KYZH_FIRSTSHOW = "kyzh_firstshow";//协议已同意

    private static final String FILE_NAME = "kyzh_sdk";
    private final SharedPreferences sp;

    public SPUtils(Context context) {
        // MODE_PRIVATE limits the file to the host app.
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // Because this uses apply, a get right after it already sees the new value, even before
        // the disk write ends.
        sp.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        // Returns defValue when the key is missing; a key stored with a different type throws
        // ClassCastException.
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
