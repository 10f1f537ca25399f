package com.tellerel.bingyue.floatview;

import app.config.AppConfig;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.utils.ImageUtils;

/**
 * 圆形悬浮按钮
 */
public class FloatView extends FrameLayout {

    /**
     * Shared instance created on first getInstance call and kept for the life of the process.
     */
    public static FloatView instance;

    public FloatView(Context context) {
        this(context, null);
    }

    public FloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);

        // The layout is found by name at runtime and attached directly to this FrameLayout.
        View view = inflater.inflate(CPResourceUtil.getLayoutId("round_view"), this);
        ImageView imageView = view.findViewById(CPResourceUtil.getId("iv_content"));
        // AppConfig is read only once, when the view is built. A cached instance does not pick up
        // later changes to isShowFloat or floatBallIcon.
        if (AppConfig.isShowFloat) {
            imageView.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(AppConfig.floatBallIcon)) {
                // Clears any previous image before loading the new one from AppConfig.floatBallIcon.
                imageView.setImageURI(null);
                ImageUtils.loadImage(AppConfig.floatBallIcon, imageView);
            }
        } else {
            imageView.setVisibility(GONE);
        }
    }

    /**
     * Lazy and not synchronized. Only the first caller's context is used, and later calls ignore
     * theirs.
     */
    public static FloatView getInstance(Context context) {
        if (instance == null) {
            instance = new FloatView(context);
        }
        return instance;
    }
}
