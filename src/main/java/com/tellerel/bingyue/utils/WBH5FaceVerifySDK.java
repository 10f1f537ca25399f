package com.tellerel.bingyue.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The H5 face page's side of the WebView: its settings, and the file chooser callback that
 * H5FaceWebChromeClient keeps here until the capture it started comes back to the activity.
 */
public class WBH5FaceVerifySDK {
    /**
     * H5FaceWebChromeClient starts the capture with this code, and the activity must pass results
     * with the same code to receiveH5FaceVerifyResult.
     */
    public static final int VIDEO_REQUEST = 0x11;

    private static WBH5FaceVerifySDK instance;
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Lazily created singleton; the one instance holds the one pending file chooser callback.
     */
    public static synchronized WBH5FaceVerifySDK getInstance() {
        if (instance == null) {
            instance = new WBH5FaceVerifySDK();
        }
        return instance;
    }

    public void setWebViewSettings(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // No cache: every load of the page goes to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Keeps the page's file chooser callback; a callback still waiting is answered empty first,
     * since the WebView asks again only after each one is answered.
     */
    void setFilePathCallback(ValueCallback<Uri[]> callback) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
    }

    /**
     * Hands a capture result back to the page's file chooser; false when the result is not the
     * face capture's.
     */
    public boolean receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or a callback already answered, return false so the caller can
        // handle the result itself.
        if (requestCode != VIDEO_REQUEST || filePathCallback == null) {
            return false;
        }
        Uri[] result = null;
        // A cancelled capture or one without a data Uri answers null, which the page takes as
        // nothing chosen.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            result = new Uri[]{data.getData()};
        }
        filePathCallback.onReceiveValue(result);
        // Cleared after the one answer, so a repeated result for the same code returns false.
        filePathCallback = null;
        return true;
    }
}
