/*
 * Account-security screen. It shows the user name passed to start and a row that opens account
 * deletion as a web page. The name travels under the "amount" extra, written in start and read in
 * onCreate. Tapping the second InfoView's edit text builds a URL from AppConfig.baseUrl with ct,
 * ac and the cached token as query parameters, then opens it in WebActivity.
 */
package com.tellerel.bingyue.ui.usercenter.safe;

import app.config.AppConfig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.ui.customs.WebActivity;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.weight.InfoView;
import com.tellerel.bingyue.weight.TitleView;

public class LogoffActivity extends KyzhBaseActivity {
    
    public InfoView accountInfo;
    public InfoView logoffInfo;


    /**
     * The user name is stored under the key "amount", which onCreate reads back.
     */
    public static void start(Context context, String userName) {
        Intent starter = new Intent(context, LogoffActivity.class);
        starter.putExtra("amount", userName);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_logoff"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        accountInfo = findViewById(CPResourceUtil.getId("ifv1"));
        logoffInfo = findViewById(CPResourceUtil.getId("ifv2"));
        accountInfo.setTitle("账号");
        String userName = getIntent().getStringExtra("amount");
        accountInfo.setInfo(userName);
        logoffInfo.setTitle("账号注销");
        logoffInfo.setEdit("去注销 >");
        logoffInfo.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppConfig.cachedToken is read at tap time, so the URL carries whatever token is
                // cached when the user taps.
                String url = AppConfig.baseUrl + "?ct=zhanwu&ac=userdelete&token=" + AppConfig.cachedToken;
                WebActivity.launch(LogoffActivity.this, "账号注销", url);
            }
        });
        titleView.setText("账号安全");
    }
}
