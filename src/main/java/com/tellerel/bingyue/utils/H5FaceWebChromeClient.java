package com.tellerel.bingyue.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of the H5 face page: grants the page's camera request, and answers its file
 * chooser with a capture started through the activity; WBH5FaceVerifySDK keeps the callback until
 * the activity's onActivityResult hands the result to it.
 */
public class H5FaceWebChromeClient extends WebChromeClient {
    private final Activity activity;

    public H5FaceWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Every resource in the request is granted as asked.
        request.grant(request.getResources());
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Stored before the capture starts so that either the activity result or the catch below
        // can answer it.
        WBH5FaceVerifySDK.getInstance().setFilePathCallback(filePathCallback);
        // Video capture is the default; any accept type starting with "image" switches to photo
        // capture. Null entries are skipped.
        String action = MediaStore.ACTION_VIDEO_CAPTURE;
        if (fileChooserParams != null) {
            for (String type : fileChooserParams.getAcceptTypes()) {
                if (type != null && type.startsWith("image")) {
                    action = MediaStore.ACTION_IMAGE_CAPTURE;
                }
            }
        }
        try {
            activity.startActivityForResult(new Intent(action), WBH5FaceVerifySDK.VIDEO_REQUEST);
        } catch (ActivityNotFoundException e) {
            // no camera app: the page gets an empty answer
            WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(WBH5FaceVerifySDK.VIDEO_REQUEST, Activity.RESULT_CANCELED, null);
        }
        // Returning true tells the WebView the callback will be answered, which is why the failure
        // path answers it too.
        return true;
    }
}
