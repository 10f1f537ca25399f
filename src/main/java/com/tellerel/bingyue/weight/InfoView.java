package com.tellerel.bingyue.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellerel.bingyue.utils.CPResourceUtil;

/**
 * Labelled row with optional edit text; only the two-argument constructor inflates the layout.
 */
public class InfoView extends LinearLayout {

    public View itemView;
    public TextView title1Text, info1Text, edit1Text;
    public String title, info, edit;
    public Boolean editVisible = true;

    /**
     * No inflation here, so the text views stay null and every setter would throw.
     */
    public InfoView(Context context) {
        super(context);
        Log.e("TAG", "InfoView1: ");
    }

    public InfoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public InfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void initView(final Context context) {
        itemView = LayoutInflater.from(context).inflate(CPResourceUtil.getLayoutId("kyzh_info_view"), this, true);
        title1Text = itemView.findViewById(CPResourceUtil.getId("infoTitle"));
        info1Text = itemView.findViewById(CPResourceUtil.getId("infoInfo"));
        edit1Text = itemView.findViewById(CPResourceUtil.getId("infoEdit"));
        // title, info and edit are still their defaults at this point, so these calls only take
        // effect if subclasses or callers set fields first.
        title1Text.setText(title);
        info1Text.setText(info);
        edit1Text.setText(edit);
        edit1Text.setVisibility(View.GONE);
        // Unboxing throws if editVisible was set to null.
        if (editVisible)
            edit1Text.setVisibility(View.VISIBLE);
        else
            edit1Text.setVisibility(View.GONE);

    }

    public void setViewClickListener(OnClickListener clickListener) {
        this.setOnClickListener(clickListener);
    }

    public void setEditClickListener(OnClickListener clickListener) {
        edit1Text.setOnClickListener(clickListener);
    }

    public void setColor(int color) {
        title1Text.setTextColor(color);
        info1Text.setTextColor(color);
    }


    /**
     * Setting edit text always makes it visible, regardless of editVisible.
     */
    public void setEdit(String edit) {
        edit1Text.setVisibility(View.VISIBLE);
        edit1Text.setText(edit);
    }

    public void setInfo(String info) {
        info1Text.setText(info);
    }

    /**
     * itemView is this view itself, since inflate with attach=true returns the root.
     */
    public void setItemViewClick(OnClickListener clickListener) {
        this.itemView.setOnClickListener(clickListener);
    }

    public void setTitle(String title) {
        title1Text.setText(title);
    }


}
