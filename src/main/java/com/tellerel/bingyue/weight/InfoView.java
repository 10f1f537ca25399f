/*
 * Labelled row with title, info and edit texts, inflated from a layout that CPResourceUtil
 * resolves by name. Only the two-argument constructor calls initView. The other constructors leave
 * the child views null, so the setters need initView to have run first. Texts set after
 * construction go through setTitle, setInfo and setEdit.
 */
package com.tellerel.bingyue.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellerel.bingyue.utils.CPResourceUtil;

public class InfoView extends LinearLayout {

    /**
     * inflate with attachToRoot true returns the root, so itemView is this InfoView itself and
     * setItemViewClick and setViewClickListener target the same view.
     */
    public View itemView;
    public TextView titleText, infoText, editText;
    /**
     * Read only by initView; in the XML constructor no caller can assign them before that, so they
     * are null there.
     */
    public String title, info, edit;
    /**
     * Initialized before the constructor body calls initView, so the edit text starts visible by
     * default.
     */
    public Boolean editVisible = true;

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
        titleText = itemView.findViewById(CPResourceUtil.getId("infoTitle"));
        infoText = itemView.findViewById(CPResourceUtil.getId("infoInfo"));
        editText = itemView.findViewById(CPResourceUtil.getId("infoEdit"));
        titleText.setText(title);
        infoText.setText(info);
        editText.setText(edit);
        // The GONE set here is immediately replaced by the editVisible branch below.
        editText.setVisibility(View.GONE);
        if (editVisible)
            editText.setVisibility(View.VISIBLE);
        else
            editText.setVisibility(View.GONE);

    }

    public void setViewClickListener(OnClickListener clickListener) {
        this.setOnClickListener(clickListener);
    }

    public void setEditClickListener(OnClickListener clickListener) {
        editText.setOnClickListener(clickListener);
    }

    /**
     * Colours only the title and info texts; the edit text keeps its own colour.
     */
    public void setColor(int color) {
        titleText.setTextColor(color);
        infoText.setTextColor(color);
    }


    /**
     * Makes the edit text visible whatever editVisible was when the view was built.
     */
    public void setEdit(String edit) {
        editText.setVisibility(View.VISIBLE);
        editText.setText(edit);
    }

    public void setInfo(String info) {
        infoText.setText(info);
    }

    public void setItemViewClick(OnClickListener clickListener) {
        this.itemView.setOnClickListener(clickListener);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }


}
