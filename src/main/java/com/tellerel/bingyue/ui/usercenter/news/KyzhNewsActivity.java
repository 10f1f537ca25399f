/*
 * Lists news announcements and opens one when tapped. onCreate sets up the layout and empty view,
 * initList attaches the adapter and click handler, and refresh calls loadNews, which requests page
 * 1 through ApiActions.loadNewsList. The callback stores the returned list both in the activity's
 * newsList field and in the adapter. The click handler indexes newsList by the tapped position to
 * get the id it passes to KyzhNewsDetailActivity, so both must hold the same list for a tap to
 * match the row shown.
 */
package com.tellerel.bingyue.ui.usercenter.news;

import app.auth.ApiActions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.bingyue.base.KyzhBaseActivity;
import com.tellerel.bingyue.beans.NewsListItem;
import com.tellerel.bingyue.listener.NewsListener;
import com.tellerel.bingyue.utils.CPResourceUtil;
import com.tellerel.bingyue.weight.TitleView;

import java.util.ArrayList;
import java.util.List;

public class KyzhNewsActivity extends KyzhBaseActivity {
    public List<NewsListItem.News> newsList;
    public NewsAdapter adapter;
    public ListView listView;

    public static void start(Context context) {
        Intent intent = new Intent(context, KyzhNewsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_news"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("资讯公告");
        listView = findViewById(CPResourceUtil.getId("rvNews"));
        View emptyLayout = findViewById(CPResourceUtil.getId("rl_empty"));
        listView.setEmptyView(emptyLayout);
        // initList must run before refresh because the load callback writes into adapter, and
        // initList is what creates it.
        initList();
        refresh();
    }

    /**
     * 刷新到公告第一页
     */
    public final void refresh() {
        loadNews(KyzhNewsActivity.this);
    }

    public final void loadNews(Activity activity) {
        // Page is fixed at 1. The returned page and maxPage values are not used.
        ApiActions.loadNewsList(activity, 1, new NewsListener() {
            @Override
            public void getNewsList(int page, int maxPage, ArrayList<NewsListItem.News> newsList) {
                // Assigned before the adapter is updated, so once the new rows are drawn the click
                // handler already reads from the same list.
                KyzhNewsActivity.this.newsList = newsList;
                adapter.setNews(newsList);
            }
        });
    }

    /**
     * 初始化列表
     */
    public final void initList() {
        adapter = new NewsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row's index in the adapter, which draws from the same list, so
                // it indexes newsList directly. For example, tapping the third row opens
                // newsList.get(2).
                KyzhNewsDetailActivity.start(KyzhNewsActivity.this, newsList.get(position).id);
            }
        });
    }


    public class NewsAdapter extends BaseAdapter{
        public ArrayList<NewsListItem.News> news;
        public LayoutInflater inflater;


        public NewsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setNews(ArrayList<NewsListItem.News> news) {
            this.news = news;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The list is null before the first load, which gives zero rows and shows the empty
            // view.
            return news == null ? 0 : news.size();
        }

        @Override
        public Object getItem(int position) {
            return news.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsViewHolder viewHolder;
            // Uses the same holder pattern as the gift list: the two text views are looked up once
            // on inflate, then reached through the tag on reuse.
            if(convertView == null) {
                convertView = inflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_news"), null, false);
                viewHolder = new NewsViewHolder();
                viewHolder.titleView = convertView.findViewById(CPResourceUtil.getId("tvTitle"));
                viewHolder.timeView = convertView.findViewById(CPResourceUtil.getId("tvTime"));
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (NewsViewHolder) convertView.getTag();
            }
            // The local variable shadows the news field, so this.news is needed to reach the list.
            NewsListItem.News news = this.news.get(position);
            viewHolder.titleView.setText(news.title);
            viewHolder.timeView.setText(news.time);
            return convertView;
        }

        public class NewsViewHolder{
            public TextView titleView;
            public TextView timeView;
        }
    }
}
