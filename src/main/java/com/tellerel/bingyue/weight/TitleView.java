/*
 * Title bar with a close icon that finishes the hosting Activity. Only the two-argument
 * constructor inflates the layout and wires the views through initView. textColor and
 * closeVisibility are applied once there, using their field defaults, because initView runs inside
 * the constructor. Later setters only store values, except setText, which also updates the visible
 * title.
 */
package com.tellerel.bingyue.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellerel.bingyue.utils.CPResourceUtil;

public class TitleView extends LinearLayout {
    public ImageView closeView;  //关闭按钮
    /**
     * textColor colours the title and tints the close icon in initView; both fields default to
     * white.
     */
    public int textColor = Color.WHITE, bgColor = Color.WHITE;  //字体颜色，背景颜色
    public Boolean closeVisibility = true;
    public TextView titleView;  //标题
    public String text;

    public TitleView(Context context) {
        super(context);
    }

    public int getBgColor() {
        return bgColor;
    }

    public ImageView getClose() {
        return closeView;
    }

    public Boolean getCloseVisibility() {
        return closeVisibility;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Replacing the reference does not move the click listener, which stays on the inflated close
     * view.
     */
    public void setClose(ImageView close) {
        this.closeView = close;
    }

    public void setCloseVisibility(Boolean closeVisibility) {
        this.closeVisibility = closeVisibility;
    }

    public void setText(String text) {
        // The null check lets text be stored before initView, or on instances built by
        // constructors that never inflate.
        this.text = text;
        if (titleView != null)
            titleView.setText(text);
    }

    /**
     * Only stores the colour; the views keep the colour applied in initView.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void initView(final Context context) {
        LayoutInflater.from(context).inflate(CPResourceUtil.getLayoutId("kyzh_titleview"), this, true);

        closeView = findViewById(CPResourceUtil.getId("close"));
        titleView = findViewById(CPResourceUtil.getId("tvTitle"));
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close click does nothing unless the view's context is itself an Activity.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            }
        });
        // text is still null here, so the title starts empty until setText is called.
        titleView.setText(text);
        closeView.setVisibility(closeVisibility ? View.VISIBLE : View.GONE);  //关闭图片
        titleView.setTextColor(textColor);   //字体颜色
        // Tints the close icon with the text colour so that it matches the title.
        closeView.getDrawable().setTint(textColor);
    }
}
