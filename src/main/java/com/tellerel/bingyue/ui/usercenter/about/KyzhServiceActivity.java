/*
 * Shows a contact-support screen with three InfoView rows for working hours, phone and QQ, plus
 * two ImageViews. onCreate sets titles and colors first, then calls ApiActions.loadService. The
 * ServiceListener fills in the rows' info text and loads the logo_s and weixin values into the
 * images. The same Service fields drive KyzhAboutActivity, but there weixin is treated as a link
 * to open rather than an image.
 */
package com.tellerel.bingyue.ui.usercenter.about;

import app.auth.ApiActions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.beans.Service;
import com.tellerel.bingyue.listener.ServiceListener;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.utils.ImageUtils;
import com.tellerel.bingyue.weight.InfoView;
import com.tellerel.bingyue.weight.TitleView;

public class KyzhServiceActivity extends KyzhBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, KyzhServiceActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_service"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("联系客服");
        // The view ids do not follow screen roles in order: iv4 is the WeChat image and iv5 is the
        // QQ row.
        ImageView logo = findViewById(CPResourceUtil.getId("iv1"));
        InfoView time = findViewById(CPResourceUtil.getId("iv2"));
        InfoView phone = findViewById(CPResourceUtil.getId("iv3"));
        InfoView qq = findViewById(CPResourceUtil.getId("iv5"));
        ImageView weixin = findViewById(CPResourceUtil.getId("iv4"));
        qq.setTitle("客服QQ");
        phone.setTitle("客服电话");
        time.setTitle("工作时间");
        time.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        phone.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        qq.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        ApiActions.loadService(this, new ServiceListener() {
            @Override
            public void getService(Service service) {
                ImageUtils.loadImage(KyzhServiceActivity.this, service.logo_s, logo);
                // Here the weixin field is handed to ImageUtils as an image location and
                // displayed, not opened.
                ImageUtils.loadImage(KyzhServiceActivity.this, service.weixin, weixin);
                // Rows keep their titles and stay otherwise blank until this callback supplies the
                // values.
                time.setInfo(service.time);
                phone.setInfo(service.phone);
                qq.setInfo(service.qq);
            }
        });
    }
}
