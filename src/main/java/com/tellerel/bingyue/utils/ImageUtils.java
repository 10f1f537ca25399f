/*
 * Two worker threads download and decode the bitmaps, and a main-Looper handler applies each
 * result to its view, because views may only be changed on the main thread. The Activity overload
 * ignores its activity and delegates.
 */
package com.tellerel.bingyue.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a picture from its URL on a background thread and sets it on the main thread; an empty URL
 * or a failed download leaves the view as it is.
 */
public class ImageUtils {
    /**
     * At most two downloads run at once; further requests wait in the pool's queue in the order
     * they came.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void loadImage(String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread, which keeps the network call off the main thread.
                final Bitmap bitmap = download(url);
                // A null bitmap, from a failure or from data that isn't an image, posts nothing.
                if (bitmap != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    public static void loadImage(Activity activity, String url, ImageView imageView) {
        loadImage(url, imageView);
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s for the connect and 15 s for the read, so a stalled server cannot hold a pool
            // thread without limit.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for bytes it cannot decode, and loadImage then skips
                // the view.
                return BitmapFactory.decodeStream(in);
            } finally {
                // The inner finally closes the stream even when decoding throws.
                in.close();
            }
        } catch (Exception e) {
            // Any failure, including a malformed URL or an HTTP error status, which makes
            // getInputStream throw, is logged and becomes null.
            ByLog.showLog("ImageUtils", "load " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // The connection is released on every path, whether the load succeeds or fails.
                connection.disconnect();
            }
        }
    }
}
