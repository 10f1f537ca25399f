/*
 * Both getters read one key from the host app's application meta-data and return its text, or an
 * empty string when there is no bundle, no such key, or the package lookup fails.
 */
package com.tellerel.bingyue.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application meta-data of the host's manifest; a number there is read as its text.
 */
public class ManifestUtil {

    public static String getChannel(Context context) {
        return getMetaData(context, "KYZH_CHANNEL");
    }

    public static String getAuthor(Context context) {
        return getMetaData(context, "KYZH_AUTHOR");
    }

    private static String getMetaData(Context context, String key) {
        try {
            // Without the GET_META_DATA flag, metaData would not be filled.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle == null || bundle.get(key) == null) {
                return "";
            }
            // String.valueOf lets a non-string value come back as text, e.g. an integer 1001
            // becomes "1001".
            return String.valueOf(bundle.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
