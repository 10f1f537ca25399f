/*
 * Shows one news item. start puts the item id in the "id" extra, and onCreate passes it to
 * ApiActions.loadNewsDetail. The callback fills the title and time views, then Base64-decodes the
 * content and hands the resulting HTML to loadHtml for the WebView.
 */
package com.tellerel.bingyue.ui.usercenter.news;

import app.auth.ApiActions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.beans.NewsListItem;
import com.tellerel.bingyue.listener.NewListener;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.weight.TitleView;

public class KyzhNewsDetailActivity extends KyzhBaseActivity {
    public TextView titleView;
    public TextView timeView;
    public WebView webView;

    public static void start(Context context, String id) {
        Intent intent = new Intent(context, KyzhNewsDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_newsdetail"));
        // This is the page header. The titleView field set below is a different view that holds
        // the item's own title, which is why the callback qualifies it with
        // KyzhNewsDetailActivity.this.
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("资讯公告");
        this.titleView = findViewById(CPResourceUtil.getId("tv1"));
        timeView = findViewById(CPResourceUtil.getId("tv2"));
        webView = findViewById(CPResourceUtil.getId("webview"));


        ApiActions.loadNewsDetail(KyzhNewsDetailActivity.this, getIntent().getStringExtra("id"), new NewListener() {
            @Override
            public void getNew(NewsListItem.News news) {
                KyzhNewsDetailActivity.this.titleView.setText(news.title);
                timeView.setText(news.time);
                byte[] decoded = Base64.decode(news.content, Base64.NO_WRAP);
                // new String uses the platform default charset, which is UTF-8 on Android, the
                // same as the encoding given to loadDataWithBaseURL.
                String html = new String(decoded);
                loadHtml(html);
            }
        });
    }

    public final void loadHtml(String html) {
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);//js交互
        mWebSettings.setAllowFileAccess(false);//设置不允许访问文件
        mWebSettings.setBuiltInZoomControls(false);//设置不支持缩放
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置不支持缓存
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        Log.e("TAG", "initBrowser: " + html);
        // With a null base URL, relative links in the HTML have nothing to resolve against. The
        // page is rendered from the string as given.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

    }

}
