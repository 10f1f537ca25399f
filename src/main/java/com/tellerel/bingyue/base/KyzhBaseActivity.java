package com.tellerel.bingyue.base;

import android.app.Activity;
import android.os.Bundle;

import com.tellerel.bingyue.init.KyzhSdk;

/**
 * Base of every SDK screen: it lists itself in KyzhSdk.activitys, so the float ball skips it and
 * logoff finishes it; KyzhSdk's lifecycle callback drops it again on destroy.
 */
public class KyzhBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added after super.onCreate; the contains check keeps each instance listed at most once.
        if (!KyzhSdk.activitys.contains(this)) {
            KyzhSdk.activitys.add(this);
        }
    }
}
