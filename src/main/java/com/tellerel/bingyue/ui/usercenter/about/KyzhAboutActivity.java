package com.tellerel.bingyue.ui.usercenter.about;

import app.auth.ApiActions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.beans.Service;
import com.tellerel.bingyue.listener.ServiceListener;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.utils.ImageUtils;
import com.tellerel.bingyue.utils.ToastUtils;
import com.tellerel.bingyue.weight.InfoView;
import com.tellerel.bingyue.weight.TitleView;

public class KyzhAboutActivity extends KyzhBaseActivity {
    public static void start(Context context){
        Intent intent = new Intent(context,KyzhAboutActivity.class);
        context.startActivity(intent);
    }

    /**
     * Hands the string as a URI to whatever app handles ACTION_VIEW; when none does, such as for a
     * plain WeChat id, the string is shown instead.
     */
    public void openUrl(String urlStr){
        Intent action = new Intent();
        action.setAction(Intent.ACTION_VIEW);
        action.setData(Uri.parse(urlStr));
        // Uri.parse does not validate its input, so any string reaches startActivity. Only the
        // lack of a matching activity is caught here.
        try {
            startActivity(action);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showL(this, urlStr);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_about"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("关于我们");
        InfoView weixin = findViewById(CPResourceUtil.getId("weixin"));
        InfoView site = findViewById(CPResourceUtil.getId("website"));
        InfoView phone = findViewById(CPResourceUtil.getId("infoPhone"));
        InfoView email = findViewById(CPResourceUtil.getId("infoEmail"));
        InfoView address = findViewById(CPResourceUtil.getId("infoAddress"));
        TextView copyrightView = findViewById(CPResourceUtil.getId("tvBq"));
        ImageView logo = findViewById(CPResourceUtil.getId("iv1"));

        weixin.setTitle("官方微信");
        weixin.setEdit(">");
        weixin.setViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the link once the service info has been loaded
                if(weixin.getTag() == null || TextUtils.isEmpty(weixin.getTag().toString().trim())){
                    ToastUtils.showL(KyzhAboutActivity.this, "未配置");
                }else {
                    openUrl(weixin.getTag().toString().trim());
                }
            }
        });
        site.setTitle("官方网站");
        site.setEdit(">");
        site.setViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check as the WeChat row. Because of trim, a tag made only of spaces counts
                // as unconfigured: " " becomes "" and the toast is shown.
                if(site.getTag() == null || TextUtils.isEmpty(site.getTag().toString().trim())){
                    ToastUtils.showL(KyzhAboutActivity.this, "未配置");
                }else {
                    openUrl(site.getTag().toString().trim());
                }
            }
        });
        phone.setTitle("客服电话");
        email.setTitle("公司邮箱");
        address.setTitle("公司地址");
        // All five rows use the same white color resource, looked up by name.
        address.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        email.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        phone.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        site.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        weixin.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        // The two links go into tags, not into visible text, so they can only be reached by
        // tapping their rows.
        ApiActions.loadService(this, new ServiceListener() {
            @Override
            public void getService(Service service) {
                phone.setInfo(service.phone);
                email.setInfo(service.email);
                address.setInfo(service.add);
                site.setTag(service.url);
                weixin.setTag(service.weixin);
                copyrightView.setText(service.banquan1+"\n"+service.banquan2);
                // The logo_s value is passed to ImageUtils as the image location for the iv1 view.
                ImageUtils.loadImage(KyzhAboutActivity.this, service.logo_s,logo);
            }
        });
    }
}
